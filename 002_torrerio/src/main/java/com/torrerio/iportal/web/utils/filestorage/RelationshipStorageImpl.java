/*
 * Stores data items in a remote datacatalog service's relationship store over HTTP. The
 * constructor fixes the server address and a token, fetching the token with the configured account
 * when cloud-native support is off and none was given. add uploads the file to an import URL built
 * by getImportUrl and keeps the returned resource id as the item's storage id. getOutputUrl,
 * getDeleteUrl and getStoredItemInfo build export, delete and detail URLs from that id; the last
 * two remove the relationship_ prefix first. The upload, GET and validity helpers are inherited.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.FieldType;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.server.config.IportalRSStorageSetting;
import com.torrerio.server.impl.nodemonitor.MonitorManagerUtils;
import com.torrerio.services.rest.util.JsonConverter;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.locks.Lock;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description iportal 用关系型数据库的存储数据实现
 *
 */
public class RelationshipStorageImpl extends DatacatalogStorageImpl {

    /**
     * Name handed to the inherited isValid check.
     */
    private static final String RELATIONSHIP_NAME = "relationship";

    /**
     * Prefix on storage ids of this store; getDeleteUrl and getStoredItemInfo strip it before
     * building URLs.
     */
    public static final String ID_PRE_RELATIONSHIP = "relationship_";

    private static final String UDB_TYPE = "UDB";

    private static final String WORKSPACE_TYPE = "WORKSPACE";

    private static final String ERROR_KEY = "error";

    public RelationshipStorageImpl(IportalRSStorageSetting tmp) {
        // A failed token fetch is logged, not thrown, so the instance is still built with a blank
        // token.
        if (!tmp.supportCloudNative && StringUtils.isBlank(tmp.serverToken)) {
            try {
                tmp.serverToken = MonitorManagerUtils.getToken(tmp.address,
                        tmp.serverAccount,
                        tmp.serverPassword, Long.valueOf(5256000L), "http://www.datahost.example:8090/fordatastore");
            } catch (Exception e) {
                logger.warn(e.getMessage());
                logger.debug("", e);
            }
        }
        this.serverToken = tmp.serverToken;
        this.serverAddress = tmp.address;
    }

    @Override
    public void add(DataItem dataItem, InputStream inputStream,String operationId, long fileSize) {
        // Locks the fixed key "-1" rather than an item id, so every add on this lock manager runs
        // one at a time.
        Lock writeLock = this.idRWLock.lockWrite("-1");
        try {
            String dataImport = getImportUrl(dataItem);
            // An empty URL means the item lacks what import needs; the method returns without
            // uploading and storageId stays as it was.
            if (StringUtils.isEmpty(dataImport)) {
                return;
            }
            String result = uploadFileToDataStore(dataImport, inputStream, dataItem.fileName);
            try {
                JSONObject jsonObj = new JSONObject(result);
                // A successful response carries the new resource id, which becomes the item's
                // storageId.
                if (jsonObj.has("newResourceID")) {
                    dataItem.storageId = jsonObj.getString("newResourceID");
                    return;
                }
                // A response with neither newResourceID nor an error object throws JSONException
                // here. It is logged and rethrown as IllegalStateException.
                JSONObject errorObject = (JSONObject) jsonObj.get(ERROR_KEY);
                // Code 400 becomes IllegalArgumentException carrying the server's errorMsg; it is
                // not a JSONException, so the catch below lets it through.
                if (errorObject != null && ((Integer) errorObject.get("code")).intValue() == 400) {
                    String errorMessage = jsonObj.getJSONObject(ERROR_KEY).get("errorMsg").toString();
                    throw new IllegalArgumentException("upload data to iServer datacatalog/relationship failed. error message is " + errorMessage);
                }
                // Any other error code gives IllegalStateException without the server's message.
                throw new IllegalStateException("upload data to iServer datacatalog/relationship failed. ");
            } catch (JSONException exp){
                logger.warn("upload data to iServer datacatalog/relationship failed. request is " + dataImport + ". response is " + result);
                logger.debug("", exp);
                throw new IllegalStateException("upload data to iServer datacatalog/relationship failed. ", exp);
            }

        } finally {
            this.idRWLock.releaseLock("-1", writeLock);
        }
    }

    /**
     * 构造upload 到 relationship 的请求
     *
     * @param dataItem 待上传的数据
     */
    protected String getImportUrl(DataItem dataItem) {
        // CSV needs metadata, a non-empty separator and numeric x and y indexes; isNumeric is
        // false for null or empty strings, so a missing index also fails.
        if (DataItem.DataItemType.CSV.equals(dataItem.type) && (dataItem.dataMetaInfo == null || StringUtils.isEmpty(dataItem.dataMetaInfo.getSeparator())
                || !StringUtils.isNumeric(dataItem.dataMetaInfo.getxIndex()) || !StringUtils.isNumeric(dataItem.dataMetaInfo.getyIndex()))) {
            logger.warn("The data does not contain geographic coordinate information or separator, so the file is only uploaded to binary storage, the file name is: {}", dataItem.fileName);
            return "";
        }

        //excel 文件需要设置x y 索引和字段类型，否则只存入文件存储不创建数据
        if (DataItem.DataItemType.EXCEL.equals(dataItem.type) && (dataItem.dataMetaInfo == null || !StringUtils.isNumeric(dataItem.dataMetaInfo.getxIndex())
                || !StringUtils.isNumeric(dataItem.dataMetaInfo.getyIndex()) || dataItem.dataMetaInfo.getFieldTypes() == null)) {
            logger.warn("The data does not contain geographic coordinate information or fieldTypes are not set, so the file is only uploaded to binary storage, the file name is: {}", dataItem.fileName);
            return "";
        }
        String importUrl = this.serverAddress + ISERVER_DATACATALOG + "/relationship/dataimport.json?dataType=" + dataItem.type.toString();
        StringBuilder paramStr = new StringBuilder();
        // Types other than CSV and EXCEL may have no metadata; they get the bare URL carrying only
        // dataType.
        if (dataItem.dataMetaInfo == null) {
            return importUrl;
        }

        // For a CSV with separator ",", xIndex "0" and yIndex "1", the parameters become
        // &xIndex=0&yIndex=1&separator=%2C&firstRowIsHead= followed by the flag.
        paramStr.append("&xIndex=").append(dataItem.dataMetaInfo.getxIndex()).append("&yIndex=").append(dataItem.dataMetaInfo.getyIndex());

        if (DataItem.DataItemType.CSV.equals(dataItem.type)) {
            // An encoding failure is only logged, leaving the parameter name in the URL with no
            // value.
            try {
                paramStr.append("&separator=").append(URLEncoder.encode(dataItem.dataMetaInfo.getSeparator(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                logger.warn(e.getMessage());
            }
            paramStr.append("&firstRowIsHead=").append(dataItem.dataMetaInfo.getFirstRowIsHead());
        }
        FieldType[] fieldTypes = dataItem.dataMetaInfo.getFieldTypes();
        // Field types are sent as JSON, URL-encoded.
        if (fieldTypes != null) {

            try {
                paramStr.append("&fieldTypes=").append(URLEncoder.encode(JsonConverter.toJson(fieldTypes), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                logger.warn(e.getMessage());
            }
        } else {
            if(DataItem.DataItemType.CSV.equals(dataItem.type) || DataItem.DataItemType.EXCEL.equals(dataItem.type)){
                logger.info(String.format("fieldTypes of data %d is null!", dataItem.id));
            }
        }

        return importUrl + paramStr;
    }

    /**
     * A blank fileType defaults to WORKSPACE for workspace items and UDB otherwise, so a CSV item
     * with no type exports as fileType=UDB. Workspace items accept WORKSPACE, UDB or SHP; UDB,
     * CSV, EXCEL, GEOJSON and SHP items accept UDB or SHP; other types are not checked. The
     * comparison ignores case, and the format goes into the URL as given.
     */
    @Override
    public String getOutputUrl(DataItem dataItem, String fileType) {
        String dataStorageId = dataItem.storageId;
        String fileFormat = fileType;
        if (StringUtils.isBlank(fileFormat)) {
            if (DataItem.DataItemType.WORKSPACE.equals(dataItem.type)) {
                fileFormat = WORKSPACE_TYPE;
            } else {
                fileFormat = UDB_TYPE;
            }
        }
        if ((DataItem.DataItemType.WORKSPACE.equals(dataItem.type)) && !WORKSPACE_TYPE.equalsIgnoreCase(fileFormat)
                && !UDB_TYPE.equalsIgnoreCase(fileFormat)  && !"SHP".equalsIgnoreCase(fileFormat)) {
            throw new IllegalArgumentException("only support WORKSPACE,UDB,SHP format for exporting WORKSPACE data.");
        } else if ((DataItem.DataItemType.UDB.equals(dataItem.type))
                || (DataItem.DataItemType.CSV.equals(dataItem.type)) || (DataItem.DataItemType.EXCEL.equals(dataItem.type)) || (DataItem.DataItemType.GEOJSON.equals(dataItem.type)) || (DataItem.DataItemType.SHP.equals(dataItem.type))) {
            if (!UDB_TYPE.equalsIgnoreCase(fileFormat) && !"SHP".equalsIgnoreCase(fileFormat)) {
                throw new IllegalArgumentException("only support UDB,SHP format for exporting " + dataItem.type.toString() + " data.");
            }
        }
        return this.serverAddress + "/services/datacatalog/rest/datacatalog" + "/relationship/dataexport?dataId=" + dataStorageId + "&fileType=" + fileFormat;
    }

    /**
     * StringUtils.replace removes every occurrence of the prefix, so relationship_42 gives
     * .../relationship/datas/42.json.
     */
    @Override
    public String getDeleteUrl(String storageId) {
        storageId = StringUtils.replace(storageId, ID_PRE_RELATIONSHIP, "");
        return this.serverAddress + "/services/datacatalog/rest/datacatalog" + "/relationship/datas/" + storageId + ".json";
    }

    /**
     * Ids without the prefix return a new StoredItemInfo untouched, so its status is the default
     * rather than DOEST_NOT_EXIST. Otherwise an empty response, succeed set to false, or any
     * exception leaves DOEST_NOT_EXIST, and a response without a succeed field counts as OK.
     */
    @Override
    public StoredItemInfo getStoredItemInfo(String storageId) {
        StoredItemInfo storeItemInfo = new StoredItemInfo();
        if (!storageId.startsWith(ID_PRE_RELATIONSHIP)) {
            return storeItemInfo;
        }
        String dataId = StringUtils.replace(storageId, ID_PRE_RELATIONSHIP, "");
        storeItemInfo.status = StoredItemInfo.Status.DOEST_NOT_EXIST;
        String dataUrl = this.serverAddress + "/services/datacatalog/rest/datacatalog" + "/relationship/datas/" + dataId + ".json";
        String dataDetail = "";
        try {
            dataDetail = sendHttpGetWithResponse(dataUrl);
            if (StringUtils.isEmpty(dataDetail)) {
                return storeItemInfo;
            }
            JSONObject jsonObject = new JSONObject(dataDetail);
            if (jsonObject.has("succeed") && !jsonObject.getBoolean("succeed")) {
                return storeItemInfo;
            }
            storeItemInfo.id = storageId;
            storeItemInfo.status = StoredItemInfo.Status.OK;
        } catch (Exception e) {
            logger.warn("get store info failed. Data may not exist. Storageid is " + storageId);
            logger.debug("data detail of relationStorage is " + dataDetail);
            logger.debug("", e);
        }
        return storeItemInfo;
    }

    @Override
    public boolean isValid() {
        return isValid(RELATIONSHIP_NAME);
    }
}
