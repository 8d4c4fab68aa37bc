/*
 * Serves the REST endpoints for a portal's resource directories. It lists directories with
 * optional resource counts, counts resources per directory, creates directories and checks for
 * name clashes, lists and adds resources, moves items, reorders weights and deletes, and hands
 * /{id} to a per-directory resource. Each request is built into a parameter object by UrlTool or
 * bound from the body, then validated and permission-checked, then passed to
 * DirectoryInfoComponent or to the component for the directory's resource type. Public directories
 * and other users' personal directories need the Shiro directory-management permission, while a
 * user's own personal directories do not. For counts, the directory type picks one of eight
 * components, and the id -1 stands for resources that sit in no directory.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.commontypes.AppSearchParameter;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.DeleteDirOrResSetting;
import com.torrerio.iportal.web.commontypes.Design3DSearchParameter;
import com.torrerio.iportal.web.commontypes.DirResSearchParameter;
import com.torrerio.iportal.web.commontypes.DirWeightSetting;
import com.torrerio.iportal.web.commontypes.DirectoriesResourceCountParameter;
import com.torrerio.iportal.web.commontypes.DirectoryResource;
import com.torrerio.iportal.web.commontypes.DirectorySearchParameter;
import com.torrerio.iportal.web.commontypes.GPAModelSearchParameter;
import com.torrerio.iportal.web.commontypes.InsightsWorkspaceSearchParameter;
import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.MoveDirOrResSetting;
import com.torrerio.iportal.web.commontypes.ResourceDirectory;
import com.torrerio.iportal.web.commontypes.ResourceSearchParameter;
import com.torrerio.iportal.web.commontypes.SceneSearchParameter;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.Design3DComponent;
import com.torrerio.iportal.web.components.DirectoryInfoComponent;
import com.torrerio.iportal.web.components.GPAModelComponent;
import com.torrerio.iportal.web.components.InsightsWorkspaceComponent;
import com.torrerio.iportal.web.components.IportalAppComponent;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalDirectoriesResource extends IportalJaxrsResourceBase{

	/**
	 * Supplies the localized texts for the HTTP error messages thrown by this class.
	 */
	private static final TypedResourceManager<IPortalResource> portalResourceManager = new TypedResourceManager<IPortalResource>(IPortalResource.class);

	@Autowired
	DirectoryInfoComponent directoryInfoComponent;

	@Autowired
	ServiceInfoComponent serviceInfoComponent;

	@Autowired
	ViewerMapComponent viewerMapComponent;

	@Autowired
	SceneInfoComponent sceneComponent;

	@Autowired
	DataItemComponent dataItemComponent;

	@Autowired
	InsightsWorkspaceComponent insightsWorkspaceComponent;

	@Autowired
	IportalAppComponent appComponent;

	@Autowired
	GPAModelComponent gpaModelComponent;

	@Autowired
	Design3DComponent design3DComponent;

	/**
	 * Spring's field injection runs after construction, so an injected bean replaces the instance
	 * created by this initializer; the bean is served for /{id} by getIportalDirectoryResource.
	 */
	@Autowired
	private IportalDirectoryResource iportalDirectoryResource = new IportalDirectoryResource();
	
	/**
	 * Message source for the operation-log entries written after successful writes; the logger
	 * below formats through it.
	 */
	private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
	private static LocLogger logger = LogUtil.getOperationLocLogger(IportalDirectoriesResource.class, operationResourceManager);

	public IportalDirectoriesResource()
	{}

	/**
	 * Package-private constructor that sets the nine components directly instead of through
	 * injection; iportalDirectoryResource keeps its field initializer here.
	 */
	IportalDirectoriesResource(DirectoryInfoComponent directoryInfoComponent, DataItemComponent dataComponent, ServiceInfoComponent serviceInfoComponent, ViewerMapComponent viewerMapComponent
			,SceneInfoComponent sceneComponent, InsightsWorkspaceComponent insightsWorkspaceComponent, IportalAppComponent appComponent,
			GPAModelComponent gpaModelComponent,Design3DComponent design3DComponent) {
		this.directoryInfoComponent = directoryInfoComponent;
		this.dataItemComponent = dataComponent;
		this.serviceInfoComponent = serviceInfoComponent;
		this.viewerMapComponent = viewerMapComponent;
		this.sceneComponent = sceneComponent;
		this.insightsWorkspaceComponent = insightsWorkspaceComponent;
		this.appComponent = appComponent;
		this.gpaModelComponent = gpaModelComponent;
		this.design3DComponent = design3DComponent;
	}

	/**
	 * 根据筛选参数获取目录
	 * 
	 * /iportal/web/rest/directories
	 * 
	 * @return page
	 */
	@GET
	public Page<BasicDirInfo> getDirectories(@Context HttpServletRequest request){
		DirectorySearchParameter directorySearchParameter = UrlTool.buildDirectorySearchParameter(request);
		
		// Listing personal directories needs admin permission unless the request names the current
		// user as creator; an empty creator or another user's name both trigger the check, which
		// throws 401 on failure.
		if(directorySearchParameter.isPersonal && (StringUtils.isEmpty( directorySearchParameter.dirCreator) || !StringUtils.equals(getCurrentUserName(), directorySearchParameter.dirCreator))){
			checkDirPermission();
		}
		
		Page<BasicDirInfo> dirInfoPage = directoryInfoComponent.getDirectories(directorySearchParameter);

		// Counts are filled in before placeholders are replaced, and only when the request asked
		// for them; see fillResourceCounts.
		fillResourceCounts(dirInfoPage.content, directorySearchParameter);
		
		PlaceholderUtils placeholderUtils = new PlaceholderUtils();
		return placeholderUtils.replaceBasicDirInfoPlaceholder(dirInfoPage, request);
	}
	
	/**
	 * /iportal/web/rest/directories/resources/count
	 **/
	@GET
	@Path("/resources/count")
	
	public Map<Integer, Integer> getDirectoriesResourceCount(@Context HttpServletRequest request){
		// Keys are directory ids and values are resource counts; the key -1 holds the count of
		// resources that belong to no directory.
		Map<Integer, Integer> result = new HashMap<>();
		DirectoriesResourceCountParameter directoryCountParameter = UrlTool.buildDirectoriesResourceCountParameter(request);
		User currentUser = null;
		// A null user is passed when only public resources are counted, so no login is needed for
		// that case.
		if(!directoryCountParameter.queryPublicResource){
			currentUser = getCurrentUser();
		}
		
		if(directoryCountParameter.dirIds != null){
			result.putAll(countResourcesPerDir(currentUser, directoryCountParameter));
		}
		
		// dirIds is overwritten with {-1} only after the first count has used it, so one call can
		// return both kinds of counts. Example: dirIds {3,5} with queryNotInDir gives keys 3, 5
		// and -1.
		if(directoryCountParameter.queryNotInDir){
			directoryCountParameter.dirIds = new Integer[]{-1};
			result.putAll(countResourcesPerDir(currentUser,directoryCountParameter));
		}
		
		return result;
	}
	
	/**
	 * Sets resourceCount on each listed directory by running one count query per directory through
	 * countDirResources. It does nothing for an empty page or when queryResourceCount is false.
	 */
	private void fillResourceCounts(List<BasicDirInfo> dirs, DirectorySearchParameter directorySearchParameter){
		if(CollectionUtils.isEmpty(dirs) || !directorySearchParameter.queryResourceCount){
			return;
		}
		
		User user = null;
		if(!directorySearchParameter.queryPublicResource){
			user = getCurrentUser();
		}
		
		// Only the sub-directory flag and the directory type are copied into the count parameter;
		// every directory in the page is counted against that one type.
		DirectoriesResourceCountParameter directoriesResourceCountParameter = new DirectoriesResourceCountParameter();
		directoriesResourceCountParameter.querySubDirResourceCount = directorySearchParameter.querySubDirResourceCount;
		directoriesResourceCountParameter.dirType = directorySearchParameter.dirType;
		
		for(BasicDirInfo dirItem: dirs){
			//如果dirId=-1，表示查询无目录下的直属资源
			dirItem.resourceCount = countDirResources(dirItem.id, user, directoriesResourceCountParameter);
		}
	}
	
	/**
	 * Counts the resources of one directory, or of no directory when dirId is -1, for the type in
	 * the count parameter. A null type or id gives 0 without any query. MAP and SERVICE count only
	 * resources whose check status is SUCCESSFUL. GPA_MODEL and DESIGN_3D return only
	 * per-directory maps, so the entry for this id is read from the map.
	 */
	private Integer countDirResources(Integer dirId, User user, DirectoriesResourceCountParameter directoriesResourceCountParameter){
		if(directoriesResourceCountParameter.dirType == null || dirId == null){
			return 0;
		}		
		Integer count = 0;
		
		ResourceSearchParameter resourceSearchParameter = new ResourceSearchParameter();
		resourceSearchParameter.currentUser = user;
		resourceSearchParameter.searchScope = directoriesResourceCountParameter.searchScope;
		// -1 switches the query from "inside these directories" to "in no directory", and the
		// sub-directory flag is then not used.
		if(dirId == -1){
			resourceSearchParameter.isNotInDir = true;
		}
		else{
			resourceSearchParameter.dirIds = new Integer[]{dirId};
			resourceSearchParameter.returnSubDir = directoriesResourceCountParameter.querySubDirResourceCount;
		}
		// Paging is fixed to the first page of size one; only the returned count is used.
		resourceSearchParameter.pageSize = 1;
		resourceSearchParameter.currentPage = 1;
		
		//Count only the resources of the directory's type
		BasicDirInfo.DirectoryResourceType resourceType = directoriesResourceCountParameter.dirType;
		switch (resourceType) {
		case MAP:
			MapSearchParameter mapSearchParameter = new MapSearchParameter(resourceSearchParameter);
			mapSearchParameter.checkStatus = CheckStatus.SUCCESSFUL;
			
			count = viewerMapComponent.getMapCountBySearchParameter(mapSearchParameter);
			break;
		case SERVICE:
			ServiceSearchParameter serviceSearchParameter = new ServiceSearchParameter(resourceSearchParameter);
			serviceSearchParameter.checkStatus = CheckStatus.SUCCESSFUL;
			serviceSearchParameter.enable = true;
			// settingManager comes from the base class, and every link of the chain is
			// null-checked. Offline services are excluded only when the setting exists and
			// showOffline is false; otherwise offline is left unset.
			if(settingManager != null && settingManager.getIportalSetting() !=null && settingManager.getIportalSetting().serviceSetting!=null && !settingManager.getIportalSetting().serviceSetting.showOffline){
				serviceSearchParameter.offline = false;
			}
			count = serviceInfoComponent.getServiceCountBySearchParameter(serviceSearchParameter);
			break;
		case SCENE:
			SceneSearchParameter sceneSearchParameter = new SceneSearchParameter(resourceSearchParameter);
			
			count = sceneComponent.getSceneCountBySearchParameter(sceneSearchParameter);
			break;
		case DATA:
			DataItemSearchParameter dataItemSearchParameter = new DataItemSearchParameter(resourceSearchParameter);
			
			count = dataItemComponent.getDataCountBySearchParameter(dataItemSearchParameter);
			break;
		case INSIGHTS:
			InsightsWorkspaceSearchParameter insightsWorkspaceSearchParameter = new InsightsWorkspaceSearchParameter(resourceSearchParameter);
			
			count = insightsWorkspaceComponent.getInsightCountBySearchParameter(insightsWorkspaceSearchParameter);
			break;
		case APP:
			AppSearchParameter appSearchParameter = new AppSearchParameter(resourceSearchParameter);
			
			count = appComponent.getAppCountBySearchParameter(appSearchParameter);
			break;
		case GPA_MODEL:
			GPAModelSearchParameter gpaModelSearchParameter = new GPAModelSearchParameter(resourceSearchParameter);
			
			// Example: a component map of {7:4} with dirId 7 gives 4; the same map with dirId 9
			// gives 0.
			count = countOfDir(gpaModelComponent.getGPAModelCountMapBySearchParameter(gpaModelSearchParameter), dirId);
			break;
		case DESIGN_3D:
			Design3DSearchParameter design3DSearchParameter = new Design3DSearchParameter(resourceSearchParameter);
			
			count = countOfDir(design3DComponent.getDesign3DCountMapBySearchParameter(design3DSearchParameter), dirId);
			break;
		default:
			break;
		}
		
		return count;
	}
	
	/**
	 * Reads one directory's count from a per-directory map and turns a null map or a missing key
	 * into 0.
	 */
	private Integer countOfDir(Map<Integer, Integer> counts, Integer dirId){
		Integer count = counts != null ? counts.get(dirId) : null;
		return count != null ? count : 0;
	}
	
	/**
	 * Counts resources for all requested directories in a single component call and returns a map
	 * from directory id to count. A null type returns an empty map. An empty id array, or exactly
	 * {-1}, counts resources in no directory instead; a mixed array such as {-1,3} is passed
	 * through as plain directory ids.
	 */
	private Map<Integer, Integer> countResourcesPerDir(User user, DirectoriesResourceCountParameter directoriesResourceCountParameter){
		Map<Integer, Integer> result = new HashMap<>();
		
		//Set common condition
		ResourceSearchParameter resourceSearchParameter = new ResourceSearchParameter();
		resourceSearchParameter.currentUser = user;
		resourceSearchParameter.searchScope = directoriesResourceCountParameter.searchScope;
		BasicDirInfo.DirectoryResourceType resourceType = directoriesResourceCountParameter.dirType;
		if(resourceType==null){
			return result;
		}		
		
		//如果dirId=-1，表示查询无目录下的直属资源
		if(ArrayUtils.isEmpty(directoriesResourceCountParameter.dirIds) || 
				directoriesResourceCountParameter.dirIds.length == 1 && directoriesResourceCountParameter.dirIds[0] == -1){
			resourceSearchParameter.isNotInDir = true;
		}
		else{
			// The caller's array is used as it stands, so its ids become the keys the components
			// report on.
			resourceSearchParameter.dirIds = directoriesResourceCountParameter.dirIds;
			resourceSearchParameter.returnSubDir = directoriesResourceCountParameter.querySubDirResourceCount;
		}
		
		resourceSearchParameter.pageSize = 1;
		resourceSearchParameter.currentPage = 1;
		
		//Count only the resources of the requested type
		switch (resourceType) {
		case MAP:
			MapSearchParameter mapSearchParameter = new MapSearchParameter(resourceSearchParameter);
			// As in countDirResources, maps count only resources whose check status is SUCCESSFUL,
			// and services below also need enable=true.
			mapSearchParameter.checkStatus = CheckStatus.SUCCESSFUL;
			result = viewerMapComponent.getMapCountMapBySearchParameter(mapSearchParameter);
			break;
		case SERVICE:
			ServiceSearchParameter serviceSearchParameter = new ServiceSearchParameter(resourceSearchParameter);
			serviceSearchParameter.checkStatus = CheckStatus.SUCCESSFUL;
			serviceSearchParameter.enable = true;
			if(settingManager != null && settingManager.getIportalSetting() !=null && settingManager.getIportalSetting().serviceSetting!=null && !settingManager.getIportalSetting().serviceSetting.showOffline){
				serviceSearchParameter.offline = false;
			}
			result = serviceInfoComponent.getServiceCountMapBySearchParameter(serviceSearchParameter);
			break;
		case SCENE:
			SceneSearchParameter sceneSearchParameter = new SceneSearchParameter(resourceSearchParameter);
			
			result = sceneComponent.getSceneCountMapBySearchParameter(sceneSearchParameter);
			break;
		case DATA:
			DataItemSearchParameter dataItemSearchParameter = new DataItemSearchParameter(resourceSearchParameter);
			
			result = dataItemComponent.getDataCountMapBySearchParameter(dataItemSearchParameter);
			break;
		case INSIGHTS:
			InsightsWorkspaceSearchParameter insightsWorkspaceSearchParameter = new InsightsWorkspaceSearchParameter(resourceSearchParameter);
			
			result = insightsWorkspaceComponent.getInsightCountMapBySearchParameter(insightsWorkspaceSearchParameter);
			break;
		case APP:
			AppSearchParameter appSearchParameter = new AppSearchParameter(resourceSearchParameter);
			
			result = appComponent.getAppCountMapBySearchParameter(appSearchParameter);
			break;
		case GPA_MODEL:
			GPAModelSearchParameter gpaModelSearchParameter = new GPAModelSearchParameter(resourceSearchParameter);
			
			result = gpaModelComponent.getGPAModelCountMapBySearchParameter(gpaModelSearchParameter);
			break;
		case DESIGN_3D:
			Design3DSearchParameter design3DSearchParameter = new Design3DSearchParameter(resourceSearchParameter);
			
			result = design3DComponent.getDesign3DCountMapBySearchParameter(design3DSearchParameter);
		// DESIGN_3D has no break, so it continues into this branch; any type not listed also lands
		// here with an empty map. Only these results get zero entries added for absent ids, and
		// the other cases return the component's map as it is.
		default:
			//Directories missing from the result get a count of 0
			Integer[] dirIds = resourceSearchParameter.isNotInDir ? new Integer[]{-1} : resourceSearchParameter.dirIds;
			fillDefaultCounts(result, dirIds);
			break;
		}
		
		return result;
	}
	
	/**
	 * Adds a 0 entry in place for every requested id that the map lacks and keeps existing values.
	 * Example: counts {3:2} and ids {3,5} become {3:2,5:0}. An empty or null id array leaves the
	 * map unchanged.
	 */
	private void fillDefaultCounts(Map<Integer, Integer> counts, Integer[] dirIds){
		if(ArrayUtils.isEmpty(dirIds)){
			return;
		}
		
		for(Integer dirId: dirIds){
			if(!counts.containsKey(dirId)){
				counts.put(dirId, 0);
			}
		}
	}
	
	/**
	 * Throws 401 unless the current thread's Shiro subject has the directory-management
	 * permission; when there is no subject at all the request is also refused.
	 */
	private void checkDirPermission(){
		Subject subject = ThreadContext.getSubject();
		if(subject!=null && subject.isPermitted("portal:admin:directoryManagement")){
			return;
		}
		throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "has no permission to operate.");
	}
	
		
	@Logined
	@POST
	public MethodResult createDirectory(@Context HttpServletRequest request,BasicDirInfo basicDirInfo){
		// validateDirInfo must run first because it fills in dirLevel and may fill in dirType, and
		// both the name check and the insert rely on those values.
		String userName = getCurrentUserName();
		validateDirInfo(basicDirInfo, userName);
		
		boolean dirExist = dirNameExists(basicDirInfo, userName);
		
		if(dirExist){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					portalResourceManager.getMessage(
							IPortalResource.IPORTALDIRECTORYRESOURCE_DIRNAME_IS_EXIST_IN_SAMEDIRLEVEL));
		}		
		// The creator always comes from the session; a value sent by the client is overwritten.
		basicDirInfo.dirCreator = userName;
		basicDirInfo.createTime = System.currentTimeMillis();
		basicDirInfo.updateTime = basicDirInfo.createTime;
		boolean success = directoryInfoComponent.addDirectory(basicDirInfo);
		
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(success);
		if (success) {
			// The id is read from basicDirInfo after addDirectory succeeds, so the insert is
			// expected to fill it in. The Location value is the request's resource URL with the id
			// appended.
			methodResult.setNewResourceID(basicDirInfo.id.toString());
			methodResult.setNewResourceLocation(getResourceURL(request) + methodResult.getNewResourceID());
		}
		if(success){
			logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DIRECTORYS_RESOURCE_POST, methodResult.getNewResourceID().toString()) + UrlTool.getOpeLogPostfix(request));
		}
		
		return methodResult;
	}
	
	/**
	 * Asks the component whether the name is already taken among directories of the same level,
	 * parent and type. A creator is passed only for personal directories; for public ones it is
	 * null.
	 */
	private boolean dirNameExists(BasicDirInfo basicDirInfo, String userName){
		boolean dirExist = false;
		String dirCreator = null;
		if(basicDirInfo.isPersonal){
			dirCreator = userName;
		}
		dirExist = directoryInfoComponent.verifyDirNameIsExist( basicDirInfo.dirLevel,
				basicDirInfo.parentDirId,
				basicDirInfo.dirName,
				basicDirInfo.dirType,
				dirCreator,
				basicDirInfo.isPersonal);
		return dirExist;
	}
	
	/**
	 * Checks the body and derives the level and type before the permission check. A root directory
	 * gets level 1 if personal and level 0 if public. A child gets its parent's level plus one,
	 * takes the parent's type when none is given, and must match that type. For example, a child
	 * of a level-1 personal directory becomes level 2. The method changes basicDirInfo, and
	 * callers use the changed object afterwards.
	 */
	private void validateDirInfo(BasicDirInfo basicDirInfo, String userName){
		if(basicDirInfo == null || basicDirInfo.dirName == null){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "basicDirInfo or basicDirInfo.dirName"));
		}		
		// With no parent there is nothing to take the type from, so a root directory must state
		// its type.
		if(basicDirInfo.dirType == null && basicDirInfo.parentDirId == null){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "basicDirInfo.dirType"));
		}
		
		BasicDirInfo parenDirInfo = null;
		if(basicDirInfo.parentDirId == null){
			basicDirInfo.dirLevel = basicDirInfo.isPersonal ? 1 : 0;
		}else{
			parenDirInfo = directoryInfoComponent.getDirInfoById(basicDirInfo.parentDirId);
			if(parenDirInfo == null){
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "parenDirInfo"));
			}
			if(basicDirInfo.dirType == null){
				basicDirInfo.dirType = parenDirInfo.dirType;
			}
			if(!parenDirInfo.dirType.equals(basicDirInfo.dirType)){
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						portalResourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_ADDDIR_DIRTYPE_IS_NOT_SAME));
			}
			basicDirInfo.dirLevel = parenDirInfo.dirLevel + 1;
		}
		// Public directories always need admin permission. A personal directory needs it only when
		// it is placed under another user's directory, so a personal root directory or a child of
		// the user's own directory needs no check.
		if(!basicDirInfo.isPersonal ||(basicDirInfo.isPersonal && parenDirInfo != null && !StringUtils.equals(parenDirInfo.dirCreator, userName))){
			checkDirPermission();
		}
	}
	
	@Logined
	@POST
	@Path("/verification")
	public MethodResult verifyDirNameIsExist(BasicDirInfo basicDirInfo){
		String userName = getCurrentUserName();
		validateDirInfo(basicDirInfo, userName);
		MethodResult methodResult = new MethodResult();
		boolean dirExist = dirNameExists(basicDirInfo, userName);
		methodResult.setSucceed(dirExist);
		return methodResult;
	}
	
	/**
	 * 获取可被添加到根目录的资源 /iportal/web/rest/directories/resources
	 * 
	 * @return page
	 */
	@GET
	@Path("/resources")
	public Page<DirectoryResource> getAvailableResources(@Context HttpServletRequest request) {
		// Admin permission is required before any parameter is read, even for personal root
		// directories.
		checkDirPermission();
		DirResSearchParameter dirResSearchParameter = UrlTool.buildDirResSearchParameter(request);
		dirResSearchParameter.currentUser = getCurrentUser();
		if(dirResSearchParameter.type == null || dirResSearchParameter.rootDirId == null){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "type or rootDirId"));
		}
		
		BasicDirInfo rootDirInfo = directoryInfoComponent.getDirInfoById(dirResSearchParameter.rootDirId);
		// The given directory must be a root: either a personal directory or a public one at level
		// 0. Its type must also equal the requested resource type.
		if(rootDirInfo == null || (!rootDirInfo.isPersonal && rootDirInfo.dirLevel !=0)){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.IPORTAL_DIRECTORY_RESOURCE_IS_NOT_ROOT_DIR));
		}	
		if(!dirResSearchParameter.type.equals(rootDirInfo.dirType)){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.IPORTAL_DIRECTORY_RESOURCE_DIR_TYPE_MISMATCH));
		}
		Page<DirectoryResource> page = directoryInfoComponent.getAvailableResourcesbyDirId(dirResSearchParameter);
		
		// A null page from the component is returned as an empty page, so clients always get a
		// page object.
		return page != null ? page : new Page<DirectoryResource>();
	}

	/**
	 * 向目录添加资源，目录不存在时先创建目录 /iportal/web/rest/directories/resources
	 * 
	 * @return result
	 */
	@Logined
	@POST
	@Path("/resources")
	public MethodResult createOrUpdateDirectoriesResource(@Context HttpServletRequest request,ResourceDirectory resourceDirectory) {
		BasicDirInfo basicDirInfo = resourceDirectory.basicDirInfo;
		DirectoryResource resource = resourceDirectory.dirResource;
		if(basicDirInfo == null || resource == null){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "basicDirInfo or dirResource"));
		}
		
		User currentUser = getCurrentUser();
		validateDirInfo(basicDirInfo, currentUser.name);
		// The creator must be set before findExistingDirId, because the lookup matches on creator
		// as well as level, parent, name and type.
		basicDirInfo.dirCreator = currentUser.name;
		
		Integer dirId = findExistingDirId(basicDirInfo);
		MethodResult result = new MethodResult();
		List<Integer> resourceIds = new ArrayList<>();
		resourceIds.add(resource.resourceId);
		boolean isSucceed = false;
		
		if(dirId == null){
			basicDirInfo.createTime = System.currentTimeMillis();
			basicDirInfo.updateTime = basicDirInfo.createTime;
			isSucceed = directoryInfoComponent.addDirectory(basicDirInfo);
			if(isSucceed){
				// The new directory's id is read from basicDirInfo after addDirectory, just as in
				// createDirectory.
				isSucceed = directoryInfoComponent.addResourcesbyDirId(basicDirInfo.id, resourceIds);
			}
		} else {
			isSucceed = directoryInfoComponent.addResourcesbyDirId(dirId, resourceIds);
		}
		result.setSucceed(isSucceed);
		
		return result;
	}
	
	/**
	 * Returns the first id that matches all six attributes, or null when there is none or
	 * basicDirInfo is null.
	 */
	private Integer findExistingDirId(BasicDirInfo basicDirInfo){
		if(basicDirInfo == null){
			return null;
		}
		
		List<Integer> dirIds = directoryInfoComponent.getDirId(basicDirInfo.dirLevel, basicDirInfo.parentDirId, basicDirInfo.dirName, basicDirInfo.dirType,
				basicDirInfo.dirCreator, basicDirInfo.isPersonal);
		
		return CollectionUtils.isNotEmpty(dirIds) ? dirIds.get(0) : null;
	}
	
	/**
	 * 移动目录或资源 /iportal/web/rest/directories/move
	 * 
	 * @return result
	 */
	@Logined
	@PUT
	@Path("/move")
	public MethodResult moveDirOrResource(@Context HttpServletRequest request,MoveDirOrResSetting setting) {
		if(setting == null){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "moveDirectorySetting"));
		}
		// At least one of the two id lists must be non-empty.
		if(CollectionUtils.isEmpty(setting.subDirIds) && CollectionUtils.isEmpty(setting.resourceIds)){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "moveDirectorySetting.subDirIds and moveDirectorySetting.resourceIds"));
		}
		// Permissions are checked before the type check below, so a caller without rights gets 401
		// even when the request is also incomplete.
		checkMoveSettingPermission(setting);
		// Moving to the root (null parent) needs an explicit type, which the component uses to
		// place the items.
		if(setting.parentDirId == null && setting.type == null){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "moveDirectorySetting.type"));
		}
		
		boolean isSucceed = directoryInfoComponent.moveDirectories(setting);
		
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(isSucceed);
		if(isSucceed){
			// The log message gets a null type when the move is into a parent directory without a
			// type given.
			logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DIRECTORYS_RESOURCE_MOVE_PUT, setting.type != null ? setting.type.name() : null, StringUtils.join(setting.subDirIds, ","),
					StringUtils.join(setting.resourceIds, ","), String.valueOf(setting.parentDirId))+ UrlTool.getOpeLogPostfix(request));
		}
		
		return methodResult;
	}
		
	/**
	 * Checks each non-null sub-directory id being moved and the target parent using the
	 * per-directory rule in checkDirIdPermission.
	 */
	private void checkMoveSettingPermission(MoveDirOrResSetting setting){
		if(CollectionUtils.isNotEmpty(setting.subDirIds)){
			for(Integer subDirId : setting.subDirIds){
				if(subDirId != null){
					checkDirIdPermission(subDirId);
				}
			}
		}
		if(setting.parentDirId != null){
			checkDirIdPermission(setting.parentDirId);
		}
	}
	
	/** /iportal/web/rest/directories/weight
	 * 目录更新权重
	 * 
	 * @return result
	 */
	@Logined
	@PUT
	@Path("weight")
	public MethodResult updateDirWeight(@Context HttpServletRequest request,DirWeightSetting dirWeightSetting) {
		if(dirWeightSetting == null){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "dirWeightSetting"));
		}
		// Both ids are required, but only the permission on dirId is checked.
		if(dirWeightSetting.dirId == null || dirWeightSetting.originalDirId == null){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "dirWeightSetting.dirId or dirWeightSetting.originalDirId"));
		}
		checkDirIdPermission(dirWeightSetting.dirId);
		
		boolean isSucceed = directoryInfoComponent.updateDirWeight(dirWeightSetting);
		
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(isSucceed);
		if(isSucceed){
			logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DIRECTORYS_RESOURCE_WEIGHT_PUT, StringUtils.join(dirWeightSetting.dirId,","))+UrlTool.getOpeLogPostfix(request));
		}
		
		return methodResult;
	}
	
	/**
	 * /iportal/web/rest/directories
	 * @return result
	 */
	@Logined
	@DELETE
	public MethodResult deleteDirsOrResources(@Context HttpServletRequest request) {
		DeleteDirOrResSetting settingToUse = new DeleteDirOrResSetting();
		// The settings come from the query parameter deleteDirOrResSetting as JSON. An absent or
		// empty parameter, or JSON that parses to null, leaves the default setting in place. Any
		// parse exception becomes a 400 that wraps the cause.
		String paramSetting = UrlTool.buildUrlParameter(request).get("deleteDirOrResSetting");
		if(StringUtils.isNotEmpty(paramSetting)){
			try {
				DeleteDirOrResSetting setting = JSON.parseObject(paramSetting, DeleteDirOrResSetting.class);
				settingToUse = setting != null ? setting : settingToUse;
			}catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "setting"), e);
			}
		}
		
		//Check permission on every dir id
		if(CollectionUtils.isNotEmpty(settingToUse.ids)){
			for(Integer id : settingToUse.ids){
				if(id != null){
					checkDirIdPermission(id);
				}
			}
		}
		// The parent directory is also checked, in addition to the directories being deleted.
		if(settingToUse.parentDirId != null){
			checkDirIdPermission(settingToUse.parentDirId);
		}
		
		boolean isSucceed = directoryInfoComponent.deleteDirsOrResources(settingToUse);
		
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(isSucceed);
		
		if(isSucceed){
			IPortalResource resource = IPortalResource.IPORTAL_DIRECTORYS_RESOURCE_DELETE;
			// The log message differs depending on whether the resources were deleted along with
			// the directories.
			if(settingToUse.isDeleteResources){
				resource = IPortalResource.IPORTAL_DIRECTORYS_RESOURCE_DELETE_WITH_RESOURCE;
			}
			
			logger.info(operationResourceManager.getMessage(resource, StringUtils.join(settingToUse.ids, ","), StringUtils.join(settingToUse.resourceIds, ","), String.valueOf(settingToUse.parentDirId))+UrlTool.getOpeLogPostfix(request));
		}
		
		return methodResult;
	}
	
	/**
	 * Applies the ownership rule to one directory: public directories and other users' personal
	 * directories need admin permission, while the current user's own personal ones pass. When no
	 * directory has this id, the method returns without checking anything.
	 */
	private void checkDirIdPermission(Integer dirId){
		BasicDirInfo basicDirInfo = directoryInfoComponent.getDirInfoById(dirId);
		if (basicDirInfo == null) {
			return;
		}
		if(!basicDirInfo.isPersonal || (basicDirInfo.isPersonal && !StringUtils.equals(basicDirInfo.dirCreator, getCurrentUserName()))){
			checkDirPermission();
		}
	}
	
	/**
	 * Sub-resource locator: every /{id} request goes to the same injected IportalDirectoryResource
	 * instance.
	 */
	@Path("/{id}")
	public IportalDirectoryResource getIportalDirectoryResource() {
		return iportalDirectoryResource;
	}

}
