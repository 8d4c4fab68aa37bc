/*
 * Shared base for storages kept in an iServer data catalog over HTTP. Subclasses supply the server
 * address and token, the URL builders getOutputUrl and getDeleteUrl, and a DataItem-based add.
 * This class wraps output, update and delete in per-id read and write locks from an IdRWLock, and
 * adds the token to each URL through addTokenToUrl. When the URL then carries a jwt parameter it
 * repeats that value as a Bearer authorization header, and otherwise it sends a referer header.
 * The plain id-based add and update are unsupported, so callers must use the DataItem forms.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.rest.resources.StorageResource;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.filestorage.exception.StoredItemLockedException;
import com.torrerio.iportal.web.utils.filestorage.interfaces.IdRWLock;
import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.Lock;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;

/**
 * 数据目录存储，存储到iServer数据目录
 */
public abstract class DatacatalogStorageImpl extends AbstractStorageImpl {

    protected final static ResourceManager resource = new ResourceManager(StorageResource.class);
    protected final static LocLogger logger = LogUtil.getLocLogger(DatacatalogStorageImpl.class, resource);

    /**
     * Sent as the referer header whenever the request URL has no jwt parameter;
     * DataStoreStorageImpl also passes it when requesting a token.
     */
    protected static final String DATASTORE_TOKEN_REFERER = "http://www.storage-portal.example:8090/fordatastore";
    public static final String ISERVER_DATACATALOG = "/services/datacatalog/rest/datacatalog";
    /**
     * Timeout used only by getStorageIds; the other HTTP calls use connectTimeout.
     */
    public static final Integer CONNECTION_TIMEOUT = 5000;
    protected static final String REFERER = "referer";
    protected static final String SUCCEED = "succeed";
    protected static final String JSON_POSTFIX = ".json";


    /**
     * ServerToken 要用到的access token，一般设置了username ，password时，才生效，比如数据目录
     */
    protected String serverToken = null;

    /**
     * iServer的地址
     */
    protected String serverAddress = null;

    /**
     * Defaults to 180000 ms (3*60*1000). Both constructors replace it with the portal setting
     * whenever IportalSettingManager has an instance.
     */
    private int connectTimeout=3*60*1000;

    /**
     * A null return from lockRead or lockWrite means the id could not be locked, and the caller
     * raises StoredItemLockedException.
     */
    protected IdRWLock idRWLock = new IdRWLockImpl();

    public DatacatalogStorageImpl(DataStorageSetting setting) {
        super(setting);
        loadConnectTimeout();
    }

    public DatacatalogStorageImpl() {
        loadConnectTimeout();
    }

    private void loadConnectTimeout() {
        if (IportalSettingManager.getInstance() != null) {
            connectTimeout = IportalSettingManager.getInstance().getInnerRequestConfigDatacatalogConnectTimeout();
        }

    }

    @Override
    public String create() throws IOException {
        // Returns the same fixed string on every call; the real storage id is assigned from the
        // server's reply when a DataItem is added.
        return "data_store_storage_temp_id";
    }

    @Override
    public void add(String id, InputStream is, String operationID, long inputStreamLength) throws IOException {
        // Rejected because a catalog item gets its id from the server, so content can only be
        // added through the DataItem form.
        throw new UnsupportedOperationException();
    }

    @Override
    public void update(String id, InputStream is, String operationID, long inputStreamLength) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Uploads the new content as a new item first and deletes the old id only when the upload
     * produced a storage id, so a failed upload leaves the old item in place. The old id stays
     * write-locked across both steps. Example: update("a", item, ...) adds item, item.storageId
     * becomes "b", then "a" is deleted.
     */
    @Override
    public void update(String id, DataItem newDataItem, InputStream is, String operationID, long inputStreamLength) throws IOException {
        checkID(id);
        Lock lock = idRWLock.lockWrite(id);
        if (null == lock) {
            throw new StoredItemLockedException(id, resource.getMessage(StorageResource.STORE_ID_LOCKED_THREAD));
        }
        try {
            add(newDataItem, is, operationID, inputStreamLength);
            if (StringUtils.isNotBlank(newDataItem.storageId)) {
                delete(id);
            }
        } finally {
            idRWLock.releaseLock(id, lock);
        }
    }

    @Override
    public void output(String id, OutputStream os, long start, long end, String operationID) throws IOException {
        // Wraps the bare id in a DataItem with a null file type, so getOutputUrl sees only
        // storageId.
        DataItem dataItem = new DataItem();
        dataItem.storageId = id;
        output(dataItem, os, start, end, operationID,null);
    }

    public abstract String getOutputUrl(DataItem item, String fileType);

    @Override
    public void output(DataItem item, OutputStream os, long start, long end, String operationID, String fileType) throws IOException {
        String id = item.storageId;
        checkID(id);
        Lock lock = idRWLock.lockRead(id);
        if (null == lock) {
            throw new StoredItemLockedException(id, resource.getMessage(StorageResource.STORE_ID_LOCKED_THREAD));
        }
        String outputPersistUrl = getOutputUrl(item, fileType);
        InputStream responseStream = null;
        HttpURLConnection conn = null;
        try {
            // The token is added before UTF-8 encoding, and addAuthorizationProperty reads jwt
            // from the encoded URL.
            String requestOutputUrl = addTokenToUrl(outputPersistUrl);
            requestOutputUrl = Tool.encodeURLWithUTF8(requestOutputUrl);
            URL url = new URL(requestOutputUrl);
            conn = UrlTool.getUrlConnection(url);
            conn.setRequestMethod("GET");
            addAuthorizationProperty(conn, requestOutputUrl);
            conn.connect();
            responseStream = conn.getInputStream();
            IOUtils.copyLarge(responseStream, os);
        } catch (Exception e) {
            logger.warn(e.getMessage());
            logger.debug("get request is " + outputPersistUrl,e);
        } finally {
            if (responseStream != null) {
                IOUtils.closeQuietly(responseStream);
            }
            if (conn != null) {
                conn.disconnect();
            }
            // The read lock is released in finally on every path after it was obtained.
            idRWLock.releaseLock(id, lock);
        }
    }

    @Override
    public void delete(String id) throws IOException {
        checkID(id);
        Lock lock = idRWLock.lockWrite(id);
        if (null == lock) {
            throw new StoredItemLockedException(id, resource.getMessage(StorageResource.STORE_ID_LOCKED_THREAD));
        }
        try {
            String deletePersistUrl = getDeleteUrl(id);
            // sendDelete logs failures and returns a string, so delete returns normally whenever
            // the lock was obtained.
            sendDelete(deletePersistUrl);
        } finally {
            idRWLock.releaseLock(id, lock);
        }
    }

    public abstract String getDeleteUrl(String id);

    @Override
    public boolean setConfig(String configFilePath) {
        return false;
    }

    @Override
    public StoredItemInfo getStoredItemInfo(String id) {
        return null;
    }

    @Override
    public boolean isValid() {
        return false;
    }
    
	/**
	 * Sends the stream as a multipart field named "file", with the file name converted to its
	 * Chinese spelling by ChineseSpelling. Returns the reply body as text, or "" when the request
	 * fails with an IOException; the client is closed in finally on every path.
	 */
	protected String uploadFileToDataStore(String url, InputStream inputStream, String fileName) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);
        CloseableHttpClient httpClient = (CloseableHttpClient) UrlTool.getHttpClient(connectTimeout);
        String responseString = "";
        // 文件名转为拼音
        ChineseSpelling spelling = new ChineseSpelling();
        String newFileName = spelling.getSpelling(fileName);
        try {
        	// 请求体
            builder.addBinaryBody("file", inputStream, ContentType.DEFAULT_BINARY, newFileName);
            HttpEntity httpEntity = builder.build();
            String requestUrl = addTokenToUrl(url);
        	HttpPost httppost = new HttpPost(requestUrl);
            httppost.setEntity(httpEntity);
            // The header is chosen from the URL after the token step, so only a jwt parameter
            // becomes a Bearer header; a token parameter leaves the referer fallback.
            setAuthorizationHeader(httppost, requestUrl);
        	CloseableHttpResponse responseEntity = httpClient.execute(httppost);
            responseString = EntityUtils.toString(responseEntity.getEntity());
        } catch (IOException e) {
            logger.warn(e.getMessage());
            logger.debug("upload request is " + url,e);
        }finally{
            HttpClientUtils.closeQuietly(httpClient);
        }
        return responseString;
    }

    /**
     * A non-blank jwt query parameter becomes the header "authorization: Bearer <jwt>"; otherwise
     * the referer header is set. addAuthorizationProperty applies the same rule to
     * HttpURLConnection requests.
     */
    private void setAuthorizationHeader(HttpRequestBase httpRequestBase,String fullUrl) {
        String jwtParamValue = UrlTool.getParamValueFromUrl(fullUrl, "jwt");
        if(StringUtils.isNotBlank(jwtParamValue)){
            httpRequestBase.setHeader("authorization","Bearer "+jwtParamValue);
        }else {
            httpRequestBase.setHeader(REFERER, DATASTORE_TOKEN_REFERER);
        }
    }

    private void addAuthorizationProperty(HttpURLConnection conn,String fullUrl){
        String jwtParamValue = UrlTool.getParamValueFromUrl(fullUrl, "jwt");
        if(StringUtils.isNotBlank(jwtParamValue)){
            conn.addRequestProperty("authorization","Bearer "+jwtParamValue);
        }else {
            conn.addRequestProperty(REFERER, DATASTORE_TOKEN_REFERER);
        }
    }
	
	/**
	 * Returns "" on IOException. getStoredItemInfo treats that as a missing item, and it yields
	 * false in isValid and isManagerAccountOk.
	 */
	protected String sendHttpGetWithResponse(String url) {
		CloseableHttpClient httpclient = (CloseableHttpClient) UrlTool.getHttpClient(connectTimeout);
		String responseString = "";
        try {
            String requestUrl = addTokenToUrl(url);
            HttpGet httpget = new HttpGet(requestUrl);
            setAuthorizationHeader(httpget, requestUrl);
            CloseableHttpResponse responseEntity = httpclient.execute(httpget);
            responseString = EntityUtils.toString(responseEntity.getEntity());
        } catch (IOException e) {
            logger.warn(e.getMessage());
            logger.debug("get request is "+url,e);
        }
        finally {
            HttpClientUtils.closeQuietly(httpclient);
        }
        return responseString;
    }

	/**
	 * Returns the reply body, or "" after logging any failure, including error statuses raised by
	 * getInputStream.
	 */
	protected String sendDelete(String url) {
		InputStream is = null;
		HttpURLConnection conn = null;
		String responseString = "";
        try {
            String requestUrl = addTokenToUrl(url);
            URL httpurl = new URL(requestUrl);
            conn = UrlTool.getUrlConnection(httpurl);
            addAuthorizationProperty(conn,requestUrl);
            conn.setRequestMethod("DELETE");
            conn.connect();
            is = conn.getInputStream();
            responseString = IOUtils.toString(is, Charset.forName("utf-8"));
        } catch (Exception e) {
            logger.warn(e.getMessage());
            logger.debug("delete request is "+url,e);
        } finally {
            if (is != null) {
                IOUtils.closeQuietly(is);
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseString;
    }

    /**
     * An endIndex of Integer.MAX_VALUE asks for every entry at once, for example serverAddress +
     * "/services/datacatalog/rest/datacatalog/relationship/datas.json?endIndex=2147483647".
     */
    public String getSelectStorageIdsUrl(){
		StringBuilder builder = new StringBuilder();
		builder.append(serverAddress).append(ISERVER_DATACATALOG).append("/relationship/datas").append(JSON_POSTFIX)
				.append("?endIndex=");

		int endIndex = Integer.MAX_VALUE;
		builder.append(endIndex);
		return builder.toString();
	}

	/**
	 * Appends the token with "&" when the URL already has a query, else with "?"; a blank token
	 * leaves it unchanged. Example: "x?dataId=1" with token T becomes "x?dataId=1&token=T".
	 */
	protected String addTokenToUrl(String url) {
        String result = url;
        String token = getServerToken();
        if (StringUtils.isNotBlank(token)) {
            if (result.indexOf('?') != -1) {
                result += "&token=" + token;
            } else {
                result += "?token=" + token;
            }
        }
        return result;
    }

    /**
     * Rejects null and empty ids; a whitespace-only id passes.
     */
    protected void checkID(String id) {
        if (StringUtils.isEmpty(id)) {
            throw new IllegalArgumentException(resource.getMessage(StorageResource.STORE_ID_WRONG, id));
        }
    }

    public String getServerToken() {
        return serverToken;
    }

    /**
     * True only when the capabilities reply has the type key set to true and isManagerAccountOk
     * also holds; an empty or unparsable reply gives false.
     */
    protected boolean isValid(String binaryType){
        // 判断iServer是否支持该存储类型，以及服务器账户权限正常与否
        String supportBinary = sendHttpGetWithResponse(serverAddress + ISERVER_DATACATALOG + "/" + "capabilities" + JSON_POSTFIX);
        boolean isSupported = false;
        try {
            JSONObject supportBinaryJson = JSON.parseObject(supportBinary);
            boolean supportStorageType = false;
            if (supportBinaryJson != null && supportBinaryJson.containsKey(binaryType)) {
                supportStorageType = supportBinaryJson.getBoolean(binaryType);
            }
            boolean isUserValid = this.isManagerAccountOk();
            isSupported = supportStorageType && isUserValid;
        } catch (JSONException | com.alibaba.fastjson.JSONException e) {
            logger.warn(e.getMessage());
            logger.debug("",e);
        }

        return isSupported;
    }

    /**
     * The account counts as valid when the GET to relationship/dataimport returns JSON with no
     * "error" key; an empty or unparsable reply counts as invalid.
     */
    protected boolean isManagerAccountOk() {
        // 请求关系型数据导入接口，以确认服务器账户权限
        boolean result = false;
        String url = serverAddress + ISERVER_DATACATALOG + "/relationship/dataimport" + JSON_POSTFIX;
        String requestStr = sendHttpGetWithResponse(url);
        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(requestStr);
        } catch (com.alibaba.fastjson.JSONException e) {
            logger.warn(e.getMessage());
            logger.debug("", e);
        }
        if (jsonObject != null && jsonObject.get("error") == null) {
            result = true;
        }
        return result;
    }

    /**
     * Sent as a plain GET without a token or authorization header; returns the raw JSON text, or
     * "" after logging an IOException.
     */
    @Override
    public String getStorageIds() {
        String requestUrl = getSelectStorageIdsUrl();
        String result = "";
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        try {
            httpClient = (CloseableHttpClient) UrlTool.getHttpClient(CONNECTION_TIMEOUT);
            response = httpClient.execute(new HttpGet(requestUrl));
            result = EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            logger.error("get storageIds from isever error,request url is {}", requestUrl, e);
        } finally {
            HttpClientUtils.closeQuietly(httpClient);
            HttpClientUtils.closeQuietly(response);
        }
        return result;
    }
}
