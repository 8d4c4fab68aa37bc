/*
 * Converts the URLs stored on portal resource objects between a portable placeholder form and
 * concrete URLs for the current request. In the storing direction, getPlacedPath rewrites a URL
 * that points at this server (same Host header and context path) as the directory-services
 * placeholder followed by "/.." and the path. replaceToPlaceholder and the JSON helpers rewrite
 * known roots the same way. In the restoring direction, the request-based overloads compute the
 * directory services root with getDirectoryServicesRootURL. They pass the placeholder and that
 * root to from/to overloads, which mostly funnel through replaceStringByPlaceholder, and some run
 * a second pass for the proxy placeholder when a proxy port is configured. Most methods mutate
 * their argument in place and return it; the only shared state is the static logger and the
 * context path read from a system property on each call.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.search.commontypes.ResourceItem;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemAttributes;
import com.torrerio.iportal.web.commontypes.DepartmentResourceEntity;
import com.torrerio.iportal.web.commontypes.DirectoryInfo;
import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.GroupInfo;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity;
import com.torrerio.iportal.web.commontypes.InsightsWorkspace;
import com.torrerio.iportal.web.commontypes.InsightsWorkspaceAttributes;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.IportalAppAttributes;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.Notebook;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneInfoAttributes;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.commontypes.ViewerMapAttributes;
import com.torrerio.iportal.web.commontypes.ViewerMapBrief;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Request;
import org.slf4j.cal10n.LocLogger;

/**
 * Declares no instance fields, so every instance behaves the same, including the one
 * replaceViewerMapWithPlaceholder creates on the fly; all per-request values arrive as method
 * arguments.
 */
public class PlaceholderUtils {
    /**
     * Stands for the directory services root of a request: the root URL plus the baseuri request
     * attribute, or "/services" when that attribute is empty. A following "/.." therefore
     * addresses the web app root, which is the form getPlacedPath writes.
     */
    public static final String LOCAL_DIRECTORY_SERVICE_PLACEHOLDER = "${iportalDirectoryServicesRootUrl}";
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    /**
     * Used only to log lookup and parse failures at info or warn level; the failing input is
     * returned or left as it was.
     */
    private static LocLogger logger = LogUtil.getLocLogger(PlaceholderUtils.class , resourceManager);
    /**
     * Replaced with a real proxy root only in code paths that first find a non-blank value from
     * ServiceProxiedUrlUtils.getProxyPort.
     */
    public static final String PROXY_SERVICE_ROOT_PLACEHOLDER_STR = "${iportalProxyServiceRoot}";
    public static final String LOOPBACK_ADDRESS = "127.0.0.1";
    /**
     * Used as the fallback suffix when the request carries no baseuri attribute. It is also the
     * marker at which replaceViewerMapPlaceholder cuts a services root back to the app root.
     */
    public static final String SERVICES_PATH = "/services";

    /**
     * Rewrites every URL-bearing field of one service in place, replacing fromUrl with toUrl;
     * serviceInfo must be non-null because it is dereferenced at once.
     */
    public ServiceInfo replaceServiceInfoPlaceholder(ServiceInfo serviceInfo, String fromUrl, String toUrl) {
        // replaceStringByPlaceholder copes with a blank linkPage by skipping the replacement, so
        // no guard is needed here.
        serviceInfo.linkPage = replaceStringByPlaceholder(serviceInfo.linkPage, fromUrl, toUrl);
        
        if (serviceInfo.metadata != null 
            && serviceInfo.metadata.getDistInfo() != null
            && serviceInfo.metadata.getDistInfo().getOnLineSrc() != null) {
           // Unlike the other fields, the online-source linkage gets only its first occurrence
           // replaced, by replaceOnce, and is not passed through normalization.
           String link = serviceInfo.metadata.getDistInfo().getOnLineSrc().getLinkage();
           serviceInfo.metadata.getDistInfo().getOnLineSrc().setLinkage(StringUtils.replaceOnce(link, fromUrl, toUrl));
        }
        
        List<MapInfo> mapInfos = serviceInfo.mapInfos;
        // A null or empty map list is skipped; each map has both its URL and its thumbnail
        // rewritten.
        if (CollectionUtils.isNotEmpty(mapInfos)) {
            for (MapInfo mapInfo : mapInfos) {
                mapInfo.mapUrl = this.replaceStringByPlaceholder(mapInfo.mapUrl, fromUrl, toUrl);
                mapInfo.mapThumbnail = this.replaceStringByPlaceholder(mapInfo.mapThumbnail, fromUrl, toUrl);
            }
        }
        List<ServiceSceneInfo> scenes = serviceInfo.scenes;
        // Scene URLs get the same treatment as map URLs; a null or empty scene list is skipped.
        if(CollectionUtils.isNotEmpty(scenes)){
            for(ServiceSceneInfo scene : scenes){
                scene.sceneUrl = this.replaceStringByPlaceholder(scene.sceneUrl, fromUrl, toUrl);
            }
        }
        // Only a non-blank thumbnail is touched, so an empty one stays exactly as stored instead
        // of going through the normalization step.
        if (StringUtils.isNotBlank(serviceInfo.thumbnail)) {
            serviceInfo.thumbnail = this.replaceStringByPlaceholder(serviceInfo.thumbnail, fromUrl, toUrl);
        }
        return serviceInfo;
    }


    /**
     * Splits at the first "?", drops the "token" parameter from the query part through UrlTool,
     * and rejoins the base with what remains. A URL without "?" yields an empty query part, so
     * only the base comes back.
     */
    private String removeTokenFromUrl(String oldUrl) {
        String params = UrlTool.removeQueryStringParam(StringUtils.substringAfter(oldUrl, "?"), "token");
        String base = StringUtils.substringBefore(oldUrl, "?");
        // When the remaining parameters are blank, the "?" is left off, so a URL whose only
        // parameter was token ends up as its bare base.
        return StringUtils.isBlank(params) ? base : base + "?" + params;
    }

    /**
     * Strips tokens only from the online-source linkage, the map URLs and thumbnails, and the
     * scene URLs; linkPage and thumbnail are not touched, and a null service is ignored.
     */
    public void removeTokenFromServiceInfo(ServiceInfo serviceInfo) {
        if (serviceInfo == null) {
            return;
        }

        if (serviceInfo.metadata != null
                && serviceInfo.metadata.getDistInfo() != null
                && serviceInfo.metadata.getDistInfo().getOnLineSrc() != null) {
            String onlineSrcLinkage = serviceInfo.metadata.getDistInfo().getOnLineSrc().getLinkage();
            serviceInfo.metadata.getDistInfo().getOnLineSrc().setLinkage(removeTokenFromUrl(onlineSrcLinkage));
        }

        List<MapInfo> mapInfos = serviceInfo.mapInfos;
        if (CollectionUtils.isNotEmpty(mapInfos)) {
            for (MapInfo mapInfo : mapInfos) {
                mapInfo.mapUrl = removeTokenFromUrl(mapInfo.mapUrl);
                mapInfo.mapThumbnail = removeTokenFromUrl(mapInfo.mapThumbnail);
            }
        }
        List<ServiceSceneInfo> scenes = serviceInfo.scenes;
        if (CollectionUtils.isNotEmpty(scenes)) {
            for (ServiceSceneInfo scene : scenes) {
                scene.sceneUrl = removeTokenFromUrl(scene.sceneUrl);
            }
        }
    }


    /**
     * Only the publish address and a non-blank thumbnail are rewritten; publishInfo may be null,
     * but dataInfo itself may not.
     */
    public DataItem replaceDataInfoPlaceholder(DataItem dataInfo, String fromUrl, String toUrl) {
        if (dataInfo.publishInfo != null) {
            dataInfo.publishInfo.address = this.replaceStringByPlaceholder(dataInfo.publishInfo.address, fromUrl, toUrl);
        }
        if (StringUtils.isNotBlank(dataInfo.thumbnail)) {
            dataInfo.thumbnail = this.replaceStringByPlaceholder(dataInfo.thumbnail, fromUrl, toUrl);
        }
        return dataInfo;
    }
    
    /**
     * Only the icon field carries a URL here; the object is changed in place and returned.
     */
    public BasicDirInfo replaceBaseDirInfoPlaceholder(BasicDirInfo baseDirInfo, String fromUrl, String toUrl) {
        baseDirInfo.icon = this.replaceStringByPlaceholder(baseDirInfo.icon, fromUrl, toUrl);
        return baseDirInfo;
    }
    
    public GroupBasicInfo replaceGroupBaseInfoPlaceholder(GroupBasicInfo groupBasicInfo, String fromUrl, String toUrl) {
        groupBasicInfo.icon = this.replaceStringByPlaceholder(groupBasicInfo.icon, fromUrl, toUrl);
        return groupBasicInfo;
    }
    
    /**
     * Rewrites each map's thumbnail, layer URLs and projectInfo. projectInfo differs because it is
     * rooted at the app root, not the services root, so the from/to pair is adjusted when one side
     * is the directory placeholder.
     */
    public List<ViewerMap> replaceViewerMapPlaceholder(List<ViewerMap> viewerMapList, String fromUrl, String toUrl) {
        if(CollectionUtils.isNotEmpty(viewerMapList)){
            for (ViewerMap viewerMap : viewerMapList) {
                viewerMap.thumbnail = this.replaceStringByPlaceholder(viewerMap.thumbnail, fromUrl, toUrl);
                List<Layer> layers = viewerMap.layers;
                if(CollectionUtils.isNotEmpty(layers)){
                    for(Layer layer : layers){
                        layer.url = this.replaceStringByPlaceholder(layer.url, fromUrl, toUrl);
                    }
                }

                // By default projectInfo uses the same pair as the other fields; the two branches
                // below replace it only when one side is the directory placeholder and the other
                // contains SERVICES_PATH.
                String projectFromUrl = fromUrl;
                String projectToUrl = toUrl;
                if (StringUtils.isNotEmpty(viewerMap.projectInfo)
                        && StringUtils.equals(fromUrl, PlaceholderUtils.LOCAL_DIRECTORY_SERVICE_PLACEHOLDER) && toUrl.contains(PlaceholderUtils.SERVICES_PATH)) {
                    // 占位符还原为真实地址，projectInfo 使用应用根路径
                    projectFromUrl = fromUrl + "/..";
                    // Example: with toUrl equal to R + "/services", the pair becomes the
                    // placeholder plus "/.." mapped to R, so a stored
                    // "${iportalDirectoryServicesRootUrl}/../apps/x" turns into R + "/apps/x". The
                    // cut is made at the first "/services" in toUrl.
                    projectToUrl = StringUtils.substring(toUrl, 0, toUrl.indexOf(PlaceholderUtils.SERVICES_PATH));
                } else if (StringUtils.equals(toUrl, PlaceholderUtils.LOCAL_DIRECTORY_SERVICE_PLACEHOLDER) && fromUrl.contains(PlaceholderUtils.SERVICES_PATH)) {
                    // 真实地址转换为占位符，projectInfo 使用应用根路径
                    projectFromUrl = StringUtils.substring(fromUrl, 0, fromUrl.indexOf(PlaceholderUtils.SERVICES_PATH));
                    // Mirror of the branch above: R is mapped to the placeholder plus "/..", so R
                    // + "/apps/x" is stored as the placeholder, "/..", then "/apps/x".
                    projectToUrl = toUrl + "/..";
                }
                // Replaces every occurrence without normalization, and StringUtils.replace returns
                // a null projectInfo unchanged.
                viewerMap.projectInfo = StringUtils.replace(viewerMap.projectInfo, projectFromUrl, projectToUrl);
            }
        }
        return viewerMapList;
    }

    /**
     * Same rewrite as for services, minus metadata and scenes; the thumbnail here is processed
     * even when blank. Used both for the directory pass and, with the old linkPage as fromUrl, for
     * the proxy pass.
     */
    private ResourceEntity replaceResourceEntityPlaceholder(ResourceEntity resourceEntity, String fromUrl, String toUrl) {
        resourceEntity.linkPage = this.replaceStringByPlaceholder(resourceEntity.linkPage, fromUrl, toUrl);
        List<MapInfo> mapInfos = resourceEntity.mapInfos;
        if(CollectionUtils.isNotEmpty(mapInfos)){
            for(MapInfo mapInfo : mapInfos){
                mapInfo.mapUrl = this.replaceStringByPlaceholder(mapInfo.mapUrl, fromUrl, toUrl);
                mapInfo.mapThumbnail = this.replaceStringByPlaceholder(mapInfo.mapThumbnail, fromUrl, toUrl);
            }
        }
        resourceEntity.thumbnail = this.replaceStringByPlaceholder(resourceEntity.thumbnail, fromUrl, toUrl);
        return resourceEntity;
    }

    public List<ServiceRootUrl> replaceServiceRootUrlPlaceholder(List<ServiceRootUrl> serviceRootUrlList, String fromUrl, String toUrl){
        if(CollectionUtils.isNotEmpty(serviceRootUrlList)){
            for(ServiceRootUrl serviceRootUrl : serviceRootUrlList){
                serviceRootUrl.rootUrl = this.replaceStringByPlaceholder(serviceRootUrl.rootUrl, fromUrl, toUrl);
            }
        }
        return serviceRootUrlList;
    }
    
    /**
     * Resolves the directory services root from the request and restores the placeholder in every
     * root URL of the list.
     */
    public List<ServiceRootUrl> replaceServiceRootUrlPlaceholder(List<ServiceRootUrl> serviceRootUrlList, HttpServletRequest request){
        String directoryServicesRootUrl = this.getDirectoryServicesRootURL(request);
        if(CollectionUtils.isNotEmpty(serviceRootUrlList)){
            PlaceholderUtils.this.replaceServiceRootUrlPlaceholder(serviceRootUrlList, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
        }
        return serviceRootUrlList;
    }
    
    /**
     * The services root is computed before the null check, so request must be non-null even when
     * the page or its content is null; the page is returned either way.
     */
    public Page<ServiceInfo> replaceServiceInfoPlaceholder(Page<ServiceInfo> pageResult, HttpServletRequest request) {
        String directoryServicesRootUrl = this.getDirectoryServicesRootURL(request);
        if(pageResult != null && pageResult.content != null){
            for(ServiceInfo serviceInfo : pageResult.content){
                PlaceholderUtils.this.replaceServiceInfoPlaceholder(serviceInfo, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
            }
            return pageResult;
        }
        return pageResult;
    }
    
    /**
     * Same shape as the service page variant, applied to data items.
     */
    public Page<DataItem> replaceDataInfoPlaceholder(Page<DataItem> pageResult, HttpServletRequest request) {
        String directoryServicesRootUrl = this.getDirectoryServicesRootURL(request);
        if(pageResult != null && pageResult.content != null){
            for(DataItem dataInfo : pageResult.content){
                PlaceholderUtils.this.replaceDataInfoPlaceholder(dataInfo, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
            }
            return pageResult;
        }
        return pageResult;
    }
    
    /**
     * Same shape again; only each group's icon is rewritten.
     */
    public Page<GroupBasicInfo> replaceGroupBasicInfoPlaceholder(Page<GroupBasicInfo> pageResult, HttpServletRequest request) {
        String directoryServicesRootUrl = this.getDirectoryServicesRootURL(request);
        if(pageResult != null && pageResult.content != null){
            for(GroupBasicInfo groupBasicInfo : pageResult.content){
                PlaceholderUtils.this.replaceGroupBaseInfoPlaceholder(groupBasicInfo, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
            }
            return pageResult;
        }
        return pageResult;
    }
    
    public Page<BasicDirInfo> replaceBasicDirInfoPlaceholder(Page<BasicDirInfo> pageResult, HttpServletRequest request) {
        String directoryServicesRootUrl = this.getDirectoryServicesRootURL(request);
        if(pageResult != null && pageResult.content != null){
            for(BasicDirInfo basicDirInfo : pageResult.content){
                PlaceholderUtils.this.replaceBaseDirInfoPlaceholder(basicDirInfo, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
            }
            return pageResult;
        }
        return pageResult;
    }
    
    /**
     * Works only when basicDirInfos is non-null; in that case the directory's own basicDirInfo is
     * rewritten too when present, otherwise neither is touched.
     */
    public DirectoryInfo replaceDirInfoPlaceholder(DirectoryInfo directoryInfo, HttpServletRequest request) {
    	String directoryServicesRootUrl = this.getDirectoryServicesRootURL(request);
    	if(directoryInfo != null && directoryInfo.basicDirInfos != null){
    		if(directoryInfo.basicDirInfo != null){
    			PlaceholderUtils.this.replaceBaseDirInfoPlaceholder(directoryInfo.basicDirInfo, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);    			
    		}
    		for (BasicDirInfo info : directoryInfo.basicDirInfos) {
    			PlaceholderUtils.this.replaceBaseDirInfoPlaceholder(info, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
    		}
    		return directoryInfo;
    	}
    	return directoryInfo;
    }
    
    /**
     * Returns null for a null groupInfo. The nested resource page goes through
     * replaceGroupResourcePlaceholder, which accepts a null page.
     */
    public GroupInfo replaceGroupInfoPlaceholder(GroupInfo groupInfo, HttpServletRequest request) {
        String directoryServicesRootUrl = this.getDirectoryServicesRootURL(request);
        if(groupInfo != null){
            if(groupInfo.basicInfo != null){
                PlaceholderUtils.this.replaceGroupBaseInfoPlaceholder(groupInfo.basicInfo, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
            }
            this.replaceGroupResourcePlaceholder(groupInfo.groupResources, request);
            return groupInfo;
        }
        return null;
    }

    /**
     * 转换 资源 占位符
     */
    public Page<GroupResourceEntity> replaceGroupResourcePlaceholder(Page<GroupResourceEntity> pageResult, HttpServletRequest request) {
        // A null page, null content or empty content skips both passes, and the request is then
        // not consulted at all.
        if(pageResult != null && !CollectionUtils.isEmpty(pageResult.content)){
            List<? extends ResourceEntity> resourceEntities = pageResult.content;
            String directoryServicesRootUrl = getDirectoryServicesRootURL(request);
            for(ResourceEntity resourceEntity : resourceEntities){
            	replaceResourceEntityPlaceholder(resourceEntity, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
            }
            // Second pass, only when a proxy port is configured. It runs after the directory pass,
            // so the linkPage values it compares against are already restored URLs.
            String proxyServe = this.getProxyPort();
            if (StringUtils.isNotBlank(proxyServe)) {
            	// The proxy root depends only on the request's server name and the port, so it is
            	// built once for the whole page.
            	String proxyRoot = ServiceProxiedUrlUtils.getRealProxyServiceRoot(request.getServerName(), proxyServe);
            	for (ResourceEntity resourceEntity : resourceEntities) {
	                replaceProxiedUrlPlaceholder(resourceEntity, proxyRoot);
            	}
            }
            return pageResult;
        }
        return pageResult;
    }

    /**
     * Same two passes as replaceGroupResourcePlaceholder, applied to department resources.
     */
    public Page<DepartmentResourceEntity> replaceDepartmentResourcePH(Page<DepartmentResourceEntity> pageResult, HttpServletRequest request) {
        if(pageResult != null && !CollectionUtils.isEmpty(pageResult.content)){
            List<? extends ResourceEntity> resourceEntities = pageResult.content;
            String directoryServicesRootUrl = getDirectoryServicesRootURL(request);
            for(ResourceEntity resourceEntity : resourceEntities){
            	replaceResourceEntityPlaceholder(resourceEntity, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
            }
            String proxyServe = this.getProxyPort();
            if (StringUtils.isNotBlank(proxyServe)) {
                String proxyRoot = ServiceProxiedUrlUtils.getRealProxyServiceRoot(request.getServerName(), proxyServe);
                for (ResourceEntity resourceEntity : resourceEntities) {
                    replaceProxiedUrlPlaceholder(resourceEntity, proxyRoot);
                }
            }
            return pageResult;
        }
        return pageResult;
    }

	/**
	 * Resolves the proxy placeholder once in proxiedUrl. When a proxied URL results, every field
	 * holding the current linkPage text is redirected to it; otherwise only the thumbnail gets the
	 * proxy root.
	 */
	private void replaceProxiedUrlPlaceholder(ResourceEntity resourceEntity, String proxyRoot) {
		resourceEntity.proxiedUrl = StringUtils.replaceOnce(resourceEntity.proxiedUrl, PROXY_SERVICE_ROOT_PLACEHOLDER_STR, proxyRoot);
		if (StringUtils.isNotBlank(resourceEntity.proxiedUrl)) {
		    // The old linkPage acts as the search string here. Map URLs and thumbnail starting
		    // with it move to the proxied URL, while a blank linkPage leaves those fields as they
		    // were.
		    replaceResourceEntityPlaceholder(resourceEntity, resourceEntity.linkPage, resourceEntity.proxiedUrl);
		    // Set after the call, so linkPage ends up as the raw proxied URL rather than the
		    // normalized result that call wrote into it.
		    resourceEntity.linkPage = resourceEntity.proxiedUrl;
		} else {
			 resourceEntity.thumbnail = StringUtils.replaceOnce(resourceEntity.thumbnail, PROXY_SERVICE_ROOT_PLACEHOLDER_STR, proxyRoot);
		}
	}
  
    /**
     * Null-tolerant single-service variant of the directory-placeholder restore; it has no proxy
     * pass.
     */
    public ServiceInfo replaceServiceInfoPlaceholder(ServiceInfo serviceInfo, HttpServletRequest request) {
        String directoryServicesRootUrl = this.getDirectoryServicesRootURL(request);
        if(serviceInfo != null){
            PlaceholderUtils.this.replaceServiceInfoPlaceholder(serviceInfo, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
            return serviceInfo;
        }
        return serviceInfo;
    }
    /**
     * Runs the directory pass and then, when a proxy port exists, a proxy pass over the same list.
     * In the proxy pass neither projectInfo branch matches, so projectInfo gets a plain
     * replacement.
     */
    public Page<ViewerMap> replaceViewerMapPlaceholder(Page<ViewerMap> pageResult, HttpServletRequest request) {
        String directoryServicesRootUrl = this.getDirectoryServicesRootURL(request);
        if(pageResult != null && pageResult.content != null){
            PlaceholderUtils.this.replaceViewerMapPlaceholder(pageResult.content, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
            String proxyServe = this.getProxyPort();
            if (StringUtils.isNotBlank(proxyServe)) {
            	String realProxyServiceRoot = ServiceProxiedUrlUtils.getRealProxyServiceRoot(request.getServerName(), proxyServe);
            	replaceViewerMapPlaceholder(pageResult.content, PROXY_SERVICE_ROOT_PLACEHOLDER_STR, realProxyServiceRoot);
            }
            return pageResult;
        }
        return pageResult;
    }
    
    public ViewerMap replaceViewerMapPlaceholder(ViewerMap viewerMap, HttpServletRequest request) {
        String directoryServicesRootUrl = this.getDirectoryServicesRootURL(request);
        if(viewerMap == null){
            return viewerMap;
        }
        // Wrapping the single map in a one-element list lets the list version do the work. The map
        // is changed in place, so the original reference returned below carries the result.
        List<ViewerMap> listMaps = new ArrayList<ViewerMap>();
        listMaps.add(viewerMap);
        PlaceholderUtils.this.replaceViewerMapPlaceholder(listMaps, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
        String proxyServe = this.getProxyPort();
        if (StringUtils.isNotBlank(proxyServe)) {
        	String realProxyServiceRoot = ServiceProxiedUrlUtils.getRealProxyServiceRoot(request.getServerName(), proxyServe);
        	replaceViewerMapPlaceholder(listMaps, PROXY_SERVICE_ROOT_PLACEHOLDER_STR, realProxyServiceRoot);
        }
        return viewerMap;
    }

    /**
     * Only the thumbnail is restored, first for the directory placeholder and then, when
     * configured, for the proxy placeholder.
     */
    public ViewerMapBrief replaceViewerMapBriefPlaceholder(ViewerMapBrief viewerMap, HttpServletRequest request) {
        String directoryServicesRootUrl = this.getDirectoryServicesRootURL(request);
        if(viewerMap == null){
            return viewerMap;
        }
        viewerMap.thumbnail = replaceStringByPlaceholder(viewerMap.thumbnail, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
        String proxyServe = this.getProxyPort();
        if (StringUtils.isNotBlank(proxyServe)) {
            String realProxyServiceRoot = ServiceProxiedUrlUtils.getRealProxyServiceRoot(request.getServerName(), proxyServe);
            viewerMap.thumbnail = replaceStringByPlaceholder(viewerMap.thumbnail, PROXY_SERVICE_ROOT_PLACEHOLDER_STR, realProxyServiceRoot);
        }
        return viewerMap;
    }
    
    /**
     * 将 oldUrl 中的 scope 全部替换为 newUrl，结果不以 $ 开头时进行 URI 规范化
     * @param oldUrl 待处理的url路径
     * @param scope 被替换的部分
     * @param newUrl 替换成的内容
     * @return 替换后的url路径
     */
    public String replaceStringByPlaceholder(String oldUrl, String scope, String newUrl) {
        // oldurl string 存在
        if(StringUtils.isNotBlank(oldUrl) && scope != null && newUrl != null){
            // String.replace swaps every literal occurrence of scope, not only a prefix, and a
            // blank oldUrl or a null scope or newUrl skips it.
            oldUrl = oldUrl.replace(scope, newUrl);
        }
        // 不返回占位符的时候使用具体的路径
        oldUrl = StringUtils.startsWith(oldUrl, "$") ? oldUrl : UrlTool.normalizeUri(oldUrl);
        // The step above leaves a result starting with "$" unnormalized, so a stored placeholder
        // form keeps its "/.." segment; blank input still reaches UrlTool.normalizeUri.
        return oldUrl;
    }
    
    /**
     * Builds the value that stands in for LOCAL_DIRECTORY_SERVICE_PLACEHOLDER: the request root
     * URL plus either the baseuri request attribute or SERVICES_PATH.
     */
    public String getDirectoryServicesRootURL(HttpServletRequest request){
        StringBuffer sb = new StringBuffer();
        sb.append(this.getRootURL(request));
        // An absent or empty baseuri attribute falls back to "/services"; a non-empty one is
        // appended as given, with no slash added.
        if(StringUtils.isNotEmpty((String)request.getAttribute("com.torrerio.server.host.webapp.baseuri"))){
            // 获取目录服务的根路径
            sb.append((String)request.getAttribute("com.torrerio.server.host.webapp.baseuri"));
        }else{
            sb.append(SERVICES_PATH);
        }
        return sb.toString();
    }
    
    /**
     * Joins scheme, "://", server name, an optional ":" and port, and the request context path; no
     * trailing slash is added.
     */
    public String getRootURL(HttpServletRequest request){
        StringBuilder url = new StringBuilder();
        String scheme = request.getScheme();
        url.append(scheme);
        url.append("://");
        url.append(request.getServerName());
        int port = request.getServerPort();
        // The port is shown except for http on 80 and https on 443. For example http on port 8190
        // keeps ":8190", http on 80 drops it, and any other scheme always shows its port.
        if ((StringUtils.equals(scheme, "http") && port != 80 ) ||
                StringUtils.equals(scheme, "https") && port != 443) {
            url.append(":");
            url.append(port);
        }
        // The context path comes from the servlet request here, whereas getRootURL(Request) and
        // the static helpers read it from the iserver.contextpath system property.
        url.append(request.getContextPath());
        return url.toString();
    }

    /**
     * Restlet form: the host reference, which carries scheme, host and port, followed by the
     * context path from the system property.
     */
    public String getRootURL(Request request){
        StringBuilder sb = new StringBuilder();
        sb.append(request.getHostRef().toString());
        sb.append(getContextPath());
        return sb.toString();
    }

    /**
     * Restlet counterpart of the servlet version. A non-blank appName is inserted as "/" +
     * appName, and the baseuri request attribute is appended directly after it, with no
     * SERVICES_PATH fallback.
     */
    public String getDirectoryServicesRootURL(Request request,String appName){
        String url = null;
        if(StringUtils.isBlank(appName)){
            url = request.getHostRef().toString();
        } else {
            url  =  request.getHostRef().toString() +"/" + appName;
        }
        return url + request.getAttributes().get("com.torrerio.server.host.webapp.baseuri");
    }

    /**
     * 将viewerMap替换成占位符链接
     * @param request request
     * @param vm viewerMap
     */
    public void replaceViewerMapWithPlaceholder(HttpServletRequest request, ViewerMap vm) {
        // Turns a map's absolute local URLs into placeholder form before storing; external URLs
        // pass through getPlacedPath unchanged.
        String thumbnailUrl = vm.thumbnail;
        if (StringUtils.isNotEmpty(vm.projectInfo)) {
            // The root URL includes the context path, so a projectInfo under the app root becomes
            // the placeholder plus "/..", matching what replaceViewerMapPlaceholder expects on the
            // way back.
            String rootUrl = this.getRootURL(request); // rootUrl 包含 contextPath
            vm.projectInfo = StringUtils.replace(vm.projectInfo, rootUrl, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER + "/..");
        }
        // A thumbnail already holding the placeholder is left alone; getPlacedPath would only fail
        // to parse it as a URL.
        if (!StringUtils.contains(thumbnailUrl, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER)) {
            vm.thumbnail = getPlacedPath(thumbnailUrl, request);
        }
        // With no layers, the projectInfo and thumbnail changes above are already done.
        if (vm.layers == null) {
            return;
        }
        // All fields are static, so this fresh instance behaves exactly like this one inside the
        // lambda.
        final PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        // themeSettings 中的绝对地址也替换成占位符，未变化时返回 null 表示不更新
        Function<String, String> fun = url -> {
            String temp = placeholderUtils.replaceToPlaceholder(url, request);
            return url.equals(temp) ? null : temp;
        };
        for (Layer layer : vm.layers) {
            // Layer URLs are not checked for the placeholder first; one already in placeholder
            // form fails URL parsing in getPlacedPath, is logged, and comes back unchanged.
            layer.url = getPlacedPath(layer.url, request);
            // Only layers with themeSettings are reparsed; a string that is not a JSON object
            // makes parseObject throw, and nothing here catches it.
            Optional.ofNullable(layer.themeSettings).ifPresent(themeJsonStr -> {
                JSONObject content = JSON.parseObject(themeJsonStr);
                JsonUtil.updateStringValuesInJsonStrAsNeeded(content, UrlTool::isUrl, fun);
                // The setting is rewritten from the parsed object, so it is re-serialized even
                // when no URL inside it changed.
                layer.themeSettings = JSON.toJSONString(content);
            });
        }
    }

    /**
     * 将地图缩略图替换成占位符路径
     * @param request 用来判断url是否为本地链接
     * @param attrs 地图属性
     */
    public void replaceMapAttributesWithPlaceholder(HttpServletRequest request, ViewerMapAttributes attrs) {
        // Placeholder-form thumbnails are kept; any other thumbnail is converted by getPlacedPath,
        // which leaves external URLs unchanged.
        String thumbnailUrl = attrs.thumbnail;
        if (!StringUtils.contains(thumbnailUrl, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER)) {
            attrs.thumbnail = getPlacedPath(thumbnailUrl, request);
        }
    }


    public void replaceAppAttributesWithPlaceholder(IportalAppAttributes attrs, HttpServletRequest request) {
        // Same thumbnail rule as the map attributes, applied to app attributes.
        String thumbnailUrl = attrs.thumbnail;
        if (!StringUtils.contains(thumbnailUrl, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER)) {
            attrs.thumbnail = getPlacedPath(thumbnailUrl, request);
        }
    }

    /**
     * 场景信息转换成 iportal 的占位符路径
     * @param request request
     * @param sceneInfo sceneInfo
     */
    public void replaceSceneInfoWithPlaceholder(HttpServletRequest request, SceneInfo sceneInfo) {
        String thumbnailUrl = sceneInfo.thumbnail;
        // A thumbnail that already holds the placeholder is kept as is. The url is still
        // processed.
        if (!StringUtils.contains(thumbnailUrl, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER)) {
            sceneInfo.thumbnail = getPlacedPath(thumbnailUrl, request);
        }

        // The scene URL gets its own check, so a scene whose thumbnail is already a placeholder
        // can still have a local URL converted.
        if (!StringUtils.contains(sceneInfo.url, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER)) {
            sceneInfo.url = getPlacedPath(sceneInfo.url, request);
        }
    }

    public void replaceSceneAttributesWithPlaceholder(HttpServletRequest request, SceneInfoAttributes attrs) {
        // Thumbnail-only version for scene attributes.
        String thumbnailUrl = attrs.thumbnail;
        if (!StringUtils.contains(thumbnailUrl, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER)) {
            attrs.thumbnail = getPlacedPath(thumbnailUrl, request);
        }
    }

    public void replaceNotebookWithPlaceholder(HttpServletRequest request, Notebook notebook) {
        String thumbnailUrl = notebook.thumbnail;
        // Returning early keeps a placeholder-form notebook thumbnail as stored.
        if (StringUtils.contains(thumbnailUrl, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER)) {
            return;
        }
        notebook.thumbnail = getPlacedPath(thumbnailUrl, request);
    }

    /**
     * Null-tolerant; both fields go through replaceStringByPlaceholder, so both are normalized
     * unless the result starts with "$".
     */
    public SceneInfo replaceSceneInfoPlaceholder(SceneInfo sceneInfo, String fromUrl, String toUrl) {
        if (sceneInfo != null) {
            sceneInfo.thumbnail = this.replaceStringByPlaceholder(sceneInfo.thumbnail, fromUrl, toUrl);
            sceneInfo.url = this.replaceStringByPlaceholder(sceneInfo.url, fromUrl, toUrl);
        }
        return sceneInfo;
    }

    public Notebook replaceNotebookPlaceholder(Notebook notebook, String fromUrl, String toUrl) {
        if (notebook != null) {
            // Notebooks carry a single URL field, the thumbnail.
            notebook.thumbnail = this.replaceStringByPlaceholder(notebook.thumbnail, fromUrl, toUrl);
        }
        return notebook;
    }

    public Notebook replaceNotebookPlaceholder(Notebook notebook, HttpServletRequest request) {
        if (notebook != null) {
            // Restores the directory placeholder only; notebooks get no proxy pass.
            return replaceNotebookPlaceholder(notebook, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, getDirectoryServicesRootURL(request));
        }
        return notebook;
    }

    public Page<SceneInfo> replaceSceneInfoPlaceholder(Page<SceneInfo> pageResult, HttpServletRequest request) {
        if(pageResult != null && pageResult.content != null){
            String directoryServicesRootUrl = this.getDirectoryServicesRootURL(request);
            // The returned list is discarded; the scenes in pageResult.content are changed in
            // place, so the page already holds the result.
            PlaceholderUtils.this.replaceSceneInfoPlaceholder(pageResult.content, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
            String proxyServe = this.getProxyPort();
            if (StringUtils.isNotBlank(proxyServe)) {
            	String realProxyServiceRoot = ServiceProxiedUrlUtils.getRealProxyServiceRoot(request.getServerName(), proxyServe);
            	replaceSceneInfoPlaceholder(pageResult.content, PROXY_SERVICE_ROOT_PLACEHOLDER_STR, realProxyServiceRoot);
            }
            return pageResult;
        }
        return pageResult;
    }

    /**
     * Only thumbnails are restored, using the directory placeholder alone; a null or empty list is
     * returned untouched.
     */
    public List<ResourceItem> replaceResourceItemPlaceholder(List<ResourceItem> resourceItems, HttpServletRequest request) {
        if (resourceItems != null && !resourceItems.isEmpty()) {
            String directoryServicesRootUrl = getDirectoryServicesRootURL(request);
            for (ResourceItem resourceItem : resourceItems) {
                resourceItem.thumbnail = replaceStringByPlaceholder(resourceItem.thumbnail, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
            }
            return resourceItems;
        }
        return resourceItems;
    }
    public SceneInfo replaceSceneInfoPlaceholder(SceneInfo sceneInfo, HttpServletRequest request) {
        if(sceneInfo == null){
            return sceneInfo;
        }
        String directoryServicesRootUrl = this.getDirectoryServicesRootURL(request);
        // The callee returns the same object it received, so the reassignment keeps the reference
        // unchanged.
        sceneInfo = PlaceholderUtils.this.replaceSceneInfoPlaceholder(sceneInfo, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
        String proxyServe = this.getProxyPort();
        if (StringUtils.isNotBlank(proxyServe)) {
        	String realProxyServiceRoot = ServiceProxiedUrlUtils.getRealProxyServiceRoot(request.getServerName(), proxyServe);
        	replaceSceneInfoPlaceholder(sceneInfo, PROXY_SERVICE_ROOT_PLACEHOLDER_STR, realProxyServiceRoot);
        }
        return sceneInfo;
    }

    /**
     * Builds a new list, but it holds the same scene objects, each mutated in place; null elements
     * stay null and a null or empty input is returned as given.
     */
    public List<SceneInfo> replaceSceneInfoPlaceholder(List<SceneInfo> sceneInfos, String fromUrl, String toUrl) {
        if (CollectionUtils.isEmpty(sceneInfos)) return sceneInfos;
        List<SceneInfo> results = new ArrayList<SceneInfo>();
        for (SceneInfo sceneInfo : sceneInfos) {
            results.add(replaceSceneInfoPlaceholder(sceneInfo, fromUrl, toUrl));
        }
        return results;
    }

    /**
     * 获取代理端口
     */
    private String getProxyPort(){
        // Non-blank only when a proxy is configured; each caller uses that test to decide whether
        // to run a proxy pass.
        return ServiceProxiedUrlUtils.getProxyPort();
    }



    public void replaceServiceInfoWithPlaceholder(HttpServletRequest request, ServiceInfo serviceInfo) {
        String thumbnailUrl = serviceInfo.thumbnail;
        // Returns early when the thumbnail already holds the placeholder, so it is not converted
        // twice.
        if (StringUtils.contains(thumbnailUrl, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER)) {
            return;
        }
        serviceInfo.thumbnail = getPlacedPath(thumbnailUrl, request);
    }

    /**
     * Returns blank input, external URLs and malformed URLs unchanged. A local URL becomes the
     * placeholder plus "/.." plus its normalized path and query with the context path removed.
     */
    public static String getPlacedPath(final String urlStr, final HttpServletRequest request) {
        if (StringUtils.isBlank(urlStr)) {
            return urlStr;
        }
        try {
            // Strings without a protocol, including ones already in placeholder form, throw
            // MalformedURLException here and end in the catch below.
            URL url = new URL(urlStr);
            if (!isLocalServiceUrl(url, request)) {
                //不是本地链接:外链
                return urlStr;
            }
            // URI normalization collapses "." and ".." segments; getFile keeps the query string,
            // so parameters survive the conversion.
            String filePath = url.toURI().normalize().toURL().getFile();
            filePath = stripContextPath(filePath);
            // Example: with context "/app", a URL on this host with path
            // "/app/services/a/../b.png?x=1" yields the placeholder followed by
            // "/../services/b.png?x=1".
            return PlaceholderUtils.LOCAL_DIRECTORY_SERVICE_PLACEHOLDER + "/.." + filePath;
        } catch (MalformedURLException | URISyntaxException e) {
            // Logged at info level only; the caller gets the original string back.
            logger.info("replace URL with placeholder failed, because " + urlStr + " is malformed.", e);
            return urlStr;
        }
    }

    /**
     * A URL counts as local when its host and port agree with the request's Host header and its
     * path starts with the configured context path.
     */
    private static boolean isLocalServiceUrl(URL url, HttpServletRequest request) {
        String serverName = url.getHost();
        int port = url.getPort();
        // java.net.URL reports -1 for a missing port; the scheme default (80 for http, 443 for
        // https) is used instead so it can be compared with the header.
        port = port == -1 ? url.getDefaultPort() : port;

        String hostname = serverName + ":" + port;
        String host = request.getHeader("Host");
        // Matches "h:8090" against a Host header "h:8090". On a default port, a header of just "h"
        // also matches. A missing Host header never matches, so the URL is treated as external.
        if (!StringUtils.equals(host, hostname)
                && !(port == url.getDefaultPort() && StringUtils.equals(host, serverName))) {
            return false;
        }
        String contextPath = getContextPath();
        String path = url.getPath();
        // An empty context path matches every path, so with no context configured only the host
        // check decides.
        if (!path.startsWith(contextPath)) {
            return false;
        }
        return true;
    }

    private static String stripContextPath(String rawPath) {
        // remove the context part
        String contextPath = getContextPath();
        // Removes the context path only as a prefix. A path that starts with it only as text, such
        // as "/application" for context "/app", is still cut, so "/application" becomes
        // "lication".
        if (rawPath.startsWith(contextPath)) {
            return rawPath.substring(contextPath.length());
        }
        return rawPath;
    }

    private static String getContextPath() {
        // Read on every call, so a change to the system property takes effect at once; an unset,
        // empty or "/" value means no context path.
        String contextPath = System.getProperty("iserver.contextpath");
        if (StringUtils.isEmpty(contextPath) || "/".equals(contextPath)) {
            contextPath = "";
        }
        return contextPath;
    }

    /**
     * Restores stored text for display. The directory placeholder becomes baseUrl, the proxy
     * placeholder becomes the real proxy root when a port is configured, and the static-root
     * placeholder becomes baseUrl plus "/..". Null text is returned as null.
     */
    public String replacePlaceholder(String oldString, String serverHost, String baseUrl) {
        String newString = StringUtils.replace(oldString, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, baseUrl);
        String proxyPort = ServiceProxiedUrlUtils.getProxyPort();
        if (StringUtils.isNotBlank(proxyPort)) {
            newString = StringUtils.replace(newString, PROXY_SERVICE_ROOT_PLACEHOLDER_STR, ServiceProxiedUrlUtils.getRealProxyServiceRoot(serverHost, proxyPort));
        }
        // The static root is one level above the services root, the same relation that "/.."
        // expresses after the directory placeholder.
        newString = StringUtils.replace(newString, "${iportal_static_root}",  baseUrl + "/..");
        return newString;
    }

    /**
     * Uses the request's server name for the proxy root and its directory services root as
     * baseUrl.
     */
    public String replacePlaceholder(String oldString, HttpServletRequest request) {
        return replacePlaceholder(oldString, request.getServerName(), this.getDirectoryServicesRootURL(request));
    }

    /**
     * Inverse of replacePlaceholder for whole strings: known roots anywhere in the text are
     * swapped for placeholders, while other URLs stay as they are.
     */
    public String replaceToPlaceholder(String oldString, HttpServletRequest request) {
        String webappRoot =  this.getDirectoryServicesRootURL(request);
        String rootUrl = this.getRootURL(request);
        // The services root is replaced before the shorter app root it starts with. Otherwise
        // every URL under it would end up in the longer placeholder-plus-"/.." form instead of
        // plain placeholder form.
        String newString = StringUtils.replace(oldString, webappRoot, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER);
        newString = StringUtils.replace(newString, rootUrl, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER + "/..");
        String proxyPort = ServiceProxiedUrlUtils.getProxyPort();
        if (StringUtils.isNotBlank(proxyPort)) {
            // The proxy root goes back to its placeholder only when a proxy port is configured,
            // mirroring replacePlaceholder.
            newString = StringUtils.replace(newString, ServiceProxiedUrlUtils.getRealProxyServiceRoot(request.getServerName(), proxyPort), PROXY_SERVICE_ROOT_PLACEHOLDER_STR);
        }
        return newString;
    }

    /**
     * Resolves the directory services root from the request and restores one app's thumbnail,
     * detail images and address.
     */
    public void replaceIportalAppPlaceholder(IportalApp app, HttpServletRequest request) {
        String directoryServicesRootUrl = this.getDirectoryServicesRootURL(request);
        replaceAppPlaceholder(app, directoryServicesRootUrl);
    }

    public void replaceAppPlaceholder(IportalApp app, String directoryServicesRootUrl) {
        if (StringUtils.isNotBlank(app.thumbnail)) {
            // Only a non-blank thumbnail is rewritten; the detail images are rewritten element by
            // element within the same array.
            app.thumbnail = this.replaceStringByPlaceholder(app.thumbnail, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
        }
        if (ArrayUtils.isNotEmpty(app.detailImages)) {
            for (int i = 0; i < app.detailImages.length; i++) {
                app.detailImages[i] = this.replaceStringByPlaceholder(app.detailImages[i], LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
            }
        }
        if (StringUtils.isNotBlank(app.address)) {
            // The restored address is kept in a local variable and written back only if encoding,
            // normalization and conversion to a URL all succeed.
            String url = this.replaceStringByPlaceholder(app.address, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
            try {
                //先编码再规范化
                app.address = new URI(Tool.encodeURLWithUTF8(url)).normalize().toURL().toString();
            } catch (Exception e) {
                // On any failure app.address keeps its stored value, still holding the
                // placeholder, and the exception is logged at info level.
                logger.info(String.format("replaceAppPlaceholder exception:%s, address is %s",e.getMessage(),app.address),e);
            }
        }
    }

    /**
     * A null or empty list does nothing; each app gets its own root-URL lookup from the same
     * request.
     */
    public void replaceIportalAppsPlaceholder(List<IportalApp> iportalApps, HttpServletRequest request){
        if(CollectionUtils.isEmpty(iportalApps)){
            return;
        }
        for(IportalApp app : iportalApps){
            this.replaceIportalAppPlaceholder(app, request);
        }
    }

    /**
     * 替换应用缩略图成占位符
     * @param request request
     * @param iportalApp iportalApp
     */
    public void replaceIportalAppWithPlaceholder(HttpServletRequest request, IportalApp iportalApp) {
        String thumbnailUrl = iportalApp.thumbnail;
        // Placeholder-form thumbnails are kept; others go through getPlacedPath.
        if (StringUtils.contains(thumbnailUrl, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER)) {
            return;
        }
        iportalApp.thumbnail = getPlacedPath(thumbnailUrl, request);
    }
    /**
     * 将hostname 转为 hostIp
     * @param hostname 主机名
     * @return 主机IP，解析失败时返回 null
     */
    public String getHostIpByName (String hostname) {
        // An empty hostname yields null without a lookup attempt.
        if (StringUtils.isEmpty(hostname)) {
            return null;
        }
        InetAddress inetAddress = null;
        try {
            // An IP literal is returned as is, without DNS; a name is resolved, and an unknown
            // host is logged as a warning and gives null.
            inetAddress = InetAddress.getByName(hostname);
        } catch (UnknownHostException e) {
            logger.warn(e.getMessage(), e);
        }
        return inetAddress != null ? inetAddress.getHostAddress() : null;
    }

    public String replaceIportalMenusWithPlaceholder(String contentUrl, HttpServletRequest request) {
        // Menu content URLs already holding the placeholder are returned as given; others go
        // through getPlacedPath.
        if (StringUtils.contains(contentUrl, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER)) {
            return contentUrl;
        }
        return getPlacedPath(contentUrl, request);
    }

    public String replaceIportalMenusPlaceholder(String contentUrl, HttpServletRequest request){
        // An empty or null URL is returned as is; anything else gets the directory placeholder
        // restored and is normalized.
        if(StringUtils.isNotEmpty(contentUrl)){
            return this.replaceStringByPlaceholder(contentUrl, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, this.getDirectoryServicesRootURL(request));
        }
        return contentUrl;
    }

    public void replaceInsightsWorkspaceWithPlaceholder(HttpServletRequest request, InsightsWorkspace insights) {
        String thumbnailUrl = insights.thumbnail;
        // The same early return as for other thumbnails, for insights workspaces.
        if (StringUtils.contains(thumbnailUrl, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER)) {
            return;
        }
        insights.thumbnail = getPlacedPath(thumbnailUrl, request);
    }

    public void replaceInsightsWorkspaceWithPlaceholder(HttpServletRequest request, InsightsWorkspaceAttributes insights) {
        String thumbnailUrl = insights.thumbnail;
        // Attribute variant of the insights thumbnail conversion, with the same placeholder check.
        if (StringUtils.contains(thumbnailUrl, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER)) {
            return;
        }
        insights.thumbnail = getPlacedPath(thumbnailUrl, request);
    }
    public String replaceRealPathWithPlaceholder(HttpServletRequest request, String str) {
        // Generic string form of the conversion: placeholder strings are returned unchanged and
        // others are passed to getPlacedPath.
        if (StringUtils.contains(str, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER)) {
            return str;
        }
        return getPlacedPath(str, request);
    }

    /**
     * insights must be non-null here, and its thumbnail is processed even when blank, unlike the
     * three-argument overload.
     */
    public InsightsWorkspace replaceInsightsWorkspacePlaceholder(InsightsWorkspace insights, HttpServletRequest request) {
        String directoryServicesRootUrl = this.getDirectoryServicesRootURL(request);
        insights.thumbnail = this.replaceStringByPlaceholder(insights.thumbnail, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER, directoryServicesRootUrl);
        return insights;
    }

    public InsightsWorkspace replaceInsightsWorkspacePlaceholder(InsightsWorkspace insights, String oldPresent, String newPresent) {
        // Null insights and blank thumbnails are left untouched.
        if (insights != null && StringUtils.isNotBlank(insights.thumbnail)) {
            insights.thumbnail = this.replaceStringByPlaceholder(insights.thumbnail, oldPresent, newPresent);
        }
        return insights;
    }

    /**
     * 去除字符串中的 ${iportalDirectoryServicesRootUrl}/.
     *
     * @param url 待处理的字符串
     * @return 处理后的URL
     */
    public String replaceResourcesPlaceholder(String url) {
        if (StringUtils.isNotEmpty(url)) {
            // Removes every occurrence of the placeholder plus "/.". For example, the placeholder
            // followed by "/../static/a.png" becomes "./static/a.png", and the placeholder
            // followed by "/./a" becomes "/a".
            url = url.replace(LOCAL_DIRECTORY_SERVICE_PLACEHOLDER + "/.", "");
        }

        return url;
    }

    public void replaceDataItemWithPlaceholder(HttpServletRequest request, DataItem dataItem) {
        String thumbnailUrl = dataItem.thumbnail;
        checkPlaceholderPresent(thumbnailUrl);
        // The thumbnail is always passed on; a placeholder-form value fails URL parsing inside
        // getPlacedPath and comes back unchanged.
        dataItem.thumbnail = getPlacedPath(thumbnailUrl, request);
    }

    public void replaceDataItemWithPlaceholder(HttpServletRequest request, DataItemAttributes dataItemAttributes) {
        String thumbnailUrl = dataItemAttributes.thumbnail;
        checkPlaceholderPresent(thumbnailUrl);
        // Same thumbnail handling for data item attributes.
        dataItemAttributes.thumbnail = getPlacedPath(thumbnailUrl, request);
    }

    /**
     * Returns nothing and changes nothing, so calling it does not alter the caller's flow.
     */
    private void checkPlaceholderPresent(String thumbnailUrl) {
        if (StringUtils.contains(thumbnailUrl, LOCAL_DIRECTORY_SERVICE_PLACEHOLDER)) {
            return;
        }
    }

    /**
     * Rewrites every string in a JSON object that UrlTool.isUrl accepts into placeholder form.
     * Blank content and content that fails to parse are returned unchanged.
     */
    public String replaceUrlInJsonContentToPlaceholder(HttpServletRequest request, String content) {
        if (StringUtils.isNotBlank(content)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = JSON.parseObject(content);
                UnaryOperator<String> modifyValue = (url) -> {
                    String temp = this.replaceToPlaceholder(url, request);
                    // 如果一样的话直接返回 null， 外层逻辑判别后不进行更新
                    if (url.equals(temp)) {
                        // Null marks the value as unchanged, so the update helper leaves it as it
                        // is.
                        return null;
                    } else {
                        return temp;
                    }
                };
                JsonUtil.updateStringValuesInJsonStrAsNeeded(jsonObject,
                        UrlTool::isUrl,
                        modifyValue);
                // The object is re-serialized even when no value changed, so formatting may differ
                // from the input.
                content = jsonObject.toJSONString();
            } catch (JSONException e) {
                // Invalid JSON is returned exactly as received rather than raising an error.
                return content;
            }
        }
        return content;
    }
}
