/*
 * Registers one instance of the local directory services into the portal for the current user, on
 * a background thread. harvest starts a HarvestThread. Every thread of this singleton shares one
 * lock, so harvests run one at a time. The thread waits up to two minutes for the instance URL to
 * respond, requires a bound Shiro subject with the ADMIN or PORTAL_USER role, and skips instances
 * already registered. It then stores a ServiceInfo and, if the components are set, maps and (for
 * REALSPACE) scenes, with URLs rewritten to the ${iportalDirectoryServicesRootUrl} placeholder.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.slf4j.cal10n.LocLogger;

/**
 * 用于采集IPortal单实例服务
 *
 */
public class HarvestSingleServiceManager {
	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(HarvestSingleServiceManager.class, resourceManager);
	/**
	 * Two minutes, the longest waitUntilAvailable keeps polling.
	 */
	private static final  long TIMEOUT_MILLIS  = 120 * 1000L;
	/**
	 * The lock belongs to the single INSTANCE, so it serializes all harvest threads.
	 */
	private ReentrantLock lock = new ReentrantLock();
	private static  HarvestSingleServiceManager  INSTANCE = new HarvestSingleServiceManager();
	/**
	 * These components are injected through setters. A harvest that runs while
	 * serviceInfoComponent is null stores nothing.
	 */
	private  ServiceInfoComponent serviceInfoComponent = null;
	private  ViewerMapComponent viewerMapComponent = null;
	private  SceneInfoComponent sceneInfoComponent = null;
	private static final String FAILED = "failed";
	private static final String SUCCEED = "succeed";
	private static final String HARVEST_PREFIX = "harvest instance ";
	private HarvestSingleServiceManager(){
		
	}
	
	public static HarvestSingleServiceManager getInstance() {
		return INSTANCE;
	}
	
	public void setServiceInfoComponent(ServiceInfoComponent serviceInfoComponent) {
		this.serviceInfoComponent = serviceInfoComponent;
	}
	
	public void setViewerMapComponent(ViewerMapComponent viewerMapComponent) {
		this.viewerMapComponent = viewerMapComponent;
	}
	
	public void setSceneInfoComponent(SceneInfoComponent sceneInfoComponent) {
		this.sceneInfoComponent = sceneInfoComponent;
	}
	
	public void harvest(String instanceName) {
		HarvestThread harvestThread = new HarvestThread(instanceName);
		harvestThread.start();
	}
	
	/**
	 * Polls about every 100 ms. It returns true as soon as the URL answers, and false once more
	 * than TIMEOUT_MILLIS have passed since the first check.
	 */
	private boolean waitUntilAvailable(String url) {
		CheckUrlTask checkUrlTask = new CheckUrlTask();
		boolean isUrlActive = checkUrlTask.isUrlActive(url);
		long checkStartTime = System.currentTimeMillis();
		while (!isUrlActive) {
			long now = System.currentTimeMillis();
			if (now - checkStartTime > TIMEOUT_MILLIS) {
				return false;
			}
			isUrlActive = checkUrlTask.isUrlActive(url);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				logger.debug(e.getMessage(),e);
				// Restores the interrupt flag. Later sleeps then throw at once, so polling
				// continues without pause until the URL answers or the timeout is reached.
				Thread.currentThread().interrupt();
			}
		}
		return true;
	}

	private class HarvestThread extends Thread{
		private String instanceName = null;
		
		HarvestThread(String instanceName) {
			this.instanceName = instanceName;
		}
		
		@Override
		public void run() {
			// The lock is taken before try and released in finally, so every early return frees
			// it.
			lock.lock();
			try {
				String iportalUrl = LocalServicesRegister.getInstance().getLocalDirectoryServicesURL();
				
				if (iportalUrl == null) {
					return;
				}
				String serviceUrl = iportalUrl + "/" + instanceName;
				if (!waitUntilAvailable(serviceUrl)) { //服务不可用
					return;
				}
				
				Subject subject= ThreadContext.getSubject();
				if (null == subject) {
					return;
				}
				// The principal's string form is used as the user name for the lookup.
				String userName = subject.getPrincipal().toString();
				User user = Manager.getInstance().getUser(userName);
				if (user == null) {
					return ;
				}
				//只有当前用户的角色是普通用户或者管理员时，才对用户是否已经订阅服务进行判断
				if(!user.isRole("ADMIN") && !user.isRole("PORTAL_USER")) { 
					return ;
				}
				PlaceholderUtils placeholderUtils = new PlaceholderUtils();
				if (null == serviceInfoComponent) {
					return ;
				}
				// Checks registration using the placeholder form of the URL, the same form the
				// ServiceInfo is stored with below.
				boolean isRegistted = serviceInfoComponent.isRegistered(StringUtils.replace(serviceUrl,iportalUrl, "${iportalDirectoryServicesRootUrl}"), user.name);
				if (isRegistted) {
					return ;
				}
				JSONObject jsonInstance;
				try {
					jsonInstance = ServiceRegisterTools.getInstanceJSONObject(iportalUrl, instanceName, null);
					if (jsonInstance != null) {
						String instanceCSWMetadata = ServiceRegisterTools.getInstanceCSWMetadata(iportalUrl, instanceName);
						ServiceInfo serviceInfo = ServiceRegisterTools.buildServiceInfo(instanceCSWMetadata, iportalUrl,
								jsonInstance , null, user, null);

						// The placeholder root URL must already be registered, because the lookup
						// result is dereferenced without a check.
						serviceInfo.setServiceRootUrlId(serviceInfoComponent.getServiceRootUrlByUrl("${iportalDirectoryServicesRootUrl}").getId());
						placeholderUtils.replaceServiceInfoPlaceholder(serviceInfo,iportalUrl,"${iportalDirectoryServicesRootUrl}");
						String result = serviceInfoComponent.addServiceInfo(serviceInfo) ? SUCCEED : FAILED ;

						logger.debug("{}{} {}", HARVEST_PREFIX, serviceUrl, result);

						if (viewerMapComponent != null) {
							List<ViewerMap> viewerMaps = null;
							//	判断是否已经采集过地图服务
							if (!viewerMapComponent.isLoaded(instanceName)) {
								viewerMaps = LayerAnalyzerUtils.buildMap(jsonInstance , null);
							}
							// 设置地图属性
							LocalServicesRegister.getInstance().setMapsAttributes(viewerMaps, null ,user.name,null);
							viewerMaps = placeholderUtils
									.replaceViewerMapPlaceholder(viewerMaps, iportalUrl, "${iportalDirectoryServicesRootUrl}");
							result = viewerMapComponent.addViewerMaps(viewerMaps) ? SUCCEED : FAILED;
							logger.debug("{}{}'s maps {}", HARVEST_PREFIX, serviceUrl, result);
						}

						// Only REALSPACE services produce scene entries.
						if (SourceType.REALSPACE.equals(serviceInfo.type) && null != sceneInfoComponent) {
							List sceneInfoList = ServiceRegisterTools.buildScene(jsonInstance);
							// 设置场景属性
							LocalServicesRegister.getInstance().setScenesAttributes(sceneInfoList,user.name);
							sceneInfoList = new PlaceholderUtils()
									.replaceSceneInfoPlaceholder(sceneInfoList, iportalUrl, "${iportalDirectoryServicesRootUrl}");
							result = sceneInfoComponent.addSceneInfos(sceneInfoList) ? SUCCEED : FAILED;
							logger.debug("{}{}'s scenes {}", HARVEST_PREFIX, serviceUrl, result);
						}
					}
				} catch (ClientProtocolException e) {
					logger.warn(e.getMessage(), e);
				} catch (IOException e) {
					logger.warn(e.getMessage(), e);
				}
			} finally {
				lock.unlock();
			}
		}
	}
	
}
