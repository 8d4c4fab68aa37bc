/*
 * Harvests the service lists published at registered service root URLs and keeps the stored
 * service records in step with them. harvest checks each root URL's reachability and, for those
 * with HOSTING status, calls harvestServiceRootUrl. That method indexes the stored services by
 * link page, picks an owner, and then calls syncServices. syncServices fetches the remote JSON
 * list, updates matched records, queues registration of new ones on a thread pool and deletes
 * records that are gone. markOfflineServices then flags whatever is still left in the shared id
 * map as offline. The package-private setters replace the collaborators that the field
 * initialisers create.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.Credential;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatus;
import com.torrerio.iportal.web.components.CredentialComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.context.ApplicationContext;

public class HarvestTool {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = locLoggerFactory.getLocLogger(HarvestTool.class);
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    /**
     * The operation log is obtained under DynamicHarvestTask's class, not this one.
     */
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(
        DynamicHarvestTask.class, operationResourceManager);
    private IportalDatabaseContextBuilder databaseContextBuilder = IportalDatabaseContextBuilder.getInstance();
    private ApplicationContext applicationContext = databaseContextBuilder.getIportalDatabaseContext().getBeanFactory();

    private ServiceInfoComponent serviceInfoComponent = (ServiceInfoComponent)applicationContext.getBean("serviceInfoComponent");
    private CredentialComponent credentialComponent = (CredentialComponent)applicationContext.getBean("credentialComponent");

    private UrlFetcher urlFetcher = new UrlFetcher();
    private ExecutorProvider executorProvider = new ExecutorProvider();
    /**
     * Reachability probe used by checkServiceRootUrl to decide a root URL's offline flag.
     */
    private CheckUrlTask checkUrlTask = new CheckUrlTask();

    public void harvest() {
        List<ServiceRootUrl> serviceRootUrls = serviceInfoComponent.getAllServiceRootUrls();
        harvest(serviceRootUrls);
    }

    /**
     * Every root URL is checked, but only those whose status is HOSTING are harvested.
     * checkServiceRootUrl changes only the offline flag, never the status. A null or empty list
     * does nothing.
     */
    public void harvest(List<ServiceRootUrl> serviceRootUrls) {
        if(CollectionUtils.isEmpty(serviceRootUrls)) {
            return;
        }
        for (ServiceRootUrl serviceRootUrl:serviceRootUrls) {
            checkServiceRootUrl(serviceRootUrl);
            if(serviceRootUrl.status.equals(ServiceRootUrlStatus.HOSTING)) {
                harvestServiceRootUrl(serviceRootUrl);
            }
        }
    }

    private void harvestServiceRootUrl(ServiceRootUrl serviceRootUrl) {
        operationLogger.info(operationResourceManager.getMessage(
            IPortalResource.DYNAMICHARVESTTASK_EXECUTE_HARVEST, serviceRootUrl.rootUrl));

        //根据rootUrlId查找service列表，根据userName查找owner
        Integer id = serviceRootUrl.getId();
        //是否使用空间目录服务地址模板
        Boolean isEnableIportalDirectoryServicesUrlTemplate = false;
        // The stored services become a map of link page to record id. syncServices removes every
        // entry it finds again remotely, so whatever remains afterwards is what
        // markOfflineServices flags as offline.
        List<ServiceInfo> existServiceInfos = serviceInfoComponent.getServiceInfosByRootUrl(id);
        User serviceOwner = new User();
        Map<String, Integer> serviceInfoIds = new HashMap<>();

        //如果数据中不存在服务，则创建这批服务的用户还不存在，暂时取系统用户
        //故此处只在服务存在时查找owner
        if (CollectionUtils.isNotEmpty(existServiceInfos)) {
            for (ServiceInfo service:existServiceInfos) {
                serviceInfoIds.put(service.linkPage, service.id);
                //根据ServiceInfo里面的用户名查找serviceOwner
                if ((serviceOwner == null || StringUtils.isEmpty(serviceOwner.name)) && StringUtils.isNotBlank(service.userName) && Manager.getInstance() != null) {
                    serviceOwner = Manager.getInstance().getUser(service.userName);
                }
                if (!isEnableIportalDirectoryServicesUrlTemplate){
                    // Once any stored link page uses the directory-services placeholder, the flag
                    // stays true for the whole root URL.
                    isEnableIportalDirectoryServicesUrlTemplate = service.linkPage.contains("${iportalDirectoryServicesRootUrl}");
                }
            }
        } else {
            if (Manager.getInstance() != null) {
                serviceOwner = Manager.getInstance().getSystemUser();
            }
        }
        // An offline root URL is not fetched at all, so every stored service under it stays in the
        // map and is marked offline.
        if(!serviceRootUrl.getOffline()) {
            if (!isEnableIportalDirectoryServicesUrlTemplate && StringUtils.isNotBlank(serviceRootUrl.getRootUrl())){
                isEnableIportalDirectoryServicesUrlTemplate = serviceRootUrl.getRootUrl().contains("${iportalDirectoryServicesRootUrl}");
            }
            syncServices(serviceRootUrl, serviceInfoIds, isEnableIportalDirectoryServicesUrlTemplate, serviceOwner);
        }
        markOfflineServices(serviceInfoIds, serviceOwner);
    }

    /*
     * 仅同步URL内的服务，及内部添加、更新、删除、标记未发布
     */
    private void syncServices(ServiceRootUrl serviceRootUrl, Map<String, Integer> serviceInfoIds, Boolean isEnableIportalDirectoryServicesUrlTemplate, User serviceOwner) {
        String rootUrl = serviceRootUrl.getRootUrl();
        // 注册json的服务地址
        String reRootUrl = isEnableIportalDirectoryServicesUrlTemplate ?
            LocalServicesRegister.getInstance().getLocalDirectoryServicesURL() : rootUrl;
        // With no address to fetch, the map is cleared, so nothing is deleted here and nothing is
        // marked offline by the caller.
        if (StringUtils.isBlank(reRootUrl)) {
            serviceInfoIds.clear();
            return;
        }

        String privateUrl = null;
        String serviceContent = "";
        String privateServiceContent = "";
        String token = "";
        // 需要从凭据管理中心获取服务
        if (serviceRootUrl.credentialId != null) {
            Credential credential = credentialComponent.getCredential(serviceRootUrl.credentialId);
            privateUrl = reRootUrl;
            reRootUrl = UrlTool.buildRequestUrlWithCredential(reRootUrl, credential);
            String queryStr = StringUtils.substringAfter(reRootUrl, "?");
            if (StringUtils.isNotEmpty(queryStr)) {
                Map<String, String> parmMap = HttpUtil.getURLParameters(queryStr,true, true);
                String tokenName = parmMap.get("tokenName");
                if (StringUtils.isNotEmpty(tokenName)) {
                    token = parmMap.get(tokenName);
                }
            }
        }

        List<String> privateServicesUrls = null;
        // The plain address is fetched with the CSW probe, and the credentialed one without it. If
        // the plain fetch yields nothing, privateServicesUrls stays null and every service is
        // treated as public.
        if (StringUtils.isNotEmpty(privateUrl)) {
            privateServiceContent = urlFetcher.fetchJson(privateUrl);
            serviceContent = urlFetcher.fetchJson(reRootUrl, false);
        } else {
            serviceContent = urlFetcher.fetchJson(reRootUrl);
        }
        // An empty credentialed or plain response returns before any deletion. The existing
        // records stay in the map and are therefore marked offline by the caller.
        if (StringUtils.isBlank(serviceContent)) {
            return;
        }
        JSONArray privateServices = null;
        JSONArray servicesJson = null;
        try {
            servicesJson = JSONArray.parseArray(serviceContent);
            if (StringUtils.isNotEmpty(privateServiceContent)) {
                logger.debug("The number of public harvested services are " + servicesJson.size());
                privateServices = JSONArray.parseArray(privateServiceContent);
                // Each public entry is kept as its full JSON string. An entry counts as public
                // only if its whole JSON text equals one of these strings.
                privateServicesUrls = IntStream.range(0, privateServices.size()).mapToObj(privateServices::getJSONObject).map(JSONObject::toString).collect(Collectors.toList());
            }
        } catch (JSONException e) {
            // A malformed list aborts with a 400 HttpException. harvest does not catch it, so the
            // remaining root URLs in that run are skipped.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_ILLEGAL), e);
        }
        if (CollectionUtils.isNotEmpty(servicesJson)) {
            logger.debug("The number of all harvested services are " + servicesJson.size());
            ExecutorService executor = executorProvider.createExecutor();
            // The root URL's permissions are handed to every new registration task.
            List instancePermissions = serviceInfoComponent.getServiceRootUrlPermission(serviceRootUrl.id);
            for (int i = 0; i < servicesJson.size(); i++) {
                JSONObject service = servicesJson.getJSONObject(i);
                String serviceUrl = service.getString("url");
                // The matching key mirrors how link pages are stored: with the directory-services
                // template it is the placeholder plus "/" and the service name, otherwise it is
                // the service's url.
                String reqServiceUrl = isEnableIportalDirectoryServicesUrlTemplate ? "${iportalDirectoryServicesRootUrl}/" + service.getString("name") : serviceUrl;
                if (serviceInfoIds.containsKey(reqServiceUrl)) {
                    // 开始已有服务
                    Integer serviceInfoId = serviceInfoIds.get(reqServiceUrl);
                    // A service returned only with the credential keeps the root URL's credential
                    // id. One also visible without it gets null.
                    if (privateServicesUrls != null && !privateServicesUrls.contains(service.toString())) {
                        // 私有实例服务
                        serviceInfoComponent.updateServiceCredentialById(serviceInfoId, serviceRootUrl.credentialId);
                    } else {
                        // 公共实例服务，不需要使用凭据，credentialId设置为null
                        serviceInfoComponent.updateServiceCredentialById(serviceInfoId, null);
                    }
                    serviceInfoComponent.updateOfflineById(serviceInfoId, false);
                    // Removing the matched entry marks it as still present, so it is neither
                    // deleted nor marked offline.
                    serviceInfoIds.remove(reqServiceUrl);
                } else {
                    // 新增服务
                    if (privateServicesUrls != null && !privateServicesUrls.contains(service.toString())) {
                        service.put("credentialId", serviceRootUrl.credentialId);
                        service.put("token", token);
                    }
                    // Each new service is registered asynchronously by its own task. The
                    // credential id and token are added to the JSON only for private services.
                    IServerServiceBatchRegisterTask registerTask = new IServerServiceBatchRegisterTask(
                        service, serviceRootUrl, instancePermissions, serviceOwner, serviceRootUrl.tags);
                    registerTask.setServiceInfoComponent(serviceInfoComponent);
                    registerTask.setRate(new BatchTaskRate(1));
                    registerTask.setIsLocal(isEnableIportalDirectoryServicesUrlTemplate);
                    executor.submit(registerTask);
                }
            }
            // shutdown lets queued registrations finish but does not wait for them, so the
            // deletion below runs while they may still be in progress.
            executor.shutdown();
        }

        //原来有、新的没有 --> 删除
        serviceInfoComponent.deleteServiceInfos(new ArrayList<>(serviceInfoIds.values()));
    }

    /**
     * @description 如果有服务状态在线，却已无法在线访问，则设置 URL 状态为下线
     **/
    public void checkServiceRootUrl(ServiceRootUrl serviceRootUrl) {
        // Root URLs using the directory-services placeholder are always treated as reachable.
        // Otherwise checkUrlTask decides. The database is updated only when the offline flag
        // actually changes, and the in-memory object is updated too, so harvestServiceRootUrl sees
        // the new value.
        String rootUrl = serviceRootUrl.getRootUrl();
        if (rootUrl.contains("${iportalDirectoryServicesRootUrl}")) {
            // 空间目录服务Url默认可用
            if (serviceRootUrl.getOffline()) {
                serviceRootUrl.setOffline(false);
                serviceInfoComponent.updateServiceRootUrlOffline(serviceRootUrl.getId(), false);
            }
            return;
        }
        if (!checkUrlTask.isUrlActive(rootUrl)) {
            if (!serviceRootUrl.getOffline()) {
                serviceRootUrl.setOffline(true);
                serviceInfoComponent.updateServiceRootUrlOffline(serviceRootUrl.getId(), true);
            }
        } else {
            if (serviceRootUrl.getOffline()) {
                serviceRootUrl.setOffline(false);
                serviceInfoComponent.updateServiceRootUrlOffline(serviceRootUrl.getId(), false);
            }
        }
    }

    /**
     * Sets the offline flag on every id still left in the map; a null or empty map does nothing.
     */
    private void markOfflineServices(Map<String, Integer> serviceInfoIds, User serviceOwner){
        if (serviceInfoIds == null || serviceInfoIds.size() == 0) {
            return;
        }
        for(Map.Entry<String,Integer> entry : serviceInfoIds.entrySet()){
            serviceInfoComponent.updateOfflineById(entry.getValue(),true);
        }
    }

    static class UrlFetcher {
        String fetchJson(String url) {
            return fetchJson(url, true);
        }

        /**
         * Strips the query and, when enableCsw is set, first requests the CSW GetRecordById
         * resource and discards its result. It then fetches the JSON form, for example
         * …/services?token=x becomes …/services.json?token=x. A blank URL or an I/O failure
         * returns null, which callers treat as empty.
         */
        String fetchJson(String url, boolean enableCsw) {
            if (StringUtils.isNotBlank(url)) {
                try {
                    String query = StringUtils.substringAfter(url, "?");
                    url = StringUtils.substringBefore(url, "?");
                    if (enableCsw) {
                        String cswUrl = url + ".csw?REQUEST=GetRecordById";
                        UrlTool.getResourceByUrl(cswUrl, null);
                    }
                    String serviceUrl = url + (StringUtils.isEmpty(query) ? ".json" : ".json?" + query);
                    return UrlTool.getPermitServiceInstance(serviceUrl, null);
                } catch (ClientProtocolException e) {
                    logger.warn(e.getMessage(), e);
                } catch (IOException e) {
                    logger.warn(e.getMessage(), e);
                }
            }
            return null;
        }
    }

    static class ExecutorProvider {
        /**
         * Each call creates a new cached pool with no upper limit on threads, one per synchronised
         * root URL.
         */
        ExecutorService createExecutor() {
            return Executors.newCachedThreadPool(new NamedThreadFactory("doDynamicHarvestTaskExecutor"));
        }
    }

    void setServiceInfoComponent(ServiceInfoComponent serviceInfoComponent) {
        this.serviceInfoComponent = serviceInfoComponent;
    }

    void setUrlFetcher(UrlFetcher urlFetcher) {
        this.urlFetcher = urlFetcher;
    }

    void setCheckUrlTask(CheckUrlTask checkUrlTask) {
        this.checkUrlTask = checkUrlTask;
    }

    void setExecutorProvider(ExecutorProvider executorProvider) {
        this.executorProvider = executorProvider;
    }

    void setCredentialComponent(CredentialComponent credentialComponent) {
        this.credentialComponent = credentialComponent;
    }
}
