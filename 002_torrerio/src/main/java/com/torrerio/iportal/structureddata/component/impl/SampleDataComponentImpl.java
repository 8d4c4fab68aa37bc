/*
 * Imports the bundled sample data sets listed in resources/sampleData/sampleDataInfo.json into
 * structured-data storage, under items owned by the sample user. needUpgrade scans the config and
 * reports whether any entry's file digest or field layout differs from what is stored. doUpgrade
 * runs upgradeData on every entry. upgradeData creates or reuses the data item, removes old
 * structured data, imports the file through the SD storage component and marks the item OK. If any
 * of these steps fails, it rolls back the item and its data. Components are looked up at call time
 * from the iportal database context and StorageManager rather than injected.
 */
package com.torrerio.iportal.structureddata.component.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.preparatorydata.common.ProcessingDataCommon;
import com.torrerio.iportal.preparatorydata.commontypes.DataCheckPolicy;
import com.torrerio.iportal.preparatorydata.commontypes.DataImportParameter;
import com.torrerio.iportal.preparatorydata.commontypes.RowInfo;
import com.torrerio.iportal.preparatorydata.commontypes.StorageInfo;
import com.torrerio.iportal.preparatorydata.component.SampleDataComponent;
import com.torrerio.iportal.preparatorydata.component.StorageDataComponent;
import com.torrerio.iportal.structureddata.component.StructureddataComponent;
import com.torrerio.iportal.structureddata.component.storage.SDStorageDataComponentImpl;
import com.torrerio.iportal.structureddata.resource.StructureddataResource;
import com.torrerio.iportal.structureddata.storage.StorageManager;
import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;
import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataSourceType;
import com.torrerio.iportal.web.commontypes.FieldType;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.DataItemComponentBase;
import com.torrerio.services.components.DataException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.ApplicationContext;

public class SampleDataComponentImpl implements SampleDataComponent {

    private static TypedResourceManager<StructureddataResource> resourceManager = new TypedResourceManager<>(StructureddataResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(SampleDataComponentImpl.class, resourceManager);

    /**
     * Passed to the file parser as the page size, together with page 1.
     */
    public static final int IMPORT_PAGE_SIZE = 100000;
    /**
     * 样例数据目录
     */
    public static final String SAMPLE_DATA = "sampleData";

    /**
     * 样例数据描述文件
     */
    private static final String SAMPLE_DATA_INFO_FILE_NAME = "sampleDataInfo.json";

    /**
     * 样例数据描述文件路径
     */
    private static final String SAMPLE_DATA_INFO_PATH = File.separator + SAMPLE_DATA + File.separator +  SAMPLE_DATA_INFO_FILE_NAME;

    /**
     * 样例数据父目录
     */
    public static final String SAMPLE_DATA_SOURCE_PATH = "resources";

    /**
     * Sample files are read from getApplicationPath("resources") followed by /sampleData/data/ and
     * the configured fileName.
     */
    private static final String SAMPLE_DATA_DATA_DIR = File.separator + SAMPLE_DATA + File.separator + "data" + File.separator;
    private static final String SAMPLE_DATA_LANG_DIR = File.separator + SAMPLE_DATA + File.separator + "lang" + File.separator;

    /**
     * 样例数据权限用户名
     */
    public static final String USER_SUPERMAP_CLOUD = "supermap_cloud";

    /**
     * 样例数据权限用户名
     */
    public static final String USER_GUEST = "GUEST";

    /**
     * 示例数据描述
     */
    public static final String DESCRIPTION = "This is sample data.";

    /**
     * Fetches the dataItemComponent bean from the iportal database context on every call.
     */
    private DataItemComponentBase getDataItemComponent() {
        ApplicationContext context = (ApplicationContext) DatabaseContextContainer.getInstance().get("iportalDatabaseContext").getBeanFactory();
        return (DataItemComponentBase) context.getBean("dataItemComponent");
    }

    private StructureddataComponent getStructureddataComponent() {
        return StorageManager.getInstance().getStructureddataComponent();
    }

    @Override
    public boolean needUpgrade() {
        try {
            // 1、读取配置文件，配置文件若读取失败或配置不合法，则跳过
            JSONArray dataJsons = readSampleDataInfo();
            for (int i = 0; i < dataJsons.size(); i++) {
                JSONObject object = JSON.parseObject(dataJsons.get(i).toString());
                String fileName = object.getString("fileName");
                String name = object.getString("name");
                List<String> fieldNames = object.getJSONArray("fieldNames").toJavaList(String.class);
                List<FieldType> fieldTypes = object.getJSONArray("fieldTypes").toJavaList(FieldType.class);

                // An entry without fileName is skipped, but a field-count mismatch below ends the
                // whole check with false.
                if (StringUtils.isEmpty(fileName)) {
                    logger.warn("sampleDataInfo.json fileName is empty.");
                    continue;
                }

                if (fieldNames.size() != fieldTypes.size()) {
                    logger.warn("sampleDataInfo.json: fieldNames and fieldTypes do not correspond");
                    return false;
                }

                // An empty or null digest means the digest type is wrong or the file is
                // unreadable, so that entry is skipped.
                String md5 = computeFileMd5(object, fileName);
                if (StringUtils.isEmpty(md5)) {
                    continue;
                }
                // 2、判断数据是否满足导入条件
                if (needsReimport(name, md5, fieldNames, fieldTypes)) {
                    // One entry needing reimport is enough to report that an upgrade is needed.
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            // 读文件配置失败，日志记录异常，跳过样例数据升级
            logger.warn(String.format("can not parse %s, sample data upgrade will be skipped.", SAMPLE_DATA_INFO_FILE_NAME), e);
            // A config file that cannot be read makes the check report that no upgrade is needed.
            return false;
        }
    }

    @Override
    public boolean doUpgrade() throws DataException {
        // Starts true and only turns false. Every entry is attempted even after an earlier one
        // fails.
        boolean result = true;
        try {
            // 1、读取配置文件，配置文件若读取失败或配置不合法，则跳过
            JSONArray dataJsons = readSampleDataInfo();
            for (int i = 0; i < dataJsons.size(); i++) {
                // 2、进行示例数据升级
                boolean upgrade = upgradeData(dataJsons.get(i).toString());
                // 若升级失败, 则记录最终结果
                if (!upgrade) {
                    result = false;
                }
            }
        } catch (IOException e) {
            // 若读取文件配置出现异常，记录日志同时中断升级
            throw new DataException("parse config failed, please check sampleDataInfo.json.", e);
        }
        return result;
    }

    /**
     * Processes one config entry. It returns true when the import succeeded or nothing needed
     * reimporting, and false when the entry is invalid or the import was rolled back.
     */
    public boolean upgradeData(String dataJsonString) {
        DataItem dataItem = null;
        JSONObject object = JSON.parseObject(dataJsonString);
        String fileName = object.getString("fileName");
        String name = object.getString("name");
        String description = object.getString("description");
        String epsgCode = object.getString("epsgCode");
        object.getString("fileEncoding");
        List<String> fieldNames = object.getJSONArray("fieldNames").toJavaList(String.class);
        List<FieldType> fieldTypes = object.getJSONArray("fieldTypes").toJavaList(FieldType.class);

        // 1、判断参数是否合法
        if (StringUtils.isAnyBlank(fileName, name, epsgCode)) {
            // Blank fileName, name or epsgCode rejects the entry before any storage is touched.
            logger.warn("sampleDataInfo.json: fileName or epsgCode is empty.");
            return false;
        }

        String md5 = computeFileMd5(object, fileName);
        if (StringUtils.isEmpty(md5)) {
            logger.warn("sampleDataInfo.json: file does not exist.");
            return false;
        }

        if (fieldNames.size() != fieldTypes.size()) {
            logger.warn("sampleDataInfo.json: fieldNames and fieldTypes do not correspond");
            return false;
        }

        String filePath = Tool.getApplicationPath(SAMPLE_DATA_SOURCE_PATH) + SAMPLE_DATA_DATA_DIR + fileName;
        try {
            // 2、检查是否需要重新导入
            if (needsReimport(name, md5, fieldNames, fieldTypes)) {
                // 3、首次升级或重新导入时，创建dataItem
                List<DataItem> dataItems = getDataItemComponent().selectSameFileNameByFullName(name, DataItem.DataItemType.STRUCTUREDDATA, USER_SUPERMAP_CLOUD);
                // No item with this name for the sample user means a first import; otherwise the
                // first match is reused.
                if (CollectionUtils.isEmpty(dataItems)) {
                    // 3.1 首次升级时，不存在dataItem
                    dataItem = createDataItem(md5, fileName, name, description);
                    // Any DataException from here on is caught below, which triggers the rollback.
                    if (!getDataItemComponent().addDataItem(dataItem)) {
                        throw new DataException(String.format("CREATE %s sample data failed.", dataItem.fileName));
                    }
                } else {
                    // 3.2 重新导入时，存在dataItem
                    dataItem = dataItems.get(0);
                    // The reused item gets the configured name and description again, with the
                    // default English text when no description is configured.
                    dataItem.fileName = name;
                    dataItem.description = StringUtils.isEmpty(description) ? DESCRIPTION : description;
                    syncExistingDataItem(dataItem, md5, name);
                }
                // 4、导入示例数据
                MethodResult result = importSampleData(dataItem.id, filePath, epsgCode, fieldNames, fieldTypes);

                // Status becomes OK only on a successful result. An unsuccessful result is handled
                // as an import failure and rolled back.
                if (result == null || !result.isSucceed()) {
                    // A null or unsuccessful import result is treated as a failure, so the item's
                    // status never becomes OK.
                    throw new DataException(String.format("import sample data failed, dataId is %s.", dataItem.id));
                }
                if (!getDataItemComponent().updateStatus(dataItem.id, StoredItemInfo.Status.OK)) {
                    throw new DataException(String.format("update dataItem failed, dataId is %s.", dataItem.id));
                }
                return true;
            }
        } catch (DataException e) {
            // 若导入失败，对需要导入的dataItem回滚
            logger.warn(String.format("Upgrade sample data %s failed.", name), e);
            // dataItem is always assigned before any DataException can be thrown, but a freshly
            // built item has no id until it is stored. The rollback also deletes a pre-existing
            // item that was being reimported.
            if (dataItem.id != null) {
                // 删除创建的dataItem
                getDataItemComponent().deleteDataItems(Arrays.asList(dataItem.id));
                // 删除创建的结构化数据
                if (hasStructuredData(dataItem.id)) {
                    // 若存在老的数据, 则删除
                    deleteOldSampleData(dataItem.id);
                }
            }
            return false;
        }
        // Reached when nothing changed; the entry counts as a success.
        return true;
    }

    /**
     * 工作分为两步：
     * 1、如果md5发生变化，则更新为MODIFYING状态
     * 2、如果存在旧的结构化数据，则删掉旧数据
     */
    private void syncExistingDataItem(DataItem dataItem, String md5, String name) throws DataException {
        // 3.2.1 检测是否需要更新md5
        if (!md5.equals(dataItem.MD5)) {
            // A changed digest marks the item MODIFYING and saves it without permission checks; a
            // save failure aborts the entry.
            dataItem.MD5 = md5;
            dataItem.status = StoredItemInfo.Status.MODIFYING;
            if (!getDataItemComponent().updateDataItemIgnorePermission(dataItem)) {
                logger.warn("MODIFYING {} sample data dataItem failed.", name);
                throw new DataException(String.format("update dataItem failed, dataId is %s.", dataItem.id));
            }
        }
        // 3.2.2 判断是否需要删除旧数据
        if (hasStructuredData(dataItem.id)) {
            // 若存在老的数据, 则删除
            if (!deleteOldSampleData(dataItem.id)) {
                // Old structured data must be removed before the import, or the entry fails.
                logger.warn("delete {} structured data error.", dataItem.fileName);
                throw new DataException(String.format("delete oldData failed, dataId is %s.", dataItem.id));
            }
        }
    }

    /**
     * Builds an unsaved item owned by the sample user, with DELETE permission for that user and
     * DOWNLOAD for GUEST.
     */
    protected DataItem createDataItem(String md5, String fileName, String name, String description) {
        DataItem dataItem = new DataItem();
        dataItem.MD5 = md5;
        dataItem.type = DataItem.DataItemType.STRUCTUREDDATA;
        dataItem.fileName = name;
        // dataItem 设置所属用户和可下载账户（iportal自定义的用户）
        dataItem.userName = USER_SUPERMAP_CLOUD;
        dataItem.authorizeSetting = new ArrayList<>();
        IportalDataAuthorizeEntity entity = new IportalDataAuthorizeEntity(IportalAuthorizeEntityBase.EntityType.USER, dataItem.userName, IportalDataAuthorizeEntity.DataPermissionType.DELETE);
        IportalDataAuthorizeEntity entity1 = new IportalDataAuthorizeEntity(IportalAuthorizeEntityBase.EntityType.USER, USER_GUEST, IportalDataAuthorizeEntity.DataPermissionType.DOWNLOAD);
        dataItem.authorizeSetting.add(entity);
        dataItem.authorizeSetting.add(entity1);

        // Fixed storage id used for sample items.
        dataItem.storageId = "storageId";
        dataItem.description = StringUtils.isEmpty(description) ? "这是一个示例数据" : description;
        dataItem.createTime = System.currentTimeMillis();
        dataItem.lastModfiedTime = System.currentTimeMillis();
        // The size is the byte length of the sample file, which is 0 if the file is absent.
        dataItem.size = new File(Tool.getApplicationPath(SAMPLE_DATA_SOURCE_PATH) + SAMPLE_DATA_DATA_DIR + fileName).length();

        dataItem.status = StoredItemInfo.Status.CREATED;

        return dataItem;
    }

    /**
     * @Title: 读取配置文件的数据信息<br/>
     *
     * @Description: 读取配置文件的数据信息<br/>
     */
    private static JSONArray readSampleDataInfo() throws IOException {
        File file = new File(Tool.getApplicationPath(SAMPLE_DATA_SOURCE_PATH) + SAMPLE_DATA_INFO_PATH);
        String content = FileUtils.readFileToString(file, StandardCharsets.UTF_8);

        // A config without a "data" array yields an empty array, so callers loop zero times.
        JSONArray dataJsonArray = JSON.parseObject(content).getJSONArray("data");
        if (dataJsonArray == null) {
            logger.warn("sampleDataInfo.json file content is empty.");
            return new JSONArray();
        }
        return dataJsonArray;
    }

    /**
     * @Title: 根据type创建不同的storageDataComponent<br/>
     * @param type DataSourceType
     * @Description: 根据type创建不同的storageDataComponent<br/>
     */
    private static StorageDataComponent createStorageDataComponent(DataSourceType type) throws DataException {
        // Only the SD source type is supported; any other type raises DataException.
        if (DataSourceType.SD.equals(type)) {
            return new SDStorageDataComponentImpl();
        }
        throw new DataException("import data type does not support sourceType.");
    }

    /**
     *
     * @param name 数据文件名
     * @param md5 文件的digest值
     * @param fieldNames 导入数据的fieldNames
     * @param fieldTypes 导入数据的fieldTypes
     * @return boolean true:需要重新导入 false:导入数据未变更
     */
    private boolean needsReimport(String name, String md5, List<String> fieldNames, List<FieldType> fieldTypes) {
        // 查询示例数据是否已创建
        List<DataItem> dataItems = getDataItemComponent().selectSameFileNameByFullName(name, DataItem.DataItemType.STRUCTUREDDATA, USER_SUPERMAP_CLOUD);
        // When no item exists, everything must be imported.
        if (CollectionUtils.isEmpty(dataItems) || dataItems.get(0) == null) {
            // 不存在示例数据，需要导入全部示例数据
            return true;
        }

        // Reimport is needed when the stored digest differs or the stored fields no longer match
        // the config.
        return !md5.equals(dataItems.get(0).MD5) || !compareFields(dataItems.get(0).id, fieldNames, fieldTypes);
    }

    private boolean compareFields(Integer dataId, List<String> fieldNames, List<FieldType> fieldTypes) {
        CommonDataMetaInfo metaData = getStructureddataComponent().getDataMetaInfo(dataId.toString());
        // Missing metadata counts as a mismatch, so needsReimport returns true.
        if (metaData == null) {
            // 结构化数据不存在时直接导入
            return false;
        }
        // 结构化数据字段比对信息不一致时，删掉老数据
        if (fieldNames.size() != metaData.fieldNames.size() - 2 || fieldTypes.size() != metaData.fieldTypes.size() - 2) {
            // The stored metadata must hold exactly two more fields than the config. For example,
            // 5 configured fields need 7 stored fields.
            return false;
        }
        // 两次比对fieldNames，fieldTypes中的字段信息
        for (int i = 0; i < fieldNames.size(); i++) {
            // Each configured name must appear among the stored names with an equal type. Order is
            // ignored.
            boolean flag = false;
            for (int j = 0; j < metaData.fieldNames.size(); j++) {
                if (metaData.fieldNames.get(j).equals(fieldNames.get(i))) {
                    flag = true;
                    if (!metaData.fieldTypes.get(j).equals(fieldTypes.get(i))) {
                        return false;
                    }
                }
            }
            if (!flag) {
                return false;
            }
        }
        return true;
    }

    private String computeFileMd5(JSONObject object, String fileName) {
        JSONObject digest = object.getJSONObject("digest");
        // Only the digest type "MD5" is accepted; any other type returns null.
        if (!"MD5".equals(digest.getString("type"))){
            logger.warn("sampleDataInfo.json config file digest type is not MD5.");
            return null;
        }
        String confDigest = digest.getString("value");
        if (confDigest == null){
            confDigest = "";
        }
        String filePath = Tool.getApplicationPath(SAMPLE_DATA_SOURCE_PATH) + SAMPLE_DATA_DATA_DIR + fileName;
        String fileDigest = "";
        try {
            byte[] bytes = FileUtils.readFileToByteArray(new File(filePath));
            // The file is always read, so a missing file yields "". A configured value is used
            // as-is, and the MD5 hex is computed only when none is configured.
            fileDigest = StringUtils.isEmpty(confDigest) ? DigestUtils.md5Hex(bytes) : confDigest;
        } catch (IOException e) {
            // A read failure leaves the digest as "", which callers treat as a missing file.
            logger.warn(fileName + " config file digest type is not MD5." + e.getMessage());
        }
        return fileDigest;
    }

    /**
     * @Title: 定制化删除数据表,如果dataId对应的dataMeta不存在，则直接返回false<br/>
     * @param dataId 数据Id
     * @Description: 定制化删除数据表<br/>
     */
    public boolean deleteOldSampleData(Integer dataId) {
        boolean isDeleted = false;
        CommonDataMetaInfo metaData = getStructureddataComponent().getDataMetaInfo(dataId.toString());
        if (metaData != null && StringUtils.isNotEmpty(metaData.tableName)) {
            // 删除旧数据步骤：1、删除dataMeta记录 2、删除表
            isDeleted = getStructureddataComponent().deleteDataMeta(Arrays.asList(dataId.toString()));
            getStructureddataComponent().dropTable(metaData.tableName);
        }
        // 不存在则直接返回false
        return isDeleted;
    }

    private boolean hasStructuredData(Integer dataId) {
        // Means metadata exists for the id; a null id gives false.
        if (dataId != null && getStructureddataComponent().getDataMetaInfo(dataId.toString()) != null) {
            return true;
        }
        return false;
    }

    public MethodResult importSampleData(Integer dataId, String filePath, String epsgCode, List<String> fieldNames,
                                         List<FieldType> fieldTypes) throws DataException {
        DataImportParameter parameter = new DataImportParameter();
        parameter.sourceType = DataSourceType.SD;
        // Types are left for the parser to infer and are replaced below by the configured ones.
        parameter.fieldTypes = null;
        parameter.dataCheckPolicy = DataCheckPolicy.MARK;
        // A non-numeric epsgCode throws NumberFormatException, an IllegalArgumentException, which
        // the catch below turns into DataException.
        parameter.epsgCode = Integer.valueOf(epsgCode);

        MethodResult result = null;
        try {
            File file = getUploadedFile(filePath);
            // 上传文件后缀
            String sourceType = StringUtils.substringAfterLast(file.getName(), ".");

            // 设置默认epsgCode
            ProcessingDataCommon.initEpsgCode(parameter);

            // 解析数据
            List<RowInfo> checkResults = new ArrayList<>();
            // Parses page 1 with IMPORT_PAGE_SIZE; the first content info carries the field
            // layout.
            List<CommonDataContentInfo> allContentInfos = com.torrerio.iportal.preparatorydata.utils.Tool.resolve(file, parameter, sourceType, 1, IMPORT_PAGE_SIZE,true);

            // 合并字段
            CommonDataContentInfo commonDataContentInfo = allContentInfos.get(0);
            commonDataContentInfo.id = dataId.toString();
            ProcessingDataCommon.resolveFieldTypes(allContentInfos, parameter);
            // The last parsed field is taken as the object-id field. With 6 parsed fields, a
            // config of 5 names gets the sixth name and type appended, which changes the caller's
            // lists.
            int objectIdFieldIndex = commonDataContentInfo.fieldNames.size() - 1;

            // 配置中缺少最后一个字段时，补充解析出的字段名和字段类型
            if (fieldNames.size() == objectIdFieldIndex) {
                fieldNames.add(commonDataContentInfo.fieldNames.get(objectIdFieldIndex));
                fieldTypes.add(commonDataContentInfo.fieldTypes.get(objectIdFieldIndex));
            }
            // 获取示例数据与上传字段一致的FieldTypes
            List<FieldType> fieldTypeList = new ArrayList<>();
            // Reorders the configured types to the parsed field order. A parsed field that is not
            // in the config gets no type, so the list can come out shorter.
            for (int i = 0; i < commonDataContentInfo.fieldNames.size(); i++) {
                for (int j = 0; j < fieldNames.size(); j++) {
                    if (fieldNames.get(j).equals(commonDataContentInfo.fieldNames.get(i))) {
                        fieldTypeList.add(fieldTypes.get(j));
                    }
                }
            }
            // 按解析出的字段顺序设置字段类型
            commonDataContentInfo.fieldTypes = fieldTypeList;

            List<CommonDataMetaInfo> dataMetaInfos = new ArrayList<>();
            // One StorageInfo is reused across pages, and each page sets its own row info on it.
            StorageInfo lastStorageInfo = new StorageInfo();
            for (CommonDataContentInfo contentInfo : allContentInfos) {
                // 收集检查结果
                RowInfo rowInfo = ProcessingDataCommon.collectRowInfoForStorage(parameter, contentInfo);
                lastStorageInfo.setRowInfo(rowInfo);
                // Each storage step gets a new SD component.
                StorageDataComponent storageDataComponent = createStorageDataComponent(DataSourceType.SD);
                StorageInfo storageInfo = storageDataComponent.storageData(lastStorageInfo);
                StorageDataComponent storageDataComponent1 = createStorageDataComponent(DataSourceType.SD);
                ProcessingDataCommon.storageMoreData(storageDataComponent1, contentInfo, parameter, file, sourceType, storageInfo, rowInfo);

                checkResults.add(rowInfo);
                // Metadata is collected only for pages that produced a storage result.
                if (storageInfo != null) {
                    dataMetaInfos.add(storageInfo.getDataMetaInfo());
                }

            }
            result = ProcessingDataCommon.packageResult(dataMetaInfos, ProcessingDataCommon.getCheckResults(checkResults));

        } catch (DataException | IllegalArgumentException e) {
            // Parse and argument errors reach the caller as DataException, which triggers
            // upgradeData's rollback.
            throw new DataException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * 获取上传的本地文件
     */
    private static File getUploadedFile(String filePath) throws DataException {
        // A missing file raises DataException instead of returning a nonexistent File.
        File uploadedFile = new File(filePath);
        if (uploadedFile.exists()) {
            return uploadedFile;
        } else {
            throw new DataException("can not find uploaded file.");
        }
    }
}
