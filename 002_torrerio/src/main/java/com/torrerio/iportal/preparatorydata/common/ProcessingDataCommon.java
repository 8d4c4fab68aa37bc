/*
 * Turns parsed upload content into row sets ready for storage and tracks row-level errors.
 * Tool.resolve reads a file into content items, field types come from the import option or are
 * inferred, and metadata is built with normalised table field names. Rows are then either checked
 * line by line or filtered silently, depending on the data check policy. Large files are handled
 * in 10000-record pages: each later page is stored and its error line numbers, shifted by the page
 * offset, are merged into the first page's result. Results go back as MethodResult objects keyed
 * insertRowResults.
 */
package com.torrerio.iportal.preparatorydata.common;

import com.torrerio.iportal.preparatorydata.commontypes.CheckDetails;
import com.torrerio.iportal.preparatorydata.commontypes.CheckResult;
import com.torrerio.iportal.preparatorydata.commontypes.DataCheckPolicy;
import com.torrerio.iportal.preparatorydata.commontypes.DataImportParameter;
import com.torrerio.iportal.preparatorydata.commontypes.RowInfo;
import com.torrerio.iportal.preparatorydata.commontypes.StorageInfo;
import com.torrerio.iportal.preparatorydata.component.StorageDataComponent;
import com.torrerio.iportal.preparatorydata.resource.PreparatorydataResource;
import com.torrerio.iportal.preparatorydata.utils.Tool;
import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;
import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;
import com.torrerio.services.components.DataException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class ProcessingDataCommon {

    /**
     * The same manager localises the logger and formats the field-count warning in checkRows.
     */
    private static TypedResourceManager<PreparatorydataResource> RESOURCE_MANAGER = new TypedResourceManager<>(PreparatorydataResource.class);

    private static final LocLogger LOG = LogUtil.getLocLogger(ProcessingDataCommon.class, RESOURCE_MANAGER);
    public static final Integer DEFAULT_EPSGCODE = 4326;
    public static final int IMPORT_PAGE_SIZE = 10000;
    /**
     * Error line lists longer than this are cut back in getCheckResults.
     */
    public static final int CHECK_RESULT_LIMIT_SIZE = 5000;
    /**
     * The start index of that cut, which leaves 4999 line numbers in a trimmed list.
     */
    public static final int CHECK_RESULT_LIMIT_INDEX = 4999;
    public static final int TABLE_FIELD_NAME_LIMIT_LENGTH = 56;
    /**
     * storageMoreData starts its page loop here, treating the dataContent it is given as page one.
     */
    public static final int STORAGE_MORE_START_PAGE_NUM = 2;

    public static MethodResult getForceResult(DataImportParameter option, File file, String suffix) {
        List<RowInfo> rowInfos = new ArrayList<>();

        // Reads the whole file as a single page, from page 1 with no size limit, passing true as
        // the last flag where the paging path passes false.
        List<CommonDataContentInfo> list = Tool.resolve(file, option, suffix, 1, Integer.MAX_VALUE, true);
        resolveFieldTypes(list, option);
        list.forEach(dataContent -> rowInfos.add(collectRowInfoForStorage(option, dataContent)));

        // Returns null when no row failed a check, and a failed result otherwise.
        return getResultWithForce(rowInfos);
    }

    /**
     * check result of checkRow *
     *
     * @param rowInfoList 结果
     * @return 存在错误行时返回失败结果, 否则返回 null
     */
    public static MethodResult getResultWithForce(List<RowInfo> rowInfoList) {

        int total = 0;
        for (RowInfo rowInfo : rowInfoList) {
            // Adds all three error kinds across every content item, e.g. 2 empty rows plus 1 count
            // error plus 0 type errors gives 3, which produces a failure.
            total = total + rowInfo.getCheckResult().getRowEmpty().getTotal() + rowInfo.getCheckResult().getFieldCountError().getTotal() + rowInfo.getCheckResult().getFieldTypeError().getTotal();
        }

        if (total > 0) {
            MethodResult methodResult = new MethodResult();
            methodResult.setSucceed(false);
            Map<String, Object> customResult = new HashMap<>();
            // The trimmed per-content check results go under the same key packageResult uses for
            // success.
            customResult.put("insertRowResults", getCheckResults(rowInfoList));
            methodResult.setCustomResult(customResult);
            return methodResult;
        }
        return null;
    }

    /***
     * get field types for serial data
     */
    public static void resolveFieldTypes(List<CommonDataContentInfo> list, DataImportParameter option) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            CommonDataContentInfo dataContent = list.get(i);
            // Replaces any existing type list on the content item.
            dataContent.fieldTypes = new ArrayList<>();
            // Types given in the option apply to every content item. Otherwise each item's types
            // are inferred from its own records.
            if (CollectionUtils.isNotEmpty(option.fieldTypes)) {
                dataContent.fieldTypes.addAll(option.fieldTypes);
            } else {
                dataContent.fieldTypes.addAll(Tool.resolveFieldTypes(dataContent.records));
            }
        }
    }

    /***
     * get field types for data
     */
    public static void resolveFieldTypes(List<CommonDataContentInfo> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        for (CommonDataContentInfo dataContent : list) {
            // Always infers the types from the records and ignores any import option.
            dataContent.fieldTypes = new ArrayList<>(Tool.resolveFieldTypes(dataContent.records));
        }
    }

    public static void initEpsgCode(DataImportParameter option) {
        // A null, zero or negative code becomes 4326. The option object is changed in place.
        if (option.epsgCode == null || option.epsgCode <= 0) {
            option.epsgCode = DEFAULT_EPSGCODE;
        }
    }

    public static void deleteFile(String filePath) {
        try {
            // forceDelete also removes directories recursively. A missing path or a failed delete
            // is logged and not thrown.
            FileUtils.forceDelete(new File(filePath));
        } catch (IOException e) {
            LOG.error("delete file exception ! file path is: {}", filePath, e);
        }
    }

    /**
     * Each record must be an Object[]. Line numbers count from 1 within this record list, so they
     * are local to the page being checked.
     */
    public static RowInfo checkRows(CommonDataMetaInfo dataMetaInfo, List<Object> records) {
        CheckResult checkResult = new CheckResult();
        List<Integer> rowEmpty = new ArrayList<>();
        List<Integer> fieldCountError = new ArrayList<>();
        List<Integer> fieldTypeError = new ArrayList<>();
        List<List<Object>> rightRows = new ArrayList<>();
        Object[] row;
        for (int i = 0; i < records.size(); i++) {
            int lineNO = i + 1;
            row = (Object[]) records.get(i);
            if (row == null || row.length == 0) {
                rowEmpty.add(lineNO);
            } else if (row.length != dataMetaInfo.fieldTypes.size()) {
                fieldCountError.add(lineNO);
                LOG.warn(RESOURCE_MANAGER.getMessage(PreparatorydataResource.ROW_FIELD_COUNT_IS_WRONG, dataMetaInfo.id, JsonConverter.toJson(row)));
            } else {
                List<Object> objs = Tool.getFieldValues(dataMetaInfo, row);
                // An empty or null conversion result marks the row as a type error.
                if (CollectionUtils.isNotEmpty(objs)) {
                    rightRows.add(objs);
                } else {
                    fieldTypeError.add(lineNO);
                }
            }
        }
        checkResult.setRowEmpty(new CheckDetails(rowEmpty, rowEmpty.size()));
        checkResult.setFieldTypeError(new CheckDetails(fieldTypeError, fieldTypeError.size()));
        checkResult.setFieldCountError(new CheckDetails(fieldCountError, fieldCountError.size()));
        RowInfo rowInfo = new RowInfo();
        rowInfo.setCheckResult(checkResult);
        rowInfo.setNeedInsertRow(rightRows);
        rowInfo.setCommonDataMetaInfo(dataMetaInfo);

        return rowInfo;
    }

    /**
     * Drops empty, wrong-length and unconvertible rows without recording them. No CheckResult is
     * set, so mergeCheckInfo returns early and getCheckResults skips this row info.
     */
    public static RowInfo checkRowsWithSkip(CommonDataMetaInfo dataMetaInfo, List<Object> records) {
        List<List<Object>> rightRows = new ArrayList<>();
        Object[] row;
        for (Object record : records) {
            row = (Object[]) record;
            if (row == null || row.length == 0 || row.length != dataMetaInfo.fieldTypes.size()) {
                continue;
            } else {
                List<Object> objs = Tool.getFieldValues(dataMetaInfo, row);
                if (CollectionUtils.isNotEmpty(objs)) {
                    rightRows.add(objs);
                }
            }
        }
        RowInfo rowInfo = new RowInfo();
        rowInfo.setNeedInsertRow(rightRows);
        rowInfo.setCommonDataMetaInfo(dataMetaInfo);
        return rowInfo;
    }

    public static File getFile(String filePath) {
        File file;
        File tempPath = new File(filePath);
        // The path is treated as a directory, and the first listed entry is returned. The order of
        // listFiles is not defined, so with several files any one may be picked.
        File[] files = tempPath.listFiles();
        if (files != null && files.length > 0) {
            file = files[0];
        } else {
            // A plain file, a missing path or an empty directory all end with 400.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "can not find uploaded file.");
        }
        return file;
    }

    public static RowInfo collectRowInfoForStorage(DataImportParameter option, CommonDataContentInfo dataContent) {
        CommonDataMetaInfo dataMetaInfo = new CommonDataMetaInfo();
        dataMetaInfo.id = dataContent.id;
        dataMetaInfo.name = dataContent.name;
        dataMetaInfo.epsgCode = option.epsgCode;

        //字段名-原始
        dataMetaInfo.fieldNames = new ArrayList<>();
        // Deduplicating writes back into the content item, so the content and the metadata share
        // the same name set from here on.
        dataContent.fieldNames = Tool.uniqueElement(dataContent.fieldNames);
        dataMetaInfo.fieldNames.addAll(dataContent.fieldNames);
        //表结构字段名-唯一
        dataMetaInfo.tableFieldNames = useChineseSpellAndLowercaseAndLimitLength(dataContent.fieldNames);
        dataMetaInfo.tableFieldNames = Tool.uniqueElement(dataMetaInfo.tableFieldNames);
        //字段类型
        dataMetaInfo.fieldTypes = new ArrayList<>();
        dataMetaInfo.fieldTypes.addAll(dataContent.fieldTypes);

        dataMetaInfo.fileEncoding = option.fileEncoding;
        dataMetaInfo.separator = option.separator;
        dataMetaInfo.firstRowIsHead = option.firstRowIsHead;

        // 未指定校验策略或为 SKIP 时跳过不合格的行, 否则逐行校验并记录错误
        RowInfo rowInfo;
        if (option.dataCheckPolicy == null || DataCheckPolicy.SKIP.equals(option.dataCheckPolicy)) {
            rowInfo = ProcessingDataCommon.checkRowsWithSkip(dataMetaInfo, dataContent.records);
        } else {
            rowInfo = ProcessingDataCommon.checkRows(dataMetaInfo, dataContent.records);
        }
        // Keeps the source content on the row info next to the checked rows.
        rowInfo.setContent(dataContent);
        return rowInfo;
    }

    public static List<CheckResult> getCheckResults(List<RowInfo> rowInfos) {
        List<CheckResult> checkResults = new ArrayList<>();
        // Each kept CheckResult is trimmed in place, so the caller's row infos change too.
        rowInfos.forEach(e -> {
            CheckResult checkResult = e.getCheckResult();
            if (checkResult != null) {
                if (checkResult.getRowEmpty() != null &&
                        checkResult.getRowEmpty().getLines() != null &&
                        checkResult.getRowEmpty().getLines().size() > CHECK_RESULT_LIMIT_SIZE) {
                    // For a 6000-entry list whose total is 6000, subList(4999, 6000) is cleared
                    // and 4999 line numbers remain, while the total stays 6000.
                    checkResult.getRowEmpty().getLines()
                            .subList(CHECK_RESULT_LIMIT_INDEX, checkResult.getRowEmpty().getTotal()).clear();
                }
                if (checkResult.getFieldTypeError() != null &&
                        checkResult.getFieldTypeError().getLines() != null &&
                        checkResult.getFieldTypeError().getLines().size() > CHECK_RESULT_LIMIT_SIZE) {
                    checkResult.getFieldTypeError().getLines()
                            .subList(CHECK_RESULT_LIMIT_INDEX, checkResult.getFieldTypeError().getTotal()).clear();
                }
                if (checkResult.getFieldCountError() != null &&
                        checkResult.getFieldCountError().getLines() != null &&
                        checkResult.getFieldCountError().getLines().size() > CHECK_RESULT_LIMIT_SIZE) {
                    checkResult.getFieldCountError().getLines()
                            .subList(CHECK_RESULT_LIMIT_INDEX, checkResult.getFieldCountError().getTotal()).clear();
                }
                checkResults.add(checkResult);
            }
        });
        return checkResults;
    }

    /**
     * Always reports success and carries the metadata and check results under fixed keys.
     */
    public static MethodResult packageResult(List<CommonDataMetaInfo> metaInfos, List<CheckResult> checkResults) {
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(true);
        Map<String, Object> customResult = new HashMap<>();
        customResult.put("datas", metaInfos);
        customResult.put("insertRowResults", checkResults);
        methodResult.setCustomResult(customResult);

        return methodResult;
    }

    public static void storageMoreData(StorageDataComponent storageDataComponent, CommonDataContentInfo dataContent,
                                       DataImportParameter option, File file, String suffix,
                                       StorageInfo storageInfo, RowInfo rowInfo) throws DataException {
        int currentPage = 1;
        int recordSize = dataContent.records.size();
        // A first page holding exactly 10000 records means more pages may follow.
        boolean hasSinglePageOverTenThousand = hasFullPage(Collections.singletonList(dataContent), IMPORT_PAGE_SIZE);
        // A reported total above the records already read also forces paging and sets the page
        // count, e.g. 25000 gives 3 pages.
        if (dataContent.totalRecordCount > recordSize) {
            hasSinglePageOverTenThousand = true;
            recordSize = dataContent.totalRecordCount;
        }
        if (hasSinglePageOverTenThousand) {
            int totalPage = (int) Math.ceil(recordSize / (double) IMPORT_PAGE_SIZE);
            // The loop runs while inside the computed page count or while the last page was full.
            // With a 25000 total it reads pages 2 and 3 and then stops. With only a full first
            // page, the page count is 1 and reading goes on until a page comes back short.
            for (int i = STORAGE_MORE_START_PAGE_NUM; i <= totalPage || hasSinglePageOverTenThousand; i++) {
                currentPage = i;
                List<CommonDataContentInfo> list = Tool.resolve(file, option, suffix, currentPage, IMPORT_PAGE_SIZE, false);
                // Recomputed from each fetched page, so a short page ends the loop once past
                // totalPage.
                hasSinglePageOverTenThousand = hasFullPage(list, IMPORT_PAGE_SIZE);
                resolveFieldTypes(list, option);
                for (CommonDataContentInfo dataContent2 :
                        list) {
                    // Only the content item whose name matches the first page's item is stored
                    // from each page.
                    if (Objects.equals(dataContent2.name, dataContent.name)) {
                        // The row info must be set before storage and merging, because
                        // mergeCheckInfo reads it back from storageInfo.
                        storageInfo.setRowInfo(collectRowInfoForStorage(option, dataContent2));
                        storageDataComponent.pagingStorageData(storageInfo);
                        mergeCheckInfo(storageInfo, rowInfo, currentPage);
                    }
                }
            }
        }
    }

    private static boolean hasFullPage(List<CommonDataContentInfo> list, int maxRecordCount) {
        if (CollectionUtils.isEmpty(list)) {
            return false;
        }
        for (CommonDataContentInfo dataContentInfo :
                list) {
            // CollectionUtils.size treats null records as 0. Only an exact match with the page
            // size counts as full.
            if (CollectionUtils.size(dataContentInfo.records) == maxRecordCount) {
                return true;
            }
        }
        return false;
    }

    public static void mergeCheckInfo(StorageInfo storageInfo, RowInfo rowInfo, int currentPage) {
        RowInfo rowInfo1;
        // Row infos built by the skip policy have no CheckResult, so there is nothing to merge.
        if (rowInfo.getCheckResult() == null) {
            return;
        }
        int addCount = (currentPage - 1) * IMPORT_PAGE_SIZE;
        Integer rowInfoFieldTypeErrorCount = rowInfo.getCheckResult().getFieldTypeError().getTotal();
        Integer rowInfoRowEmptyCount = rowInfo.getCheckResult().getRowEmpty().getTotal();
        Integer rowInfoFieldCountErrorCount = rowInfo.getCheckResult().getFieldCountError().getTotal();
        rowInfo1 = storageInfo.getRowInfo();
        List<Integer> rowInfoRowEmptyLineList = rowInfo1.getCheckResult().getRowEmpty().getLines().stream().map(integer1 -> integer1 + addCount).collect(Collectors.toList());
        List<Integer> rowInfoFieldTypeLineList = rowInfo1.getCheckResult().getFieldTypeError().getLines()
                .stream()
                .map(integer2 -> integer2 + addCount)
                .collect(Collectors.toList());
        List<Integer> rowInfoFieldCountErrorLineList = rowInfo1.getCheckResult().getFieldCountError().getLines()
                .stream()
                .map(integer3 -> integer3 + addCount)
                .collect(Collectors.toList());
        // Totals are added and shifted lines appended only when both results have the same id.
        if (Objects.equals(rowInfo.getCheckResult().getId(), rowInfo1.getCheckResult().getId())) {
            rowInfo.getCheckResult().getFieldTypeError().setTotal(rowInfoFieldTypeErrorCount + rowInfo1.getCheckResult().getFieldTypeError().getTotal());
            rowInfo.getCheckResult().getFieldTypeError().getLines().addAll(rowInfoFieldTypeLineList);

            rowInfo.getCheckResult().getRowEmpty().setTotal(rowInfoRowEmptyCount + rowInfo1.getCheckResult().getRowEmpty().getTotal());
            rowInfo.getCheckResult().getRowEmpty().getLines().addAll(rowInfoRowEmptyLineList);

            rowInfo.getCheckResult().getFieldCountError().setTotal(rowInfoFieldCountErrorCount + rowInfo1.getCheckResult().getFieldCountError().getTotal());
            rowInfo.getCheckResult().getFieldCountError().getLines().addAll(rowInfoFieldCountErrorLineList);
        }
    }

    public static List<String> useChineseSpellAndLowercaseAndLimitLength(List<String> fieldNames) {
        List<String> tableFieldNames = new ArrayList<>();
        if (CollectionUtils.isEmpty(fieldNames)) {
            return tableFieldNames;
        }
        String name;
        for (int i = 0; i < fieldNames.size(); i++) {
            // Applies Tool.useChineseSpell, then lowercase, then Tool.replaceSpecialChars. The
            // output list keeps the input's order and size.
            name = Tool.replaceSpecialChars(Tool.useChineseSpell(fieldNames.get(i)).toLowerCase());
            // A name starting with a digit gets the smp_ prefix.
            if (StringUtils.isNotEmpty(name) && Character.isDigit(name.charAt(0))) {
                name = "smp_" + name;
            }
            // Truncation happens after prefixing, so the prefix counts toward the 56-character
            // limit, e.g. a 70-character name keeps its first 56.
            if (name.length() > TABLE_FIELD_NAME_LIMIT_LENGTH) {
                name = StringUtils.substring(name, 0, ProcessingDataCommon.TABLE_FIELD_NAME_LIMIT_LENGTH);
            }
            tableFieldNames.add(name);
        }
        return tableFieldNames;
    }

}
