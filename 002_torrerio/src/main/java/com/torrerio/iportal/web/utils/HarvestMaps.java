/*
 * Registers maps from a service description in the background and reports progress through
 * BatchTaskRate. run hands one HarvestTask to a new cached thread pool. The task builds ViewerMap
 * objects, either from the JSON description or from one URL when a BatchAddDataMapSetting is
 * given. It applies shared attributes, flags bottom maps, optionally keeps only the map whose
 * title matches layerName, stores the maps through ViewerMapComponent and queues thumbnail
 * creation. For proxied services, thumbnail URLs are rewritten from the proxied address to the
 * link page, and a token is attached.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.BatchAddDataMapSetting;
import com.torrerio.iportal.web.commontypes.BatchAddMapsSetting;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.ThreadContext;
import org.slf4j.cal10n.LocLogger;

public class HarvestMaps {
	/**
	 * Package-private setExecutorFactory can replace this factory, which changes the pool run
	 * submits to.
	 */
	private ExecutorFactory executorFactory = new ExecutorFactory();
	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(HarvestMaps.class, resourceManager);
	private static final String TOKEN_PARAM = "token";

	void setExecutorFactory(ExecutorFactory executorFactory) {
		this.executorFactory = executorFactory;
	}

	public void run(final ViewerMapComponent viewerMapComponent,
			final JSONObject jsonObj, final BatchTaskRate rate, final String userName,
			final BatchAddDataMapSetting setting, final Boolean isBottomMap, final String layerName,
			final BatchAddMapsSetting addMapsSetting) {
		// Each call gets its own pool. Calling shutdown right after submit still lets the queued
		// task run, and the pool's threads end once it finishes.
		ExecutorService executor = executorFactory.newExecutor();
		executor.submit(new HarvestTask(viewerMapComponent,jsonObj,rate,userName,setting,isBottomMap,layerName,addMapsSetting));
		executor.shutdown();
	}

	static class ExecutorFactory {
		ExecutorService newExecutor() {
			return Executors.newCachedThreadPool(new NamedThreadFactory("doHarvestMapsExecutor"));
		}
	}

	/**
	 * Extends TimerTask, but here it is only submitted to an executor as a Runnable.
	 */
	static class HarvestTask extends TimerTask {
		ViewerMapComponent viewerMapComponent ;
		JSONObject jsonObj ;
		BatchTaskRate rate ;
		String userName;
		BatchAddDataMapSetting setting ;
		Boolean isBottomMap ;
		String layerName ;
		List<IportalAuthorizeEntity> authorizeSettings ;
		List<String> tags ;

		public HarvestTask(ViewerMapComponent viewerMapComponent, JSONObject jsonObj,
						   BatchTaskRate rate, String userName, BatchAddDataMapSetting setting,
						   Boolean isBottomMap, String layerName, BatchAddMapsSetting addMapsSetting) {
			this.viewerMapComponent = viewerMapComponent;
			this.jsonObj = jsonObj;
			this.rate = rate;
			this.userName = userName;
			this.setting = setting;
			this.isBottomMap = isBottomMap;
			this.layerName = layerName;
			// addMapsSetting is dereferenced here, so it must not be null.
			this.authorizeSettings = addMapsSetting.authorizeSetting ;
			this.tags = addMapsSetting.tags ;
		}

		@Override
		public void run() {
			try {
				List<ViewerMap> maps = null;
				// Reads the Shiro subject bound to the executing thread. If none is bound, the
				// NullPointerException is caught below and counted as a failure.
				String session = ThreadContext.getSubject().getSession().getId().toString();
				// A missing isProxiedUrl flag is treated as false.
				boolean isProxiedUrl =
						(jsonObj.getBoolean("isProxiedUrl") == null ? false : jsonObj.getBoolean("isProxiedUrl"));
				if (setting == null) {
					maps = buildMaps(jsonObj, null, isProxiedUrl);
				} else {
					String url = jsonObj.getString("name");
					maps = new ArrayList<ViewerMap>();
					ViewerMap viewerMap = LayerAnalyzerUtils.buildMap(setting.rootUrl, url, setting.type, session) ;
					maps.add(viewerMap);
				}
				// A null or empty result counts as success, and nothing is stored.
				if (CollectionUtils.isEmpty(maps)) {
					rate.addSuccessCount();
					return;
				}
				// 设置地图属性
				LocalServicesRegister.getInstance().setMapsAttributes(maps, authorizeSettings, userName,tags);

				// isBottomMap is unboxed here, so null throws a NullPointerException that is
				// counted as a failure.
				if (isBottomMap) {
					//如果是底图，设置地图默认底图信息
					for (ViewerMap map : maps) {
						map.isDefaultBottomMap = true;
					}
				}
				if (StringUtils.isNotBlank(layerName)) {
					List<ViewerMap> viewerMaps = new ArrayList<>();
					for (ViewerMap map : maps) {
						// The title is URL-decoded only when it contains '%': "Road%20Map" matches
						// a map titled "Road Map", while "Road Map" is compared unchanged.
						String viewerMapTitle =
								layerName.contains("%") ? URLDecoder.decode(layerName, "UTF-8") : layerName;
						if (map.title.equals(viewerMapTitle)) {
							viewerMaps.add(map);
						}
					}
					// Keeps only matching maps. If no title matches, an empty list is stored and
					// counted as success.
					maps.retainAll(viewerMaps);
				}
				viewerMapComponent.addViewerMaps(maps);
				addThumbnails(maps, isProxiedUrl, jsonObj);
				// Success is counted once thumbnail jobs are submitted, not when they finish, so
				// thumbnail errors never reach rate.
				rate.addSuccessCount();
				if (isBottomMap) {
					//生成默认底图时，需要返回底图id
					List<String> bottomMapIds = new ArrayList<>();
					for (ViewerMap map : maps) {
						// Ids are read after addViewerMaps, so they reflect whatever that call
						// left in map.id.
						bottomMapIds.add(String.valueOf(map.id));
					}
					Map<String, Object> bottomMapResult = new HashMap<>();
					bottomMapResult.put("bottomMapIds", bottomMapIds);
					rate.addResult(bottomMapResult);
				}
			} catch (IOException | RuntimeException e) {
				// Covers IOException from buildMaps and any runtime error. The batch count records
				// one failure for the whole description.
				rate.addFailedCount();
				logger.warn(e.getMessage(),e);
			}
		}

		private void addThumbnails(List<ViewerMap> maps, boolean isProxiedUrl, JSONObject jsonObj) {
			// Stays false for services that are not proxied, and is passed to every thumbnail job.
			boolean isDataItemService = false;
			if (isProxiedUrl) {
				if (CollectionUtils.isNotEmpty(maps)) {
					// The JSON carries a ServiceInfo object rather than nested JSON, so it is cast
					// directly.
					ServiceInfo serviceInfo = (ServiceInfo) jsonObj.get("serviceInfo");
					isDataItemService = serviceInfo.isDataItemService;
					String token = resolveToken(serviceInfo);
					for (ViewerMap viewerMap : maps) {
						if (StringUtils.isNotEmpty(viewerMap.thumbnail)) {
							try {
								viewerMap.thumbnail = URLDecoder.decode(viewerMap.thumbnail, "UTF-8");
								if (serviceInfo.linkPage.contains("?")) {
									// Swaps the decoded proxied address for the link page with its
									// query removed. For example, with proxied address P and link
									// page L?k=v, the thumbnail "P/m.png" becomes "L/m.png".
									viewerMap.thumbnail = viewerMap.thumbnail.replace(URLDecoder.decode(serviceInfo.proxiedUrl, "UTF-8"), StringUtils.substringBefore(serviceInfo.linkPage, "?"));
								} else {
									viewerMap.thumbnail = viewerMap.thumbnail.replace(URLDecoder.decode(serviceInfo.proxiedUrl, "UTF-8"), serviceInfo.linkPage);
								}
								// A second pass replaces the proxied address in its raw, undecoded
								// form as well.
								viewerMap.thumbnail =
										StringUtils.replace(viewerMap.thumbnail, serviceInfo.proxiedUrl,StringUtils.substringBefore(serviceInfo.linkPage, "?"));
							} catch (UnsupportedEncodingException e) {
								logger.warn(e.getMessage(), e);
							}
						}
						if (StringUtils.isNotBlank(token)) {
							// Adds or overwrites the token parameter on every map's thumbnail.
							viewerMap.thumbnail = UrlTool.addOrUpdateUrlParam(viewerMap.thumbnail, TOKEN_PARAM, token);
						}
					}
				}
			}
			// A separate pool per call. shutdown lets the submitted thumbnail jobs finish on their
			// own.
			ExecutorService createMapThumbnailHelper =
					Executors.newCachedThreadPool(new NamedThreadFactory("batchAddMapThumbnails"));
			for (ViewerMap viewerMap : maps) {
				createMapThumbnailHelper.submit(new MapThumbnailThread(viewerMapComponent, viewerMap, true, isDataItemService));
			}
			createMapThumbnailHelper.shutdown();
		}

		private List<ViewerMap> buildMaps(JSONObject jsonObj, String layerName, boolean isProxiedUrl) throws IOException {
			List<ViewerMap> viewerMaps = null;
			// run always passes a null layerName, so maps are not filtered by layer here.
			if (!isProxiedUrl) {
				viewerMaps = LayerAnalyzerUtils.buildMap(jsonObj, layerName);
			} else {
				viewerMaps = new ArrayList<ViewerMap>();
				JSONArray additions = jsonObj.getJSONArray("additions");
				// A proxied description without additions yields an empty list, which run counts
				// as success.
				if (additions != null && additions.size() > 0) {
					ServiceInfo serviceInfo = (ServiceInfo) jsonObj.get("serviceInfo");
					String url = jsonObj.getString("url");
					String token = resolveToken(serviceInfo);
					for (int i = 0; i < additions.size(); i++) {
						// Each addition string yields one map, built against the proxied URL with
						// the resolved token.
						viewerMaps.add(LayerAnalyzerUtils.buildMap(url, serviceInfo.proxiedUrl, (String) additions.get(i),
								serviceInfo.type, layerName, serviceInfo.isDataItemService.booleanValue(), token));
					}
				}
			}
			return viewerMaps;
		}

		/**
		 * A node's manager token wins. An empty token from the link page becomes null, so callers
		 * test only for blank or null.
		 */
		private String resolveToken(ServiceInfo serviceInfo) {
			String managerToken = findManagerToken(serviceInfo);
			String tokenFromLinkPage = UrlTool.getParamValueFromUrl(serviceInfo.linkPage, TOKEN_PARAM);
			String linkPageToken = StringUtils.isEmpty(tokenFromLinkPage) ? null : tokenFromLinkPage;
			return managerToken != null ? managerToken : linkPageToken;
		}

		private String findManagerToken(ServiceInfo serviceInfo) {
			String managerToken = null;
			if (serviceInfo.isDataItemService) {
				MonitorNodesInfoUtils instance = MonitorNodesInfoUtils.getInstance();
				MonitorNodeInfo monitorNodeInfo =
						instance.getMonitorNodeInfoByAddress(serviceInfo.linkPage.split("/services/")[0]);
				if (monitorNodeInfo != null && StringUtils.isNotEmpty(monitorNodeInfo.managerToken)) {
					managerToken = monitorNodeInfo.managerToken;
				}
			}
			return managerToken;
		}

	}
}
