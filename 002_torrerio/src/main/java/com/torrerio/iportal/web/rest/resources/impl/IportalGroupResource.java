/*
 * Serves the REST endpoints for one portal group: reading, updating and deleting the group,
 * listing, removing and re-ranking its members, listing and removing its shared resources, and
 * handling invitations and join applications. Each handler reads the group id from the "id" path
 * parameter, rejects a null id or bad input with an HttpException that carries a localized
 * message, checks the caller's rights, and hands the work to GroupInfoComponent. Write handlers
 * turn the component's boolean into a MethodResult and write an operation-log line only on
 * success. Rights come either from the group's own roles or from a Shiro permission, which may be
 * narrowed to the caller's departments.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.commontypes.GroupApplyInfo;
import com.torrerio.iportal.web.commontypes.GroupApplyParameter;
import com.torrerio.iportal.web.commontypes.GroupApplySetting;
import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.GroupCheckSetting;
import com.torrerio.iportal.web.commontypes.GroupDeleteResourceSetting;
import com.torrerio.iportal.web.commontypes.GroupInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteParameter;
import com.torrerio.iportal.web.commontypes.GroupInviteSetting;
import com.torrerio.iportal.web.commontypes.GroupMember;
import com.torrerio.iportal.web.commontypes.GroupMemberParameter;
import com.torrerio.iportal.web.commontypes.GroupMembersSetting;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity;
import com.torrerio.iportal.web.commontypes.GroupResourceParameter;
import com.torrerio.iportal.web.commontypes.GroupRole;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.GroupInfoComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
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
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalGroupResource extends IportalJaxrsResourceBase {

    /**
     * Query key read by deleteGroupMembers; its value must be a JSON array of user names, for
     * example userNames=["u1","u2"].
     */
    private static final String USER_NAMES_PARAM = "userNames";
    /**
     * Builds the localized messages placed in HttpException responses, keyed by IPortalResource
     * constants and filled with the given arguments.
     */
    private static final TypedResourceManager<IPortalResource> typedResourceManager = new TypedResourceManager<IPortalResource>(
            IPortalResource.class);

	/**
	 * Formats operation-log messages from the same IPortalResource key set; operationLogger writes
	 * them with UrlTool.getOpeLogPostfix(request) appended.
	 */
	private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
	private static LocLogger operationLogger = LogUtil.getOperationLocLogger(
			IportalGroupResource.class, operationResourceManager);
	
    /**
     * Resource type passed to the thumbnail copy and delete helpers when handling a group icon.
     */
    private static final String GROUP_RESOURCE_TYPE = "group";

    @Autowired
    GroupInfoComponent groupInfoComponent;

    @Autowired
    DepartmentComponent departmentComponent;

    /**
     * Package-private constructor that sets only groupInfoComponent; departmentComponent is filled
     * only if the container autowires it.
     */
    IportalGroupResource(GroupInfoComponent groupInfoComponent) {
        this.groupInfoComponent = groupInfoComponent;
    }

    public IportalGroupResource() {

    }

    /**
     * Written by getGroupInfo with the caller's role taken from the returned member page; it is
     * never reset, so it keeps its last value across calls on the same instance.
     */
    private GroupRole currentUserGroupRole = null;  // 用户在这一组中的角色

    @GET
    public GroupInfo getGroupInfo(@Context HttpServletRequest request, @PathParam("id") Integer groupId) {
        validateGroupId(groupId);
        User currentUser = getCurrentUser();
        // The admin view needs the portal:admin:viewGroups permission and, when departments are
        // enabled, the group's creator must be a user the caller can manage; the flag is then
        // passed to getGroupInfoById.
        boolean isAdmin = hasDepartmentPermission(currentUser, groupInfoComponent.selectGroupCreator(groupId), "portal:admin:viewGroups");
        GroupInfo groupInfo = groupInfoComponent.getGroupInfoById(groupId, isAdmin, currentUser);
        // A group that does not exist comes back with a null basicInfo and is answered with 404.
        if (groupInfo.basicInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        // Matches members to the caller by exact user name; if more than one entry matches, the
        // last one sets the role, and if none matches the field is left unchanged.
        if (groupInfo.groupMembers != null && groupInfo.groupMembers.content != null) {
            for (GroupMember member: groupInfo.groupMembers.content) {
                if (member.userName.equals(currentUser.name)) {
                    currentUserGroupRole = member.groupRole;
                }
            }
        }

		// URL placeholders are replaced for this request first, then the icon is resolved against
		// the directory services root URL taken from the same request.
		PlaceholderUtils placeholderUtils = new PlaceholderUtils();
		groupInfo = placeholderUtils.replaceGroupInfoPlaceholder(groupInfo, request);
		groupInfo.basicInfo.icon = IportalResourceUtil.resolveGroupThumbnail(groupInfo.basicInfo.icon, placeholderUtils.getDirectoryServicesRootURL(request));

		return groupInfo;
	}

    private void validateGroupId(Integer groupId) {
        if (groupId == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupId"));
        }
    }

    @Logined
    @PUT
    public MethodResult updateGroupInfo(@Context HttpServletRequest request, @PathParam("id")Integer groupId, GroupBasicInfo groupBasicInfo){
        validateGroupId(groupId);
        User currentUser = getCurrentUser();
        // The creator is read once and used twice: in the permission check and when it is written
        // back into the body, so the stored creator is kept whatever the client sends.
        String creator = groupInfoComponent.selectGroupCreator(groupId);
        // Authorization is checked before the body, so a caller without rights gets 401 even when
        // the body is empty.
        if (!canManageGroup(groupId, currentUser, creator)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    typedResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        if (null == groupBasicInfo) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupInfo"));
        }
        if(UrlTool.isTagLengthOverrun(groupBasicInfo.tags)){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, "group"));
        }
        // id, creator and updateTime are set on the server and override anything in the request
        // body.
        groupBasicInfo.id = groupId;
        groupBasicInfo.creator = creator;
        groupBasicInfo.updateTime = System.currentTimeMillis();
        // The icon sent by the client is saved so that it can be deleted once a settled copy has
        // replaced it.
        String oldIcon = groupBasicInfo.icon;
        //修改缩略图位置
        String icon = IportalResourceUtil.copyThumbnailToSettledPlace(groupBasicInfo.icon, groupId, GROUP_RESOURCE_TYPE);
        if (StringUtils.isNotBlank(icon)) {
            groupBasicInfo.icon = icon;
        }
        boolean isSuccess = groupInfoComponent.updateGroup(groupBasicInfo, currentUser);
        //删除老的缩略图
        if (StringUtils.isNotBlank(icon)) {
            IportalResourceUtil.deleteOldThumbnail(oldIcon, groupId, GROUP_RESOURCE_TYPE);
        }
        // The component's boolean becomes the MethodResult; the log line names the group id only
        // when the update succeeded.
        MethodResult result = new MethodResult();
        result.setSucceed(isSuccess);
		if(result.isSucceed()){
			operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_GROUP_RESOURCE_PUT, groupId.toString()) + UrlTool.getOpeLogPostfix(request));
       }
	     return result;
	}

    /**
     * A group admin of this group may always manage it; anyone else needs
     * portal:admin:updateDeleteGroups and, when departments are enabled, must be able to manage
     * the creator.
     */
    private boolean canManageGroup(Integer groupId, User user, String creator) {
        if (groupInfoComponent.checkUserIsAdmin(groupId, user)) {
            return true;
        }
        return hasDepartmentPermission(user, creator, "portal:admin:updateDeleteGroups");
    }

    /**
     * Reads the department switch from the inherited settingManager and checks each level for
     * null, so missing settings count as disabled. When disabled, the Shiro permission alone
     * decides. When enabled, managedUser must also appear in the names that getCanManagedUserNames
     * returns for the caller. Example: the permission is granted and departments are enabled, but
     * the creator "u2" is not in that list, so the result is false.
     */
    private boolean hasDepartmentPermission(User currentUser, String managedUser, String permission) {
        Subject subject = ThreadContext.getSubject();
        boolean hasDepartment = false;
        if (settingManager != null
                && settingManager.getIportalSetting() != null
                && settingManager.getIportalSetting().departmentSetting != null) {
            hasDepartment = settingManager.getIportalSetting().departmentSetting.enable;
        }
        // Because && short-circuits, the department user list is fetched only when the permission
        // check passes.
        return subject.isPermitted(permission)
                && (!hasDepartment || IportalManagerUtil.getCanManagedUserNames(departmentComponent, currentUser.name).contains(managedUser));
    }

    @Logined
    @DELETE
	public MethodResult deleteGroup(@Context HttpServletRequest request, @PathParam("id")Integer groupId){
        validateGroupId(groupId);
        // deleteGroups takes a list, so the single id is wrapped in one; no rights check happens
        // here, and the caller is passed to the component instead.
        List<Integer> groupIds = new ArrayList<>();
        groupIds.add(groupId);
        MethodResult result = new MethodResult();
        result.setSucceed(groupInfoComponent.deleteGroups(groupIds,getCurrentUser()));
		if(result.isSucceed()){
			operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_GROUP_RESOURCE_DELETE,groupId.toString()) + UrlTool.getOpeLogPostfix(request));
		}
        return result;
	}
	
	/**
	 * 获取组成员信息
	 * @param request
	 * @param groupId
     * @return
	 */
    @Logined
    @GET
    @Path("/members")
    public Page<GroupMember> getGroupMembers(@Context HttpServletRequest request, @PathParam("id")Integer groupId) {
        // groupId and currentUser are set after the query string is parsed, so query values cannot
        // replace them.
        validateGroupId(groupId);
        GroupMemberParameter groupMemberParameter = UrlTool.buildGroupMemberParameter(request);
        groupMemberParameter.groupId = groupId;
        groupMemberParameter.currentUser = getCurrentUser();
        return groupInfoComponent.getGroupMembers(groupMemberParameter);
    }

    /**
     * 仅供组内管理员踢掉组内的普通成员，组长可以逐出普通成员和组管理员
     * @param request
     * @param groupId
     * @return
     */
    @Logined
    @DELETE
    @Path("/members")
    public MethodResult deleteGroupMembers(@Context HttpServletRequest request, @PathParam("id")Integer groupId) {
        validateGroupId(groupId);
        // Only a member of the group may remove members; anyone else gets 400.
        if (!groupInfoComponent.checkUserIsInGroup(groupId, getCurrentUser())) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    typedResourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IN_NOT_GROUP));
        }
        Map<String, String> urlParams = UrlTool.buildUrlParameter(request);
        String userNamesJson = urlParams.get(USER_NAMES_PARAM);
        List<String> userNames = null;
        // Any fastjson parse failure becomes a 400 that names the userNames parameter.
        try {
            userNames = JSON.parseArray(userNamesJson, String.class);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, USER_NAMES_PARAM), e);
        }
        // A null or empty list is rejected before any role check runs.
        if (CollectionUtils.isEmpty(userNames)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, USER_NAMES_PARAM));
        }
        // A caller who is a group admin is refused with the "users is creator" message whenever
        // checkUserIsGroupAdmin returns false for the listed names.
        if (!groupInfoComponent.checkUserIsGroupAdmin(groupId, userNames, getCurrentUser()) &&
                groupInfoComponent.checkUserIsAdmin(groupId, getCurrentUser())) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    typedResourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IS_CREATOR));
        }
        // 如果不被配置成了组内管理员，也不是组长，不能踢人
        if (!groupInfoComponent.checkUserIsGroupMember(groupId, userNames, getCurrentUser()) &&
                !groupInfoComponent.checkUserIsAdmin(groupId, getCurrentUser())){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    typedResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        MethodResult result = new MethodResult();
        // The component receives the whole list and the caller and returns one success flag for
        // the batch.
        result.setSucceed(groupInfoComponent.deleteGroupMembers(groupId, userNames, getCurrentUser()));
        if (result.isSucceed()) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_GROUP_RESOURCE_MEMBERS_DELETE, groupId.toString()) + UrlTool.getOpeLogPostfix(request));
        }
        return result;
    }

    @Logined
    @PUT
    @Path("/members")
    public MethodResult updateGroupMembersRole(@Context HttpServletRequest request, @PathParam("id")Integer groupId, GroupMembersSetting groupMemberSetting) {
        validateGroupId(groupId);
        boolean isSuccess= false;
        // The path id overrides any groupId in the body before the component validates the
        // setting.
        groupMemberSetting.groupId = groupId;
        // If checkUpdateGroupRoleParam returns false, no update runs and the response reports
        // failure instead of throwing.
        if (groupInfoComponent.checkUpdateGroupRoleParam(groupMemberSetting, getCurrentUser())) {
            isSuccess = groupInfoComponent.updateGroupMembersRole(groupMemberSetting);
        }
        MethodResult result = new MethodResult();
        result.setSucceed(isSuccess);
		if(result.isSucceed()){
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_GROUP_RESOURCE_MEMBERS_PUT, groupId.toString()) + UrlTool.getOpeLogPostfix(request));
       }
	     return result;
	}

	/**
	 * 获取组内某一成员详细信息
	 * @param groupId
	 * @param memberId
	 * @return
	 */
    @Logined
    @GET
    @Path("/members/{memberid}")
    public GroupMember getMemberInfo(@PathParam("id") Integer groupId, @PathParam("memberid") Integer memberId) {
        validateGroupId(groupId);
        // Both ids are required; a null member lookup from the component becomes 404.
        if (memberId == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "memberId"));
        }
        GroupMember result = groupInfoComponent.getGroupMemberInfo(groupId, memberId, getCurrentUser());
        if (result == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
		return result;
	}


	/**
	 * 获取组资源信息
	 * @param request
	 * @param groupId
	 * @return
	 */
	@GET
	@Path("/resources")
	public Page<GroupResourceEntity> getGroupResources(@Context HttpServletRequest request, @PathParam("id")Integer groupId) {
        validateGroupId(groupId);
        GroupResourceParameter groupResourceParameter = UrlTool.buildGroupResourceParameter(request);
        // The group id from the path overrides any groupId built from the query.
        groupResourceParameter.groupId = groupId;

        // The false flag and the current user are passed along with the query parameters to select
        // the page.
        Page<GroupResourceEntity> groupResources = groupInfoComponent.getGroupResources(groupResourceParameter, false, getCurrentUser());
		PlaceholderUtils placeholderUtils = new PlaceholderUtils();
		groupResources = placeholderUtils.replaceGroupResourcePlaceholder(groupResources, request);
		// Each thumbnail is resolved by the groupResourceType requested in the query; a null page
		// or an empty page skips the loop.
		if (groupResources != null && CollectionUtils.isNotEmpty(groupResources.content)) {
			for (int i = 0; i < groupResources.content.size(); i++) {
				groupResources.content.get(i).thumbnail = IportalResourceUtil.resolveThumbnail(groupResourceParameter.groupResourceType, groupResources.content.get(i).thumbnail, new PlaceholderUtils().getDirectoryServicesRootURL(request));
			}
		}
		return groupResources;
	}

	@Logined
	@DELETE
	@Path("/resources")
	public MethodResult deleteGroupResource(@Context HttpServletRequest request, @PathParam("id")Integer groupId){
		validateGroupId(groupId);
		// Starts from an empty setting, so a missing or JSON-null deleteResourceSetting reaches
		// the field checks below instead of a null dereference.
		GroupDeleteResourceSetting setting = new GroupDeleteResourceSetting();
		Map<String, String> urlParams = UrlTool.buildUrlParameter(request);
		String deleteResourceSetting = urlParams.get("deleteResourceSetting");
		if(StringUtils.isNotEmpty(deleteResourceSetting)){
			try{
				// The parameter is a JSON object holding resourceIds and groupResourceType;
				// malformed JSON gives 400.
				GroupDeleteResourceSetting temp = JSON.parseObject(deleteResourceSetting, GroupDeleteResourceSetting.class);
				setting = temp != null ? temp : setting;
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "setting"), e);
			}
		}
		// Both resourceIds and groupResourceType are required; each missing one gets its own 400
		// message naming the field.
		if(setting.resourceIds == null){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "deleteResourceSetting.resourceIds" ));
		}
        if(setting.groupResourceType==null){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "deleteResourceSetting.groupResourceType" ));
        }
		// The caller is passed so the component can decide whether this deletion is allowed.
		Boolean result = groupInfoComponent.deleteGroupResources(groupId,setting.groupResourceType, setting.getResourceIds(),getCurrentUser());
        MethodResult res = new MethodResult();
        res.setSucceed(result);
		if(res.isSucceed()){
			operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_GROUP_RESOURCE_RESOURCES_DELETE,groupId.toString()) + UrlTool.getOpeLogPostfix(request));
		}
		return res;
	}

	/**
	 * 创建邀请信息（管理员操作）
	 * @param request request
	 * @param inviteSetting inviteNames、groupId
	 */
    @Logined
    @POST
	@Path("members/inviteinfo")
    public MethodResult createInvite(@Context HttpServletRequest request, GroupInviteSetting inviteSetting, @PathParam("id") Integer groupId) {
        User currentUser = getCurrentUser();
        // Every check runs only when inviteNames is non-empty; a null body or an empty list falls
        // through to the final 400.
        if (inviteSetting != null && !CollectionUtils.isEmpty(inviteSetting.inviteNames)) {
            // Loads the group without the admin view only to test that it exists and is enabled; a
            // missing group gets 404 with a fixed English message.
            GroupInfo groupInfo = groupInfoComponent.getGroupInfoById(groupId, false, currentUser);
            if (groupInfo == null || groupInfo.basicInfo == null) {
                throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "group is not exist");
            }
            if (!groupInfo.basicInfo.isEnabled) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_GROUP_IS_DISABLE));
            }
            // Only a group admin may invite; anyone else gets 401 naming the caller.
            if (!groupInfoComponent.checkUserIsAdmin(groupId, currentUser)) {
                throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, typedResourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USER_NOT_ADMIN, new Object[]{ currentUser.name }));
            }
            // filterUsersInGroup returns the invitees who are already members; one such name
            // rejects the whole request, for example inviting ["u1","u2"] when u2 is a member
            // fails and names [u2].
            List<String> usersInGroup = groupInfoComponent.filterUsersInGroup(inviteSetting.inviteNames, groupId);
            if (CollectionUtils.isNotEmpty(usersInGroup)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IN_GROUP, new Object[]{ usersInGroup.toString(), groupInfo.basicInfo.groupName }));
            }
            // Invitees who already have a pending invitation are also rejected, with their names
            // joined by a full-width comma in the message.
            List<String> usersInviteWaiting = groupInfoComponent.filterUsersAreInviteAndWaiting(inviteSetting.inviteNames, groupId);
            if (CollectionUtils.isNotEmpty(usersInviteWaiting)) {
                String joinStr = String.join("，", usersInviteWaiting);
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_INVITE_WAITING, new Object[] { joinStr }));
            }
            // The path id overrides any groupId in the body before the invitations are stored.
            inviteSetting.groupId = groupId;
            MethodResult result = new MethodResult();
            result.setSucceed(groupInfoComponent.addGroupInviteInfos(inviteSetting, currentUser));
            if (result.isSucceed()) {
                operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_GROUP_RESOURCE_MEMBERS_INVITEINFO_POST, groupId.toString()) + UrlTool.getOpeLogPostfix(request));
            }
            return result;
        }
        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "inviteNames"));
    }

	/**
	 * 获取邀请信息（用户端，非管理员）
	 * @param request request
	 * @return
	 */
    @Logined
    @GET
	@Path("members/inviteinfo")
    public Page<GroupInviteInfo> getGroupInviteInfo(@Context HttpServletRequest request, @PathParam("id") Integer groupId) {
        Map<String, String> params = UrlTool.buildUrlParameter(request);
        GroupInviteParameter groupInviteParameter = UrlTool.buildGroupInviteParameter(params);
        GroupInviteInfo.FeedbackStatus feedbackStatus = null;
        // feedbackStatus is upper-cased before the enum lookup, so its case does not matter; an
        // unknown or missing value gives null, which is passed on unchanged.
        if (params != null && params.size() > 0) {
            feedbackStatus = EnumUtils.getEnum(GroupInviteInfo.FeedbackStatus.class, StringUtils.upperCase(params.get("feedbackStatus")));
        }
        // The two null arguments are passed as given, and the caller's identity goes to the
        // component along with the filters.
        return groupInfoComponent.getGroupInviteInfos(groupInviteParameter, feedbackStatus, groupId, null, null,getCurrentUser());
	}

	/**
	 * 创建申请信息（用户端操作）
	 * @param request request
	 * @param groupId
	 */
    @Logined
    @POST
	@Path("members/applyinfo")
    public MethodResult createGroupApply(@Context HttpServletRequest request, @PathParam("id") Integer groupId, GroupApplySetting groupApplySetting) {
        User currentUser = getCurrentUser();
        MethodResult result = new MethodResult();
        // groupIds and applicant are overwritten with the path id and the caller, so the body
        // cannot apply to other groups or on behalf of another user.
        groupApplySetting.groupIds = new ArrayList<>();
        groupApplySetting.groupIds.add(groupId);
        groupApplySetting.applicant = currentUser.name;
        GroupInfo groupInfo = groupInfoComponent.getGroupInfoById(groupId, false, currentUser);
        if (groupInfo == null || groupInfo.basicInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        // Only an enabled, public group accepts applications; otherwise the 400 names the group.
        if (!groupInfo.basicInfo.isEnabled || !groupInfo.basicInfo.isPublic) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.IPORTALGROUPSRESOURCE_GROUP_NOTPUBLIC_OR_DISABLE, new Object[]{ groupInfo.basicInfo.groupName }));
        }
        // 判断用户是否已经在组内
        List<String> userNames = new ArrayList<>();
        userNames.add(currentUser.name);
        List<String> usersInGroup = groupInfoComponent.filterUsersInGroup(userNames, groupId);
        if (CollectionUtils.isNotEmpty(usersInGroup)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IN_GROUP, new Object[]{ usersInGroup.toString(), groupInfo.basicInfo.groupName }));
        }
        // A second application while one is still waiting is refused with 400.
        if (groupInfoComponent.checkUserApplyGroupIsWaiting(currentUser.name, groupId)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_APPLY_WAITING, new Object[]{ currentUser.name, groupInfo.basicInfo.groupName }));
        }
        // The application is stored only after every check above has passed.
        result.setSucceed(groupInfoComponent.addGroupApplyInfo(groupApplySetting));
        if (result.isSucceed()) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_GROUP_RESOURCE_MEMBERS_APPLYINFO_POST, groupId.toString()) + UrlTool.getOpeLogPostfix(request));
        }
        return result;
	}

	/**
	 * 获取申请信息
	 * @param request request
	 * @return
	 */
    @Logined
    @GET
	@Path("members/applyinfo")
    public Page<GroupApplyInfo> getGroupApplyInfo(@Context HttpServletRequest request, @PathParam("id") Integer groupId) {
        Map<String, String> params = UrlTool.buildUrlParameter(request);
        GroupApplyParameter applyParameter = UrlTool.buildGroupApplyParameter(params);
        GroupCheckSetting.GroupCheckStatus checkStatus = null;
        if (params != null && params.size() > 0) {
            // checkStatus is read with the same case-insensitive lookup as feedbackStatus; an
            // unknown or missing value gives null.
            checkStatus = EnumUtils.getEnum(GroupCheckSetting.GroupCheckStatus.class, StringUtils.upperCase(params.get("checkStatus")));
        }
        return groupInfoComponent.getGroupApplyInfos(applyParameter, checkStatus, groupId, null, null, getCurrentUser());
	}

	/**
	 * 更新审核状态（同意加入或拒绝加入）
	 * @param request request
	 * @param checkSetting 审核的值
	 * @return
	 */
    @Logined
    @PUT
	@Path("members/applyinfo")
    public MethodResult updateGroupCheckStatus(@Context HttpServletRequest request, GroupCheckSetting checkSetting) {
		// checkUser is always set to the caller, overriding the body; the applications to update
		// are named by checkSetting.ids, not by a path group id.
		checkSetting.checkUser = getCurrentUserName();
        MethodResult result = new MethodResult();
        result.setSucceed(groupInfoComponent.updateCheckStatus(checkSetting));
        if (result.isSucceed()) {
            // The log lists the updated ids joined with commas, for example ids 3 and 7 give
            // "3,7".
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_GROUP_RESOURCE_MEMBERS_APPLYINFO_PUT, StringUtils.join(checkSetting.ids, ",")) + UrlTool.getOpeLogPostfix(request));
        }
        return result;
	}

}
