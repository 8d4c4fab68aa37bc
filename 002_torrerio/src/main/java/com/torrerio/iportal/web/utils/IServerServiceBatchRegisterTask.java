/*
 * Registers one service, described by a JSON object, under a service root as a Runnable task
 * within a batch. run() trims the root URL, fetches CSW metadata for the service name, builds a
 * ServiceInfo from it, adjusts its URLs for local or proxied services and stores it through the
 * ServiceInfoComponent. Every run ends by adding one success or one failure, plus a result line,
 * to the shared BatchTaskRate. setRate and setServiceInfoComponent must be called before run,
 * because run uses both without a null check.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.net.MalformedURLException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class IServerServiceBatchRegisterTask implements Runnable {

	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);

	private static LocLogger logger = loggerFactory.getLocLogger(IServerServiceBatchRegisterTask.class);
	public JSONObject jsonObj;
	public ServiceRootUrl serviceRootUrl;
	public User user;
	private BatchTaskRate rate;
	/**
	 * Defaults to false, so a task not marked local reads its metadata from the root URL and may
	 * get a proxied URL.
	 */
	public Boolean isLocal = false;
	private ServiceInfoComponent serviceInfoComponent;
	public List<IportalAuthorizeEntity> authorizeSetting;
	public List<String> tags;
	
	public IServerServiceBatchRegisterTask(JSONObject jsonObj, ServiceRootUrl serviceRootUrl, List<IportalAuthorizeEntity> authorizeSetting, User user, List<String> tags){
		this.jsonObj = jsonObj;
		this.serviceRootUrl = serviceRootUrl;
		this.user = user;
		this.authorizeSetting = authorizeSetting;
		this.tags = tags;
	}
	@Override
	public void run() {

		String serviceUrl = serviceRootUrl.getRootUrl();
       if(serviceUrl.endsWith("/")){
          serviceUrl= StringUtils.substringBeforeLast(serviceUrl,"/");		
       }
		String serviceName = jsonObj.getString("name");
		LocalServicesRegister register = LocalServicesRegister.getInstance();
		// 本地服务的元数据从本地目录服务地址获取
		String metadataUrl = isLocal ? register.getLocalDirectoryServicesURL() : serviceUrl;
		// Stays false unless addServiceInfo returns true, so an exception at any earlier step is
		// counted as a failure in the finally block.
		boolean addOk = false;
		try {
			String objCSWGetRecordsMetaData = ServiceRegisterTools.getInstanceCSWMetadata(metadataUrl, serviceName);
			ServiceInfo serviceInfo = ServiceRegisterTools.buildServiceInfo(objCSWGetRecordsMetaData, serviceUrl, jsonObj, authorizeSetting, user, tags);
			serviceInfo.setServiceRootUrlId(serviceRootUrl.getId());
			if(isLocal) {
				// Passes the local directory URL and the ${iportalDirectoryServicesRootUrl} token
				// to the placeholder utility and keeps the ServiceInfo it returns.
				serviceInfo = new PlaceholderUtils().replaceServiceInfoPlaceholder(serviceInfo, register.getLocalDirectoryServicesURL(), "${iportalDirectoryServicesRootUrl}");
			}

            // Local services never get a proxied URL, even when the proxy is enabled.
            if (this.isProxyEnabled() && !this.isLocal) {
                this.resolveProxiedUrl(serviceInfo);
            }

            addOk = serviceInfoComponent.addServiceInfo(serviceInfo);
		} catch (Exception e) {
			// The exception is logged and not rethrown, so one bad service does not stop the rest
			// of the batch.
			logger.warn(e.getMessage(), e);
		} finally {
			// On success the result line is the bare service name; on failure it is "add <name>
			// failed!".
			if (addOk) {
				rate.addSuccessCount();
				rate.addResult(serviceName);
			} else {
				rate.addFailedCount();
				rate.addResult("add "+serviceName+" failed!");
			}
		}

	}

    /**
     * Returns false when there is no portal setting or it has no serviceProxy section; otherwise
     * it returns the section's enable flag.
     */
    private boolean isProxyEnabled() {
    	IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
        if(iportalSetting==null || iportalSetting.serviceProxy == null) {
        	return false;
        }
        return iportalSetting.serviceProxy.enable;
    }

    /**
     * The proxied URL is derived from the ServiceInfo's linkPage and written back onto the same
     * object.
     */
    private void resolveProxiedUrl(ServiceInfo serviceInfo) throws MalformedURLException {
        ServiceProxiedUrlUtils utils = ServiceProxiedUrlUtils.getInstance();
        String proxiedUrl = utils.getAvailableProxiedUrl(serviceInfo.linkPage);
        serviceInfo.proxiedUrl = proxiedUrl;
    }

	public BatchTaskRate getRate() {
		return rate;
	}

	public void setRate(BatchTaskRate batchTaskRate) {
		this.rate = batchTaskRate;
	}

	public void setServiceInfoComponent(ServiceInfoComponent serviceInfoComponent) {
		this.serviceInfoComponent = serviceInfoComponent;
	}

	public void setIsLocal(Boolean isLocal) {
		this.isLocal = isLocal;
	}
}
