/*
 * Adapts the parent datacatalog storage to the remote "tiles" catalog. The constructor resolves an
 * access token and the server address. add uploads a stream to the import endpoint and records the
 * returned resource id on the DataItem. getStoredItemInfo and getDeleteUrl map a "tile_"-prefixed
 * storage id onto the catalog's datas endpoint. Streaming reads are not offered: output throws and
 * getOutputUrl yields null.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.server.config.IportalTileStorageSetting;
import com.torrerio.server.impl.nodemonitor.MonitorManagerUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.Lock;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TileStorageImpl extends DatacatalogStorageImpl {
	private final static String TILES_TYPE = "tiles";

	public TileStorageImpl(IportalTileStorageSetting tmp){
		// A token already in the setting is reused. Otherwise one is requested with the account
		// credentials and written back into the setting object, so later instances built from it
		// skip the request. If the request throws, the error is logged and construction goes on
		// with the blank token.
		if (StringUtils.isBlank(tmp.serverToken)) {
			try {
				tmp.serverToken = MonitorManagerUtils.getToken(tmp.address, tmp.serverAccount, tmp.serverPassword, 5256000L, "http://www.tileportal.example:8090/fordatastore");
			}catch (Exception e){
				logger.warn(e.getMessage());
				logger.debug("",e);
			}
		}
		this.serverToken = tmp.serverToken;
		this.serverAddress = tmp.address;
	}

	@Override
	public void add(DataItem data, InputStream inputStream, String operationID,long length) {
		// Every add takes the write lock under the same fixed key "-1", so uploads through this
		// lock run one at a time. The finally block releases it even when the upload or JSON
		// parsing throws.
		Lock writelock = idRWLock.lockWrite("-1");
		try {
			String url = buildImportUrl(data);
			String jsonStr = uploadFileToDataStore(url, inputStream, data.fileName);
			// A reply without newResourceID throws IllegalStateException. A reply that is not JSON
			// is logged and also throws IllegalStateException.
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if(jsonObject.has("newResourceID")){
					data.storageId= jsonObject.getString("newResourceID");
				} else {
					throw new IllegalStateException("upload data to iServer datacatalog/"+ this.TILES_TYPE +" failed. ");
				}
			}catch (JSONException e){
				logger.warn(e.getMessage());
				logger.debug("request is "+ url + ". response is "+ jsonStr);
				logger.debug("",e);
				throw new IllegalStateException("upload data to iServer datacatalog/"+ this.TILES_TYPE +" failed. ", e);
			}
		} finally {
			idRWLock.releaseLock("-1", writelock);
		}

	}
	/**
	 * Builds serverAddress, then the tiles dataimport path, then a single dataType query parameter
	 * copied verbatim from data.type. For example, type "X" ends the URL with
	 * "dataimport.json?dataType=X".
	 */
	private String buildImportUrl(DataItem data) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(serverAddress);
		urlBuilder.append("/services/datacatalog/rest/datacatalog");
		urlBuilder.append("/"+ this.TILES_TYPE + "/dataimport.json?");
		urlBuilder.append("dataType=" + data.type);
		return urlBuilder.toString();
	}
	@Override
	public boolean isValid() {
		return isValid(TILES_TYPE);
	}
	@Override
	public void output(DataItem dataItem, OutputStream os, long startIndex, long endIndex,
							 String operationID, String displayName) throws IOException{
		throw new UnsupportedOperationException();
	}
	@Override
	public String getOutputUrl(DataItem data, String fileType) {
		return null;
	}
	@Override
	public String getDeleteUrl(String tileStorageId) {
		// StringUtils.replace removes every occurrence of "tile_", not just a leading one, so
		// "tile_abc" maps to datas/abc.json.
		String tileId = StringUtils.replace(tileStorageId, "tile_", "");
		return this.serverAddress + "/services/datacatalog/rest/datacatalog" + "/" + this.TILES_TYPE +"/datas/" + tileId +".json";
	}
	@Override
	public StoredItemInfo getStoredItemInfo(String storageId) {
		StoredItemInfo dataInfo = new StoredItemInfo();
		// Ids without the "tile_" prefix get a fresh StoredItemInfo whose id and status are left
		// unset.
		if(!storageId.startsWith("tile_")){
			return dataInfo;
		}
		String tileId = StringUtils.replace(storageId, "tile_", "");
		// From here the default answer is DOEST_NOT_EXIST. Only a non-empty reply that parses as
		// JSON and lacks "succeed": false upgrades it to OK, so a reply with no succeed key counts
		// as present.
		dataInfo.status = StoredItemInfo.Status.DOEST_NOT_EXIST;
		String requestData = this.serverAddress + "/services/datacatalog/rest/datacatalog" + "/" + this.TILES_TYPE +"/datas/" + tileId +".json";
		String datdItem = "";
		try {
			datdItem = sendHttpGetWithResponse(requestData);
			if(StringUtils.isEmpty(datdItem)){
				return dataInfo;
			}
			JSONObject jsdata = new JSONObject(datdItem);
			if(jsdata.has("succeed")){
				if(!jsdata.getBoolean("succeed")){
					return dataInfo;
				};
			}
			dataInfo.id = storageId;
			dataInfo.status = StoredItemInfo.Status.OK;
		}catch (Exception e){
			logger.warn("get store info failed. Data may not exist. Storageid is " + storageId);
			logger.debug("data detail of tileStorage is " + datdItem);
			logger.debug("",e);
		}
		return dataInfo;
	}
}
