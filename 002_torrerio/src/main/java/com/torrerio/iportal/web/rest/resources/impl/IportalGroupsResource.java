/*
 * Serves the REST endpoints for the group collection: listing groups, checking and registering
 * group names, deleting groups, admin enable and disable, invitation and application records, and
 * the groups a resource can be shared with. Most handlers first check the request body, throwing
 * an HttpException with status 400 or 401 and a localized message. They then hand the work to
 * GroupInfoComponent and put its boolean outcome in a MethodResult. On success they log an
 * operation line built from operationResourceManager plus UrlTool.getOpeLogPostfix. Paths under
 * /{id} go to a separate per-group sub-resource.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.GroupApplyInfo;
import com.torrerio.iportal.web.commontypes.GroupApplyParameter;
import com.torrerio.iportal.web.commontypes.GroupApplyRole;
import com.torrerio.iportal.web.commontypes.GroupApplySetting;
import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.GroupCheckSetting;
import com.torrerio.iportal.web.commontypes.GroupEnableSetting;
import com.torrerio.iportal.web.commontypes.GroupFeedbackSetting;
import com.torrerio.iportal.web.commontypes.GroupInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteParameter;
import com.torrerio.iportal.web.commontypes.GroupInviteRole;
import com.torrerio.iportal.web.commontypes.GroupSearchParameter;
import com.torrerio.iportal.web.commontypes.SharableGroupSetting;
import com.torrerio.iportal.web.components.GroupInfoComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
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
import java.util.Arrays;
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
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalGroupsResource extends IportalJaxrsResourceBase {
	/**
	 * Builds the localized text for every HttpException thrown here; the message keys come from
	 * IPortalResource and some take the offending field name as an argument.
	 */
	private static final TypedResourceManager<IPortalResource> typedResourceManager = new TypedResourceManager(IPortalResource.class);
	/**
	 * Builds the operation-log messages written after a successful change; the same manager also
	 * backs the logger below.
	 */
	private static final OperationResourceManager operationResourceManager = new OperationResourceManager(IPortalResource.class.getName());
	private static LocLogger logger = LogUtil.getOperationLocLogger(IportalGroupsResource.class, operationResourceManager);
	@Autowired
	GroupInfoComponent groupInfoComponent;
	/**
	 * Spring field injection runs after construction, so when the container builds this bean the
	 * injected resource replaces this default instance; the default only remains when the class is
	 * built outside Spring.
	 */
	@Autowired
	private IportalGroupResource iportalGroupResource = new IportalGroupResource();
	public IportalGroupsResource() {
		
	}
    /**
     * Takes the component directly, without Spring; iportalGroupResource then keeps its default
     * new instance.
     */
    IportalGroupsResource(GroupInfoComponent groupInfoComponent) {
        this.groupInfoComponent = groupInfoComponent;
    }
    /**
     *  获取群组
     */
    @GET
    public Page<GroupBasicInfo> getGroupInfos(@Context HttpServletRequest request){
        // The search filter is built from the request's query parameters, then tied to the caller,
        // so results are computed for the current user.
        GroupSearchParameter groupSearchParameter = UrlTool.buildGroupSearchParameter(request);
        groupSearchParameter.currentUser=getCurrentUser();
        // If the caller sets no enabled filter, only enabled groups are listed; disabled groups
        // appear only when isEnabled is given explicitly.
        if(groupSearchParameter.isEnabled==null){
            groupSearchParameter.isEnabled = true;
        }
        Page<GroupBasicInfo> groupBasicInfoPage = groupInfoComponent.getGroupInfo(groupSearchParameter);
    	PlaceholderUtils placeholderUtils = new PlaceholderUtils();
    	// Placeholders in the page are replaced before the icons are resolved, and the result
    	// replaces the page reference.
    	groupBasicInfoPage=placeholderUtils.replaceGroupBasicInfoPlaceholder(groupBasicInfoPage,request);
    	//缩略图处理
    	if(groupBasicInfoPage != null && CollectionUtils.isNotEmpty(groupBasicInfoPage.content)) {
    		// The directory-services root URL is computed once per request and reused for every
    		// group's icon in the loop.
    		String rootURL = placeholderUtils.getDirectoryServicesRootURL(request);
    		for (GroupBasicInfo groupBasicInfo : groupBasicInfoPage.content) {
    			groupBasicInfo.icon = IportalResourceUtil.resolveGroupThumbnail(groupBasicInfo.icon,rootURL);
			}
    	}
        return groupBasicInfoPage;
    }
    /**
     *  验证群组名称
     */
    @Logined
    @POST
    @Path("/verification")
    public MethodResult verifyGroupName(GroupBasicInfo groupInfo){
    	// The component's verifyGroupName result becomes succeed unchanged; createGroup treats
    	// true as "name already registered", so succeed=true here reports a taken name.
    	if(groupInfo.groupName==null){
    		throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupInfo.groupName"));
    	}
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(groupInfoComponent.verifyGroupName(groupInfo.groupName));
        return methodResult;
    }
    /**
     * 注册群组
     */
    @Logined
    @POST
    public MethodResult createGroup(@Context HttpServletRequest request, GroupBasicInfo groupInfo){
        // Checks run in a fixed order: null body, then each required field, then name uniqueness,
        // then tag length; the first failure ends the request with a 400 before anything is
        // stored.
        if(null == groupInfo){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupInfo"));
        }
        if(groupInfo.groupName==null){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupInfo.groupName"));
        }
        if(groupInfo.isPublic==null){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupInfo.isPublic"));
        }
        if(groupInfo.resourceSharer==null){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupInfo.resourceSharer"));
        }
        if(groupInfo.isNeedCheck==null){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupInfo.isNeedCheck"));
        }
        // A true result means the name is already registered, and the request is rejected.
        if(groupInfoComponent.verifyGroupName(groupInfo.groupName)){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.IPORTALGROUPSRESOURCE_REGISTER_GROUP_ALREADYREGISTER));
        }
        if (UrlTool.isTagLengthOverrun(groupInfo.tags)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, "group"));
		}
        // Creator and timestamps are set by the server, overwriting any values the client sent;
        // the two currentTimeMillis calls are separate and may differ by a millisecond.
        groupInfo.creator = getCurrentUser().name;
        groupInfo.setCreateTime(System.currentTimeMillis());
        groupInfo.setUpdateTime(System.currentTimeMillis());
        Boolean bl = groupInfoComponent.addGroup(groupInfo);
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(bl);
        if(bl){
        	// Reads groupInfo.id after addGroup, so it relies on addGroup having filled in the new
        	// id. The location is the resource URL with the id string appended directly, with no
        	// separator added.
        	methodResult.setNewResourceID(groupInfo.id.toString());
        	methodResult.setNewResourceLocation(getResourceURL(request)+methodResult.getNewResourceID());
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_GROUPS_RESOURCE_POST,methodResult.getNewResourceID()) + UrlTool.getOpeLogPostfix(request));
        }
        return methodResult;
    }
    /**
     * 删除群组
     */
    @Logined
    @DELETE
    public MethodResult deleteGroups(@Context HttpServletRequest request){
        // The group ids come from the request, and the caller is passed along so the component
        // decides which deletions the user may make; deleteGroupsByAdmin is the admin-only path to
        // the same call.
        List<Integer> ids = UrlTool.buildIdsList(request);
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(groupInfoComponent.deleteGroups(ids, getCurrentUser()));
        if(methodResult.isSucceed()) {
        	logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_GROUPS_RESOURCE_DELETE,StringUtils.join(ids, ",")) + UrlTool.getOpeLogPostfix(request));
		}
        return methodResult;
    }
    /**
     * 管理员修改群组功能启用状态
     */
    @PUT
    @Path("/status")
    public MethodResult batchUpdateGroupStatus(@Context HttpServletRequest request, GroupEnableSetting groupEnableSetting){
    	// There is no @Logined here; the admin role is checked in the method, so an anonymous
    	// caller or one without ADMIN gets 401 before the body is looked at.
    	User user = getCurrentUser();
		if (user == null || !user.isRole("ADMIN")) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
    	if(null == groupEnableSetting){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupEnableSetting"));
        }
    	if(groupEnableSetting.groupIds==null){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupEnableSetting.groupIds"));
		}
       	if(groupEnableSetting.isEnabled==null){
    		throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupEnableSetting.isEnabled"));
    	}
        MethodResult methodResult = new MethodResult();
        // The groupIds array is wrapped as a list and updated in a single component call with the
        // one isEnabled value, so all listed groups get the same status.
        boolean succeed = groupInfoComponent.updateGroupStatus(Arrays.asList(groupEnableSetting.groupIds), groupEnableSetting.isEnabled);
        methodResult.setSucceed(succeed);
        if(methodResult.isSucceed()) {
            // Ids are logged comma-joined, so groupIds {3, 7} is logged as "3,7".
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_GROUPS_RESOURCE_STATUS_PUT,StringUtils.join(groupEnableSetting.groupIds, ",")) + UrlTool.getOpeLogPostfix(request));
        }
        return methodResult;
    }
    /**
     * 获取本人所有邀请信息 (可以根据邀请请求中的反馈状态（未反馈，同意，拒绝）和组角色进行过滤)
     * 
     */
    @Logined
    @GET
    @Path("/inviteinfo")
    public Page<GroupInviteInfo> getMyInviteInfo(@Context HttpServletRequest request){
    	// Both filters start as null. The query values are upper-cased before the enum lookup, so
    	// matching ignores case ("all" becomes ALL), and a missing or unknown value leaves the
    	// filter null.
    	GroupInviteInfo.FeedbackStatus feedbackStatus = null;
    	GroupInviteRole groupRole=null;
    	Map<String,String> urlParameter = UrlTool.buildUrlParameter(request);
    	GroupInviteParameter groupInviteParameter = UrlTool.buildGroupInviteParameter(urlParameter);
    	if(urlParameter!=null&&urlParameter.size()>0){
    		feedbackStatus = EnumUtils.getEnum(GroupInviteInfo.FeedbackStatus.class, StringUtils.upperCase(urlParameter.get("feedbackStatus")));
    		groupRole=EnumUtils.getEnum(GroupInviteRole.class, StringUtils.upperCase(urlParameter.get("groupInviteRole")));
    	}
    	// With no valid role filter, all invitation roles are requested.
    	if(groupRole==null){
    		groupRole=GroupInviteRole.ALL;
    	}
        return groupInfoComponent.getUserInviteInfos(groupInviteParameter,feedbackStatus,groupRole,getCurrentUser());
    }
    /**
     * 修改指定邀请信息的反馈状态(同意，拒绝)
     */
    @Logined
    @PUT
    @Path("/inviteinfo")
    public MethodResult updateFeedbackStatus(@Context HttpServletRequest request, GroupFeedbackSetting feedbackSetting){
    	MethodResult methodResult = new MethodResult();
    	// The component updates the records for the ids in feedbackSetting on behalf of the
    	// current user, and those ids are logged on success.
    	methodResult.setSucceed(groupInfoComponent.updateMyInviteStatus(feedbackSetting, getCurrentUser()));
    	if(methodResult.isSucceed()) {
			logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_GROUPS_RESOURCE_INVITEINFO_PUT,StringUtils.join(feedbackSetting.ids, ",")) + UrlTool.getOpeLogPostfix(request));
		}
    	return methodResult;
    }
    /**
     * 申请加入群组
     */
    @Logined
    @POST
    @Path("/applyinfo")
    public MethodResult createGroupApply(@Context HttpServletRequest request, GroupApplySetting groupApplySetting){
    	if(groupApplySetting==null){
    		throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupApplySetting"));
    	}
    	// A null or empty groupIds list is rejected with the "null or zero length" message, not
    	// the plain null message.
    	if(CollectionUtils.isEmpty(groupApplySetting.groupIds)){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "groupIds"));
		}
    	User currentUser=getCurrentUser();
    	List<String> userNames = new ArrayList<String>();
    	// filterUsersInGroup takes a list of names, so the applicant's single name is wrapped in a
    	// one-element list.
    	userNames.add(currentUser.name);
    	List<String> existedUsers = null;
    	// Every group is checked before anything is written, and the first group that fails stops
    	// the whole request, so a batch application is either checked in full or not stored at
    	// all.
    	for(Integer groupId : groupApplySetting.groupIds){
    		GroupInfo groupInfo = groupInfoComponent.getGroupInfoById(groupId, false, currentUser);
    		//判断群组是否是公开的，以及群组是否已禁用
    		if(!groupInfo.basicInfo.isEnabled || !groupInfo.basicInfo.isPublic){
    			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.IPORTALGROUPSRESOURCE_GROUP_NOTPUBLIC_OR_DISABLE,groupInfo.basicInfo.groupName));
    		}
			// A non-empty result means the applicant is already a member of this group.
			existedUsers = groupInfoComponent.filterUsersInGroup(userNames, groupId);
			if(CollectionUtils.isNotEmpty(existedUsers)){
    			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IN_GROUP,existedUsers.toString(),groupInfo.basicInfo.groupName));
        	}
			// An application still waiting on review for the same user and group blocks a
			// duplicate.
			boolean waiting=groupInfoComponent.checkUserApplyGroupIsWaiting(currentUser.name, groupId);
			if(waiting){
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_APPLY_WAITING,currentUser.name,groupInfo.basicInfo.groupName));
			}
    	}
    	MethodResult methodResult = new MethodResult();
    	// The applicant is always the logged-in user, overwriting any applicant sent in the body.
    	groupApplySetting.applicant=currentUser.name;
    	methodResult.setSucceed(groupInfoComponent.addGroupApplyInfo(groupApplySetting));
    	if(methodResult.isSucceed()) {
    		logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_GROUPS_RESOURCE_APPLYINFO_POST,StringUtils.join(groupApplySetting.groupIds, ",")) + UrlTool.getOpeLogPostfix(request));
		}
    	return methodResult;
    }
    /**
     * 获取本人申请加入的群组信息 (可以根据申请请求中的审核状态（未反馈，同意，拒绝）和申请人的角色进行过滤)
     */
    @Logined
    @GET
    @Path("/applyinfo")
    public Page<GroupApplyInfo> getMyApplyInfo(@Context HttpServletRequest request){
    	// Filters are parsed the same way as in getMyInviteInfo: case-insensitive enum lookup,
    	// null when missing or unrecognized, and role defaulting to ALL.
    	GroupCheckSetting.GroupCheckStatus checkStatus = null;
    	GroupApplyRole groupRole = null;
    	Map<String,String> urlParameter = UrlTool.buildUrlParameter(request);
    	GroupApplyParameter groupApplyParameter = UrlTool.buildGroupApplyParameter(urlParameter);
    	if(urlParameter!=null&&urlParameter.size()>0){
    		checkStatus = EnumUtils.getEnum(GroupCheckSetting.GroupCheckStatus.class, StringUtils.upperCase(urlParameter.get("checkStatus")));
    		groupRole=EnumUtils.getEnum(GroupApplyRole.class, StringUtils.upperCase(urlParameter.get("groupApplyRole")));
    	}
    	if(groupRole==null){
    		groupRole=GroupApplyRole.ALL;
    	}
        return groupInfoComponent.getMyApplyInfos(groupApplyParameter, checkStatus, groupRole, getCurrentUser());
    }
    /**
     * 修改所申请群组的检查状态
     */
    @Logined
    @PUT
    @Path("/applyinfo")
    public MethodResult updateCheckStatus(@Context HttpServletRequest request, GroupCheckSetting groupCheckSetting){
    	// A body, a non-null checkStatus and a non-empty ids list are all required; each missing
    	// one gets its own 400 message.
    	if(groupCheckSetting==null){
    		throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupCheckSetting"));
    	}
    	if(groupCheckSetting.checkStatus==null){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "checkStatus"));
		}
    	if(CollectionUtils.isEmpty(groupCheckSetting.ids)){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "ids"));
		}
    	// The reviewer is recorded from the session, overwriting any checkUser sent by the client.
    	groupCheckSetting.checkUser=getCurrentUserName();
    	MethodResult methodResult = new MethodResult();
    	methodResult.setSucceed(groupInfoComponent.updateCheckStatus(groupCheckSetting));
    	if(methodResult.isSucceed()) {
    		logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_GROUPS_RESOURCE_APPLYINFO_PUT,StringUtils.join(groupCheckSetting.ids, ",")) + UrlTool.getOpeLogPostfix(request));
		}
    	return methodResult;
    } 
    /**
     * 获取指定群组信息
     */
    @Path("/{id}")
    public IportalGroupResource getIportalGroupResource() {
        // Sub-resource locator: JAX-RS sends every /{id} request to this one shared instance,
        // which then handles the rest of the path.
        return iportalGroupResource;
    }
    /**
     * 获取指定资源授权群组信息
     */
	@Logined
	@GET
	@Path("/sharegroups")
	public List<GroupBasicInfo> getPermissionGroups(@Context HttpServletRequest request){
		// Always returns a non-null list, empty when the component returns null or no groups.
		List<GroupBasicInfo> groupsData = new ArrayList<GroupBasicInfo>();
		SharableGroupSetting sharableGroupSetting = UrlTool.buildPermissionGroupSetting(request);
		List<GroupBasicInfo> sharableGroups = groupInfoComponent.getSharableGroups(sharableGroupSetting, getCurrentUser());
		if(!CollectionUtils.isEmpty(sharableGroups)){
			groupsData.addAll(sharableGroups);
		}
		return groupsData;
	}
	/**
	 * Admin variant of deleteGroups: it checks for the ADMIN role first (401 otherwise), then
	 * calls the same component method with the admin as the user and logs under a separate message
	 * key.
	 */
	@DELETE
	@Path("/groupsbyadmin")
	public MethodResult deleteGroupsByAdmin(@Context HttpServletRequest request) {
		User user = getCurrentUser();
		if (user == null || !user.isRole("ADMIN")) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
		List<Integer> ids = UrlTool.buildIdsList(request);
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(groupInfoComponent.deleteGroups(ids, user));
		if (methodResult.isSucceed()) {
			logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_GROUPS_RESOURCE_GROUPSBYADMIN_DELETE,
					StringUtils.join(ids, ",")) + UrlTool.getOpeLogPostfix(request));
		}
		return methodResult;
	}
}
