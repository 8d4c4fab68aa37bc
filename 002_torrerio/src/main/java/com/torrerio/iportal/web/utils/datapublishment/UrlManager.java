/*
 * Builds the request URLs sent to one iServer, each by joining the serverRoot given at
 * construction with a fixed path and, for most endpoints, the serverToken as a token query
 * parameter. serverRoot is joined directly to paths that start with a slash, so it should not end
 * with one. Several methods take an already built URL, such as an upload task, map or datasource
 * URL, and only append a suffix and the token, so that URL must carry no query string of its own.
 * The Consul, file manager bridge and database connection URLs carry no token.
 */
package com.torrerio.iportal.web.utils.datapublishment;

import com.torrerio.iportal.web.utils.UrlTool;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 给IServer发送的url地址管理类。
 *
 */
public class UrlManager {

    /**
     * Protected so subclasses build further URLs the same way; TOKEN opens the query string and
     * ANDCHAR is the ampersand that gets escaped in file paths.
     */
    protected static final String JSON_SUFFIX = ".json";
    protected static final String SERVICES = "/services/";
    protected static final String TOKEN = "?token=";
    protected static final String MANAGER_SERVICES = "/manager/services/";
    protected static final String ANDCHAR = "&";
    /**
     * Both are fixed at construction and read by every builder.
     */
    protected String serverRoot;
    protected String serverToken;

    public UrlManager(String serverRoot, String serverToken) {
        this.serverRoot = serverRoot;
        this.serverToken = serverToken;
    }

    /**
     * 获取文件上传任务管理器的url
     *
     * @return 文件上传任务管理器的url
     */
    public String getFileUploadTasksUrl() {
        return serverRoot + "/manager/filemanager/uploadtasks.json?token=" + serverToken;
    }

    public String getUploadDataUrl(String uploadTaskUrl, String destFile, boolean overwrite, boolean unzip) {
        String tmpDestFileString = destFile;
        // An ampersand in the target path would end the toFile parameter early, so each one is
        // replaced by its UTF-8 encoded form; only ampersands are rewritten. replaceAll takes a
        // regex, but the ampersand has no special meaning there. destFile must not be null.
        if (tmpDestFileString.contains(ANDCHAR)) {
            tmpDestFileString = tmpDestFileString.replaceAll(ANDCHAR, UrlTool.encodeWithUTF8(ANDCHAR));
        }
        // uploadTaskUrl gets the .json suffix here, so it is passed without one: a task URL ending
        // in /uploadtasks/7 with destFile /data/a.zip gives
        // .../uploadtasks/7.json?toFile=/data/a.zip&overwrite=true&unzip=false&token=T.
        return uploadTaskUrl + JSON_SUFFIX + "?toFile=" + tmpDestFileString + "&overwrite=" +
                overwrite + "&unzip=" + unzip + "&token=" + serverToken;
    }

    /**
     * 获取文件列表的url
     *
     * @param path 文件所在目录
     * @param filters 文件筛选条件，为空时不附加
     * @return 文件列表的url
     */
    public String getFileListUrl(String path, String filters) {
        String tmpPath = path;
        // Same ampersand escaping as getUploadDataUrl; path must not be null.
        if (tmpPath.contains(ANDCHAR)) {
            tmpPath = tmpPath.replaceAll(ANDCHAR, UrlTool.encodeWithUTF8(ANDCHAR));
        }
        // A blank filters value omits the parameter instead of sending an empty one.
        if (StringUtils.isBlank(filters)) {
            return serverRoot + "/manager/filemanager/list.json?token=" + serverToken + "&path=" + tmpPath;
        } else {
            return serverRoot + "/manager/filemanager/list.json?token=" + serverToken + "&path=" + tmpPath + "&filters=" + filters;
        }
    }

    /**
     * 获取指定服务提供者的Url
     *
     * @param providerName 服务提供者名称
     * @return 指定服务提供者的Url
     */
    public String getProviderManagerUrl(String providerName) {
        return serverRoot + "/manager/providers/" + providerName + ".json?token=" + serverToken;
    }

    /**
     * 获取系统添加的服务器的服务提供者的Url
     *
     * @return 服务提供者Url
     */
    public String getProvidersManagerUrl() {
        return serverRoot + "/manager/providers.json?token=" + serverToken;
    }

    public String getDatastoredataUrl() {
        return serverRoot + "/manager/datastoredata.json?token=" + serverToken;
    }

    public String getComponentManagerUrl() {
        return serverRoot + "/manager/components.json?token=" + serverToken;
    }

    public String getServiceAuthorizeUrl() {
        return serverRoot + "/manager/instances/authorize.json?token=" + serverToken;
    }

    public String getServiceManagerUrl(String serviceId) {
        return serverRoot + MANAGER_SERVICES + serviceId + JSON_SUFFIX + "?token=" + serverToken;
    }

    public String getModifyDataPrjUrl(String serviceId) {
        return serverRoot + MANAGER_SERVICES + serviceId + "/modifyprj.json?token=" + serverToken;
    }

    public String getValidationUrl() {
        return serverRoot + "/manager/validation.json?returnContent=true&token=" + serverToken;
    }

    public String getMapsUrl(String serviceId) {
        return serverRoot + SERVICES + serviceId + "/rest/maps" + JSON_SUFFIX + TOKEN + serverToken;
    }

    public String getInstanceUrl(String serviceId)
    {
        return  serverRoot  + SERVICES + serviceId + "/rest" +   JSON_SUFFIX + TOKEN + serverToken;
    }


    public String getEntireImageUrl(String mapUrl) {
        // The suffix and ?token= are appended directly, so mapUrl must not end in .json or already
        // carry a query string.
        return mapUrl + "/entireImage" + JSON_SUFFIX + "?token=" + serverToken;
    }

    public String getClearMapCacheUrl(String mapUrl) {
        return mapUrl + "/clearcache" + JSON_SUFFIX + "?token=" + serverToken;
    }

    public String getClearServiceCacheUrl(String serviceId) {
        // Same path as getServiceManagerUrl with /cache inserted before the suffix.
        return serverRoot + "/manager/services/" + serviceId + "/cache" + JSON_SUFFIX + TOKEN + serverToken;
    }

    public String getDatasourcesUrl(String serviceId) {
        return serverRoot + SERVICES + serviceId + "/rest/data/datasources" + JSON_SUFFIX + TOKEN + serverToken;
    }

    public String getDatasetUrl(String datasourceUrl) {
        // datasourceUrl follows the same rule as mapUrl: no .json suffix and no query string.
        return datasourceUrl + "/datasets" + JSON_SUFFIX + TOKEN + serverToken;
    }

    public String getRealspaceDatasUrl(String serviceId) {
        return serverRoot + SERVICES + serviceId + "/rest/realspace/datas" + JSON_SUFFIX + TOKEN + serverToken;
    }

    public String getRealspaceScenes(String serviceId) {
        return serverRoot + SERVICES + serviceId + "/rest/realspace/scenes" + JSON_SUFFIX + TOKEN + serverToken;
    }

    public String getSpatialAnalystUrl(String serviceId) {
        return serverRoot + SERVICES + serviceId + "/restjsr/spatialanalyst" + JSON_SUFFIX + TOKEN + serverToken;
    }

    public String getRemoteDownloadDataUrl() {
        return this.serverRoot + "/manager/publisher/data.json?token=" + serverToken;
    }

    public String appendToken(String mapURL) {
        // Adds the token as the first query parameter, so mapURL must not already contain one.
        return mapURL + "?token=" + serverToken;
    }

    public String getNFSFileMgr() {
        // These endpoints take no token parameter.
        return this.serverRoot + "/filemanager/bridges/php-local/index.php";
    }

    public String getConsulUrl(){
        return this.serverRoot + "/consul/api/kv/";
    }

    public String getConsulInstanceEventUrl(){
        return this.serverRoot + "/consul/api/event/fire/ServiceInstanceSettingChangeBus";
    }

    public String getConsulInstanceDelEventUrl(){
        return this.serverRoot + "/consul/api/event/fire/ApplicationInstanceShutdownBus";
    }

    public String getWorkspaceToolUrl(String workspacePath, String queryString) {
        // The token always comes first so the optional parts can each start with an ampersand.
        // queryString is appended verbatim and must already be in key=value form: workspacePath
        // /w.smwu and queryString a=1 give
        // serverRoot/manager/workspaceTool.json?token=T&workspacePath=/w.smwu&a=1.
        StringBuffer sb = new StringBuffer("?token=");
        sb.append(serverToken);
        if (StringUtils.isNotBlank(workspacePath)) {
            sb.append("&workspacePath=").append(workspacePath);
        }
        if (StringUtils.isNotBlank(queryString)) {
            sb.append(ANDCHAR).append(queryString);
        }
        return this.serverRoot + "/manager/workspaceTool.json" + sb.toString();
    }

    public String getDeleteDBConnectionInfoUrl() {
        // The database connection endpoints are plain paths under serverRoot with no token.
        StringBuffer sb = new StringBuffer(serverRoot);
        sb.append("/dbconnectioninfos/batch-delete");
        return sb.toString();
    }

    public String getDBTableNamesUrl() {
        StringBuffer sb = new StringBuffer(serverRoot);
        sb.append("/dbconnectioninfos/tablenames");
        return sb.toString();
    }

    public String getAddDBConnectionInfoUrl() {
        StringBuffer sb = new StringBuffer(serverRoot);
        sb.append("/dbconnectioninfos");
        return sb.toString();
    }

    public String getAbsolutePathUrl(String relativePath) {
        // Backslashes become forward slashes, so a path a\b is sent as a/b; the path is otherwise
        // not encoded.
        String iportalPath = FilenameUtils.separatorsToUnix(relativePath);
        String mode = "getActualPath";
        return this.serverRoot + "/manager/filemanager.json?mode=" + mode + "&path=" + iportalPath + "&token="
                + this.serverToken;
    }

    public String getManagerServiceInfoUrl(String componentName){
        // No slash is added after /manager/services, so componentName must start with one: /map
        // gives serverRoot/manager/services/map.json?token=T.
        return serverRoot + "/manager/services" + componentName + JSON_SUFFIX + TOKEN + serverToken;
    }
    public String getGISSiteAuthenticationUrl() {
        return serverRoot + "/manager/gissite/authentication" + JSON_SUFFIX + TOKEN + serverToken;
    }
}
