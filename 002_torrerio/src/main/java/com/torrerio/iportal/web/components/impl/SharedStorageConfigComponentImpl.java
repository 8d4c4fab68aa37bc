/*
 * Keeps the directory mappings between iPortal and iServer nodes. It reads them from the dedicated
 * shared-storage properties, or falls back to the GPA config, and saves validated, normalised
 * mappings as fastjson text through PropertiesComponent. Saving also makes sure each mapped node
 * has a folder datastore whose url matches the mapping's iServer path; it queries and registers
 * that datastore over the node's manager REST API with one shared HttpClient. Deleting a node's
 * mapping removes it from the GPA config and the shared-storage config and tries to unregister its
 * datastore. The HttpClient is built in init and closed in destroy, so the REST helpers depend on
 * init having run.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.torrerio.iportal.imagex.exception.BusinessException;
import com.torrerio.iportal.web.commontypes.GPAConfig;
import com.torrerio.iportal.web.commontypes.SharedDirPathMapping;
import com.torrerio.iportal.web.commontypes.SharedStorageConfig;
import com.torrerio.iportal.web.components.PropertiesComponent;
import com.torrerio.iportal.web.components.SharedStorageConfigComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.SharedDirUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.CloudUrlManager;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.HttpClientUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("sharedStorageConfigComponent")
@Lazy
public class SharedStorageConfigComponentImpl implements SharedStorageConfigComponent {
    private static final ResourceManager resourceManager    = new ResourceManager(IPortalResource.class);
    private static final LocLogger logger                   = LogUtil.getLocLogger(SchedulableDataPreChecker.class, resourceManager);
    /**
     * Prefix for generated datastore ids; getExistDatastoreId appends 10 random letters or digits
     * to it, giving "iportal_shared_storage_" followed by ten such characters.
     */
    public static final String IPORTAL_SHARED_STORAGE       = "iportal_shared_storage_";
    public static final String REFERER                      = "Referer";

    /**
     * Shared by registerDatastore, verifyDatastoreId and unregisterDatastore; it stays null until
     * init runs.
     */
    protected HttpClient httpClient = null;

    /**
     * Added as the Referer header to each of the three kinds of datastore request sent to iServer
     * nodes.
     */
    public static final String MONITORNODESMANAGER_REQUEST_TOKEN_REFERER = "http://www.proxy-referer.example:8090/@_proxy";

    @PostConstruct
    public void init() {
        // Created once per bean instance after injection; destroy closes it.
        httpClient = UrlTool.getHttpClient(null);

    }

    @Autowired private PropertiesComponent propertiesComponent;

    /**
     * 关于共享存储信息的获取方式做一下兼容：
     * 如果共享存储单独配置中的为null，则去GPA统一配置中获取共享存储列表，其他信息为null
     * @return 共享存储配置
     */
    @Override
    public SharedStorageConfig getSharedStorageConfig(){
        // The dedicated config wins whenever its mapping list is non-null, even when that list is
        // empty; only a null config or a null list falls through to the GPA config.
        SharedStorageConfig sharedStorageConfig = propertiesComponent.getSharedStorageConfig();
        if (sharedStorageConfig != null && sharedStorageConfig.getSharedDirPathMappings() != null) {
            return sharedStorageConfig;
        }
        GPAConfig gpaConfig = propertiesComponent.getGPAConfig();
        if (gpaConfig == null) {
            return null;
        }
        // Only the mapping list is copied from the GPA config; every other field of the returned
        // config keeps its default value.
        SharedStorageConfig sharedConfig = new SharedStorageConfig();
        sharedConfig.setSharedDirPathMappings(gpaConfig.getSharedDirPathMappings());
        return sharedConfig;
    }

    @Override
    public boolean updateSharedStorageConfig(SharedStorageConfig config) throws IllegalStateException, IllegalArgumentException {
        List<SharedDirPathMapping> sharedDirPathMappings = config.getSharedDirPathMappings();
        // The config must not be null. An empty list, or any mapping with a blank node id, iServer
        // path or iPortal path, is rejected before any node lookup.
        if (CollectionUtils.isEmpty(sharedDirPathMappings)
                || sharedDirPathMappings.stream().anyMatch(mapping -> StringUtils.isAnyBlank(mapping.getiServerNodeId(), mapping.getiServerPath(), mapping.getiPortalPath()))) {
            throw new IllegalArgumentException(resourceManager.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL, "pathMappings"));
        }
        // 共享存储需要校验目录映射是否合法
        Set<String> idSet = getMonitorNodeInfos().stream().filter(info -> MonitorNodeInfo.ServerType.ISERVER == info.serverType && info.servicePublishable).map(info -> info.id).collect(Collectors.toSet());
        // Valid ids are those of publishable iServer nodes. Duplicates are caught by comparing the
        // distinct id count with the mapping count: mappings for nodes A, A and B give two
        // distinct ids against three mappings, so they are rejected.
        List<String> list = sharedDirPathMappings.stream().map(SharedDirPathMapping::getiServerNodeId).distinct().collect(Collectors.toList());
        if (list.size() != sharedDirPathMappings.size() || !idSet.containsAll(list)) {
            throw new IllegalArgumentException(resourceManager.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL, "pathMappings"));
        }

        // Computed once from the stored config, not the incoming one, so every mapping in this
        // save is offered the same datastore id.
        String existDatastoreId = getExistDatastoreId();
        // Mappings are normalised in place before verifyPath sees them, so the saved config keeps
        // the "/"-separated form with a trailing "/". A BusinessException from any mapping stops
        // the save before any datastore request is sent.
        try {
            // 检验iPortal、iServer路径是否合法，如果不合法直接抛异常，不需要继续执行下面的步骤
            sharedDirPathMappings.forEach(sharedDirPathMapping -> {
                separatorsToUnix(sharedDirPathMapping);
                verifyPath(sharedDirPathMapping);
            });
        } catch (BusinessException e){
            throw new IllegalArgumentException(resourceManager.getMessage(IPortalResource.INVALID_SHARED_STORAGE));
        }
        // Makes HTTP calls for each mapping. A mapping whose registration fails is still saved,
        // with a null datastore id.
        sharedDirPathMappings.forEach(sharedDirPathMapping -> setDatastoreId(sharedDirPathMapping, existDatastoreId));
        // Serialises the whole config, including the normalised paths and assigned datastore ids;
        // the boolean comes straight from PropertiesComponent.
        return propertiesComponent.updateSharedStorageConfig(JSON.toJSONString(config));
    }

    /**
     * 获取现有的iportal在iserver上注册的datastore id，没有的话重新生成一个
     */
    protected String getExistDatastoreId() {
        // Returns the first non-blank datastore id among the stored mappings. If there is none, it
        // returns a new prefixed random id; orElse builds that fallback string even when a stored
        // id is found.
        SharedStorageConfig sharedStorageConfig = getSharedStorageConfig();
        if (sharedStorageConfig == null || CollectionUtils.isEmpty(sharedStorageConfig.getSharedDirPathMappings())) {
            return IPORTAL_SHARED_STORAGE + RandomStringUtils.random(10, true, true);
        }
        return sharedStorageConfig.getSharedDirPathMappings().stream()
                .map(SharedDirPathMapping::getiServerDatastoreId)
                .filter(StringUtils::isNotBlank)
                .findFirst().orElse(IPORTAL_SHARED_STORAGE + RandomStringUtils.random(10, true, true));
    }

    @Override
    @Transactional
    public boolean deleteSharedDirMapping(String nodeId) {
        //从GPA统一配置中删除一下
        GPAConfig gpaConfig = propertiesComponent.getGPAConfig();
        // nodeId must not be null, since equals is called on it. Every GPA mapping for this node
        // is dropped.
        if (gpaConfig != null && CollectionUtils.isNotEmpty(gpaConfig.getSharedDirPathMappings())) {
            gpaConfig.setSharedDirPathMappings(gpaConfig.getSharedDirPathMappings().stream().filter(mapping -> !nodeId.equals(mapping.getiServerNodeId())).collect(Collectors.toList()));

            // 共享存储已经被GPAConfig使用，则保存时，删掉该配置
            if (nodeId.equals(gpaConfig.getSelectedNodeId())) {
                // Clears the GPA selection when it points at the node being removed.
                gpaConfig.setSelectedNodeId("");
            }
            propertiesComponent.updateGPAConfig(JSON.toJSONString(gpaConfig));
        }

        // 从共享存储配置中删除对应的路径
        SharedStorageConfig sharedStorageConfig = propertiesComponent.getSharedStorageConfig();
        // Reads the dedicated config directly rather than through getSharedStorageConfig, so the
        // GPA fallback is not consulted here. With no dedicated mappings there is nothing more to
        // remove, and the call returns true.
        if (sharedStorageConfig == null || CollectionUtils.isEmpty(sharedStorageConfig.getSharedDirPathMappings())) {
            return true;
        }
        SharedDirPathMapping sharedDirPathMapping = sharedStorageConfig.getSharedDirPathMappings().stream()
                .filter(mapping -> nodeId.equals(mapping.getiServerNodeId()))
                .findFirst()
                .orElse(null);
        if (sharedDirPathMapping != null) {
            // The node info supplies the address and credentials for the DELETE. An unknown node
            // or a failed DELETE only logs a warning, and the mapping is still removed.
            MonitorNodeInfo monitorNodeInfo = getMonitorNodeInfos().stream().filter(nodeInfo -> nodeInfo.id.equals(nodeId)).findFirst().orElse(null);
            // 即使到时候还注册着，不影响共享存储删除，可以做一下日志信息
            if (monitorNodeInfo == null || !unregisterDatastore(sharedDirPathMapping.getiServerDatastoreId(), monitorNodeInfo)) {
                logger.warn(resourceManager.getMessage(IPortalResource.CANNOT_UNREGISTER_DATASTORE));
            }

            // Removes every dedicated mapping with this node id, not just the first one found.
            sharedStorageConfig.setSharedDirPathMappings(sharedStorageConfig.getSharedDirPathMappings().stream()
                    .filter(mapping -> !mapping.getiServerNodeId().equals(sharedDirPathMapping.getiServerNodeId()))
                    .collect(Collectors.toList()));

            propertiesComponent.updateSharedStorageConfig(JSON.toJSONString(sharedStorageConfig));
        }
        // True on every path that does not throw, whether or not the datastore was unregistered.
        return true;
    }

    /**
     * Overridable hook returning the current monitored nodes from the MonitorNodesInfoUtils
     * singleton; used both to validate node ids and to build request URLs.
     */
    protected List<MonitorNodeInfo> getMonitorNodeInfos(){
        return MonitorNodesInfoUtils.getInstance().getMonitorNodeInfos();
    }

    /**
     * sharedDirPathMapping中已经有datastore且在iServer上查询到的路径与{@link SharedDirPathMapping#getiServerPath()}相同，则不做操作；
     * 否则使用目标datastore id，如果iServer上尚未注册该datastore，就注册一个
     */
    protected void setDatastoreId(SharedDirPathMapping sharedDirPathMapping, String targetDatastoreId) {
        // When the node is not in the list, a new MonitorNodeInfo is used, so URLs are built from
        // its default field values.
        MonitorNodeInfo monitorNodeInfo = getMonitorNodeInfos().stream()
                .filter(info -> info.id.equals(sharedDirPathMapping.getiServerNodeId()))
                .findFirst()
                .orElse(new MonitorNodeInfo());
        // Checks run in order, each sending at most one request. Example: first save with target
        // id "x", where the mapping has no id and "x" is not on the node. The first check is
        // skipped, verifying "x" fails, and the POST registers "x", so the mapping gets "x".
        if (StringUtils.isNotBlank(sharedDirPathMapping.getiServerDatastoreId())
                && verifyDatastoreId(sharedDirPathMapping.getiServerDatastoreId(), sharedDirPathMapping.getiServerPath(), monitorNodeInfo)) {
            return;
        } else if (verifyDatastoreId(targetDatastoreId, sharedDirPathMapping.getiServerPath(), monitorNodeInfo)) {
            sharedDirPathMapping.setiServerDatastoreId(targetDatastoreId);
        } else if (registerDatastore(sharedDirPathMapping, monitorNodeInfo, targetDatastoreId)) {
            sharedDirPathMapping.setiServerDatastoreId(targetDatastoreId);
        } else {
            logger.warn(resourceManager.getMessage(IPortalResource.ADD_SHARED_DATASTORE_FAILED));
            // 共享存储单独配置且datastore插入失败，将该共享存储路径映射的datastore id置为null，下次保存再重试：
            sharedDirPathMapping.setiServerDatastoreId(null);
        }
    }

    /**
     * Builds a FOLDER datastore of type BIGDATAFILESHARE, with its name and id both set to
     * storeId, url set to the mapping's iServer path, and HA and Kerberos authentication off. Only
     * a 201 Created reply counts as success.
     */
    protected boolean registerDatastore(SharedDirPathMapping sharedDirPathMapping, MonitorNodeInfo monitorNodeInfo, String storeId) {
        String datastoreUrl = getDatastoreUrl(monitorNodeInfo);
        // 创建请求体
        Map<String, Object> hdfsKerberosSetting = new HashMap<>();
        hdfsKerberosSetting.put("authentication", false);
        Map<String, Object> dataStoreInfo = new HashMap<>();
        dataStoreInfo.put("datastoreType", "BIGDATAFILESHARE");
        dataStoreInfo.put("hdfsKerberosSetting", hdfsKerberosSetting);
        dataStoreInfo.put("isHa", false);
        dataStoreInfo.put("name", storeId);
        dataStoreInfo.put("type", "FOLDER");
        dataStoreInfo.put("url", sharedDirPathMapping.getiServerPath());
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("dataStoreInfo", dataStoreInfo);
        bodyMap.put("id", storeId);
        HttpUriRequest request = UrlTool.createHttpUriRequest(datastoreUrl, bodyMap, HttpPost.METHOD_NAME);
        request.addHeader(REFERER, MONITORNODESMANAGER_REQUEST_TOKEN_REFERER);
        HttpResponse httpResponse = null;
        try {
            // An IOException is logged and reported as false. The finally block closes the
            // response on every path, including when execute threw and httpResponse is still null.
            httpResponse = httpClient.execute(request);
            return HttpStatus.SC_CREATED == httpResponse.getStatusLine().getStatusCode();
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage(IPortalResource.ADD_SHARED_DATASTORE_FAILED) + e.getMessage(), e);
            return false;
        } finally {
            HttpClientUtils.closeQuietly(httpResponse);
        }
    }

    /**
     * True only when the GET returns 200 and the body's "url", with separators turned to "/",
     * equals the given path exactly. For example, "D:\share\" becomes "D:/share/" and matches a
     * mapping path "D:/share/" but not "D:/share".
     */
    protected boolean verifyDatastoreId(String iServerDatastoreId, String iserverSharedDirPath, MonitorNodeInfo monitorNodeInfo) {
        // A blank id or path returns false before any request is sent.
        if (StringUtils.isAnyBlank(iServerDatastoreId, iserverSharedDirPath)) {
            return false;
        }
        HttpUriRequest request = UrlTool.createHttpUriRequest(getDatastoreIdUrl(monitorNodeInfo, iServerDatastoreId), null, HttpGet.METHOD_NAME);
        request.addHeader(REFERER, MONITORNODESMANAGER_REQUEST_TOKEN_REFERER);
        HttpResponse httpResponse = null;
        try {
            httpResponse = httpClient.execute(request);
            if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
                return false;
            }
            try (InputStream content = httpResponse.getEntity().getContent()) {
                // A null parse result becomes "" and so fails the blank check below; malformed
                // JSON raises JSONException, which is caught and turned into false.
                String url = Optional.ofNullable(JSON.parseObject(IOUtils.toString(content, StandardCharsets.UTF_8)))
                        .map(respObject -> respObject.getString("url"))
                        .orElse("");
                return StringUtils.isNotBlank(url) && FilenameUtils.separatorsToUnix(url).equals(iserverSharedDirPath);
            }
        } catch (IOException | JSONException e) {
            logger.warn(resourceManager.getMessage(IPortalResource.ADD_SHARED_DATASTORE_FAILED) + e.getMessage(), e);
            return false;
        } finally {
            HttpClientUtils.closeQuietly(httpResponse);
        }
    }

    protected boolean unregisterDatastore(String iserverDataStoreId, MonitorNodeInfo monitorNodeInfo) {
        // A blank id is treated as nothing to unregister, so deletion goes ahead. Otherwise only a
        // 200 reply to the DELETE counts as success.
        if (StringUtils.isBlank(iserverDataStoreId)) {
            return true;
        }
        HttpUriRequest request = UrlTool.createHttpUriRequest(getDatastoreIdUrl(monitorNodeInfo, iserverDataStoreId), null, HttpDelete.METHOD_NAME);
        request.addHeader(REFERER, MONITORNODESMANAGER_REQUEST_TOKEN_REFERER);
        HttpResponse httpResponse = null;
        try {
            httpResponse = httpClient.execute(request);
            return HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode();
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage(IPortalResource.VERIFY_SHARED_DATASTORE_FAILED) + e.getMessage(), e);
            return false;
        } finally {
            HttpClientUtils.closeQuietly(httpResponse);
        }
    }

    protected String getDatastoreUrl(MonitorNodeInfo monitorNodeInfo) {
        // Cloud-native nodes get the "/iserver" segment and a jwt from CloudUrlManager; other
        // nodes get the manager token. For address A and token T this yields
        // "A/manager/datastores.json?token=T".
        String url = monitorNodeInfo.address + (monitorNodeInfo.supportCloudNative ? "/iserver" : "") + "/manager/datastores.json" + "?";
        if (monitorNodeInfo.supportCloudNative) {
            CloudUrlManager cloudUrlManager = new CloudUrlManager(monitorNodeInfo);
            url += "jwt=" + cloudUrlManager.getActiveAccessToken();
        } else {
            url += "token=" + monitorNodeInfo.managerToken;
        }
        return url;
    }

    protected String getDatastoreIdUrl(MonitorNodeInfo monitorNodeInfo, String datastoreId) {
        // Same scheme for a single datastore. A cloud-native node with address A and id "x" gives
        // "A/iserver/manager/datastores/x.json?jwt=" followed by the active access token.
        String url = monitorNodeInfo.address + (monitorNodeInfo.supportCloudNative ? "/iserver" : "") + "/manager/datastores" + "/" + datastoreId;
        if (monitorNodeInfo.supportCloudNative) {
            CloudUrlManager cloudUrlManager = new CloudUrlManager(monitorNodeInfo);
            url += ".json?jwt=" + cloudUrlManager.getActiveAccessToken();
        } else {
            url += ".json?token=" + monitorNodeInfo.managerToken;
        }
        return url;
    }

    /**
     * Overridable hook delegating to SharedDirUtil; updateSharedStorageConfig turns its
     * BusinessException into an IllegalArgumentException.
     */
    protected void verifyPath(SharedDirPathMapping sharedDirPathMapping) {
        SharedDirUtil.verifyPath(sharedDirPathMapping);
    }

    /**
     * 将iPortal与iServer路径的分隔符统一为"/"，并确保路径以"/"结尾
     * @param sharedDirPathMapping iportal与iserver之间的目录映射
     */
    protected void separatorsToUnix(SharedDirPathMapping sharedDirPathMapping) {
        // Converting File.separator gives "/" on both Windows and Unix. So "C:\data" becomes
        // "C:/data/", and "/mnt/share/" stays unchanged.
        String slash = FilenameUtils.separatorsToUnix(File.separator);
        sharedDirPathMapping.setiPortalPath(FilenameUtils.separatorsToUnix(sharedDirPathMapping.getiPortalPath()));
        sharedDirPathMapping.setiServerPath(FilenameUtils.separatorsToUnix(sharedDirPathMapping.getiServerPath()));
        // Relies on the earlier blank check; a null path would fail on endsWith.
        if (!sharedDirPathMapping.getiPortalPath().endsWith(slash)) {
            sharedDirPathMapping.setiPortalPath(sharedDirPathMapping.getiPortalPath() + slash);
        }
        if (!sharedDirPathMapping.getiServerPath().endsWith(slash)) {
            sharedDirPathMapping.setiServerPath(sharedDirPathMapping.getiServerPath() + slash);
        }
    }

    @PreDestroy
    public void destroy() {
        // Releases the client created in init.
        HttpClientUtils.closeQuietly(httpClient);
    }



}
