/*
 * Builds the URLs used to reach a cloud suite's IServer and supplies the token that they carry.
 * Every URL builder except getNFSFileMgr ends by calling jwt(). That call goes through
 * getActiveAccessToken, so building any URL can post a token request when the cached token is
 * missing or close to expiry. The token and its expiry are the only mutable shared state, and the
 * synchronized getter stops concurrent callers from requesting at the same time. Management paths
 * hang off serverRoot plus "/manager", service paths use the inherited SERVICES prefix, and only
 * the file manager is built from cloudRoot.
 */
package com.torrerio.iportal.web.utils.datapublishment;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.security.ClientIdentifyType;

import org.apache.commons.lang3.StringUtils;

/**
 * 给云原生环境（云套件）中的 IServer 发送的url地址管理类。
 * <p>
 * 节点地址 address 是云套件的入口，其中的 IServer 位于 address + "/iserver"，文件管理器位于 address 下
 * （见 {@link UrlManager#getNFSFileMgr()}）。所有地址都以 "jwt" 参数携带令牌，
 * RemoteIserverMessenger 会把它改为 Bearer 请求头发送。令牌用节点的管理账户和密码向云上 IServer 的令牌服务申请，
 * 过期前重新申请。
 * </p>
 */
public class CloudUrlManager extends UrlManager {

    /**
     * This opens the query string, so any builder that adds parameters appends them after jwt()
     * rather than before it.
     */
    private static final String JWT = "?jwt=";
    private static final String ISERVER = "/iserver";
    private static final String MANAGER = "/manager";
    /**
     * 申请的令牌的有效期，单位分钟。
     */
    private static final int TOKEN_EXPIRATION_MINUTES = 60;
    /**
     * 令牌在到期前这么多毫秒就重新申请，避免请求途中过期。
     */
    private static final long TOKEN_REFRESH_MARGIN_MILLIS = 5 * 60 * 1000L;

    /**
     * The address with one trailing slash removed; the file manager is addressed from here,
     * outside the "/iserver" path.
     */
    private final String cloudRoot;
    private final String account;
    private final String password;
    private RemoteIserverMessenger messenger = new RemoteIserverMessenger();
    /**
     * The cached token and its absolute expiry in epoch milliseconds; both are read and written
     * only inside the synchronized getActiveAccessToken.
     */
    private String accessToken;
    private long accessTokenExpireTime;

    public CloudUrlManager(MonitorNodeInfo monitorNodeInfo) {
        this(monitorNodeInfo.address, monitorNodeInfo.managerAccount, monitorNodeInfo.managerPassword);
    }

    public CloudUrlManager(String address, String account, String password) {
        // removeEnd strips at most one trailing slash, so an address ending in "/" does not
        // produce a double slash before "/iserver".
        super(StringUtils.removeEnd(address, "/") + ISERVER, null);
        this.cloudRoot = StringUtils.removeEnd(address, "/");
        this.account = account;
        this.password = password;
    }

    /**
     * 返回当前有效的令牌；没有令牌或令牌将要过期时重新申请。申请失败时返回 null。
     */
    public synchronized String getActiveAccessToken() {
        long now = System.currentTimeMillis();
        // The token is reused only while more than the margin remains: with 60 minutes of validity
        // and a 5 minute margin, a token serves for about 55 minutes after it is issued.
        if (StringUtils.isNotBlank(accessToken) && now < accessTokenExpireTime - TOKEN_REFRESH_MARGIN_MILLIS) {
            return accessToken;
        }
        JSONObject param = new JSONObject();
        param.put("userName", account);
        param.put("password", password);
        param.put("clientType", ClientIdentifyType.NONE.name());
        param.put("expiration", TOKEN_EXPIRATION_MINUTES);
        // The token service sits under the iserver root. The request runs while this object's lock
        // is held, so concurrent URL builders wait for it.
        RemoteIserverResponseInfo response = messenger.execute(serverRoot + "/services/security/tokens.json", param, "POST");
        // Any failure clears the cached token, so the next call asks again instead of reusing the
        // old value.
        if (response == null || !response.isStatusOK() || StringUtils.isBlank(response.getResponseEntity())) {
            accessToken = null;
            return null;
        }
        // The body is the token, possibly wrapped as a JSON string literal, so whitespace and the
        // surrounding quotes are stripped.
        accessToken = StringUtils.strip(response.getResponseEntity().trim(), "\"");
        // Expiry is counted from the moment before the request, so it errs early: now plus 60 × 60
        // × 1000 = 3,600,000 ms.
        accessTokenExpireTime = now + TOKEN_EXPIRATION_MINUTES * 60 * 1000L;
        return accessToken;
    }

    private String jwt() {
        return JWT + getActiveAccessToken();
    }

    // ---------- 云套件的管理地址 ----------

    public String getFileMgrUrl() {
        // getNFSFileMgr gives the address with no token, so the token is added here.
        return getNFSFileMgr() + jwt();
    }

    public String getNodeListUrl() {
        return serverRoot + MANAGER + "/nodes" + JSON_SUFFIX + jwt();
    }

    /**
     * This yields the same URL as getNodeListUrl.
     */
    public String getNodeCreateUrl() {
        return serverRoot + MANAGER + "/nodes" + JSON_SUFFIX + jwt();
    }

    public String getInstanceCreateUrl() {
        return serverRoot + MANAGER + "/instances" + JSON_SUFFIX + jwt();
    }

    public String getInstanceDeleteUrl() {
        return serverRoot + MANAGER + "/instances/delete" + JSON_SUFFIX + jwt();
    }

    /**
     * 更新服务实例配置的地址；要更新的组件名、接口名和新的实例 XML 放在 PUT 请求体中。
     */
    public String getInstanceUpdateUrl() {
        // This path is identical to getInstanceCreateUrl; only the request that uses it differs.
        return serverRoot + MANAGER + "/instances" + JSON_SUFFIX + jwt();
    }

    /**
     * 获取服务实例配置（含实例 XML）的地址，例如 serviceId "map-world"、interfaceName "rest" 对应
     * ".../manager/instances/map-world/rest.json"。
     */
    public String getInstanceGetUrl(String serviceId, String interfaceName) {
        return serverRoot + MANAGER + "/instances/" + serviceId + "/" + interfaceName + JSON_SUFFIX + jwt();
    }

    public String getSupportedServiceTypesUrl(String workspacePath) {
        // workspacePath is appended unencoded after the token parameter.
        return serverRoot + MANAGER + "/supportedservicetypes" + JSON_SUFFIX + jwt() + "&workspacePath=" + workspacePath;
    }

    public String getDatasourceValidateUrl() {
        return serverRoot + MANAGER + "/validation" + JSON_SUFFIX + jwt() + "&returnContent=true";
    }

    public String getWorkspacePathListUrl() {
        return serverRoot + MANAGER + "/workspaces" + JSON_SUFFIX + jwt();
    }

    // ---------- 服务实例地址 ----------

    public String getRestInstanceUrl(String serviceId) {
        return serverRoot + SERVICES + serviceId + "/rest" + JSON_SUFFIX + jwt();
    }

    public String getRestjsrInstanceUrl(String serviceId) {
        return serverRoot + SERVICES + serviceId + "/restjsr" + JSON_SUFFIX + jwt();
    }

    /**
     * 例如 serviceId "map-world"、serviceType "WMS111" 对应 ".../services/map-world/wms111.json"。
     */
    public String getInstanceUrlByServiceType(String serviceId, String serviceType) {
        // toLowerCase() uses the default locale.
        return serverRoot + SERVICES + serviceId + "/" + serviceType.toLowerCase() + JSON_SUFFIX + jwt();
    }

    /**
     * 与 {@link #getInstanceUrlByServiceType(String, String)} 相同，但不带 ".json" 后缀。
     */
    public String getInstanceUrlByServiceTypeNoSuffix(String serviceId, String serviceType) {
        return serverRoot + SERVICES + serviceId + "/" + serviceType.toLowerCase() + jwt();
    }

    public String getRestMapsUrl(String serviceId) {
        return serverRoot + SERVICES + serviceId + "/rest/maps" + JSON_SUFFIX + jwt();
    }

    @Override
    public String getEntireImageUrl(String mapUrl) {
        // mapUrl is used as given and gets ".json?jwt=..." appended, so it must not already carry
        // a query string.
        return mapUrl + "/entireImage" + JSON_SUFFIX + jwt();
    }

    @Override
    public String getDatasourcesUrl(String serviceId) {
        return serverRoot + SERVICES + serviceId + "/rest/data/datasources" + JSON_SUFFIX + jwt();
    }

    @Override
    public String getDatasetUrl(String datasourceUrl) {
        // The same precondition as for mapUrl applies: datasourceUrl must have no query string of
        // its own.
        return datasourceUrl + "/datasets" + JSON_SUFFIX + jwt();
    }

    @Override
    public String getRealspaceDatasUrl(String serviceId) {
        return serverRoot + SERVICES + serviceId + "/rest/realspace/datas" + JSON_SUFFIX + jwt();
    }

    @Override
    public String getRealspaceScenes(String serviceId) {
        return serverRoot + SERVICES + serviceId + "/rest/realspace/scenes" + JSON_SUFFIX + jwt();
    }

    @Override
    public String getSpatialAnalystUrl(String serviceId) {
        return serverRoot + SERVICES + serviceId + "/restjsr/spatialanalyst" + JSON_SUFFIX + jwt();
    }

    @Override
    public String getWorkspaceToolUrl(String workspacePath, String queryString) {
        // The token goes first so that the optional parameters can follow, each joined after it.
        // For example, workspacePath "ws" gives "workspaceTool.json?jwt=T&workspacePath=ws".
        StringBuilder sb = new StringBuilder(jwt());
        if (StringUtils.isNotBlank(workspacePath)) {
            sb.append("&workspacePath=").append(workspacePath);
        }
        if (StringUtils.isNotBlank(queryString)) {
            sb.append(ANDCHAR).append(queryString);
        }
        return serverRoot + MANAGER + "/workspaceTool" + JSON_SUFFIX + sb.toString();
    }

    @Override
    public String getGISSiteAuthenticationUrl() {
        return serverRoot + MANAGER + "/gissite/authentication" + JSON_SUFFIX + jwt();
    }

    @Override
    public String getNFSFileMgr() {
        // This path is fixed under cloudRoot and carries no token; getFileMgrUrl adds one.
        return this.cloudRoot + "/filemanager/bridges/php-local/index.php";
    }
}
