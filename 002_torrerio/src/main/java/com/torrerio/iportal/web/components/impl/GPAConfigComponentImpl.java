/*
 * Resolves which GP server node callers should use and supplies an access token for it.
 * getGPAServerNodeInfo gets a node from getMonitorNodeInfo, which uses GP_ROOT and GP_TOKEN when
 * both are set and probes them, or else picks a publishable iServer from the monitor node list. It
 * then checks the node's credentials and clears the per-node token caches when the node's hash
 * changes. For cloud-native nodes it fills in a token from getActiveAccessToken, which posts the
 * account and password through the shared HTTP client and caches the result by node id.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.gpa.component.GPAConfigComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.HttpConnPoolInfo;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;
import com.torrerio.services.util.UUID;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.util.EntityUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.stereotype.Component;

@Component("gpaConfigComponent")
public class GPAConfigComponentImpl implements GPAConfigComponent {
    private static final TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<>(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(GPAConfigComponentImpl.class, resourceManager);
    // supermap gp root(环境变量或JVM参数)
    protected String gpaServiceRootUrl = StringUtils.firstNonBlank(System.getenv("GP_ROOT"), System.getProperty("GP_ROOT"));
    // supermap gp token(环境变量或JVM参数)
    protected String gpaServiceToken = StringUtils.firstNonBlank(System.getenv("GP_TOKEN"), System.getProperty("GP_TOKEN"));
    /**
     * Five minutes: while fewer than this many seconds have passed since lastActiveCheckTime,
     * checkGPAServerActive reports the server as active without making a request.
     */
    private static final long activeCheckIntervalSeconds = 5 * 60;
    private static final String accessTokenKey = "access_token";
    private static final String expiresInKey = "expires_in";
    /**
     * A value of 0, set here and by clearCachedGPAServerNodeInfo, puts the current time far past
     * the interval, so the next active check makes a real request.
     */
    long lastActiveCheckTime = 0;
    /**
     * Concurrent map from node id to that node's token state. Entries are created lazily in
     * getActiveAccessToken and dropped whenever the resolved node changes or the cache is cleared.
     */
    Map<String, TokenCache> tokenCaches = new ConcurrentHashMap<>();
    /**
     * Hash of the last node handed out; 0 means none has been seen yet.
     */
    protected int monitorNodeCacheHashCode = 0;
    /**
     * Single client shared by every token request and closed in destroy.
     */
    protected HttpClient client = UrlTool.getHttpClient(null);

    /**
     * Synchronized so that the hash comparison, the cache clearing and the token fetch of one call
     * are not interleaved with another call to this method.
     */
    @Override
    public synchronized MonitorNodeInfo getGPAServerNodeInfo() throws IllegalStateException {
        MonitorNodeInfo monitorNodeInfo = getMonitorNodeInfo();

        if (monitorNodeInfo == null || StringUtils.isBlank(monitorNodeInfo.address)) {
            throw new IllegalStateException(resourceManager.getMessage(IPortalResource.NO_GP_SERVER_AVAILABLE));
        }
        // A non-cloud-native node must carry a managerToken, and a cloud-native node must carry
        // both managerAccount and managerPassword. For example, a cloud-native node with an
        // account but a blank password is rejected even if it has a managerToken.
        if (!(monitorNodeInfo.supportCloudNative || StringUtils.isNotBlank(monitorNodeInfo.managerToken))
                || monitorNodeInfo.supportCloudNative && StringUtils.isAnyBlank(monitorNodeInfo.managerAccount, monitorNodeInfo.managerPassword)){
            throw new IllegalStateException(resourceManager.getMessage(IPortalResource.NO_GP_SERVER_AVAILABLE));
        }
        // A changed hash is treated as a different node, so every cached token is discarded rather
        // than reused for it.
        if (monitorNodeInfo.hashCode() != monitorNodeCacheHashCode){
            monitorNodeCacheHashCode = monitorNodeInfo.hashCode();
            tokenCaches.clear();
        }
        // 返回前会更改managerToken，因此创建一个副本返回给调用方，不改动缓存的monitorNodeInfo
        MonitorNodeInfo monitorNode = new MonitorNodeInfo(monitorNodeInfo);
        // Only cloud-native nodes get a fetched token; other nodes keep the managerToken they came
        // with. If the fetch fails, the copy's token becomes an empty string.
        if (monitorNode.supportCloudNative){
            monitorNode.managerToken = getActiveAccessToken(monitorNode);
        }
        return monitorNode;
    }

    @Override
    public HttpConnPoolInfo getHttpConnPoolInfoSetting() {
        IportalSettingManager settingManager = IportalSettingManager.getInstance();
        // Configured pool settings are used when both the portal setting and its serviceProxy
        // exist. Otherwise a default pool is built with 100 connections in total, all of which may
        // go to one route, and 30-second socket, request and connect timeouts.
        if (settingManager.getIportalSetting() != null && settingManager.getIportalSetting().serviceProxy != null) {
            return settingManager.getIportalSetting().serviceProxy.httpConnPoolInfo;
        }
        HttpConnPoolInfo connPoolInfo = new HttpConnPoolInfo();
        connPoolInfo.maxTotal = 100;
        connPoolInfo.defaultMaxPerRoute = connPoolInfo.maxTotal;
        connPoolInfo.socketTimeout = 30 * 1000;
        connPoolInfo.connectionRequestTimeout = 30 * 1000;
        connPoolInfo.connectionTimeout = 30 * 1000;
        logger.warn("Get iportalSetting.serviceProxy.httpConnPoolInfo failed, using default HttpConnPoolInfo");
        return connPoolInfo;
    }

    @Override
    public void clearCachedGPAServerNodeInfo() {
        // Zeroing the check time forces a real probe next time, and clearing the tokens forces
        // fresh fetches.
        lastActiveCheckTime = 0;
        tokenCaches.clear();
    }

    protected MonitorNodeInfo getMonitorNodeInfo() {
        MonitorNodeInfo gpServerNodeInfo = null;
        // Falls back to the monitor node list when either GP_ROOT or GP_TOKEN is blank or unset.
        if (StringUtils.isAnyBlank(gpaServiceRootUrl, gpaServiceToken)) {
            List<MonitorNodeInfo> monitorNodeInfos = MonitorNodesInfoUtils.getInstance().getMonitorNodeInfos();
            if (monitorNodeInfos != null) {
                List<MonitorNodeInfo> iServerMonitorNodes = monitorNodeInfos.stream()
                        .filter(monitorNodeInfo -> MonitorNodeInfo.ServerType.ISERVER == monitorNodeInfo.serverType && monitorNodeInfo.servicePublishable).collect(Collectors.toList());
                // A node whose address is a prefix of GP_ROOT is preferred, which can only match
                // when GP_ROOT is set but GP_TOKEN is not. Otherwise the first publishable iServer
                // is used, and with none the result stays null.
                Optional<MonitorNodeInfo> matchNode = iServerMonitorNodes.stream()
                        .filter(monitorNodeInfo -> this.gpaServiceRootUrl != null && this.gpaServiceRootUrl.startsWith(monitorNodeInfo.address)).findFirst();
                if (matchNode.isPresent()) {
                    gpServerNodeInfo = matchNode.get();
                } else {
                    Optional<MonitorNodeInfo> iServerMonitorNode = iServerMonitorNodes.stream().findFirst();
                    if (iServerMonitorNode.isPresent()) {
                        gpServerNodeInfo = iServerMonitorNode.get();
                    }
                }
            }
        } else {
            // 支持环境变量或者JVM参数两种方式配置GP_ROOT、GP_TOKEN，检查URL和TOKEN是否正确
            if (checkGPAServerActive(this.gpaServiceRootUrl + "?token=" + this.gpaServiceToken)){
                // The probe URL is the root with ?token= and the token appended. Only when the
                // probe passes is a node built, with a new id on each call and cloud-native off,
                // so GP_TOKEN is used directly and no token is fetched.
                gpServerNodeInfo = new MonitorNodeInfo();
                gpServerNodeInfo.id = UUID.uuid();
                gpServerNodeInfo.managerToken = this.gpaServiceToken;
                gpServerNodeInfo.address = this.gpaServiceRootUrl;
                gpServerNodeInfo.supportCloudNative = false;
                gpServerNodeInfo.managerAccount = "";
                gpServerNodeInfo.managerPassword = "";
            }else {
                logger.warn("Invalid GPA server. Please check environment variable: GP_ROOT、 GP_TOKEN");
            }
        }
        return gpServerNodeInfo;
    }

    /**
     * GPA active check
     *
     * @param gpaServiceRootUrl 校验的URL
     * @return active check result
     */
    protected boolean checkGPAServerActive(String gpaServiceRootUrl) {
        long currentTime = System.currentTimeMillis();
        // Within the interval no request is made. For example, a call 120000 ms after the last
        // check returns true because 120000 <= 300000.
        if (currentTime - lastActiveCheckTime <= activeCheckIntervalSeconds * 1000) {
            return true;
        }
        try {
            URL url = new URL(gpaServiceRootUrl);
            HttpURLConnection connection = UrlTool.getUrlConnection(url);
            try {
                // Only HTTP 200 counts as active, and the connection is disconnected whether or
                // not reading the status throws.
                return connection.getResponseCode() == 200;
            } finally {
                connection.disconnect();
            }
        } catch (IOException | NoSuchAlgorithmException | NoSuchProviderException | KeyManagementException e) {
            // Any URL, network or SSL setup failure is reported as inactive rather than thrown.
            return false;
        }
    }

    /**
     * Token state for one node: the token, when its fetch started, and its lifetime in
     * milliseconds. The lifetime defaults to five minutes until a response supplies expires_in.
     */
    static class TokenCache {
        public String accessToken;
        public long lastFetchTime;
        public long expiresInMillis = 5 * 60 * 1000;
    }

    /**
     * 获取gp服务的有效access token
     *
     * @return access token，获取失败时为空字符串
     */
    protected String getActiveAccessToken(MonitorNodeInfo monitorNode) {
        // One entry is created per node id on first use and reused on later calls.
        TokenCache tokenCache = tokenCaches.computeIfAbsent(monitorNode.id, s -> new TokenCache());
        try {
            // token为空或者离过期不足5秒时，重新获取token
            if (StringUtils.isBlank(tokenCache.accessToken)
                    || System.currentTimeMillis() - tokenCache.lastFetchTime > tokenCache.expiresInMillis - 5000) {
                // Taken before the request, so the expiry window counts from when the request
                // started.
                long fetchStartTime = System.currentTimeMillis();
                // The current lifetime is sent as the requested expiry. With the default 300000
                // ms, a refresh happens once more than 295000 ms have passed since the last fetch
                // started.
                String response = getTokenResponse(monitorNode, tokenCache.expiresInMillis);
                // An empty response means the request failed or did not return 200. An empty token
                // is returned and the cache is left unchanged, so the next call tries again.
                if (StringUtils.isBlank(response)) {
                    return "";
                }
                JSONObject json = JSON.parseObject(response);
                tokenCache.accessToken = json.getString(accessTokenKey);
                tokenCache.lastFetchTime = fetchStartTime;
                // expires_in is read in seconds and stored in milliseconds; for example, 3600
                // becomes 3600000.
                tokenCache.expiresInMillis = json.getLongValue(expiresInKey) * 1000;
                logger.info("Generate JWT success");
            }
        } catch (Exception exception) {
            // Parse errors and any other failure are logged and turned into an empty token instead
            // of propagating to getGPAServerNodeInfo.
            logger.warn("Fetch keycloak {} failed. Message is {}", accessTokenKey, exception.getMessage());
            return "";
        }
        return tokenCache.accessToken;
    }

    // 从keycloak获取jwt token
    protected String getTokenResponse(MonitorNodeInfo monitorNode, long expiresIn) {
        // The token endpoint is the node address plus a fixed path; the account, password and
        // requested lifetime are sent as a JSON POST body.
        String url = monitorNode.address + "/dashboard/web/api/token";
        JSONObject body = new JSONObject();
        body.put("userName", monitorNode.managerAccount);
        body.put("password", monitorNode.managerPassword);
        body.put("expiresIn", expiresIn);
        body.put("clientType", "NONE");
        String bodyStr = body.toJSONString();
        HttpUriRequest request = UrlTool.createHttpUriRequest(url, bodyStr, HttpPost.METHOD_NAME);
        HttpResponse getTokenResponse = null;
        try {
            getTokenResponse = client.execute(request);
            String responseString = "";
            // A non-200 status is logged and yields an empty string; once a response exists, it is
            // closed quietly in finally in every case.
            if (getTokenResponse.getStatusLine().getStatusCode() == 200) {
                responseString = EntityUtils.toString(getTokenResponse.getEntity(), StandardCharsets.UTF_8);
            } else {
                logger.warn("Get GPA JWT failed. The request url is {}.", url);
            }
            return responseString;
        } catch (Exception e) {
            logger.warn("Exception message is {}, when request url is {}.", e.getMessage(), url);
        } finally {
            if (getTokenResponse != null) {
                // Consume response content or close the response(for example, invoke method: closeQuietly) to close the stream
                HttpClientUtils.closeQuietly(getTokenResponse);
            }
        }
        // Reached only when executing the request or reading the body throws.
        return "";
    }

    @PreDestroy
    public void destroy() {
        if (this.client != null) {
            HttpClientUtils.closeQuietly(this.client);
        }
    }
}
