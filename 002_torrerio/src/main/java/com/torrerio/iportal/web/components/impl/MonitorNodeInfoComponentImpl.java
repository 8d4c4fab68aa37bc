/*
 * Keeps the stored list of monitored server nodes and pushes single sign-on settings to a GIS
 * server node. updateAllMonitorNodeInfos replaces the whole node table in one transaction, and
 * getMonitorNode finds a node by address with default ports ignored. updateGISSiteAuthentication
 * finds or creates an OIDC client for the node in the stored configuration and builds the
 * discovery payload. It sends that payload with a PUT to the URL from getGISSiteAuthenticationUrl
 * through sendUpdateGISSiteConfigRequest, and saves the configuration only if the node answered
 * 200.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.oidc.commontypes.ClientInfo;
import com.torrerio.iportal.oidc.commontypes.ConfidentialClientInfo;
import com.torrerio.iportal.oidc.commontypes.OIDCConfig;
import com.torrerio.iportal.web.components.MonitorNodeInfoComponent;
import com.torrerio.iportal.web.components.PropertiesComponent;
import com.torrerio.iportal.web.dao.MonitorNodeInfoDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.datapublishment.CloudUrlManager;
import com.torrerio.iportal.web.utils.datapublishment.UrlManager;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.impl.nodemonitor.MonitorManagerUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.net.URI;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 节点监控接口实现
 */
@Service("monitorNodeInfoComponent")
public class MonitorNodeInfoComponentImpl implements MonitorNodeInfoComponent {

    /**
     * Length of a generated client secret, counted in letters and digits.
     */
    public static final int CLIENT_SECRET_LENGTH = 36;
    protected static final String REFER_KEY = "Referer";
    protected static final String REFER_VALUE = "http://www.webportal.example:8090/@_proxy";

    /**
     * Each request takes a new client from this supplier and closes it afterwards. The field is
     * protected and non-final, so the HTTP client can be replaced.
     */
    protected static Supplier<CloseableHttpClient> clientSupplier = HttpClients::createDefault;

    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(MonitorNodeInfoComponentImpl.class, resourceManager);

    @Autowired
    private PropertiesComponent propertiesComponent;

    @Autowired
    private MonitorNodeInfoDao monitorNodeInfoDao;


    @Override
    @Transactional
    public boolean updateAllMonitorNodeInfos(List<MonitorNodeInfo> infos) {
        // 先清空
        boolean result = monitorNodeInfoDao.deleteAllMonitorNodeInfos();
        // Delete and insert share one transaction. An empty or null list leaves the table empty
        // and returns the delete result, and a failed delete skips the insert and returns false.
        if (result && CollectionUtils.isNotEmpty(infos)) {
            // 再插入节点信息
            result = monitorNodeInfoDao.insertMonitorNodeInfos(infos);
        }
        return result;
    }

    @Override
    public MonitorNodeInfo getMonitorNode(String toAppAddress) {
        MonitorNodeInfo target = null;
        if (StringUtils.isNotBlank(toAppAddress)) {
            List<MonitorNodeInfo> monitorNodeInfos = monitorNodeInfoDao.selectAllMonitorNodeInfos();
            if (CollectionUtils.isNotEmpty(monitorNodeInfos)) {
                // Removes an explicit default port followed by a slash on both sides before
                // comparing, so "host:80/path" matches "host/path". The first matching node wins,
                // and null is returned for a blank address or no match.
                String address = toAppAddress.replace(":80/", "/").replace(":443/", "/");
                Optional<MonitorNodeInfo> targetOpt = monitorNodeInfos.stream().filter(thisNode -> StringUtils.equals(address, thisNode.address.replace(":80/", "/").replace(":443/", "/"))).findFirst();
                if (targetOpt.isPresent()) {
                    target = targetOpt.get();
                }
            }
        }
        return target;
    }

    /**
     * 更新GIS套件信息站点的认证配置
     *
     * @param thisNode 当前新增或编辑成功的服务器节点
     */
    @Override
    public void updateGISSiteAuthentication(MonitorNodeInfo thisNode) {
        // 仅处理配置了iPortal地址的iServer节点
        if(StringUtils.isBlank(thisNode.iPortalRootUrl) || thisNode.serverType != MonitorNodeInfo.ServerType.ISERVER){
            return;
        }
        // 更新iserver站点认证配置
        String clientId = thisNode.id;

        // The node id doubles as the OIDC client id, and a missing stored configuration is
        // replaced by an empty one.
        OIDCConfig config = Optional.ofNullable(propertiesComponent.getOIDCConfig()).orElseGet(OIDCConfig::new);

        Optional<ClientInfo> clientInfoOpt = config.clients.stream().filter((info) -> clientId.equals(info.clientId)).findFirst();
        ClientInfo clientInfo;
        // An existing client is reused along with its secret. Otherwise a confidential client with
        // a 36-character random secret from SecureRandom is created and added to the in-memory
        // configuration, which is persisted only after the node accepts it.
        if (clientInfoOpt.isPresent()) {
            clientInfo = clientInfoOpt.get();
        } else {
            ConfidentialClientInfo info = new ConfidentialClientInfo();
            info.clientSecret = RandomStringUtils.random(CLIENT_SECRET_LENGTH, 0, 0, true, true, null, new SecureRandom());
            info.clientId = clientId;
            info.cookieGrantsEnabled = true;
            info.clientName = "iserver_" + thisNode.id;
            clientInfo = info;
            config.clients.add(clientInfo);
        }
        Map<String, String> linkedHashMap = new HashMap<>();
        linkedHashMap.put("protocol", "OIDC");
        linkedHashMap.put("clientId", clientId);
        // Public clients have no secret to send; any other client is cast to
        // ConfidentialClientInfo.
        if (!clientInfo.publicClient) {
            linkedHashMap.put("clientSecret", ((ConfidentialClientInfo) clientInfo).clientSecret);
        }
        // The discovery URI points at the OIDC discovery document under /auth, after any trailing
        // slash on the root URL has been removed.
        linkedHashMap.put("discoveryURI", MonitorManagerUtils.trimLastSlash(thisNode.iPortalRootUrl) + "/auth/.well-known/openid-configuration");
        // 请求Iserver
        String authUrl = getGISSiteAuthenticationUrl(thisNode);
        HttpEntity entity = EntityBuilder.create().setText(JSON.toJSONString(linkedHashMap)).setContentType(ContentType.APPLICATION_JSON).build();
        HttpPut httpPut = new HttpPut(URI.create(authUrl));
        // 添加Referer请求头
        httpPut.addHeader(REFER_KEY, REFER_VALUE);
        httpPut.setEntity(entity);
        boolean success = sendUpdateGISSiteConfigRequest(httpPut);
        // Saving only on success keeps the stored configuration from holding a newly generated
        // client that the node never received.
        if (success) {
            propertiesComponent.updateOIDCConfig(config);
        }
    }

    protected boolean sendUpdateGISSiteConfigRequest(HttpUriRequest httpPut) {
        try (CloseableHttpClient httpClient = clientSupplier.get();
             CloseableHttpResponse retResponse = httpClient.execute(httpPut);) {
            // A 404 is logged as a node that does not support this setting, and any other non-200
            // status is logged with the response body. Only 200 counts as success; an IOException
            // from the request or from closing is logged and yields false.
            if (retResponse.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                logger.warn(resourceManager.getMessage(IPortalResource.UNSUPPORTED_GIS_SITE_AUTH_CONFIGURATION));
            } else if (retResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                logger.warn(resourceManager.getMessage(IPortalResource.UPDATE_GIS_SITE_AUTH_CONFIGURATION_FAILED) + EntityUtils.toString(retResponse.getEntity(), "UTF-8"));
            }
            return retResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage(IPortalResource.UPDATE_GIS_SITE_AUTH_CONFIGURATION_FAILED) + e.getMessage(), e);
        }
        return false;
    }

    protected String getGISSiteAuthenticationUrl(MonitorNodeInfo thisNode) {
        String authUrl;
        // Cloud-native nodes get their URL from CloudUrlManager. Other nodes use the address
        // without a trailing slash and the stored manager token, requesting a new token with the
        // manager account and password only when none is stored.
        if (thisNode.supportCloudNative) {
            CloudUrlManager urlManager = new CloudUrlManager(thisNode);
            authUrl = urlManager.getGISSiteAuthenticationUrl();
        } else {
            String trimAddress = MonitorManagerUtils.trimLastSlash(thisNode.address);
            String token = Optional.ofNullable(thisNode.managerToken).orElseGet(() -> MonitorManagerUtils.getToken(trimAddress, thisNode.managerAccount, thisNode.managerPassword, null));
            UrlManager urlManager = new UrlManager(trimAddress, token);
            authUrl = urlManager.getGISSiteAuthenticationUrl();
        }
        return authUrl;
    }

}
