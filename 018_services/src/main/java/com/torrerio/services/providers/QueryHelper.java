/*
 * Converts between the service layer's query, dataset and feature types and the data engine's
 * QueryParameter, Dataset and Recordset objects. Inbound, getQueryParameter turns a service query
 * into a static-cursor engine query: it filters SQL text, normalizes dates, merges ID lists,
 * copies join and link items and chooses result fields. getDatasetInfo maps dataset metadata the
 * same way. Outbound, the getRecordset, getFeatures and getFeaturesEx entry points pick the field
 * list and hand the recordset to appendFeatures, which walks the cursor, reads attributes and may
 * reproject and resample geometry; video datasets also get camera calibration data. Every entry
 * point except getRecordsetNoDispose closes and disposes the recordset it is given. Two public
 * static fields hold the video stream service name and protocol, and SQL filtering follows the
 * settings kept in SQLStrFilterUtils.
 */
package com.torrerio.services.providers;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.data.Colors;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVolume;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.EngineType;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldSign;
import com.torrerio.data.Geometrist;
import com.torrerio.data.JoinItem;
import com.torrerio.data.JoinItems;
import com.torrerio.data.JoinType;
import com.torrerio.data.LinkItem;
import com.torrerio.data.LinkItems;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.ResampleType;
import com.torrerio.services.components.commontypes.AuxiliaryCalibrationParameter;
import com.torrerio.services.components.commontypes.CalibrationModel;
import com.torrerio.services.components.commontypes.CameraIteratorParameter;
import com.torrerio.services.components.commontypes.CameraParameterType;
import com.torrerio.services.components.commontypes.Charset;
import com.torrerio.services.components.commontypes.DatasetGridInfo;
import com.torrerio.services.components.commontypes.DatasetImageInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetMosaicInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EncodeType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.PixelFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.VideoFeature;
import com.torrerio.services.providers.util.CloudTransformationUtil;
import com.torrerio.services.providers.util.ColorUtil;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.providers.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.SQLStrFilterUtils;
import com.torrerio.services.util.Tool;
import com.torrerio.videomap.caliberation.CalibrationPoint;
import com.torrerio.videomap.caliberation.CameraLocation;
import com.torrerio.videomap.caliberation.PinHoleCamera;
import com.torrerio.videomap.caliberation.VideoManager;
import com.torrerio.videomap.caliberation.VideoParameter;
import com.torrerio.videomap.caliberation.VideoParameters;
import com.torrerio.videomap.caliberation.VideoToolKit;

import java.awt.Point;
import java.awt.Rectangle;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * All members are static and the private constructor blocks instances, so the class's own state is
 * limited to the static fields below.
 */
public final class QueryHelper {
    /**
     * Upper-case name of the system geometry column; getReturnFields, setReturnFieldNames and
     * shouldIncludeField compare it ignoring case to keep that column out of attribute output.
     */
    private static final String geometryFieldName = "SMGEOMETRY";
    /**
     * Replaces the dot of a qualified table.field name when aliases are built, so T.NAME is
     * selected and read back as the column T___NAME (see buildJoinFieldAlias and
     * getReturnFieldName).
     */
    private static final String joinFieldSeparator = "___";
    /**
     * Padded with spaces so only a standalone as keyword matches: in the lower-cased text "gas as
     * g" it is found at index 3, while "basis" gives -1.
     */
    private static final String asKeyword = " as ";
    /**
     * The then, when and else markers are also space-padded; isFieldNameSql searches for them to
     * recognise a case-expression field.
     */
    private static final String thenKeyword = " then ";
    private static final String whenKeyword = " when ";
    private static final String elseKeyword = " else ";
    /**
     * Read only by getIndexOfCASE.
     */
    private static final String caseWhenKeyword = "case when ";

    private static final LocLogger logger = LogUtil.getLocLogger(QueryHelper.class);

    /**
     * appendFeatures removes these names from the attribute field list of video datasets. The
     * match is exact and case-sensitive against the requested field strings, so a lower-case
     * "name" is not removed.
     */
    private static final String[] videoReservedFields = new String[] { "NAME", "ADDRESS", "CAMERALOCATION",
            "VIDEOPARAMETERS", "STARTTIME", "ENDTIME" };
    /**
     * Public mutable settings read by resolveVideoFeature; an .mp4 address is rewritten to a
     * stream path only when both this and the protocol name are non-null.
     */
    public static String videoStreamServiceInfo_ServiceName = null;
    public static String videoStreamServiceInfo_ProtocolName = null;//视频流播放服务协议

    private QueryHelper() {
        // 常量及工具方法类，不需要实例化
    }

    /**
     * Chooses the converter by runtime type, testing vector, grid, image, volume and mosaic in
     * that order. Any other dataset, null included, falls through to IllegalArgumentException
     * because every instanceof test fails.
     */
    public static DatasetInfo getDatasetInfo(Dataset dataset) {
        DatasetInfo result = null;
        if (dataset instanceof DatasetVector) {
            result = createVectorInfo((DatasetVector) dataset);
        } else if (dataset instanceof DatasetGrid) {
            result = createGridInfo((DatasetGrid) dataset);
        } else if (dataset instanceof DatasetImage) {
            result = createImageInfo((DatasetImage) dataset);
        } else if (dataset instanceof DatasetVolume) {
            result = createVolumeInfo((DatasetVolume) dataset);
        } else if (dataset instanceof DatasetMosaic) {
            result = createMosaicInfo((DatasetMosaic) dataset);
        } else {
            throw new IllegalArgumentException();
        }
        return result;
    }

    private static DatasetImageInfo createImageInfo(DatasetImage dataset) {
        DatasetImageInfo result = new DatasetImageInfo();
        // Shared metadata is filled first; the raster-specific fields follow.
        fillDatasetInfo(result, dataset);
        result.height = dataset.getHeight();
        result.width = dataset.getWidth();
        // The pixel format of band 0 is mapped by enum constant name, so an engine format with no
        // same-named service constant makes valueOf throw.
        result.pixelFormat = PixelFormat.valueOf(PixelFormat.class, dataset.getPixelFormat(0).name());
        result.blockSize = dataset.getBlockSizeOption().value();
        result.isMultiBand = dataset.getBandCount() > 1;
        Colors ugcolors = null;

        // The band 0 palette is read only for a known pixel format; for UNKONOWN the palette list
        // is left as DatasetImageInfo created it.
        if (!result.pixelFormat.equals(PixelFormat.UNKONOWN)) {
            ugcolors = dataset.getPalette(0);
        }

        if (ugcolors != null) {
            int count = ugcolors.getCount();
            for (int i = 0; i < count; i++) {
                result.palette.add(ColorUtil.from((ugcolors.get(i))));
            }
        }
        return result;
    }

    /**
     * Copies grid size, block size, value range and the no-value marker. Unlike images, the grid
     * pixel format is read without a band index.
     */
    private static DatasetGridInfo createGridInfo(DatasetGrid dataset) {
        DatasetGridInfo result = new DatasetGridInfo();
        fillDatasetInfo(result, dataset);
        result.blockSize = dataset.getBlockSizeOption().value();
        result.height = dataset.getHeight();
        result.width = dataset.getWidth();
        result.minValue = dataset.getMinValue();
        result.maxValue = dataset.getMaxValue();
        result.noValue = dataset.getNoValue();
        result.pixelFormat = PixelFormat.valueOf(PixelFormat.class, dataset.getPixelFormat().name());
        return result;
    }

    // 体数据集复用 DatasetGridInfo
    private static DatasetGridInfo createVolumeInfo(DatasetVolume dataset) {
        // noValue is not assigned on this path, so volume results keep DatasetGridInfo's initial
        // value for it; the pixel format is that of band 0.
        DatasetGridInfo result = new DatasetGridInfo();
        fillDatasetInfo(result, dataset);
        result.blockSize = dataset.getBlockSizeOption().value();
        result.height = dataset.getHeight();
        result.width = dataset.getWidth();

        result.minValue = dataset.getMinValue();
        result.maxValue = dataset.getMaxValue();
        result.pixelFormat = PixelFormat.valueOf(PixelFormat.class, dataset.getPixelFormat(0).name());

        return result;
    }

    /**
     * On top of the shared fields, mosaics report only band count and pixel format.
     */
    private static DatasetInfo createMosaicInfo(DatasetMosaic dataset) {
        DatasetMosaicInfo result = new DatasetMosaicInfo();
        fillDatasetInfo(result, dataset);
        result.bandCount = dataset.getBandCount();
        result.pixelFormat = PixelFormat.valueOf(PixelFormat.class, dataset.getPixelFormat().name());
        return result;
    }

    /**
     * Vector metadata adds the file-cache flag, the charset (mapped by constant name) and the
     * record count.
     */
    private static DatasetVectorInfo createVectorInfo(DatasetVector ugDataset) {
        DatasetVectorInfo result = new DatasetVectorInfo();
        fillDatasetInfo(result, ugDataset);
        result.isFileCache = ugDataset.isFileCache();
        result.charset = Charset.valueOf(Charset.class, ugDataset.getCharset().name());
        result.recordCount = ugDataset.getRecordCount();
        return result;
    }

    /**
     * Fields shared by every dataset kind. dataSourceName takes the datasource alias, and bounds
     * and projection go through CommontypesConversion. Type and encode type are mapped by enum
     * constant name, so an engine value without a same-named service constant throws.
     */
    private static void fillDatasetInfo(DatasetInfo info, Dataset ugDataset) {
        info.name = ugDataset.getName();
        info.description = ugDataset.getDescription();
        info.type = com.torrerio.services.components.commontypes.DatasetType.valueOf(DatasetType.class, ugDataset
                .getType().name());
        info.dataSourceName = ugDataset.getDatasource().getAlias();
        info.bounds = CommontypesConversion.getRectangle2D(ugDataset.getBounds());
        info.prjCoordSys = CommontypesConversion.getPrjCoordSys(ugDataset.getPrjCoordSys());
        info.isReadOnly = ugDataset.isReadOnly();
        info.tableName = ugDataset.getTableName();
        info.encodeType = EncodeType.valueOf(EncodeType.class, ugDataset.getEncodeType().name());
    }

    /**
     * Rebuilds the engine join list from the service join items. It returns without touching the
     * engine parameter when either argument is null or the service list is empty.
     */
    public static void setJoinItemsToQueryParameter(QueryParameter queryParameter,
                                                    com.torrerio.data.QueryParameter ugdeQueryParameter) {
        if (queryParameter == null || queryParameter.joinItems == null || queryParameter.joinItems.length <= 0
                || ugdeQueryParameter == null) {
            return;
        }

        int length = queryParameter.joinItems.length;
        JoinItems joinItems = new JoinItems();
        for (int i = 0; i < length; i++) {
            JoinItem joinItem;

            // Null entries are skipped, so the engine list can be shorter than the input array.
            if (queryParameter.joinItems[i] != null) {
                // The foreign table name is copied as given, while the join filter goes through
                // filterSQL like the other SQL fragments here.
                joinItem = new JoinItem();
                // foreignTableName
                joinItem.setForeignTable(queryParameter.joinItems[i].foreignTableName);
                // joinFilter
                joinItem.setJoinFilter(filterSQL(queryParameter.joinItems[i].joinFilter));
                // joinType
                if (queryParameter.joinItems[i].joinType != null) {
                    // The join type is looked up by constant name; when parse yields null the item
                    // keeps the engine's default join type.
                    com.torrerio.data.Enum ugdeEn = JoinType.parse(JoinType.class,
                            queryParameter.joinItems[i].joinType.name());
                    if (ugdeEn != null) {
                        joinItem.setJoinType((JoinType) ugdeEn);
                    }
                }
                joinItems.add(joinItem);
            }// if (queryParameter.joinItems[i] != null) {
        }// for (int i = 0; i < length; i++) {

        // Join items already on the engine parameter are cleared before the new list replaces
        // them, so repeated calls do not accumulate items.
        JoinItems oldJoinItems = ugdeQueryParameter.getJoinItems();
        if (oldJoinItems != null && oldJoinItems.getCount() > 0) {
            oldJoinItems.clear();
        }
        ugdeQueryParameter.setJoinItems(joinItems);
    }

    public static String filterString(String inputSrcStr, String[] filterStrs) {
        return SQLStrFilterUtils.filterString(inputSrcStr, filterStrs);
    }

    /**
     * Attribute filters, order and group clauses, result fields, join filters and link filters all
     * pass through this delegate to SQLStrFilterUtils.
     */
    public static String filterSQL(String sqlStr) {
        return SQLStrFilterUtils.filterSQL(sqlStr);
    }

    /**
     * Builds a static-cursor engine query. It filters and date-normalizes the where clause, merges
     * requested IDs into it, copies order and group clauses, converts join and link items, then
     * chooses result fields. Example: attributeFilter "t>'1995/12/09'" with ids {3,7} on a dataset
     * whose ID field is SMID gives "(t>'1995-12-09') and SMID in (3,7)". queryParameter itself
     * must not be null.
     */
    public static com.torrerio.data.QueryParameter getQueryParameter(QueryParameter queryParameter,
                                                                     DatasetVector datasetVector) {
        com.torrerio.data.QueryParameter ugdeQueryParameter = new com.torrerio.data.QueryParameter();

        ugdeQueryParameter.setCursorType(CursorType.STATIC);
        // A null filter becomes the empty string, so the later string steps never see null.
        String whereClause = queryParameter.attributeFilter != null
                ? queryParameter.attributeFilter
                : "";

        // 修正日期型字段比较时候带有左斜线的日期
        whereClause = filterSQL(whereClause);
        // Filtering runs first and date normalization second, so the slash-to-hyphen rewrite works
        // on the already filtered text.
        whereClause = normalizeDateSeparators(whereClause);
        String orderBy = queryParameter.orderBy != null ? filterSQL(queryParameter.orderBy) : "";
        String groupBy = queryParameter.groupBy != null ? filterSQL(queryParameter.groupBy) : "";

        int[] ids = null;
        // IDs are used only when the array is non-empty. An empty array leaves the filter
        // unchanged, which also keeps getIDsValues from reading ids[0] of an empty array.
        if (queryParameter.ids != null && queryParameter.ids.length > 0) {
            ids = new int[queryParameter.ids.length];
            System.arraycopy(queryParameter.ids, 0, ids, 0, queryParameter.ids.length);
        }

        String whereStr = whereClause;
        if (ids != null && ids.length > 0) {
            whereStr = getIDsValues(datasetVector.getIDFieldName(), ids, whereClause);
        }
        ugdeQueryParameter.setAttributeFilter(whereStr);

        // The whole clause becomes one array element; "NAME desc, POP" is passed as a single
        // entry, not split on the comma.
        if (StringUtils.isNotEmpty(orderBy)) {
            String[] orderField = new String[1];
            orderField[0] = orderBy;
            ugdeQueryParameter.setOrderBy(orderField);
        }

        if (StringUtils.isNotEmpty(groupBy)) {
            String[] groupField = new String[1];
            groupField[0] = groupBy;
            ugdeQueryParameter.setGroupBy(groupField);
        }

        // Both converters return early when their lists are null or empty, so queries without
        // joins or links leave the engine lists untouched.
        setJoinItemsToQueryParameter(queryParameter, ugdeQueryParameter);
        setLinkItem(queryParameter, ugdeQueryParameter);

        com.torrerio.services.components.commontypes.JoinItem[] joinItems = queryParameter.joinItems;
        String[] resultFields = null;
        if (queryParameter.fields != null && queryParameter.fields.length > 0) {
            resultFields = queryParameter.fields;
        }
        if (resultFields != null) {
            String[] nResultFields = new String[resultFields.length];
            for (int i = 0; i < resultFields.length; i++) {
                nResultFields[i] = filterSQL(resultFields[i]);
            }
            resultFields = nResultFields;
            // With joins, each field lacking an as clause gets an alias with dots replaced:
            // "T2.NAME" becomes "T2.NAME as T2___NAME", the column name fillFieldValues later
            // looks up. Fields that already contain " as " in any case are kept as written.
            if (joinItems != null && joinItems.length > 0) {
                String[] newReturnFields = new String[resultFields.length];
                for (int i = 0; i < resultFields.length; i++) {
                    if (!resultFields[i].toLowerCase().contains(QueryHelper.asKeyword)) {
                        String newField = resultFields[i] + QueryHelper.asKeyword
                                + resultFields[i].replace(".", QueryHelper.joinFieldSeparator);
                        newReturnFields[i] = newField;
                    } else {
                        newReturnFields[i] = resultFields[i];
                    }
                }
                ugdeQueryParameter.setResultFields(newReturnFields);
            } else {
                ugdeQueryParameter.setResultFields(resultFields);
            }
        } else if (joinItems != null) {
            Datasource datasource = datasetVector.getDatasource();
            List<String> fields = getReturnFields(joinItems, datasetVector, datasource);
            if (fields.size() > 0) {
                resultFields = new String[fields.size()];
                ugdeQueryParameter.setResultFields(fields.toArray(resultFields));
            }
        }
        return ugdeQueryParameter;
    }

    /**
     * 将 <code>whereClause</code> 中的日期型字段的左斜线"/"，统一替换为"-"
     * <br>例如，将<"time>'1995/12/09 11:11:11'</"time>替换为<"time>'1995-12-09 11:11:11'</"time>
     *
     * @param whereClause SQL语句
     * @return 替换后的SQL语句
     */
    @VisibleForTesting
    static String normalizeDateSeparators(String whereClause) {
        // 正则表达式，匹配 yyyy/[m]m/[d]d
        String datePattern = "(\\d{4})/(\\d{1,2})/(\\d{1,2})";

        // The matcher scans the original text while each replacement goes into the reassigned
        // copy. Because earlier hits are already hyphenated, replaceFirst always reaches the next
        // unconverted one: "a='2020/1/5' or b='2020/1/5'" has both dates converted on the first
        // and second find(). The matched text holds only digits and slashes, so using it as a
        // regex pattern matches it literally.
        Pattern pattern = Pattern.compile(datePattern);
        Matcher matcher = pattern.matcher(whereClause);
        while (matcher.find()) {
            String dateWithSeparators = matcher.group(0);
            String dateWithHyphens = dateWithSeparators.replaceAll("/", "-");
            // 在为用户传入的SQL语句的一部分字符(日期)做替换工作
            whereClause = whereClause.replaceFirst(dateWithSeparators, dateWithHyphens);
        }
        return whereClause;
    }

    /**
     * 由 id 生成 query parameter 属性
     *
     * @param ids 主要通过 id 来获取的字符,不允许为空或空数组
     */
    public static String getIDsValues(int[] ids, String attributeFilter) {
        // Uses the fixed column name smid; the other overload takes the ID field name from the
        // caller.
        return getIDsValues("smid", ids, attributeFilter);
    }

    /**
     * 由 id 生成 query parameter 属性
     *
     * @param ids 主要通过 id 来获取的字符,不允许为空或空数组
     */
    public static String getIDsValues(String smIDName, int[] ids, String attributeFilter) {
        String strResult = "";
        String tempStrAttribute = attributeFilter;

        StringBuilder strTemp = new StringBuilder();
        // ids[0] is read unconditionally, so ids must be non-null and non-empty; the remaining IDs
        // follow, separated by commas.
        strTemp.append(ids[0]);

        for (int i = 1; i < ids.length; i++) {
            strTemp.append(",");
            strTemp.append(ids[i]);
        }

        // An existing filter is wrapped in parentheses so its own or-terms cannot bind to the ID
        // test: ids {1,2,3} with "a=1 or b=2" give "(a=1 or b=2) and smid in (1,2,3)". A null or
        // empty filter gives just "smid in (1,2,3)".
        if (tempStrAttribute != null && tempStrAttribute.length() > 0) {
            strResult = "(" + tempStrAttribute + ") and " + smIDName + " in (" + strTemp + ")";
        } else {
            strResult = smIDName + " in (" + strTemp + ")";
        }

        return strResult;
    }

    /**
     * 返回字段名称，isUGOField 为 true 时将 "." 替换成 "___"。字段也有可能使用了 as 关键字比如select id+2  as filed1 from test1,
     * isUGOField 为 false 时返回 as 后面的字段 filed1
     *
     * @param field      字段
     * @param isUGOField true :返回ugo的代码
     * @return 处理后的字段名称
     */
    public static String getReturnFieldName(String field, boolean isUGOField) {
        String returnFieldName = field.trim();
        // The string is trimmed before the index is taken, so the index applies to the same text.
        // Examples: "T.A as x" gives "T___A" for true and "x" for false; "T.A" gives "T___A" for
        // true and "T.A" unchanged for false.
        int index = getIndexOfAS(returnFieldName);
        if (index != -1) {
            if (isUGOField) {
                returnFieldName = returnFieldName.substring(0, index).replace(".", joinFieldSeparator).trim();
            } else {
                returnFieldName = returnFieldName.substring(index + asKeyword.length()).trim();
            }
        } else if (isUGOField) {
            returnFieldName = returnFieldName.replace(".", joinFieldSeparator);
        }
        return returnFieldName;
    }

    /**
     * 判断是否存在as关键字
     *
     * @param field 字段
     * @return -1: 不存在, >= 0:存在,其值为存在的索引
     */
    protected static int getIndexOfAS(String field) {
        // The index is relative to the trimmed text, so callers must apply it to a trimmed string,
        // as getReturnFieldName and setReturnFieldNames do.
        String strField = field.trim().toLowerCase();
        return strField.indexOf(asKeyword);
    }

    /**
     * 判断是否存在"case when" 子句
     *
     * @param field 字段
     * @return -1: 不存在, >= 0:存在,其值为存在的索引
     */
    public static int getIndexOfCASE(String field) {
        // Searches the trimmed lower-cased text, so "CASE WHEN a>1 then 1 end" gives 0 and text
        // without the phrase gives -1.
        String strField = field.trim().toLowerCase();
        return strField.indexOf(caseWhenKeyword);
    }

    /**
     * Produces the select-list form of a qualified field with its alias: ("T","NAME") gives
     * "T.NAME as T___NAME". getReturnFields and normalizeFieldName both build strings here, so
     * setReturnFieldNames can compare them with indexOf.
     */
    private static String buildJoinFieldAlias(String tableName, String fieldName) {
        StringBuilder sb = new StringBuilder();
        sb.append(tableName);
        sb.append(".");
        sb.append(fieldName);
        sb.append(asKeyword);
        sb.append(tableName);
        sb.append(joinFieldSeparator);
        sb.append(fieldName);
        return sb.toString();
    }

    /**
     * Lists every non-geometry field of the main dataset, then of each join item whose foreign
     * table exists in the datasource, all upper-cased and aliased by buildJoinFieldAlias. Null,
     * unnamed or missing join items are skipped, and a table named by two join items contributes
     * its fields twice.
     */
    public static List<String> getReturnFields(com.torrerio.services.components.commontypes.JoinItem[] joinItems,
                                               DatasetVector ugdeDataSetVector, Datasource datasourceUGDE) {
        List<String> returnFields = new ArrayList<>();
        Datasets datasets = datasourceUGDE.getDatasets();
        for (int i = 0; i < ugdeDataSetVector.getFieldCount(); i++) {
            String tableName = ugdeDataSetVector.getTableName().toUpperCase();
            String fieldName = ugdeDataSetVector.getFieldInfos().get(i).getName().toUpperCase();
            if (!fieldName.equalsIgnoreCase(geometryFieldName)) {
                String fullField = buildJoinFieldAlias(tableName, fieldName);
                returnFields.add(fullField);
            }
        }
        for (com.torrerio.services.components.commontypes.JoinItem joinItem : joinItems) {
            if (joinItem != null && joinItem.foreignTableName != null
                    && datasets.contains(joinItem.foreignTableName)) {
                // The dataset found by name is cast to DatasetVector, so the foreign table has to
                // be a vector dataset.
                DatasetVector subVector = (DatasetVector) datasets.get(joinItem.foreignTableName);
                if (subVector != null) {
                    String tableName = subVector.getTableName().toUpperCase();
                    for (int i = 0; i < subVector.getFieldInfos().getCount(); i++) {
                        String fieldName = subVector.getFieldInfos().get(i).getName().toUpperCase();
                        if (!fieldName.equalsIgnoreCase(geometryFieldName)) {
                            String fullField = buildJoinFieldAlias(tableName, fieldName);
                            returnFields.add(fullField);
                        }
                    }
                }
            }
        }
        return returnFields;
    }

    /**
     * 设置关联查询的查询字段
     *
     * @param joinItems
     * @param fields
     * @param ugdeDataSetVector
     * @param ugdeQueryParameter
     */
    public static void setReturnFieldNames(com.torrerio.services.components.commontypes.JoinItem[] joinItems,
                                           String[] fields, DatasetVector ugdeDataSetVector,
                                           com.torrerio.data.QueryParameter ugdeQueryParameter) {
        // Chooses the result fields of an engine query and, at the end, always overwrites them,
        // possibly with an empty array. Fields are SQL-filtered first; the path then depends on
        // whether joins are given and whether all their foreign tables exist.
        List<String> fieldNameList = new ArrayList<>();

        if (fields != null) {
            String[] filterFields = new String[fields.length];
            for (int i = 0; i < fields.length; i++) {
                filterFields[i] = filterSQL(fields[i]);
            }
            fields = filterFields;
        }

        if (joinItems != null) {
            // The existence check stops at the first foreign table missing from the main dataset's
            // datasource.
            boolean isforeignTablesExists = true;
            // 检查关联的外部表是否都存在
            for (com.torrerio.services.components.commontypes.JoinItem joinItem : joinItems) {
                String foreignTableName = joinItem.foreignTableName;
                if (!ugdeDataSetVector.getDatasource().getDatasets().contains(foreignTableName)) {
                    isforeignTablesExists = false;
                    break;
                }
            }

            Datasource datasource = ugdeDataSetVector.getDatasource();
            List<String> returnFields = getReturnFields(joinItems, ugdeDataSetVector, datasource);

            // All foreign tables exist. Expression fields go through addReturnField, and plain
            // ones are normalized to aliased form and kept only if getReturnFields produced the
            // same string: "t2.name" becomes "T2.NAME as T2___NAME" and must match exactly.
            if (isforeignTablesExists) {
                if (fields != null) {
                    for (String s : fields) {
                        if (isFunctionAsField(s)) {
                            addReturnField(s, fieldNameList);
                        } else {
                            s = normalizeFieldName(s);
                            if (s != null && returnFields.indexOf(s) > -1) {
                                fieldNameList.add(s);
                            }
                        }
                    }
                } else {
                    // Without requested fields, the full aliased list from getReturnFields is
                    // used.
                    fieldNameList = returnFields;
                }
            } else {
                // Some foreign table is missing. Normalized fields are added without checking them
                // against getReturnFields, and expressions are only upper-cased.
                if (fields != null) {
                    for (String s : fields) {
                        s = normalizeFieldName(s);

                        if (s != null) {
                            fieldNameList.add(s);
                        }
                    }
                } else {
                    fieldNameList = returnFields;
                }
            }
        } else if (fields != null) {
            FieldInfos infos = ugdeDataSetVector.getFieldInfos();
            for (String s : fields) {
                String field = s;
                if (isFunctionAsField(s)) {
                    addReturnField(s, fieldNameList);

                    continue;
                }
                int index = getIndexOfAS(field);
                if (index != -1) {
                    field = field.trim();
                    field = field.substring(0, index).trim();
                }
                // Only the column part is stored, so any alias the caller gave is dropped on this
                // path.
                if (infos.indexOf(field) != -1 && !s.equalsIgnoreCase(geometryFieldName)) {
                    fieldNameList.add(field);
                } else {
                    int pos = field.indexOf('.');
                    if (pos > -1) {
                        String tableName = field.substring(0, pos).toUpperCase();
                        if (ugdeDataSetVector.getName().equalsIgnoreCase(tableName)) {
                            String fieldName = field.substring(pos + 1).toUpperCase().trim();
                            if (infos.indexOf(fieldName) != -1 && !s.equalsIgnoreCase(geometryFieldName)) {
                                fieldNameList.add(field);
                            }
                        }
                    }
                }
            }
        }
        ugdeQueryParameter.setResultFields(fieldNameList.toArray(new String[fieldNameList.size()]));
    }

    /**
     * 是否表达式,是否关联查询
     *
     * @param field
     * @return
     */
    public static boolean isFunctionAsField(String field) {
        // True when an opening parenthesis after position 0 is later followed by a closing one, as
        // in "count(*)", or when isFieldNameSql finds case-expression keywords. "(a)" fails the
        // first test because its parenthesis is at position 0.
        if (field != null) {
            int i = field.indexOf('(');
            int j = field.indexOf(')');
            if (i > 0 && j > i) {
                return true;
            }
            if (isFieldNameSql(field)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps an expression only if it has an as alias or case keywords, trimmed: "count(*) as c" is
     * added, while "count(*)" without an alias is dropped without notice.
     */
    private static void addReturnField(String field, List<String> fieldNames) {
        if (field == null) {
            return;
        }
        if (getIndexOfAS(field) != -1) {
            fieldNames.add(field.trim());
        } else if (isFieldNameSql(field)) {
            fieldNames.add(field.trim());
        }
    }

    protected static boolean isFieldNameSql(String field) {
        if (!StringUtils.containsWhitespace(field)) {// #PS要求前后"then"，"when"与"else"前后必须空格隔开
            return false;
        }
        // True when any of " then ", " when " or " else " occurs in the lower-cased text. The
        // whitespace test above exits early for single tokens, which cannot contain these padded
        // words.
        boolean isFieldNameSql = false;
        String s = field.trim().toLowerCase();
        isFieldNameSql = StringUtils.containsAny(s, thenKeyword, whenKeyword, elseKeyword);
        return isFieldNameSql;
    }

    /**
     * Rewrites a requested field into the form getReturnFields produces. Expressions are only
     * upper-cased and trimmed. Otherwise the alias is cut off and a dotted name is rebuilt with
     * buildJoinFieldAlias: "t2.pop as p" gives "T2.POP as T2___POP". A plain name with no alias or
     * dot is returned unchanged, case included, and null stays null.
     */
    private static String normalizeFieldName(String fieldName) {
        String returnFieldName = null;
        if (fieldName == null) {
            return returnFieldName;
        }
        returnFieldName = fieldName;

        if (isFunctionAsField(returnFieldName)) {
            return returnFieldName.toUpperCase().trim();
        }

        int index = getIndexOfAS(returnFieldName);
        if (index != -1) {
            returnFieldName = returnFieldName.substring(0, index).toUpperCase().trim();
        }
        int pos = returnFieldName.indexOf('.');
        if (pos > -1) {
            String tableName = returnFieldName.substring(0, pos).toUpperCase();
            String fieldName2 = returnFieldName.substring(pos + 1).toUpperCase().trim();
            returnFieldName = buildJoinFieldAlias(tableName, fieldName2);
        }

        return returnFieldName;
    }

    /**
     * 获得 ugo 的 Recordset 数据对应的用户可用的类型。Recordset 里的对象将被 getFeatures 自动关闭。
     *
     * @param ugRecordset
     * @param startRecordIndex
     * @param maxRecordCount
     * @return
     */
    public static Recordset getRecordset(com.torrerio.data.Recordset ugRecordset, int startRecordIndex,
                                         int maxRecordCount) {
        // The finally block closes and disposes the recordset even when conversion throws, so the
        // caller must not use it afterwards.
        try {
            return getRecordsetNoDispose(ugRecordset, startRecordIndex, maxRecordCount);
        } finally {
            closeRecordset(ugRecordset);
        }
    }

    /**
     * 获得 ugo 的 Recordset 数据对应的用户可用的类型。Recordset 里的对象不会被自动关闭。
     *
     * @param ugRecordset
     * @param startRecordIndex
     * @param maxRecordCount
     * @return
     */
    public static Recordset getRecordsetNoDispose(com.torrerio.data.Recordset ugRecordset, int startRecordIndex,
                                                  int maxRecordCount) {
        Recordset result = new Recordset();
        // The dataset name is reported as name@datasourceAlias, for example "Roads@World".
        result.datasetName = ugRecordset.getDataset().getName() + '@'
                + ugRecordset.getDataset().getDatasource().getAlias();

        FieldInfos fieldInfos = ugRecordset.getFieldInfos();
        result.fieldCaptions = new String[fieldInfos.getCount()];
        result.fields = new String[fieldInfos.getCount()];
        result.fieldTypes = new FieldType[fieldInfos.getCount()];
        for (int i = 0; i < fieldInfos.getCount(); i++) {
            FieldInfo fieldInfo = fieldInfos.get(i);
            result.fieldCaptions[i] = fieldInfo.getCaption();
            result.fields[i] = fieldInfo.getName();

            // An engine field type with no same-named service constant is reported as TEXT, so one
            // unknown type does not fail the whole conversion.
            try {
                result.fieldTypes[i] = com.torrerio.services.components.commontypes.FieldType.valueOf(fieldInfo.getType()
                        .name());
            } catch (Exception e) {
                result.fieldTypes[i] = com.torrerio.services.components.commontypes.FieldType.TEXT;
            }
        }

        // toIndex is an end position on the same counter as fromIndex, not a record count.
        // buildFeatures starts its counter at fromIndex without moving the cursor, so
        // startRecordIndex 5 with maxRecordCount 10 reads five records from the current cursor
        // position. A non-positive maximum means the full record count, and a negative start
        // becomes 0.
        int toIndex = maxRecordCount > 0 ? maxRecordCount : ugRecordset.getRecordCount();
        int fromIndex = startRecordIndex >= 0 ? startRecordIndex : 0;
        List<Feature> features = buildFeatures(ugRecordset, fromIndex, fromIndex, toIndex, result.fields, true, true);
        result.features = features.toArray(new Feature[features.size()]);
        return result;
    }

    /**
     * 获得 ugo 的 Recordset 对应的所有要素列表。Recordset 里的对象将被 getFeatures 自动关闭。
     *
     * @param ugRecordset
     * @param startRecordIndex 游标
     * @param maxFeatures      最大数量
     * @return
     */
    public static List<Feature> getFeatures(com.torrerio.data.Recordset ugRecordset, int startRecordIndex,
                                            int maxFeatures) {
        return getFeatures(ugRecordset, startRecordIndex, maxFeatures, true, true);
    }

    /**
     * 获得 ugo 的 Recordset 对应的所有要素列表。Recordset 里的对象将被 getFeatures 自动关闭。
     *
     * @param ugRecordset           UGC 的 Recordset
     * @param startRecordIndex      开始要素位置
     * @param maxFeatures           最大返回要素个数
     * @param returnAttributeValues 是否返回属性值
     * @param returnGeometry        是否返回几何对象
     * @return
     */
    public static List<Feature> getFeatures(com.torrerio.data.Recordset ugRecordset, int startRecordIndex,
                                            int maxFeatures, boolean returnAttributeValues, boolean returnGeometry) {
        // Clamps a negative start to 0 and turns a non-positive maximum into the record count. The
        // next overload applies the same maximum rule again, which gives the same toIndex.
        int fromIndex = startRecordIndex >= 0 ? startRecordIndex : 0;
        int toIndex = maxFeatures > 0 ? maxFeatures : ugRecordset.getRecordCount();
        return getFeatures(ugRecordset, fromIndex, toIndex, null, returnAttributeValues, returnGeometry);
    }

    /**
     * 获得 ugo 的 Recordset 对应的所有 String 型的字段名，字段名转为大写。
     *
     * @param ugRecordset
     * @return
     */
    public static List<String> getFields(com.torrerio.data.Recordset ugRecordset) {
        return getFields(ugRecordset, false);
    }

    /**
     * 获得 ugo 的 Recordset 对应的所有 String 型的字段名。
     *
     * @param ugRecordset
     * @param disableFieldNameToUpperCase 是否保持字段名称原样，不转换为大写
     * @return
     */
    public static List<String> getFields(com.torrerio.data.Recordset ugRecordset, boolean disableFieldNameToUpperCase) {
        // Names follow field-info order, and fillFieldValues uses a position in this list directly
        // as the column index for getFieldValue.
        FieldInfos fieldInfos = ugRecordset.getFieldInfos();

        List<String> result = new ArrayList<>();
        for (int i = 0; i < fieldInfos.getCount(); i++) {
            FieldInfo fieldInfo = fieldInfos.get(i);
            if (disableFieldNameToUpperCase) {
                result.add(fieldInfo.getName());
            } else {
                result.add(fieldInfo.getName().toUpperCase());
            }
        }
        return result;
    }

    /**
     * Null and empty strings both count as absent, so link settings override engine defaults only
     * when they carry text.
     */
    private static boolean hasText(String str) {
        return StringUtils.isNotEmpty(str);
    }

    /**
     * Works like setJoinItemsToQueryParameter for link items. It returns early on null or empty
     * input, skips null items and items without connection info, and clears existing engine links
     * before installing the new list.
     */
    public static void setLinkItem(QueryParameter queryParameter, com.torrerio.data.QueryParameter ugdeQueryParameter) {
        if (queryParameter == null || queryParameter.linkItems == null || queryParameter.linkItems.length <= 0
                || ugdeQueryParameter == null) {
            return;
        }
        int length = queryParameter.linkItems.length;
        LinkItems linkItems = new LinkItems();
        for (int i = 0; i < length; i++) {
            LinkItem ugdeLinkItem;

            if (queryParameter.linkItems[i] != null) {
                ugdeLinkItem = new LinkItem();
                com.torrerio.services.components.commontypes.LinkItem linkItem = queryParameter.linkItems[i];
                if (linkItem.datasourceConnectionInfo == null) {
                    continue;
                }
                DatasourceConnectionInfo oldDatasourceConnectionInfo = linkItem.datasourceConnectionInfo;
                // Only non-empty strings are copied, so absent values keep the engine's defaults,
                // while the autoConnect, openLinkTable and readOnly flags are always copied.
                com.torrerio.data.DatasourceConnectionInfo ugdeDatasourceConnectionInfo = new com.torrerio.data.DatasourceConnectionInfo();

                // alias
                if (hasText(oldDatasourceConnectionInfo.alias)) {
                    ugdeDatasourceConnectionInfo.setAlias(oldDatasourceConnectionInfo.alias);
                }
                // autoConnect
                ugdeDatasourceConnectionInfo.setAutoConnect(oldDatasourceConnectionInfo.connect);
                // database
                if (hasText(oldDatasourceConnectionInfo.dataBase)) {
                    ugdeDatasourceConnectionInfo.setDatabase(oldDatasourceConnectionInfo.dataBase);
                }
                // driver
                if (hasText(oldDatasourceConnectionInfo.driver)) {
                    ugdeDatasourceConnectionInfo.setDriver(oldDatasourceConnectionInfo.driver);
                }
                // engineType
                if (oldDatasourceConnectionInfo.engineType != null) {
                    // The engine type is looked up by constant name and set only when the service
                    // value is non-null.
                    ugdeDatasourceConnectionInfo.setEngineType((EngineType) EngineType.parse(EngineType.class,
                            oldDatasourceConnectionInfo.engineType.name()));
                }
                // isOLAPConnection 无此属性，
                // openLinkTable
                ugdeDatasourceConnectionInfo.setOpenLinkTable(oldDatasourceConnectionInfo.openLinkTable);
                // password
                if (hasText(oldDatasourceConnectionInfo.password)) {
                    ugdeDatasourceConnectionInfo.setPassword(oldDatasourceConnectionInfo.password);
                }
                // readOnly
                ugdeDatasourceConnectionInfo.setReadOnly(oldDatasourceConnectionInfo.readOnly);
                // server
                if (hasText(oldDatasourceConnectionInfo.server)) {
                    ugdeDatasourceConnectionInfo.setServer(oldDatasourceConnectionInfo.server);
                }
                // user
                if (hasText(oldDatasourceConnectionInfo.user)) {
                    ugdeDatasourceConnectionInfo.setUser(oldDatasourceConnectionInfo.user);
                }

                ugdeLinkItem.setConnectionInfo(ugdeDatasourceConnectionInfo);
                if (linkItem.foreignKeys != null && linkItem.foreignKeys.length > 0) {
                    ugdeLinkItem.setForeignKeys(linkItem.foreignKeys);
                }
                // foreignTable
                if (hasText(linkItem.foreignTable)) {
                    ugdeLinkItem.setForeignTable(linkItem.foreignTable);
                }
                // linkFields
                if (linkItem.linkFields != null && linkItem.linkFields.length > 0) {
                    ugdeLinkItem.setLinkFields(linkItem.linkFields);
                }
                // linkFilter
                if (hasText(linkItem.linkFilter)) {
                    // The link filter goes through filterSQL like the attribute filter; key and
                    // field arrays are copied only when non-empty.
                    ugdeLinkItem.setLinkFilter(filterSQL(linkItem.linkFilter));
                }
                // name
                if (hasText(linkItem.name)) {
                    ugdeLinkItem.setName(linkItem.name);
                }
                // primaryKeys
                if (linkItem.primaryKeys != null && linkItem.primaryKeys.length > 0) {
                    ugdeLinkItem.setPrimaryKeys(linkItem.primaryKeys);
                }

                linkItems.add(ugdeLinkItem);
            }
        }// for (int i = 0; i < length; i++) {
        LinkItems oldLinkItems = ugdeQueryParameter.getLinkItems();
        if (oldLinkItems != null && oldLinkItems.getCount() > 0) {
            oldLinkItems.clear();
        }
        ugdeQueryParameter.setLinkItems(linkItems);
    }

    /**
     * 获得 ugo 的 Recordset 对应的所有要素列表。Recordset 里的对象将被 getFeatures 自动关闭。
     *
     * @param ugRecordset
     * @param startRecordIndex 游标
     * @param maxFeatures      最大数量
     * @param returnFields     要素返回的字段数组
     * @return
     */
    public static List<Feature> getFeatures(com.torrerio.data.Recordset ugRecordset, int startRecordIndex,
                                            int maxFeatures, String[] returnFields) {
        // Same as the full overload with attributes and geometry both returned.
        return getFeatures(ugRecordset, startRecordIndex, maxFeatures, returnFields, true, true);

    }

    /**
     * 获得 ugo 的 Recordset 对应的所有要素列表。Recordset 里的对象将被 getFeatures 自动关闭。
     *
     * @param ugRecordset 服务用原始资料
     * @param startRecordIndex 游标位置
     * @param maxFeatures
     * @param returnFields 返回要素的字段数组
     * @param returnAttributeValues 是否返回记录集的属性值
     * @param returnGeometry 是否返回几何对象
     * @return
     */
    public static List<Feature> getFeatures(com.torrerio.data.Recordset ugRecordset, int startRecordIndex,
                                            int maxFeatures, String[] returnFields, boolean returnAttributeValues,
                                            boolean returnGeometry) {
        // maxFeatures acts as an absolute end index and the counter starts at 0. startRecordIndex
        // 10 with maxFeatures 15 yields records 10 to 14, while maxFeatures 5 with that start
        // yields none. A non-positive maximum means reading up to the record count.
        int toIndex = maxFeatures > 0 ? maxFeatures : ugRecordset.getRecordCount();
        return collectFeatures(ugRecordset, 0, startRecordIndex, toIndex, returnFields, returnAttributeValues,
                returnGeometry);
    }

    // 需要返回投影代码，进行图形查询等重投影处理
    public static List<Feature> getFeaturesEx(com.torrerio.data.Recordset ugRecordset, int startRecordIndex,
                                              int maxFeatures, String[] returnFields, boolean returnAttributeValues, boolean returnGeometry,
                                              int resampleExpectMaxCountPerFeature) {
        return getFeaturesEx(ugRecordset, startRecordIndex, maxFeatures, returnFields, returnAttributeValues,
                returnGeometry, resampleExpectMaxCountPerFeature, null);
    }

    // 需要返回投影代码，进行图形查询等重投影处理
    public static List<Feature> getFeaturesEx(com.torrerio.data.Recordset ugRecordset, int startRecordIndex,
                                              int maxFeatures, String[] returnFields, boolean returnAttributeValues, boolean returnGeometry,
                                              int resampleExpectMaxCountPerFeature, PrjCoordSys desPrjCoordSys) {
        // Passes no filter fields. Every getFeaturesEx overload ends in
        // collectFeaturesWithProjection, which closes the recordset.
        return getFeaturesEx(ugRecordset, startRecordIndex, maxFeatures, returnFields, returnAttributeValues,
                returnGeometry, resampleExpectMaxCountPerFeature, desPrjCoordSys, null);
    }

    // 需要返回投影代码，进行图形查询等重投影处理
    public static List<Feature> getFeaturesEx(com.torrerio.data.Recordset ugRecordset, int startRecordIndex,
                                              int maxFeatures, String[] returnFields, boolean returnAttributeValues, boolean returnGeometry,
                                              int resampleExpectMaxCountPerFeature, PrjCoordSys desPrjCoordSys, String[] filterFields) {
        int numRecords;
        int toIndex;

        numRecords = ugRecordset.getRecordCount();
        // 若maxFeatures <= 0,则取 ugRecordset 的数量
        toIndex = maxFeatures > 0 ? maxFeatures : numRecords;
        // validateEndIndex clamps the end to the record count: 100 records with maxFeatures 500
        // gives toIndex 100. When the start lies past the last record, the recordset has already
        // been closed there and an empty list is returned.
        if ((toIndex = validateEndIndex(startRecordIndex, toIndex, numRecords, ugRecordset)) == -1) {
            return new ArrayList<>();
        }

        return collectFeaturesWithProjection(ugRecordset, 0, startRecordIndex, toIndex, returnFields,
                returnAttributeValues, returnGeometry, resampleExpectMaxCountPerFeature, null, desPrjCoordSys,
                filterFields);
    }

    // 需要考虑数据集的投影代码与要素的原始投影类型两种情况下的重投影处理
    public static List<Feature> getFeaturesEx(com.torrerio.data.Recordset ugRecordset, int startRecordIndex,
                                              int maxFeatures, String[] returnFields, boolean returnAttributeValues, boolean returnGeometry,
                                              int resampleExpectMaxCountPerFeature, PrjCoordSysType resourcePrjCoordSysType, PrjCoordSys desPrjCoordSys) {

        int toIndex;

        int numRecords = ugRecordset.getRecordCount();
        // 若 maxFeatures <= 0，则取 ugRecordset 的数量
        toIndex = maxFeatures > 0 ? maxFeatures : numRecords;

        // Unlike the overload above, the end index is not clamped by validateEndIndex; the cursor
        // loop still stops at end of file. A non-null resourcePrjCoordSysType makes appendFeatures
        // convert points one by one through CloudTransformationUtil.
        return collectFeaturesConverted(ugRecordset, 0, startRecordIndex, toIndex, returnFields, returnAttributeValues,
                returnGeometry, resampleExpectMaxCountPerFeature, resourcePrjCoordSysType, desPrjCoordSys);
    }

    /**
     * 获取地理要素集合，以将Recordset的Rset指向要素的起始位置为基准，截取startIndex<->maxFeatures个要素并返回，
     * <b>方法内部会在为调用者自动关闭Recordset</b>
     *
     * @param ugRecordset     UGC INTERNAL 数据
     * @param startIndex      要素截取的开始位置索引，包括当前索引位置的要素
     * @param maxFeatures     要素截取的结束位置索引，不包括当前索引位置处的要素
     * @param returnFields    返回要素的字段数组
     * @param returnAttribute 是否返回记录集的属性值
     * @param returnGeometry  是否返回几何对象
     * @param maxVertex       最大数量
     * @return 符合条件的要素集合
     */
    public static List<Feature> getFeatures(com.torrerio.data.Recordset ugRecordset, int startIndex, int maxFeatures,
                                            String[] returnFields, boolean returnAttribute, boolean returnGeometry, int maxVertex) {
        return getFeatures(ugRecordset, startIndex, maxFeatures, returnFields, returnAttribute, returnGeometry,
                maxVertex, null);
    }

    /**
     * 获取地理要素集合，以将Recordset的Rset指向要素的起始位置为基准，截取startIndex<->maxFeatures个要素并返回，
     * <b>方法内部会在为调用者自动关闭Recordset</b>
     *
     * @param ugRecordset
     *            UGC INTERNAL 数据
     * @param startIndex
     *            要素截取的开始位置索引，包括当前索引位置的要素
     * @param maxFeatures
     *            要素截取的结束位置索引，不包括当前索引位置处的要素
     * @param returnFields
     *            返回要素的字段数组
     * @param returnAttribute
     *            是否返回记录集的属性值
     * @param returnGeometry
     *            是否返回几何对象
     * @param maxVertex
     *            最大数量
     * @return 符合条件的要素集合
     */
    public static List<Feature> getFeatures(com.torrerio.data.Recordset ugRecordset, int startIndex, int maxFeatures,
                                            String[] returnFields, boolean returnAttribute, boolean returnGeometry, int maxVertex,
                                            String[] filterFields) {
        // With no positive maximum, maxVertex itself becomes the end index. A range wider than
        // maxVertex is cut to startIndex + maxVertex unless maxVertex is -1: start 10, maxFeatures
        // 100 and maxVertex 20 give toIndex 30. With maxFeatures 0 and maxVertex -1, toIndex is
        // -1, which appendFeatures reads as no upper bound.
        int toIndex = maxFeatures <= 0 ? maxVertex : maxFeatures;
        if (toIndex - startIndex > maxVertex && (maxVertex != -1 || maxVertex == 0)) {
            toIndex = startIndex + maxVertex;
        }
        return collectFeaturesAndClose(ugRecordset, 0, startIndex, toIndex, returnFields, returnAttribute,
                returnGeometry, filterFields);
    }

    /**
     * 验证取要素的结束位置是否有效
     *
     * @param startIndex    要素截取的开始位置索引
     * @param toIndex       要素截取的结束位置索引
     * @param numRecords    Recordset对象中包含的要素数量
     * @param ugRecordset   对应的数据
     * @return 如果有效返回正确的 toIndex,否则返回 -1
     */
    public static int validateEndIndex(int startIndex, int toIndex, int numRecords, com.torrerio.data.Recordset ugRecordset) {
        // 到达文件尾部时做相应处理，将检索的数据close
        if (startIndex <= toIndex && startIndex >= numRecords) {
            // The recordset is closed here only in the -1 case, and callers must not touch it
            // after that. Example: start 50 and toIndex 100 on 40 records returns -1. A start
            // beyond toIndex is not rejected: start 50 and toIndex 20 returns 20.
            closeRecordset(ugRecordset);
            return -1;
        }

        // Otherwise the end is clamped to the record count: 40 records with toIndex 100 gives 40.
        if (numRecords <= toIndex) {
            toIndex = numRecords; // 到达文件尾部即修改最大索引值
        }

        return toIndex;
    }

    /**
     * 获取地理要素集合，以将Recordset的Rset指向要素的起始位置为基准，根据startIndex、toIndex设置的范围采集要素，
     * <b>方法内部会在为调用者自动关闭Recordset</b>
     *
     * @param ugRecordset
     *            UGC INTERNAL 数据
     * @param rset
     *            Recordset的Rset指向要素的起始位置
     * @param startIndex
     *            要素截取的开始位置索引，包括当前索引位置的要素
     * @param toIndex
     *            要素截取的结束位置索引，不包括当前索引位置处的要素
     * @param returnFields
     *            返回要素的字段数组
     * @param returnAttribute
     *            是否返回记录集的属性值
     * @param returnGeometry
     *            是否返回几何对象
     * @return 符合条件的要素集合
     */
    private static List<Feature> collectFeatures(com.torrerio.data.Recordset ugRecordset, int rset, int startIndex,
                                                 int toIndex, String[] returnFields, boolean returnAttribute, boolean returnGeometry) {
        // Same as collectFeaturesAndClose with no filter fields.
        return collectFeaturesAndClose(ugRecordset, rset, startIndex, toIndex, returnFields, returnAttribute,
                returnGeometry, null);
    }

    /**
     * 获取地理要素集合，以将Recordset的Rset指向要素的起始位置为基准，根据startIndex、toIndex设置的范围采集要素，
     * <b>方法内部会在为调用者自动关闭Recordset</b>
     *
     * @param ugRecordset
     *            UGC INTERNAL 数据
     * @param rset
     *            Recordset的Rset指向要素的起始位置
     * @param startIndex
     *            要素截取的开始位置索引，包括当前索引位置的要素
     * @param toIndex
     *            要素截取的结束位置索引，不包括当前索引位置处的要素
     * @param returnFields
     *            返回要素的字段数组
     * @param returnAttribute
     *            是否返回记录集的属性值
     * @param returnGeometry
     *            是否返回几何对象
     * @return 符合条件的要素集合
     */
    private static List<Feature> collectFeaturesAndClose(com.torrerio.data.Recordset ugRecordset, int rset,
                                                         int startIndex, int toIndex, String[] returnFields, boolean returnAttribute, boolean returnGeometry,
                                                         String[] filterFields) {
        // buildFeatureList never closes the recordset itself, so closing is done in this finally
        // block and runs on success and on failure.
        try {
            return buildFeatureList(ugRecordset, rset, startIndex, toIndex, returnFields, returnAttribute, returnGeometry,
                    filterFields);
        } finally {
            closeRecordset(ugRecordset);
        }
    }


    private static List<Feature> buildFeatureList(com.torrerio.data.Recordset ugRecordset, int currentIndex,
                                                  int startIndex,
                                                  int toIndex, String[] returnFields, boolean returnAttribute,
                                                  boolean returnGeometry, String[] filterFields) {
        List<Feature> features = new ArrayList<>();


        String[] fields = returnFields;

        // Upper-cased recordset field names serve as the default field list and as the column
        // lookup used by fillFieldValues.
        List<String> fieldNameList = getFields(ugRecordset);
        String[] fieldNames = null;
        // Requested fields are filtered by upper-cased name or alias-stripped name, while the
        // default list is filtered by exact name.
        if (fields != null) {
            fieldNames = fieldParamFilter(fields, filterFields);
        } else {
            fieldNames = fieldNameList.toArray(new String[fieldNameList.size()]);

            if (ArrayUtils.isNotEmpty(fieldNames)) {
                fieldNames = filtertemFeilds(fieldNames, filterFields);
            }
        }
        // closeRecordset false means no reprojection and no resampling: geometry is converted
        // directly and the recordset stays open for the caller.
        return appendFeatures(features, ugRecordset, currentIndex, startIndex, toIndex, fieldNames, returnAttribute, returnGeometry, 0, null, null, null, false, fieldNameList, false);
    }


    /*
     * 过滤字段数组
     * */
    public static String[] filtertemFeilds(String[] tmpStrings, String[] filterfields) {
        // Removes the first exact, case-sensitive occurrence of each filter name.
        // ArrayUtils.remove returns a new array, so the input array is left as it was. Example:
        // {"A","B","C"} with {"B","X"} gives {"A","C"}.
        String[] result = tmpStrings;
        if (ArrayUtils.isEmpty(filterfields)) {
            return result;
        }

        for (String s : filterfields) {
            if (ArrayUtils.contains(result, s)) {
                result = ArrayUtils.remove(result, ArrayUtils.indexOf(result, s));
            }
        }

        return result;
    }

    /**
     * Drops a requested field when its upper-cased text, or the upper-cased part before " as ",
     * appears in filterfields, so filter names must be upper-case to match. Example: {"name","pop
     * as p"} with {"POP"} gives {"name"}. A null filter array matches nothing and the fields come
     * back unchanged.
     */
    public static String[] fieldParamFilter(String[] fields, String[] filterfields) {
        String[] result = fields;
        for (String field : fields) {
            String sField = field.toUpperCase();

            if (ArrayUtils.contains(filterfields, sField)) {
                result = ArrayUtils.remove(result, ArrayUtils.indexOf(result, field));
            } else {
                int index = getIndexOfAS(sField);
                if (index != -1) {
                    if (ArrayUtils.contains(filterfields, sField.substring(0, index).toUpperCase().trim())) {
                        result = ArrayUtils.remove(result, ArrayUtils.indexOf(result, field));
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取地理要素集合，以将Recordset的Rset指向要素的起始位置为基准，根据startIndex、toIndex设置的范围采集要素，
     * <b>注意，该方法并不会在为调用者自动关闭Recordset</b>
     *
     * @param ugRecordset
     *            UGC INTERNAL 数据
     * @param rset
     *            Recordset的Rset指向要素的起始位置
     * @param startIndex
     *            要素截取的开始位置索引，包括当前索引位置的要素
     * @param toIndex
     *            要素截取的结束位置索引，不包括当前索引位置处的要素
     * @param returnFields
     *            返回要素的字段数组
     * @param returnAttribute
     *            是否返回记录集的属性值
     * @param returnGeometry
     *            是否返回几何对象
     * @return 符合条件的要素集合
     */
    private static List<Feature> buildFeatures(com.torrerio.data.Recordset ugRecordset, int rset, int startIndex,
                                               int toIndex, String[] returnFields, boolean returnAttribute, boolean returnGeometry) {
        // Same as buildFeatureList with no filter fields; the recordset stays open.
        return buildFeatureList(ugRecordset, rset, startIndex, toIndex, returnFields, returnAttribute, returnGeometry,
                null);
    }


    private static List<Feature> collectFeaturesConverted(com.torrerio.data.Recordset ugRecordset, int currentIndex,
                                                          int startIndex, int toIndex, String[] returnFields, boolean returnAttribute, boolean returnGeometry,
                                                          int maxVertex, PrjCoordSysType resourcePrjCoordSysType, PrjCoordSys desPrjCoordSys) {
        // Same as collectFeaturesWithProjection with no filter fields.
        return collectFeaturesWithProjection(ugRecordset, currentIndex, startIndex, toIndex, returnFields,
                returnAttribute, returnGeometry, maxVertex, resourcePrjCoordSysType, desPrjCoordSys, null);
    }

    private static List<Feature> collectFeaturesWithProjection(com.torrerio.data.Recordset ugRecordset, int currentIndex,
                                                               int startIndex, int toIndex, String[] returnFields, boolean returnAttribute, boolean returnGeometry,
                                                               int maxVertex, PrjCoordSysType resourcePrjCoordSysType, PrjCoordSys desPrjCoordSys, String[] filterFields) {
        List<Feature> features = new ArrayList<>();

        String[] fields = returnFields;
        List<String> fieldNameList = getFields(ugRecordset);
        String[] fieldNames = null;
        if (fields != null) {
            // Field selection repeats the one in buildFeatureList: requested fields are filtered
            // by upper-cased name, and the default list by exact name.
            fieldNames = fieldParamFilter(fields, filterFields);
        } else {
            fieldNames = fieldNameList.toArray(new String[fieldNameList.size()]);
            if (ArrayUtils.isNotEmpty(fieldNames)) {
                fieldNames = filtertemFeilds(fieldNames, filterFields);
            }
        }
        //是否需要投影转换的标志
        //调用 CoordinateConversionToolUseUGO.convert 函数的条件为：
        //     1、申请了重投影且申请的投影代码不为null
        //     2、图层对应的数据集投影代码之前不为平面直角坐标系，之后不为平面直角坐标系
        //     3、之前的投影代码和之后的投影代码不相等
        PrjCoordSys datasetPrjCoorSys = ugRecordset.getDataset().getPrjCoordSys();//申请重投影前的投影代码
        boolean isProjection = (desPrjCoordSys != null
                && !CoordinateConversionToolUseUGO.isPlaneCoordSys(datasetPrjCoorSys)
                && !CoordinateConversionToolUseUGO.isPlaneCoordSys(desPrjCoordSys)) && !datasetPrjCoorSys.equals(desPrjCoordSys);
        // The dataset's projection is passed down so appendFeatures can convert from it.
        // closeRecordset true makes appendFeatures resample or reproject geometry and close the
        // recordset when done.
        return appendFeatures(features, ugRecordset, currentIndex, startIndex, toIndex, fieldNames, returnAttribute, returnGeometry, maxVertex, resourcePrjCoordSysType, desPrjCoordSys, datasetPrjCoorSys, isProjection,
                fieldNameList, true);
    }

    /**
     * Repeatedly resamples with ResampleType.RTBEND at the given tolerance until the point count
     * falls below maxVertex or stops changing; -1 skips resampling, and 0 keeps going until the
     * count is stable. Example: maxVertex 100 and 500 points might go 500, 180, 90 and then stop.
     * The result is a service Geometry, and the caller's engine geometry is never disposed here.
     */
    private static Geometry resampleGeometry(com.torrerio.data.Geometry ugGeometry, double tolerance, int maxVertex) {
        com.torrerio.data.Geometry sourceGeometry = ugGeometry;
        Geometry geometry = CommontypesConversion.getGeometry(ugGeometry);
        try {
            while (!(maxVertex == -1) && geometry.points.length >= maxVertex) {
                int points = geometry.points.length;
                com.torrerio.data.Geometry resampled = Geometrist.resample(ugGeometry, ResampleType.RTBEND, tolerance);
                // The first pass still holds the caller's geometry, which must survive. Later
                // passes free the previous intermediate result unless resample returned the same
                // object.
                if (ugGeometry != sourceGeometry && ugGeometry != resampled) {
                    ugGeometry.dispose();
                }
                ugGeometry = resampled;
                geometry = CommontypesConversion.getGeometry(ugGeometry);
                if (points == geometry.points.length) {
                    break;
                }
            }
        } finally {
            // Frees the last intermediate engine geometry, even when resampling throws.
            if (ugGeometry != null && ugGeometry != sourceGeometry) {
                ugGeometry.dispose();
            }
        }
        return geometry;
    }

    /**
     * 如果 rs 为空不作操作,如果 rs 不为空关闭并释放它
     *
     * @param rs
     */
    private static void closeRecordset(com.torrerio.data.Recordset rs) {
        // dispose runs from finally, so it still happens when close throws; a null recordset is
        // ignored.
        try {
            if (rs != null) {
                rs.close();
            }
        } finally {
            if (rs != null) {
                rs.dispose();
            }
        }
    }

    /**
     * 设置查询、SQL过滤字符串是否可用
     *
     * @param isUsable
     */
    public static void setQueryFilterEnabled(boolean isUsable) {
        // Delegates to SQLStrFilterUtils, the same utility that filterSQL and filterString call.
        SQLStrFilterUtils.setQueryFilterEnabled(isUsable);
    }

    /**
     * 设置字符的定义
     *
     * @param filterString
     */
    public static void setQueryFilterString(String filterString) {
        SQLStrFilterUtils.setQueryFilterString(filterString);
    }

    /**
     * 日期转换成字符串
     *
     * @param dt
     * @return yyyy/MM/dd HH:mm:ss
     */
    public static String formatDate(Date dt) {
        // A new formatter per call keeps instances unshared between threads, since
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return fmt.format(dt);
    }

    private static List<Feature> appendFeatures(List<Feature> features, com.torrerio.data.Recordset recordset,
                                                int currentIndex, int startIndex, int toIndex, String[] fields, boolean returnAttribute, boolean returnGeometry,
                                                int maxVertex, PrjCoordSysType resourcePrjCoordSysType, PrjCoordSys desPrjCoordSys, PrjCoordSys datasetPrjCoorSys, boolean isProjection, List<String> fieldNameList,
                                                boolean closeRecordset) {
        // Walks the cursor and counts positions in currentIndex. It emits a feature for each
        // position from startIndex up to but not including toIndex, and toIndex -1 means no upper
        // bound. The loop also requires the cursor to be off BOF and EOF, so it stops at the last
        // record whatever toIndex is. closeRecordset selects the resample and reproject geometry
        // path and closes the recordset in finally.
        try {
            String fieldNameBySign = null;
            // The geometry field name is fetched once, and only when attributes are wanted and the
            // cursor is on a record the loop will visit.
            if (!recordset.isBOF() && !recordset.isEOF() && ((currentIndex < toIndex) || (toIndex == -1))) {
                fieldNameBySign = returnAttribute ? recordset.getDataset().getFieldNameBySign(FieldSign.GEOMETRY)
                        : null;
            }

            // 重定位至Rset指向要素的起始位置
            while (!recordset.isBOF() && !recordset.isEOF() && (currentIndex < toIndex || toIndex == -1)) {
                if (currentIndex >= startIndex) {
                    Feature feature = new Feature();
                    ArrayList<String> fieldNames = new ArrayList<String>();
                    ArrayList<String> fieldValues = new ArrayList<String>();
                    com.torrerio.data.DatasetType recordsetDatasetType = recordset.getDataset().getType();

                    if (returnAttribute) {
                        // For video datasets the reserved video columns are removed from fields.
                        // The reassigned array is reused for later records, where removing them
                        // again changes nothing.
                        if (recordsetDatasetType != null
                                && recordsetDatasetType.equals(com.torrerio.data.DatasetType.VIDEO)) {
                            ArrayList<String> fieldsList = new ArrayList<String>(Arrays.asList(fields));
                            ArrayList<String> videoReservedFieldsList = new ArrayList<String>(
                                    Arrays.asList(videoReservedFields));
                            fieldsList.removeAll(new ArrayList<String>(videoReservedFieldsList));
                            fields = fieldsList.toArray(new String[fieldsList.size()]);
                        }
                        fillFieldValues(fieldNames, fieldValues, recordset, fields, fieldNameList, fieldNameBySign);
                        feature.fieldNames = fieldNames.toArray(new String[fieldNames.size()]);
                        feature.fieldValues = fieldValues.toArray(new String[fieldValues.size()]);
                    }

                    // A VideoFeature replaces the plain feature only when LicenseChecker allows
                    // the video service and at least two attribute names were collected, which
                    // needs returnAttribute. The collected attribute arrays are copied onto the
                    // new object.
                    if (recordsetDatasetType != null && //
                            recordsetDatasetType.equals(com.torrerio.data.DatasetType.VIDEO) && //
                            LicenseChecker.isAllowed(LicenseType.VIDEO_SERVICE)) {

                        if (fieldNames.size() > 1) {// #WARNING 这里判断fieldNames 数量 有点诡异
                            feature = resolveVideoFeature(recordset);
                            feature.fieldNames = fieldNames.toArray(new String[fieldNames.size()]);
                            feature.fieldValues = fieldValues.toArray(new String[fieldValues.size()]);
                        }
                    }

                    if (returnGeometry) {
                        com.torrerio.data.Geometry geometry = null;
                        try {
                            geometry = recordset.getGeometry();
                            if (geometry != null) {
                                // Only the closing path, used by the projection callers, resamples
                                // or reprojects. The tolerance is the dataset's node-snap
                                // tolerance.
                                if (closeRecordset) {
                                    double tolerance = recordset.getDataset().getTolerance().getNodeSnap();
                                    // With a source coordinate type, the geometry is resampled
                                    // first and each point is then converted in place by
                                    // CloudTransformationUtil. The convert type comes from the
                                    // source type's value and the target's EPSG code.
                                    if (isProjection && null != resourcePrjCoordSysType) {
                                        //说明原始要素的坐标系也是经纬度坐标
                                        int sourcePrjCoordSysType = resourcePrjCoordSysType.value();
                                        int targetPrjCode = desPrjCoordSys.getEPSGCode();
                                        CloudTransformationUtil.ConvertType convertType = CloudTransformationUtil.parseConvertTypeFromCode(sourcePrjCoordSysType, targetPrjCode);

                                        Geometry geometry2 = resampleGeometry(geometry, tolerance, maxVertex);

                                        for (Point2D point : geometry2.points) {
                                            Point2D reprojectPoint = CloudTransformationUtil.convert(point, convertType);
                                            point.x = reprojectPoint.x;
                                            point.y = reprojectPoint.y;
                                        }

                                        feature.geometry = geometry2;
                                    } else {
                                        // Without a source type, the engine converts from the
                                        // dataset's system to the target before resampling.
                                        // Without reprojection the geometry is only resampled.
                                        if (isProjection) {
                                            geometry = CoordinateConversionToolUseUGO.convert(geometry, datasetPrjCoorSys,
                                                    desPrjCoordSys);
                                        }
                                        feature.geometry = resampleGeometry(geometry, tolerance, maxVertex);
                                    }
                                } else {
                                    feature.geometry = CommontypesConversion.getGeometry(geometry);
                                }
                            }
                        } finally {
                            // The engine geometry is disposed once its conversion is done,
                            // whatever happened; feature.geometry holds a service-side Geometry,
                            // not the engine object.
                            if (geometry != null) {
                                geometry.dispose();
                            }
                        }
                    }
                    // Every emitted feature carries the record ID, video features included.
                    feature.setID(recordset.getID());
                    features.add(feature);
                    currentIndex++;
                } else {
                    // The first pass below startIndex moves counter and cursor to the position
                    // before startIndex, so the moveNext below lands on it: startIndex 10 moves to
                    // 9, then to 10.
                    currentIndex = startIndex;
                    recordset.moveTo(startIndex - 1);
                }
                recordset.moveNext();
            }
        } finally {
            // Closing sits in finally, so the recordset is released on exceptions when this path
            // owns it.
            if (closeRecordset) {
                closeRecordset(recordset);
            }
        }// end of try {
        return features;
    }

    protected static VideoFeature resolveVideoFeature(com.torrerio.data.Recordset recordset) {
        VideoFeature feature = new VideoFeature();
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // A null Address fails here and leads into the catch block, so the feature comes back
            // without the later fields.
            feature.address = (String) recordset.getFieldValue("Address");

            // Local .mp4 files get a stream path built from the static service and protocol names,
            // the datasource alias, the dataset name and the record ID, ending in index.m3u8.
            if (feature.address.toLowerCase().endsWith(".mp4")
                    && videoStreamServiceInfo_ServiceName != null
                    && videoStreamServiceInfo_ProtocolName != null) {
                // 赋视频流播放地址
                DatasetVector video3D = recordset.getDataset();
                String videoName = video3D.getName();
                String workspaceName = video3D.getDatasource().getAlias();
                String iServerVideoMapOrderStr = "/iserver/services/";

                feature.address = iServerVideoMapOrderStr + videoStreamServiceInfo_ServiceName + "/restjsr/"
                        + videoStreamServiceInfo_ProtocolName.toLowerCase() + "/stream/" + workspaceName + "-"
                        + videoName + "/" + recordset.getID() + "/index.m3u8";
            }
            feature.name = (String) recordset.getFieldValue("Name");
            // Start and end times are formatted as yyyy/MM/dd HH:mm:ss only when present, and the
            // values are cast to Date.
            if (null != recordset.getFieldValue("StartTime")) {
                feature.startTime = fmt.format((Date) recordset.getFieldValue("StartTime"));
            }
            if (null != recordset.getFieldValue("EndTime")) {
                feature.endTime = fmt.format((Date) recordset.getFieldValue("EndTime"));
            }
            // 通过将Recordset设置到VideoManager中，便可通过VideoManager获取VideoParameters对象了
            VideoManager videoManager = new VideoManager(recordset);
            VideoParameters videoParameters = videoManager.getVideoParameters();
            // The camera location is derived from the same parameters that are converted on the
            // next line.
            CameraLocation cameraLocation = VideoToolKit.getCameraLocation(videoParameters);

            feature.videoParameters = convertVideoParameters(videoParameters);
            feature.cameraLocation = convertCameraLocation(cameraLocation);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return feature;
    }

    /**
     * 转换定标参数
     *
     * @param videoParameters
     * @return
     */
    private static com.torrerio.services.components.commontypes.VideoParameters convertVideoParameters(VideoParameters videoParameters) {
        // 1、视频参数
        com.torrerio.services.components.commontypes.VideoParameters result = new com.torrerio.services.components.commontypes.VideoParameters();
        // Copies the engine calibration parameters field by field into the service type: the
        // auxiliary settings, the camera iterator ranges, then one entry per key frame.
        result.parameterInterpolation = videoParameters.isParameterInterpolation();
        // 附加辅助定标参数
        result.auxiliaryCalibrationParameter = new AuxiliaryCalibrationParameter();// 1.附加定标参数赋值
        result.auxiliaryCalibrationParameter.tiltGrowsUp = videoParameters.getAuxiliaryCalibrationParameter()
                .isTiltGrowsUp();
        result.auxiliaryCalibrationParameter.iterationCount = videoParameters.getAuxiliaryCalibrationParameter()
                .getIterationCount();
        result.auxiliaryCalibrationParameter.panGrowsClockwise = videoParameters.getAuxiliaryCalibrationParameter()
                .isPanGrowsClockwise();
        result.auxiliaryCalibrationParameter.samplesCount = videoParameters.getAuxiliaryCalibrationParameter()
                .getSamplesCount();
        result.auxiliaryCalibrationParameter.supportHeight = videoParameters.getAuxiliaryCalibrationParameter()
                .isSupportHeight();

        // 2.算术定义参数列表
        result.auxiliaryCalibrationParameter.cameraIteratorParameters = new ArrayList<>();
        List<com.torrerio.videomap.caliberation.auxiliarycalibration.CameraIteratorParameter> camerItracotPatameters = videoParameters
                .getAuxiliaryCalibrationParameter().getCameraIteratorParameters();
        for (int i = 0; i < camerItracotPatameters.size(); i++) {
            CameraIteratorParameter cameraIteratorParameter = new CameraIteratorParameter();
            // Parameter types are mapped by constant name, so an unmatched name throws
            // IllegalArgumentException, which resolveVideoFeature catches and logs.
            cameraIteratorParameter.cameraParameterType = CameraParameterType
                    .valueOf(camerItracotPatameters.get(i).getCameraParameterType().name());
            cameraIteratorParameter.value = camerItracotPatameters.get(i).getValue();
            cameraIteratorParameter.minValue = camerItracotPatameters.get(i).getMinValue();
            cameraIteratorParameter.maxValue = camerItracotPatameters.get(i).getMaxValue();
            result.auxiliaryCalibrationParameter.cameraIteratorParameters.add(cameraIteratorParameter);
        }

        // 2、定标参数
        result.videoParameterList = new ArrayList<>();
        for (int i = 0; i < videoParameters.size(); i++) {
            com.torrerio.services.components.commontypes.VideoParameter videoParameter = new com.torrerio.services.components.commontypes.VideoParameter();
            VideoParameter vp = videoParameters.getAt(i);
            videoParameter.videoWidth = vp.getVideoWidth();
            videoParameter.videoHeight = vp.getVideoHeight();
            videoParameter.pan = vp.getPan();
            videoParameter.tilt = vp.getTilt();
            videoParameter.time = vp.getTime();
            videoParameter.zoom = vp.getZoom();
            videoParameter.clipRegion = CommontypesConversion.getGeometry(vp.getClipRegion());

            // 视频中有效的范围
            videoParameter.validBounds = new Rectangle();
            videoParameter.validBounds.x = vp.getValidBounds().x;
            videoParameter.validBounds.y = vp.getValidBounds().y;
            videoParameter.validBounds.width = vp.getValidBounds().width;
            videoParameter.validBounds.height = vp.getValidBounds().height;

            // 此视角下的地理范围
            vp.getCalibrationModel().build();// 计算视频关键帧的视角
            // The spatial extent is computed after build() has run on this frame's calibration
            // model.
            videoParameter.extent = CommontypesConversion.getGeometry(VideoToolKit.calculateSpatialBounds(vp));

            // 判断是不是小孔成像机位定标模型
            if (vp.getCalibrationModel() instanceof PinHoleCamera) {
                // Only pinhole models fill calibrationModel; for any other model that field is
                // left unset.
                PinHoleCamera pinHoleCamera = (PinHoleCamera) vp.getCalibrationModel();
                CalibrationModel calibrationModel = new CalibrationModel();
                // 机位
                calibrationModel.cameraLocation = new com.torrerio.services.components.commontypes.CameraLocation();
                calibrationModel.cameraLocation.cameraYaw = pinHoleCamera.getCameraLocation().getYaw();
                calibrationModel.cameraLocation.cameraPitch = pinHoleCamera.getCameraLocation().getPitch();
                calibrationModel.cameraLocation.cameraRoll = pinHoleCamera.getCameraLocation().getRoll();
                calibrationModel.cameraLocation.cameraX = pinHoleCamera.getCameraLocation().getX();
                calibrationModel.cameraLocation.cameraY = pinHoleCamera.getCameraLocation().getY();
                calibrationModel.cameraLocation.cameraZ = pinHoleCamera.getCameraLocation().getZ();

                // 定标点
                calibrationModel.calibrationPoints = new ArrayList<>();
                for (int j = 0; j < pinHoleCamera.getCalibrationPoints().size(); j++) {
                    CalibrationPoint temp_calibrationPoint = (CalibrationPoint) pinHoleCamera.getCalibrationPoints().get(j);
                    com.torrerio.services.components.commontypes.CalibrationPoint calibrationPoint = new com.torrerio.services.components.commontypes.CalibrationPoint();
                    calibrationPoint.videoPoint = new Point();
                    calibrationPoint.videoPoint.x = temp_calibrationPoint.getVideoPoint().x;
                    calibrationPoint.videoPoint.y = temp_calibrationPoint.getVideoPoint().y;
                    calibrationPoint.spatialPoint = new Point3D();
                    calibrationPoint.spatialPoint.x = temp_calibrationPoint.getSpatialPoint().x;
                    calibrationPoint.spatialPoint.y = temp_calibrationPoint.getSpatialPoint().y;
                    calibrationPoint.spatialPoint.z = temp_calibrationPoint.getSpatialPoint().z;
                    calibrationModel.calibrationPoints.add(calibrationPoint);
                }

                calibrationModel.centerX = pinHoleCamera.getCenterX();
                calibrationModel.centerY = pinHoleCamera.getCenterY();
                calibrationModel.fovX = pinHoleCamera.getFovX();
                calibrationModel.fovY = pinHoleCamera.getFovY();
                calibrationModel.isExtrinsic = pinHoleCamera.isCustomExtrinsic();
                calibrationModel.isIntrinsic = pinHoleCamera.isCustomIntrinsic();
                calibrationModel.isRansac = pinHoleCamera.isRansacMode();

                videoParameter.calibrationModel = calibrationModel;
            }

            result.videoParameterList.add(videoParameter);
        }
        return result;
    }

    /**
     * 转换定标机位
     *
     * @param cameraLocation
     * @return
     */
    private static com.torrerio.services.components.commontypes.CameraLocation convertCameraLocation(CameraLocation cameraLocation) {
        CameraLocation _cameraLocation = cameraLocation;
        // Plain copy of position and yaw, pitch and roll into the service type.
        com.torrerio.services.components.commontypes.CameraLocation result = new com.torrerio.services.components.commontypes.CameraLocation();
        result.cameraX = _cameraLocation.getX();
        result.cameraY = _cameraLocation.getY();
        result.cameraZ = _cameraLocation.getZ();
        result.cameraRoll = _cameraLocation.getRoll();
        result.cameraPitch = _cameraLocation.getPitch();
        result.cameraYaw = _cameraLocation.getYaw();
        return result;
    }

    /**
     * 检查fieldnames 是否需要，需要就添加
     */
    private static void fillFieldValues(ArrayList<String> fieldNames, ArrayList<String> fieldValues,
                                        com.torrerio.data.Recordset ugRecordset, String[] fields, List<String> fieldNameList, String geoFieldName) {
        // Resolves each requested field to a recordset column and appends its display name and
        // text value. When the geometry field name is null or starts with sm, ugGeoFieldName stays
        // null and only SMGEOMETRY is excluded by shouldIncludeField.
        String ugGeoFieldName = null;
        // 几何字段名不以 sm 开头时，该字段不返回
        if (!org.apache.commons.lang3.StringUtils.startsWithIgnoreCase(geoFieldName, "sm")) {
            ugGeoFieldName = geoFieldName;
        }
        String value = null;
        for (String field : fields) {
            String fieldName = null;
            // 支持函数表达式字段
            if (isFunctionAsField(field)) {
                fieldName = getReturnFieldName(field, false).toUpperCase();
            } else {
                fieldName = getReturnFieldName(field, true).toUpperCase();
            }
            // Fields not found among the recordset columns are skipped without error.
            int index = fieldNameList.indexOf(fieldName);
            if ((index != -1) && shouldIncludeField(fieldName, ugGeoFieldName)) {
                // Null values become the empty string; byte arrays become Base64 text, dates the
                // yyyy/MM/dd HH:mm:ss form, and anything else its toString.
                value = "";
                Object obj = ugRecordset.getFieldValue(index);

                if (obj != null) {
                    if (obj instanceof byte[]) {
                        byte[] bytes = (byte[]) obj;
                        String encoded = new String(Base64.encodeBase64(bytes), StandardCharsets.UTF_8);
                        value = encoded;

                    } else if (obj instanceof Date) {
                        // 统一时间格式为 yyyy/MM/dd HH:mm:ss
                        value = formatDate((Date) obj);
                    } else {
                        value = obj.toString();
                    }
                }
                // The reported name keeps the caller's spelling: the alias when one is given,
                // otherwise the trimmed field text, so "T2.NAME as n" is reported as "n".
                fieldNames.add(getReturnFieldName(field, false));
                fieldValues.add(value);
            }
        }
    }

    /**
     * When Tool.isReturnSmGeometryField() is true every field passes, geometry columns included.
     * Otherwise SMGEOMETRY and the given geometry field name are excluded, ignoring case; a null
     * geoFieldName matches nothing.
     */
    private static boolean shouldIncludeField(String fieldName, String geoFieldName) {
        if (Tool.isReturnSmGeometryField()) {
            return true;
        }

        if (StringUtils.equalsIgnoreCase(fieldName, geometryFieldName)) {
            return false;
        }

        if (StringUtils.equalsIgnoreCase(fieldName, geoFieldName)) {
            return false;
        }
        return true;
    }
}
