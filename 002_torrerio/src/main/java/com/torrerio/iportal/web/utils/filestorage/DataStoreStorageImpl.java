/*
 * Stores binary items in the iServer data catalog's binary area over HTTP. The constructor fetches
 * a token with the configured account when the setting has none, then keeps the address and token.
 * add posts the stream as a multipart upload to the dataimport endpoint and takes the storage id
 * from newResourceID in the reply. The inherited output and delete, and getStoredItemInfo, build
 * dataexport and datas URLs from that id and send them through the base class's HTTP helpers.
 * isValid asks the base class whether the catalog supports the binary type.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.server.impl.nodemonitor.MonitorManagerUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.concurrent.locks.Lock;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储到iServer数据目录的二进制数据
 */

public class DataStoreStorageImpl extends DatacatalogStorageImpl {

    private static final String BINARY_TYPE = "binary";

	public DataStoreStorageImpl(DataStorageSetting setting) {
		super(setting);
        // The fetched token is written back into the setting object, so later constructions from
        // the same setting skip the request. A failure is only logged, leaving the token blank,
        // and URLs then carry no token.
        if(StringUtils.isBlank(setting.serverToken)){
            try{
                setting.serverToken = MonitorManagerUtils.getToken(setting.address, setting.serverAccount, setting.serverPassword, 5256000l, DATASTORE_TOKEN_REFERER);
            }catch(Exception e){
                logger.warn(e.getMessage());
                logger.debug("",e);
            }
        }
        this.serverAddress = setting.address;
		this.serverToken = setting.serverToken;
	}

    @Override
    public void add(DataItem dataItem, InputStream is, String operationID, long inputStreamLength) {
        // The write lock uses the fixed key "-1" because no storage id exists before the upload
        // finishes.
        Lock lock = idRWLock.lockWrite("-1");
        String requestUrl = this.serverAddress + ISERVER_DATACATALOG + "/" + BINARY_TYPE +"/dataimport" + JSON_POSTFIX;
        try {
			String response = uploadFileToDataStore(requestUrl, is, dataItem.fileName);
			try {
				// Success needs a non-blank JSON reply containing newResourceID. The id is written
				// into the caller's DataItem, which the base update checks before deleting the old
				// item. On any other reply the input stream is closed and an IllegalStateException
				// is thrown.
				if (StringUtils.isNotBlank(response) && new JSONObject(response).has("newResourceID")) {
					dataItem.storageId = new JSONObject(response).getString("newResourceID");
				} else {
					closeStream(is);
					throw new IllegalStateException("upload data to iServer datacatalog/binary failed. ");
				}
			} catch (JSONException e) {
				// A non-JSON reply is logged, closes the stream and throws.
				logger.warn(e.getMessage());
				logger.debug("request is " +requestUrl + ". response is " + response);
				logger.debug("",e);
				closeStream(is);
				throw new IllegalStateException("upload data to iServer datacatalog/binary failed. ", e);
			}
		}finally{
			idRWLock.releaseLock("-1", lock);
		}
	}
    
    /**
     * Closes the stream and swallows an IOException from close with a warning, so the
     * IllegalStateException that follows is the one the caller sees.
     */
    private void closeStream(final InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				logger.warn(e.getMessage());
			}
		}
	}

	@Override
	public String getOutputUrl(DataItem item,String fileType) {
		 // The id travels as the dataId query parameter; output adds the token afterwards through
		 // addTokenToUrl.
		 return this.serverAddress + ISERVER_DATACATALOG + "/" + BINARY_TYPE + "/dataexport" + "?dataId=" + item.storageId;
	}

	@Override
	public boolean setConfig(String configFilePath) {
		return false;
	}

	@Override
	public StoredItemInfo getStoredItemInfo(String id) {
		StoredItemInfo itemInfo = new StoredItemInfo();
		// Starts as DOEST_NOT_EXIST, so an empty reply, a reply with succeed false, or an
		// exception before the OK assignment returns that status.
		itemInfo.status = StoredItemInfo.Status.DOEST_NOT_EXIST;
		String storageInfoUrl = this.serverAddress + ISERVER_DATACATALOG + "/" + BINARY_TYPE + "/datas/"+id+JSON_POSTFIX;
        try {
            String response = sendHttpGetWithResponse(storageInfoUrl);
            if (StringUtils.isEmpty(response)) {
                return itemInfo;
            }
            JSONObject responseJson = new JSONObject(response);
            if(responseJson.has(SUCCEED) && !responseJson.getBoolean(SUCCEED)){
                return itemInfo;
            }
            itemInfo.id = id;
            // org.json's get throws when uploadDate is absent, which lands in the catch with the
            // status still DOEST_NOT_EXIST. A non-object uploadDate just leaves lastModifiedTime
            // unset.
            if(responseJson.get("uploadDate") instanceof JSONObject){
                JSONObject uploadDate = responseJson.getJSONObject("uploadDate");
                itemInfo.lastModifiedTime = new Date(uploadDate.getLong("time"));
            }
            itemInfo.size = responseJson.getLong("length");
            itemInfo.status = StoredItemInfo.Status.OK;
            itemInfo.digest = responseJson.getString("md5");
        } catch (Exception e) {
            logger.warn(e.getMessage());
            logger.debug("",e);
        }
        return itemInfo;
	}
    
    @Override
    public boolean isValid() {
        return super.isValid(BINARY_TYPE);
    }

    @Override
    public String getDeleteUrl(String id) {
        // Same datas URL that getStoredItemInfo reads; the inherited delete sends it as a DELETE
        // request.
        return this.serverAddress + ISERVER_DATACATALOG + "/" + BINARY_TYPE + "/datas/" + id + JSON_POSTFIX;
    }


}
