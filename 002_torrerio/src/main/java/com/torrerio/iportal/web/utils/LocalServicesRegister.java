/*
 * Registers the local directory services' maps and scenes into the portal store on the first
 * request that finds the store empty, then records a hosted local root URL so that later calls
 * skip the work. The shared instance first needs its components from setIportalDatabaseContext (or
 * setServiceInfoComponent) and a setting from setIportalSetting. The directory URL comes from the
 * request if it was not set before. Each registration fetches the directory JSON, builds viewer
 * maps and scenes from every entry, stamps them with owner, permission, tag and audit state, and
 * stores them with the concrete URL swapped for a placeholder. The isRegistered field and the
 * setting's autoRegistLocalBuildinMap flag are the state that decides what later calls do, and
 * defaultStyleMapToIPortal acts only once that flag is false.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.iportal.web.commontypes.BatchRegisterSetting;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.Constant;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatus;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.server.config.DefaultStyleMap;
import com.torrerio.server.config.IportalDefaultLocalBuildinMapSetting;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.LocalBuildinInstanceInfo;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.ApplicationContext;

@Deprecated
public class LocalServicesRegister {

	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(LocalServicesRegister.class, resourceManager);
	
	/**
	 * Root URL of the directory services, taken from the first request unless set.
	 * defaultStyleMapToIPortal strips the text from the last "/services" onward to get a prefix,
	 * and if that marker is absent the whole URL is used.
	 */
	private String localDirectoryServicesURL = null;

	private static volatile LocalServicesRegister instance = null;

	/**
	 * Set after a successful registration, or when the store already holds any root URL. It is
	 * reset to false on failure so that the next request tries again.
	 */
	private boolean isRegistered = false;
	
	private DatabaseContext databaseContext = null;
	private IportalSetting iportalSetting;
	private Manager manager;
	private ServiceInfoComponent serviceInfoComponent;
	private ViewerMapComponent viewerMapComponent;
	private SceneInfoComponent sceneInfoComponent;

	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

	/**
	 * Returns the shared instance, creating an empty one on the first call; its components stay
	 * null until the setters run.
	 */
	public static LocalServicesRegister getInstance() {
		if (instance == null) {
			instance = new LocalServicesRegister();
		}
		return instance;
	}
	
	public static void setInstance(LocalServicesRegister localServicesRegister){
		instance = localServicesRegister;
	}

	private LocalServicesRegister() {
	}

	/**
	 * 将本地服务(指的是rest模式下当前web应用的服务)注册到iportal中。 涉及到的模型有：ServiceRootUrl、Resources,
	 * Service(没有注册本地子服务)，MapServiceInstance（地图服务类型）、
	 * ViewerMap,本地内置子服务Services,ViewerMaps不会注册到Scenes的关系中, ViewerMaps的权限跟着ServiceRootUrl
	 * 的一致
	 * 
	 * @param request
	 */
	public void registLocalServicesToIPortal(HttpServletRequest request) {
		// The URL is derived before the registration check, so it is filled in even on requests
		// where registration is skipped.
		if (localDirectoryServicesURL == null) {
			localDirectoryServicesURL = new PlaceholderUtils().getDirectoryServicesRootURL(request);
		}
		if (!isRegistered) {
			writeLock.lock();
			try {
				// Root URLs are stored in placeholder form, so the lookup uses the placeholder and
				// not the concrete URL.
				String regiterUrl = "${iportalDirectoryServicesRootUrl}";
				ServiceRootUrl temp = serviceInfoComponent.getServiceRootUrlByUrl(regiterUrl);
				int serviecUrlCount = serviceInfoComponent.getServiceRootUrlCount();
				// Any stored root URL counts as registered, not only the local one, so a store
				// that already holds other services never gets local maps registered
				// automatically.
				if (temp != null || serviecUrlCount > 0) {
					isRegistered = true;
					return;
				}
				
				// Maps and scenes are stored before the root URL record, so a failure in either
				// leaves no root URL and the next request retries.
				registerServices(localDirectoryServicesURL, request.getSession().getId());
				registerScenes(localDirectoryServicesURL, request.getSession().getId());
				if (iportalSetting != null && iportalSetting.defaultLocalBuildinMapSetting != null && iportalSetting.defaultLocalBuildinMapSetting.autoRegistLocalBuildinMap) {
					registerLocalBuildinMaps();
				}
				BatchRegisterSetting registerSetting = new BatchRegisterSetting();
				registerSetting.rootUrl = regiterUrl;
				registerSetting.gisServerType = BatchRegisterSetting.GISServerType.SuperMap;
				registerSetting.status = ServiceRootUrlStatus.HOSTING;
				registerSetting.isLocal = true;
				serviceInfoComponent.batchRegister(registerSetting, manager.getSystemUser());
				isRegistered = true;
			} catch (Exception e) {
				// Every failure is logged and swallowed here; the flag stays false so that a later
				// request runs registration again.
				logger.warn(resourceManager.getMessage("IPORTALWEBHANDLER_REGISTISERVERSERVICETOIPORTAL_EXCEPTION", e.getMessage()), e);
				isRegistered = false;
			} finally {
				writeLock.unlock();
				// Runs in finally, so the flag is cleared even after a failure or the early return
				// above. Built-in maps are therefore marked at most once, and
				// defaultStyleMapToIPortal becomes eligible.
				if (iportalSetting != null && iportalSetting.defaultLocalBuildinMapSetting != null) {
					iportalSetting.defaultLocalBuildinMapSetting.autoRegistLocalBuildinMap = false;
				}
			}
		}
	}

	/**
	 * For each built-in instance whose style maps are not yet registered, copies the base map once
	 * per configured style into a vector map marked as a default bottom map. This does nothing
	 * while autoRegistLocalBuildinMap is still true.
	 */
	public void defaultStyleMapToIPortal() {
		if (iportalSetting != null && iportalSetting.defaultLocalBuildinMapSetting != null
				&& !iportalSetting.defaultLocalBuildinMapSetting.autoRegistLocalBuildinMap) {
			Matcher matcher = null;
			LocalBuildinInstanceInfo[] localBuildinInstanceInfos = iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos;
			for (int i = 0; i < localBuildinInstanceInfos.length; i++) {
				String instanceName = localBuildinInstanceInfos[i].instanceName;
				if (localBuildinInstanceInfos[i].defaultStyleMaps != null && localBuildinInstanceInfos[i].defaultStyleMaps.length > 0
						&& !localBuildinInstanceInfos[i].autoRegistDefaultStyleMap) {
					DefaultStyleMap[] defaultStyleMaps = localBuildinInstanceInfos[i].defaultStyleMaps;
					String endString = "/services";
					String preURL = StringUtils.substringBeforeLast(localDirectoryServicesURL, endString);

					for (DefaultStyleMap defaultStyleMap : defaultStyleMaps) {
						// mapName must contain basicMapName followed by "_". For example, mapName
						// "Base_Dark" with basicMapName "Base" splits to ["", "Dark"], which gives
						// the thumbnail ".../web/static/img/DarkStyle.png".
						String[] styleMapName = defaultStyleMap.mapName.split(defaultStyleMap.basicMapName + "_");
						Integer mapId = viewerMapComponent.getIServerMapId(instanceName, defaultStyleMap.basicMapName);
						ViewerMap viewerMap = viewerMapComponent.getViewerMapById(mapId);
						// A base map that is not found is skipped, but the instance is still
						// marked done below.
						if (viewerMap != null) {
							// The fetched base map is reused as the template, with its id cleared
							// so that the styled copy is added without the base map's identity.
							viewerMap.id = null;
							viewerMap.title = defaultStyleMap.mapName;
							viewerMap.sourceType = SourceType.SUPERMAP_REST_VECTOR;
							viewerMap.thumbnail = preURL + "/web/static/img/" + styleMapName[1] + "Style.png";
							viewerMap.isDefaultBottomMap = true;
							for (Layer layer : viewerMap.layers) {
								layer.title = defaultStyleMap.mapName;
								layer.cartoCSS = defaultStyleMap.mapCartoCSS;
								layer.type = SourceType.SUPERMAP_REST_VECTOR;
							}
							viewerMapComponent.addViewerMap(viewerMap);
						}
					}

					// The done flag is persisted through the settings manager, so this instance is
					// skipped on later calls.
					iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].autoRegistDefaultStyleMap = true;
					IportalSettingManager.getInstance().updateDefaultLocalBuildinMapSetting(iportalSetting.defaultLocalBuildinMapSetting);
				}
			}
		}
	}

	/**
	 * Needs iportalSetting to be non-null, which the caller checks. Returns early when the setting
	 * or its instance list is missing, the list is empty, or auto-registration is off.
	 */
	void registerLocalBuildinMaps() throws ClientProtocolException, IOException {
		IportalDefaultLocalBuildinMapSetting dSetting = iportalSetting.defaultLocalBuildinMapSetting;
		if (dSetting == null) {
			return;
		}

		if (dSetting.localBuildinInstanceInfos == null) {
			return;
		}

		if (!dSetting.autoRegistLocalBuildinMap) {
			return;
		}

		if (dSetting.localBuildinInstanceInfos.length < 1) {
			return;
		}

		markBottomMaps(dSetting);
	}

	/**
	 * 注册地图
	 * 
	 * @param directoryUrl
	 * @param sessionId
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	private void registerServices(String directoryUrl, String sessionId)
			throws ClientProtocolException, IOException {
		// Requesting the directory URL with ".json" returns a JSON array with one entry per
		// service. A blank response means there is nothing to register.
		String targetUrl = directoryUrl + ".json";
		String responseContent = fetchServiceUrls(targetUrl, sessionId);
		if (StringUtils.isBlank(responseContent)) {
			return;
		}

		registerViewerMaps(directoryUrl, responseContent, sessionId);
	}

	/**
	 * Builds viewer maps from each directory entry, skipping entries whose name is already loaded;
	 * one entry may yield several maps.
	 */
	private void registerViewerMaps(String directoryUrl, String responseContent, String sessionId)
			throws ClientProtocolException, IOException {
		List<ViewerMap> maps = new ArrayList<ViewerMap>();
		JSONArray jsonArray = JSON.parseArray(responseContent);
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String name = jsonObject.getString("name");
			if (viewerMapComponent.isLoaded(name)) {
				continue;
			}
			// 解析mapjson
			List<ViewerMap> mapsVector = LayerAnalyzerUtils.buildMap(jsonObject, sessionId);
			if (CollectionUtils.isNotEmpty(mapsVector)) {
				maps.addAll(mapsVector);
			}
		}
		// 设置默认属性
		setMapsAttributes(maps, null, manager.getSystemUser().name, null);
		List<ViewerMap> newMaps = new PlaceholderUtils().replaceViewerMapPlaceholder(maps, directoryUrl,
				"${iportalDirectoryServicesRootUrl}");
		// 注册本地地图
		viewerMapComponent.addViewerMaps(newMaps);
	}

	/**
	 * 注册场景
	 * 
	 * @param directoryUrl
	 * @param sessionId
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	private void registerScenes(String directoryUrl, String sessionId)
			throws ClientProtocolException, IOException {
		// The same directory listing is fetched a second time for scenes. Unlike maps, scenes have
		// no already-loaded check.
		String targetUrl = directoryUrl + ".json";
		String responseContent = fetchServiceUrls(targetUrl, sessionId);
		if (StringUtils.isBlank(responseContent)) {
			return;
		}

		JSONArray jsonArray = JSON.parseArray(responseContent);
		List<SceneInfo> scenes = new ArrayList<SceneInfo>();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			List<SceneInfo> scenesVector = ServiceRegisterTools.buildScene(jsonObject);
			if (CollectionUtils.isNotEmpty(scenesVector)) {
				scenes.addAll(scenesVector);
			}
		}

		setScenesAttributes(scenes, manager.getSystemUser().name);
		// Thumbnails are already written in placeholder form, so the placeholder replacement that
		// follows leaves their form unchanged.
		updateSceneThumbnails(scenes);
		List<SceneInfo> dis = new PlaceholderUtils().replaceSceneInfoPlaceholder(scenes, directoryUrl,
				"${iportalDirectoryServicesRootUrl}");
		sceneInfoComponent.addSceneInfos(dis);
	}

	private void updateSceneThumbnails(List<SceneInfo> scenes) {
		for (SceneInfo scene : scenes) {
			// For example, a scene named "CBD" gets
			// "${iportalDirectoryServicesRootUrl}/../web/static/portal/img/scene/CBD.png".
			String thumbnailUrl = "${iportalDirectoryServicesRootUrl}"
				+ "/../web/static/portal/img/scene/" + scene.name + ".png";
			scene.thumbnail = thumbnailUrl;
		}
	}

	/**
	 * Overwrites each scene's owner, permissions, tags and visit count. Each scene gets its own
	 * one-entry list that grants DELETE to the user, plus the system scene tag; a null list is a
	 * no-op.
	 */
	public void setScenesAttributes(List<SceneInfo> scenes, String userName) {
		if (scenes != null) {
			for (SceneInfo scene : scenes) {
				scene.userName = userName;
				List<IportalAuthorizeEntity> setting = new ArrayList<>();
				IportalAuthorizeEntity entity = new IportalAuthorizeEntity();
				entity.setEntityType(IportalAuthorizeEntityBase.EntityType.USER);
				entity.setEntityName(userName);
				entity.setPermissionType(IportalAuthorizeEntity.PermissionType.DELETE);
				setting.add(entity);
				scene.authorizeSetting = setting;
				List<String> tags = new ArrayList<>();
				tags.add(Constant.SYSTEM_SCENE_TAG);
				scene.tags = tags;
				scene.visitCount = 0;
			}
		}
	}

	/**
	 * Collects the ids of every configured map name that resolves, skipping unknown names, then
	 * sends them in one update that marks them as bottom maps.
	 */
	private void markBottomMaps(IportalDefaultLocalBuildinMapSetting dSetting) {
		List<Integer> mapIds = new ArrayList<Integer>();
		for (LocalBuildinInstanceInfo instance : dSetting.localBuildinInstanceInfos) {
			String[] mapNames = instance.mapNames;
			if (mapNames == null || mapNames.length == 0) {
				continue;
			}

			for (String mapName : mapNames) {
				Integer mapId = viewerMapComponent.getIServerMapId(instance.instanceName, mapName);
				if (mapId != null) {
					mapIds.add(mapId);
				}
			}
		}
		viewerMapComponent.updateIsBottomMaps(mapIds, true);
	}

	/**
	 * Sets owner, permissions, visit count and audit state on each map. Tags are replaced only
	 * when a non-empty list is given.
	 */
	public void setMapsAttributes(List<ViewerMap> maps, List<IportalAuthorizeEntity> authorizeSetting, String userName,
			List<String> tags) {
		if (maps != null) {
			// The Shiro subject is read from the current thread, so a subject must be bound
			// whenever maps is non-null; mapsSetting must also be non-null.
			Subject subject = ThreadContext.getSubject();
			boolean allowMapAudit = IportalSettingManager.getInstance().getIportalSetting().mapsSetting.allowMapAudit;
			for (ViewerMap map : maps) {
				map.setUserName(userName);
				map.authorizeSetting = IportalPermissionUtils.addDefaultPermission(authorizeSetting, userName);
				if (CollectionUtils.isNotEmpty(tags)) {
					map.setTags(tags);
				}
				map.setVisitCount(0);
				boolean canAuditMap = subject.isPermitted("portal:admin:updateDeleteMaps");
				// When auditing is on and the subject lacks the admin map permission, the map
				// waits as UNCHECKED; in every other case it is SUCCESSFUL.
				if (allowMapAudit && !canAuditMap) {
					map.checkStatus = CheckStatus.UNCHECKED;
				} else {
					map.checkStatus = CheckStatus.SUCCESSFUL;
				}
			}
		}
	}

	/**
	 * 获取targetUrl下所有的地址
	 * 
	 * @param targetUrl
	 * @return
	 */
	private String fetchServiceUrls(String targetUrl, String sessionId) {
		String responseContent = null;
		try {
			// Any exception is wrapped in IllegalStateException, which reaches the catch in
			// registLocalServicesToIPortal. A null response is passed on as is.
			responseContent = UrlTool.getPermitServiceInstance(targetUrl, sessionId);
		} catch (Exception e) {
			logger.warn(resourceManager
					.getMessage("IPORTALWEBHANDLER_GETLOCALSERVICES_EXCEPTION"), e);
			throw new IllegalStateException(e);
		}
		return responseContent;
	}

	public void setIsRegistered(Boolean isRegistered) {
		this.isRegistered = isRegistered;
	}

	/**
	 * Fetches the three components by bean name from the context's Spring factory and takes the
	 * security manager singleton. This must run before registration.
	 */
	public void setIportalDatabaseContext(DatabaseContext databaseContext) {
		this.databaseContext  = databaseContext;
		ApplicationContext beanFactory = databaseContext.getBeanFactory();
		this.serviceInfoComponent = (ServiceInfoComponent) beanFactory.getBean("serviceInfoComponent");
		this.viewerMapComponent = (ViewerMapComponent) beanFactory.getBean("viewerMapComponent");
		this.sceneInfoComponent = (SceneInfoComponent) beanFactory.getBean("sceneInfoComponent");
		this.manager = Manager.getInstance();
	}

	public void setIportalSetting(IportalSetting iportalSetting) {
		this.iportalSetting = iportalSetting;
	}

	/**
	 * Replaces only the service component; the map and scene components keep their earlier values.
	 */
	public void setServiceInfoComponent(ServiceInfoComponent serviceInfoComponent) {
		this.serviceInfoComponent = serviceInfoComponent;
		this.manager = Manager.getInstance();
	}

	public String getLocalDirectoryServicesURL() {
		return this.localDirectoryServicesURL;
	}
	
	public void setLocalDirectoryServicesURL(String localDirectoryServicesURL) {
		this.localDirectoryServicesURL = localDirectoryServicesURL;
	}

	/**
	 * Unlike the String overload, this one never overwrites a URL that is already set.
	 */
	public void setLocalDirectoryServicesURL(HttpServletRequest request) {
		if (this.localDirectoryServicesURL == null) {
			this.localDirectoryServicesURL = new PlaceholderUtils().getDirectoryServicesRootURL(request);
		}
	}
}
