/*
 * Manages groups: creating, editing and deleting them, changing their members and member roles,
 * handling join applications and invitations, and listing or withdrawing resources shared to a
 * group. Each public operation checks its input and the caller's standing through GroupInfoDao
 * (creator, admin or member), then writes group, member, tag, apply and invite rows through the
 * DAOs. After a change to membership or to what is shared with a group, cached permissions are
 * dropped in two places: the proxy cache behind ProxyCacheComponentWrapper and the per-user cache
 * cleared by IportalPermissionDao. Resource changes also push recomputed permission lists to
 * ResourceESMessenger. Application and invitation changes end with one notification per recipient,
 * inserted through MessageDao and carrying the affected record as JSON.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.base.Functions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.cache.component.impl.ProxyCacheComponentWrapper;
import com.torrerio.iportal.web.cache.component.impl.ProxyUseCacheComponentImpl;
import com.torrerio.iportal.web.commontypes.GroupApplyInfo;
import com.torrerio.iportal.web.commontypes.GroupApplyParameter;
import com.torrerio.iportal.web.commontypes.GroupApplyRole;
import com.torrerio.iportal.web.commontypes.GroupApplySetting;
import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.GroupCheckSetting;
import com.torrerio.iportal.web.commontypes.GroupFeedbackSetting;
import com.torrerio.iportal.web.commontypes.GroupInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteParameter;
import com.torrerio.iportal.web.commontypes.GroupInviteRole;
import com.torrerio.iportal.web.commontypes.GroupInviteSetting;
import com.torrerio.iportal.web.commontypes.GroupMember;
import com.torrerio.iportal.web.commontypes.GroupMemberParameter;
import com.torrerio.iportal.web.commontypes.GroupMembersSetting;
import com.torrerio.iportal.web.commontypes.GroupMessageInfo;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity;
import com.torrerio.iportal.web.commontypes.GroupResourceParameter;
import com.torrerio.iportal.web.commontypes.GroupRole;
import com.torrerio.iportal.web.commontypes.GroupSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.MessageInfo;
import com.torrerio.iportal.web.commontypes.MessageObjectType;
import com.torrerio.iportal.web.commontypes.MessageStatus;
import com.torrerio.iportal.web.commontypes.MessageType;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SharableGroupSetting;
import com.torrerio.iportal.web.commontypes.SpatialPermissionDeleteParameter;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.GroupInfoComponent;
import com.torrerio.iportal.web.dao.GroupInfoDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.MessageDao;
import com.torrerio.iportal.web.dao.SpatialPermissionDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean named groupInfoComponent; every collaborator is field-injected, so instances must
 * come from the container, or the DAO fields stay null and the first call fails.
 */
@Service("groupInfoComponent")
public class GroupInfoComponentImpl implements GroupInfoComponent{
    @Autowired
    private GroupInfoDao groupInfoDao;
    @Autowired
    private TagDao tagDao;
    @Autowired
    private IportalPermissionDao iportalPermissionDao;
    @Autowired
    private MessageDao messageDao;
    /**
     * Wraps the active proxy permission cache; deletePermissions is called here with user names
     * and with resource ids, and getProxyCacheComponent is tested against
     * ProxyUseCacheComponentImpl before the id-based evictions that need a database lookup.
     */
    @Autowired
    private ProxyCacheComponentWrapper proxyCacheComponentWrapper;
    /**
     * Used only when groups are deleted, to remove spatial authorizations whose authorization
     * object is one of those groups.
     */
    @Autowired
    private SpatialPermissionDao spatialPermissionDao;


    /**
     * Static and shared by every instance; it turns IPortalResource keys into the message texts
     * carried by the HttpExceptions thrown below.
     */
    private static ResourceManager portalResourceManager = new ResourceManager(IPortalResource.class);

    /**
     * The member row and the tags are keyed by groupInfo.id read after insertGroupInfo, so that id
     * has to be set when the insert returns. The creator becomes the first member, with the
     * CREATOR role. A null argument returns false without touching the database; otherwise the
     * result is always true and DAO failures surface as exceptions.
     */
    @Override
    @Transactional
    public Boolean addGroup(GroupBasicInfo groupInfo) {
        if(null!=groupInfo) {
            groupInfoDao.insertGroupInfo(groupInfo);
            GroupMember groupMember = new GroupMember();
            groupMember.groupId = groupInfo.id;
            groupMember.groupRole = GroupRole.CREATOR;
            groupMember.userName = groupInfo.creator;
            // joinTime and roleUpdateTime each read the clock separately, so they can differ by a
            // millisecond.
            groupMember.joinTime = System.currentTimeMillis();
            groupMember.roleUpdateTime = System.currentTimeMillis();
            groupInfoDao.insertGroupMember(groupMember);
            tagDao.insertGroupTags(groupInfo.id, groupInfo.creator, groupInfo.tags);
            return true;
        } else{
            return false;
        }
    }

    /**
     * A null name returns false without querying; any other name returns the DAO's answer
     * unchanged.
     */
    @Override
    public Boolean verifyGroupName(String groupName) {
        Boolean isExist = false;
        if(null!=groupName){
            isExist = groupInfoDao.verifyGroupName(groupName);
        }
        return isExist;
    }

    /**
     * Saves the group fields and then rewrites its tags. When the saved group has isNeedCheck
     * false, its waiting applications are also marked ACCEPTED with the caller recorded as
     * checker, and every name from getUserNames for the group is inserted as a MEMBER. Returns
     * false when either argument is null, with nothing written.
     */
    @Override
    @Transactional
    public Boolean updateGroup(GroupBasicInfo groupInfo ,User user) {
        Boolean isSuccess = false;
        if(null!=groupInfo && null != user) {
            // deleteGroupTags takes a list, so this one group's id is wrapped in a single-element
            // list.
            List<Integer> deleteGroupIds = new ArrayList<>();
            deleteGroupIds.add(groupInfo.id);
            groupInfoDao.updateGroupInfo(groupInfo);
            if(!groupInfo.isNeedCheck){
                GroupCheckSetting groupCheckSetting = new GroupCheckSetting();
                groupCheckSetting.checkStatus = GroupCheckSetting.GroupCheckStatus.ACCEPTED;
                groupCheckSetting.checkInfo = "do not need check";
                groupCheckSetting.checkUser=user.name;
                GroupApplyParameter groupApplyParameter = new GroupApplyParameter();
                // Only one page of up to 10000 waiting applications is read, so that many at most
                // are switched to ACCEPTED in this call.
                groupApplyParameter.pageSize = 10000;
                List<Integer> applyGroupIds = new ArrayList<>();
                applyGroupIds.add(groupInfo.id);
                Page<GroupApplyInfo> waitingApplyPage = groupInfoDao.selectGroupApplyInfos(groupApplyParameter, null, null, null, applyGroupIds, GroupCheckSetting.GroupCheckStatus.WAITING);
                List<Integer> needUpdateCheckStatusApplyIds = new ArrayList<>();
                if (waitingApplyPage != null && waitingApplyPage.content != null) {
                    for (GroupApplyInfo waitingApply : waitingApplyPage.content) {
                        needUpdateCheckStatusApplyIds.add(waitingApply.id);
                    }
                }
                groupCheckSetting.ids = needUpdateCheckStatusApplyIds;
                // The same name list feeds the member inserts and both cache evictions below, so
                // every user who gains a membership row also loses stale cached permissions.
                List<String> userNames = groupInfoDao.getUserNames(groupInfo.id);
                // updateCheckStatus is skipped when nothing is waiting, so the DAO never receives
                // an empty id list.
                if (!needUpdateCheckStatusApplyIds.isEmpty()) {
                    groupInfoDao.updateCheckStatus(groupCheckSetting);
                }
                for(String user1 : userNames){
                    GroupMember groupMember = new GroupMember();
                    groupMember.groupId = groupInfo.id;
                    groupMember.groupRole = GroupRole.MEMBER;
                    groupMember.userName = user1;
                    groupMember.joinTime = System.currentTimeMillis();
                    groupMember.roleUpdateTime = System.currentTimeMillis();
                    groupInfoDao.insertGroupMember(groupMember);
                }
                // The proxy cache is evicted by user name first, then the per-user permission
                // cache, so the new memberships count on the next permission lookup. An empty name
                // list yields an empty array and an empty list.
                proxyCacheComponentWrapper.deletePermissions(userNames.toArray(new String[userNames.size()]));
                iportalPermissionDao.clearUserPermissionCache(userNames);
            }
            // Tags are replaced by delete-then-insert rather than merged; the new tags are stored
            // under groupInfo.creator, whoever the caller is.
            tagDao.deleteGroupTags(deleteGroupIds);
            tagDao.insertGroupTags(groupInfo.id , groupInfo.creator, groupInfo.tags);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Does the same field update and tag rewrite as updateGroup but never auto-accepts
     * applications or adds members. The tags are stored under the acting user's name, not the
     * group creator's. Returns false for a null group.
     */
    @Override
    @Transactional
    public Boolean updateGroupByAdmin(GroupBasicInfo groupInfo, User user) {
        Boolean isSuccess = false;
        if(null!=groupInfo) {
            List<Integer> deleteGroupIds = new ArrayList<>();
            deleteGroupIds.add(groupInfo.id);
            groupInfoDao.updateGroupInfo(groupInfo);
            tagDao.deleteGroupTags(deleteGroupIds);
            tagDao.insertGroupTags(groupInfo.id , user.name, groupInfo.tags);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * The caller must be creator of the listed groups according to checkUserIsCreator, or hold the
     * ADMIN role; otherwise 401 is thrown before anything is deleted. A null list returns false
     * with no check. Tags, members, shared resources, applications, invitations and spatial
     * permissions of the groups are all removed.
     */
    @Override
    @Transactional
    public Boolean deleteGroups(List<Integer> groupInfoIds, User user) {
        Boolean isSuccess = false;
        if(null!=groupInfoIds){
            if(groupInfoDao.checkUserIsCreator(groupInfoIds,user) || user.isRole("ADMIN")) {
                // This must run before deleteGroupMembers and deleteGroupAllResources: it reads
                // the groups' members and the services shared to them, and once those rows are
                // gone nothing would be evicted.
                clearGroupsPermissionCache(groupInfoIds);
                groupInfoDao.deleteGroups(groupInfoIds);
                tagDao.deleteGroupTags(groupInfoIds);
                groupInfoDao.deleteGroupMembers(groupInfoIds);
                groupInfoDao.deleteGroupAllResources(groupInfoIds);
                // With every filter but the group ids left null, every application and every
                // invitation of these groups is deleted.
                groupInfoDao.deleteGroupApplyinfo(null,null,null,groupInfoIds);
                groupInfoDao.deleteGroupInviteInfo(null,null,null,groupInfoIds);
                //删除空间授权
                SpatialPermissionDeleteParameter deleteParam = new SpatialPermissionDeleteParameter(IportalAuthorizeEntityBase.EntityType.IPORTALGROUP, Lists.transform(groupInfoIds, Functions.toStringFunction()));
                // deleteParam holds the ids as strings through Lists.transform, for example [3, 7]
                // becomes ["3", "7"], matched against the IPORTALGROUP authorization objects.
                spatialPermissionDao.deleteSpatialPermissionsByResourcesOrAuthObjects(deleteParam);
                isSuccess = true;
            }else{
                throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, portalResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
            }
        }
        return isSuccess;
    }

    /**
     * A null id list or status returns false with no DAO call; otherwise the DAO result is
     * returned. No caller check is made in this method.
     */
    @Override
    public Boolean updateGroupStatus(List<Integer> groupIds, Boolean status) {
        Boolean isSuccess = false;
        if(null!=groupIds && null!=status){

            isSuccess = groupInfoDao.updateGroupStatus(groupIds,status);
        }
        return isSuccess;
    }

    /**
     * Turns the joinTypes array into the three boolean flags read by the DAO query. Flags are only
     * ever set to true here, so a flag already true on the parameter stays true even if its join
     * type is absent. A null page becomes an empty Page, and tags are loaded with one query per
     * returned group.
     */
    @Override
    public Page<GroupBasicInfo > getGroupInfo(GroupSearchParameter groupSearchParam) {
        Page<GroupBasicInfo> result = null;
        if (groupSearchParam.joinTypes != null) {
            if (ArrayUtils.contains(groupSearchParam.joinTypes, GroupSearchParameter.JoinType.CREATE)) {
                groupSearchParam.returnCreate = true;
            }
            if (ArrayUtils.contains(groupSearchParam.joinTypes, GroupSearchParameter.JoinType.JOINED)) {
                groupSearchParam.returnJoined = true;
            }
            if (ArrayUtils.contains(groupSearchParam.joinTypes, GroupSearchParameter.JoinType.CANJOIN)) {
                groupSearchParam.returnCanJoin = true;
            }
        }
        result = groupInfoDao.selectGroupInfo(groupSearchParam);
        if(result == null){
            result = new Page<>();
        }
        if (CollectionUtils.isNotEmpty(result.content)) {
            for(GroupBasicInfo groupBasicInfo : result.content) {
                groupBasicInfo.tags = tagDao.selectGroupTagsById(groupBasicInfo.id);
            }
        }
        // currentUser is cleared only after the query has used it, so the search parameter echoed
        // in the page carries no user object. This changes the caller's parameter object.
        groupSearchParam.currentUser = null;
        result.setSearchParameter(groupSearchParam);
        return result;
    }

    /**
     * Unlike getGroupInfo, neither the join-type flags nor the tags are filled in, and the
     * parameter is not attached to the page; only a null result is replaced by an empty Page.
     */
    @Override
    public Page<GroupBasicInfo> selectGroupInfosByAdmin(GroupSearchParameter groupSearchParam) {
        Page<GroupBasicInfo> result = null;
        result = groupInfoDao.selectGroupInfosByAdmin(groupSearchParam);
        if(result == null){
            result = new Page<>();
        }
        return result;
    }

    /**
     * Public groups: any caller gets map resources and tags, and members are added for a logged-in
     * user who is in the group, or always in the admin module. Private groups: no user gives 401
     * "login first", a non-member outside the admin module gives 401 "not authorized", and anyone
     * else gets resources, tags and members. A null id or unknown group returns a GroupInfo whose
     * basicInfo is null, with no exception.
     */
    @Override
    public GroupInfo getGroupInfoById(Integer id, boolean isAdminModule, User user) {
        GroupInfo result = new GroupInfo();
        GroupBasicInfo basicInfo = null;
        if(null!=id){
            basicInfo = groupInfoDao.selectGroupInfoById(id);
        }
        if(null!=basicInfo){
            if(basicInfo.isPublic) {
                GroupResourceParameter groupResourceParameter = new GroupResourceParameter();
                groupResourceParameter.groupId = id;
                // Only MAP resources are loaded for the detail view; other types are fetched
                // separately through getGroupResources.
                groupResourceParameter.groupResourceType = ResourceEntity.ResourceType.MAP;
                result.setGroupResources(getGroupResources(groupResourceParameter, isAdminModule, user));
                basicInfo.tags = tagDao.selectGroupTagsById(id);
                if (user != null) {
                    GroupMemberParameter groupMemberParameter = new GroupMemberParameter();
                    groupMemberParameter.groupId = id ;
                    groupMemberParameter.orderBy = GroupMemberParameter.MemberOrderBy.GROUPROLE;
                    // Outside the admin module, membership is required to see the member list;
                    // inside it, the membership query is skipped.
                    if (!isAdminModule) {
                        if (groupInfoDao.checkUserIsInGroup(id, user)) {
                            result.setGroupMembers(groupInfoDao.selectGroupMembers(groupMemberParameter));
                        }
                    }
                    if (isAdminModule) {
                        result.setGroupMembers(groupInfoDao.selectGroupMembers(groupMemberParameter));
                    }
                }
            }else{
                // The null-user test comes first, so anonymous callers get the login message
                // rather than a membership check run against a null user.
                if(user==null){
                    throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
                }else if(!groupInfoDao.checkUserIsInGroup(id,user) && !isAdminModule){
                    throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, portalResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
                }
                GroupResourceParameter groupResourceParameter = new GroupResourceParameter();
                groupResourceParameter.groupId = id;
                groupResourceParameter.groupResourceType = ResourceEntity.ResourceType.MAP;
                result.setGroupResources(getGroupResources(groupResourceParameter, isAdminModule, user));
                basicInfo.tags = tagDao.selectGroupTagsById(id);
                GroupMemberParameter groupMemberParameter = new GroupMemberParameter();
                groupMemberParameter.groupId = id ;
                groupMemberParameter.orderBy = GroupMemberParameter.MemberOrderBy.GROUPROLE;
                result.setGroupMembers(groupInfoDao.selectGroupMembers(groupMemberParameter));
            }
            // An icon that is empty or only whitespace is returned as null, so callers have one
            // value to test for "no icon".
            if (StringUtils.isBlank(basicInfo.icon)) {
                basicInfo.icon = null;
            }
        }
        result.basicInfo = basicInfo;
        return result;
    }

    /**
     * Thin pass-through with no null handling; getGroupMemberInfo and checkUserIsAdmin below guard
     * their arguments before the same kind of DAO query.
     */
    @Override
    public Boolean checkUserIsInGroup(Integer groupId, User user) {
        return groupInfoDao.checkUserIsInGroup(groupId, user);
    }

    /**
     * Returns false for a missing setting, group id, invitee list or user name. After inserting
     * the invites with the caller as inviter, it notifies each invitee and every group admin
     * except the inviter. Example: admins [alice, bob], inviter alice, invitees [carol, dan] gives
     * messages to carol, bob, dan and bob again, four in all, one admin message per invite.
     */
    @Override
    public Boolean addGroupInviteInfos(GroupInviteSetting groupInviteSetting, User user) {
        if (groupInviteSetting == null) {
            return false;
        }
        if (groupInviteSetting.groupId == null) {
            return false;
        }
        if (CollectionUtils.isEmpty(groupInviteSetting.inviteNames)) {
            return false;
        }
        if (user == null || StringUtils.isEmpty(user.name)) {
            return false;
        }

        // The insert reports only success, so the stored invites are read back below to get their
        // ids for the messages.
        Boolean isSuccess = groupInfoDao.insertGroupInviteInfos(groupInviteSetting,user.name);
        if(isSuccess){
            //发送一条消息给小组管理者
            List<String> admins = groupInfoDao.selectGroupAdminsByGroupId(groupInviteSetting.groupId);
            GroupInviteParameter groupInviteParameter = new GroupInviteParameter();
            groupInviteParameter.pageSize=10000;
            List<Integer> groupIds = new ArrayList<>();
            groupIds.add(groupInviteSetting.groupId);
            List<String> inviters = new ArrayList<>();
            inviters.add(user.name);
            // Reads invites still WAITING from this inviter to these invitees in this group, up to
            // 10000; earlier pending invites between the same people match too and are notified
            // again.
            Page<GroupInviteInfo> groupInviteInfoPage = groupInfoDao.selectGroupInviteInfos(groupInviteParameter,null,inviters,groupInviteSetting.inviteNames,groupIds, GroupInviteInfo.FeedbackStatus.WAITING);
            for(GroupInviteInfo groupInviteInfo : groupInviteInfoPage.content) {
                // The JSON is built once per invite and shared by the invitee's message and each
                // admin's message.
                String objectInfo = JsonConverter.toJson(groupInviteInfo);
                MessageInfo invitee = new MessageInfo(groupInviteInfo.invitee, MessageType.NOTIFICATION, MessageStatus.UNREAD, MessageObjectType.INVITEINFO, groupInviteInfo.id);
                invitee.objectInfo=objectInfo;
                messageDao.insertMessage(invitee);
                for (String admin : admins) {
                    if(admin.equals(user.name)){
                        continue;
                    }
                    MessageInfo adminMessage = new MessageInfo(admin, MessageType.NOTIFICATION, MessageStatus.UNREAD, MessageObjectType.INVITEINFO, groupInviteInfo.id);
                    adminMessage.objectInfo=objectInfo;
                    messageDao.insertMessage(adminMessage);
                }
            }
        }
        return isSuccess;
    }

    /**
     * Returns false for a missing setting, applicant or group list, or a failed insert. For each
     * group it reads back the applicant's waiting application, and if the group has isNeedCheck
     * false it accepts the application with the creator as checker and adds the applicant as a
     * MEMBER right away. Every admin of each group is then notified, whether or not the
     * application was auto-accepted.
     */
    @Override
    public Boolean addGroupApplyInfo(GroupApplySetting groupApplySetting) {
        if(groupApplySetting == null || StringUtils.isEmpty(groupApplySetting.applicant) || CollectionUtils.isEmpty(groupApplySetting.groupIds)){
            return false;
        }

        Boolean isSuccess = groupInfoDao.insertGroupApplyInfo(groupApplySetting);
        if(!isSuccess){
            return false;
        } else {
            boolean needClearUserPermissionCache = false;
            //发送一条消息给小组管理者
            for(Integer groupId : groupApplySetting.groupIds) {
                GroupApplyParameter groupApplyParameter = new GroupApplyParameter();
                List<String> applicants = new ArrayList<>();
                applicants.add(groupApplySetting.applicant);
                List<Integer> groupIds = new ArrayList<>();
                groupIds.add(groupId);
                // The default GroupApplyParameter page is used and its first item is taken as the
                // application just inserted for this group.
                Page<GroupApplyInfo> groupApplyInfoPage = groupInfoDao.selectGroupApplyInfos(groupApplyParameter, null, applicants, null, groupIds, GroupCheckSetting.GroupCheckStatus.WAITING);
                GroupApplyInfo groupApplyInfo = groupApplyInfoPage.content.get(0);
                GroupBasicInfo groupBasicInfo = groupInfoDao.selectGroupInfoById(groupId);
                List<String> admins = groupInfoDao.selectGroupAdminsByGroupId(groupId);
                if (!groupBasicInfo.isNeedCheck){
                    //无需审批
                    //需要修改申请记录表状态
                    groupApplyInfo.checkUser = groupBasicInfo.creator;
                    // The in-memory record is updated along with the stored status, so the JSON
                    // sent to admins already shows ACCEPTED, the creator as checker and the check
                    // time.
                    groupApplyInfo.checkStatus = GroupCheckSetting.GroupCheckStatus.ACCEPTED;
                    groupApplyInfo.checkTime = System.currentTimeMillis();
                    GroupCheckSetting groupCheckSetting = new GroupCheckSetting();
                    groupCheckSetting.checkStatus = GroupCheckSetting.GroupCheckStatus.ACCEPTED;
                    groupCheckSetting.ids = new ArrayList<>();
                    groupCheckSetting.ids.add(groupApplyInfo.id);
                    groupCheckSetting.checkUser = groupBasicInfo.creator;
                    //修改状态
                    groupInfoDao.updateCheckStatus(groupCheckSetting);
                    //加入小组
                    GroupMember groupMember = new GroupMember();
                    groupMember.groupId = groupBasicInfo.id;
                    groupMember.groupRole = GroupRole.MEMBER;
                    groupMember.userName = groupApplyInfo.applicant;
                    groupMember.joinTime = System.currentTimeMillis();
                    groupMember.roleUpdateTime = System.currentTimeMillis();
                    groupInfoDao.insertGroupMember(groupMember);
                    //直接通过申请，也需要清除该用户的缓存
                    proxyCacheComponentWrapper.deletePermissions(groupMember.userName);
                    needClearUserPermissionCache = true;
                }
                String objectInfo = JsonConverter.toJson(groupApplyInfo);
                for (String admin : admins) {
                    //管理者可能为一个以上，因此需将申请信息依次发送
                    MessageInfo requestAuditor = new MessageInfo(admin, MessageType.NOTIFICATION, MessageStatus.UNREAD, MessageObjectType.APPLYINFO, groupApplyInfo.id);
                    requestAuditor.objectInfo=objectInfo;
                    messageDao.insertMessage(requestAuditor);
                }

            }
            // Set only when at least one group accepted without review; the per-user cache is then
            // cleared for this single applicant.
            if(needClearUserPermissionCache) {
                List<String> userNameList = Arrays.asList(groupApplySetting.applicant);
                iportalPermissionDao.clearUserPermissionCache(userNameList);
            }
        }
        return true;
    }

    /**
     * Throws 400 for a missing setting, status, checker or id list, in that order. After
     * de-duplicating the ids, all of them must be applications this checker may decide (400
     * otherwise), each still WAITING (404) and each in an enabled group (403). All checks finish
     * before any write, so one bad id leaves every application unchanged. The status is then
     * written, applicants and other admins are notified, and for any status other than REFUSED the
     * applicants join their groups.
     */
    @Override
    @Transactional
    public Boolean updateCheckStatus(GroupCheckSetting groupCheckSetting) {
        if (groupCheckSetting == null)
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.REQUESTENTITY_NULL));
        if (groupCheckSetting.checkStatus == null)
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "checkStatus"));
        if (groupCheckSetting.checkUser == null)
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
        if (CollectionUtils.isEmpty(groupCheckSetting.ids))
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "ids"));

        // Validation uses this de-duplicated copy; groupCheckSetting.ids itself is passed
        // unchanged to the update below.
        List<Integer> distinctedIds = ListTool.distinctList(groupCheckSetting.ids);

        GroupApplyParameter groupApplyParameter = new GroupApplyParameter();
        groupApplyParameter.pageSize = 10000;
        // selectAllApplysByUser takes a User, so one is built holding only the checker's name.
        User checkUser = new User();
        checkUser.name = groupCheckSetting.checkUser;
        //需要判断所选择的申请都是处于确认等待状态的
        Page<GroupApplyInfo> groupApplyInfoPage = groupInfoDao.selectAllApplysByUser(groupApplyParameter, null, checkUser, GroupApplyRole.CHECKUSER, distinctedIds);
        // A count mismatch means some id is unknown or not decidable by this checker. Example: ids
        // [4, 4, 9] become [4, 9], so exactly two applications must come back; finding only 4
        // fails the whole request.
        if (groupApplyInfoPage == null
                || groupApplyInfoPage.content == null
                || groupApplyInfoPage.content.size() != distinctedIds.size())
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.IPORTALGROUPSRESOURCE_APPLY_NOTFOUND));
        for (GroupApplyInfo groupApplyInfo : groupApplyInfoPage.content) {
            if (groupApplyInfo.checkStatus != GroupCheckSetting.GroupCheckStatus.WAITING)
                throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, portalResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_APPLY_IS_END));
            GroupBasicInfo groupBasicInfo = groupInfoDao.selectGroupInfoById(groupApplyInfo.groupId);
            if (!groupBasicInfo.isEnabled)
                throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_GROUP_IS_DISABLE));
        }

        //修改申请的状态
        groupInfoDao.updateCheckStatus(groupCheckSetting);

        // The records are changed in memory before serializing so each message shows the new
        // status, checker and time. This checkTime is taken when the message is built and is not
        // read from the database.
        for (GroupApplyInfo groupApplyInfo : groupApplyInfoPage.content) {
            groupApplyInfo.checkStatus = groupCheckSetting.checkStatus;
            groupApplyInfo.checkTime = System.currentTimeMillis();
            groupApplyInfo.checkUser = groupCheckSetting.checkUser;

            String objectInfo = JsonConverter.toJson(groupApplyInfo);
            List<String> admins = groupInfoDao.selectGroupAdminsByGroupId(groupApplyInfo.groupId);
            //获取申请人信息，组织并发送给申请人
            MessageInfo applicant = new MessageInfo(groupApplyInfo.applicant, MessageType.NOTIFICATION, MessageStatus.UNREAD, MessageObjectType.APPLYINFO, groupApplyInfo.id);
            applicant.objectInfo = objectInfo;
            messageDao.insertMessage(applicant);
            for (String admin : admins) {
                MessageInfo requestAuditor = new MessageInfo(admin, MessageType.NOTIFICATION, MessageStatus.UNREAD, MessageObjectType.APPLYINFO, groupApplyInfo.id);
                // The checker is not notified of their own decision; the message object built just
                // above is simply discarded.
                if (admin.equals(groupCheckSetting.checkUser))
                    continue;
                requestAuditor.objectInfo = objectInfo;
                messageDao.insertMessage(requestAuditor);
            }
        }
        //如果拒绝，则结束，无需再加入小组
        if (groupCheckSetting.checkStatus == GroupCheckSetting.GroupCheckStatus.REFUSED)
            return true;

        // A set, so an applicant accepted into several groups appears once in the per-user cache
        // clear.
        Set<String> userChanged = Sets.newHashSet();
        for (GroupApplyInfo groupApplyInfo : groupApplyInfoPage.content) {
            List<String> usernames = new ArrayList<>();
            usernames.add(groupApplyInfo.applicant);
            // A non-empty result for this single applicant skips the insert, so no second member
            // row is written for the same user and group.
            if (CollectionUtils.isNotEmpty(filterUsersInGroup(usernames, groupApplyInfo.groupId)))
                continue;
            GroupMember groupMember = new GroupMember();
            groupMember.groupId = groupApplyInfo.groupId;
            groupMember.groupRole = GroupRole.MEMBER;
            groupMember.userName = groupApplyInfo.applicant;
            groupMember.joinTime = System.currentTimeMillis();
            groupMember.roleUpdateTime = System.currentTimeMillis();
            groupInfoDao.insertGroupMember(groupMember);
            userChanged.add(groupMember.userName);
            proxyCacheComponentWrapper.deletePermissions(groupMember.userName);
        }
        // If every applicant was skipped the set is empty and an empty list is passed.
        iportalPermissionDao.clearUserPermissionCache(Lists.newLinkedList(userChanged));
        return true;
    }

    /**
     * Pass-through: the filters go to the DAO as given, and the result is always true regardless
     * of how many rows matched.
     */
    @Override
    public Boolean deleteGroupApplyinfo(List<Integer> deleteApplyIds, List<String> applicantNames,List<String> checkUserNames ,List<Integer> groupIds) {
        groupInfoDao.deleteGroupApplyinfo(deleteApplyIds, applicantNames, checkUserNames, groupIds);
        return true;
    }

    /**
     * Returns false for a missing group, empty name list or null caller. Every target must be in
     * the group and none may be its creator, else 400. The caller must then qualify as a group
     * admin or as a member removing only themself, else 401. Memberships, the targets' resource
     * shares, and their applications and invitations in this group are removed, then notifications
     * go out according to which role qualified.
     */
    @Override
    @Transactional
    public Boolean deleteGroupMembers(Integer groupId, List<String> userNames, User user) {
        if(groupId==null || CollectionUtils.isEmpty(userNames)|| user == null){
            return false;
        }

        //验证删除的用户是否在小组
        List<Integer> groupIds=new ArrayList<>();
        groupIds.add(groupId);
        // A User holding only the name is built because the membership and creator checks take
        // User objects.
        for(String name:userNames){
            User temUser = new User();
            temUser.name = name;
            if(!groupInfoDao.checkUserIsInGroup(groupId,temUser)){
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IN_NOT_GROUP));
            }else{
                //判断是否为创建者
                if(groupInfoDao.checkUserIsCreator(groupIds,temUser)){
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IS_CREATOR));
                }
            }
        }
        // Both flags are computed because each drives its own message block; a non-creator admin
        // removing only themself satisfies both, and both blocks then send messages.
        Boolean isGroupAdmin = checkUserIsGroupAdmin(groupId,userNames,user);
        Boolean isGroupMember = checkUserIsGroupMember(groupId,userNames,user);

        if(!isGroupAdmin && !isGroupMember){
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, portalResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }

        // Only with the ProxyUseCacheComponentImpl cache are the services these users shared to
        // the group looked up and evicted, together with the users' names; the per-user cache is
        // cleared later in removeMembersFromGroup either way.
        if(proxyCacheComponentWrapper.getProxyCacheComponent() instanceof ProxyUseCacheComponentImpl) {
            List<Integer> resourceIds = iportalPermissionDao.selectServiceIdsByShareScopeAndUsers(IportalAuthorizeEntityBase.EntityType.IPORTALGROUP, groupId, userNames);
            if(CollectionUtils.isNotEmpty(resourceIds)) {
                proxyCacheComponentWrapper.deletePermissions(resourceIds.toArray(new Integer[resourceIds.size()]));
            }
            proxyCacheComponentWrapper.deletePermissions(userNames.toArray(new String[userNames.size()]));
        }
        //删除小组成员以及他们相关的资源
        removeMembersFromGroup(groupId, userNames);
        //删除用户的相关申请信息，以及邀请信息
        deleteApplyAndInviteInfos(groupIds, userNames);
        //需要有一个发送消息的组织
        //获取小组的管理者

        GroupInfo groupInfo = new GroupInfo();
        GroupMemberParameter groupMemberParameter=new GroupMemberParameter();
        groupMemberParameter.groupId = groupId;
        // The members are read after removal, so removed users are not in the admin list built
        // next; no page size is set, so the DAO's default page applies.
        groupInfo.setGroupMembers(groupInfoDao.selectGroupMembers(groupMemberParameter));

        List<GroupMember> admins = new ArrayList<>();
        // Only CREATOR and GROUPMANAGER members are copied, and only their role and name.
        for (GroupMember groupMember : groupInfo.groupMembers.content) {
            GroupRole groupRole = groupMember.groupRole;
            if (groupRole.equals(GroupRole.CREATOR) ||  groupRole.equals(GroupRole.GROUPMANAGER)) {
                GroupMember admin = new GroupMember();
                admin.groupRole = groupRole;
                admin.userName = groupMember.userName;
                admins.add(admin);
            }
        }
        GroupBasicInfo groupBasicInfo = null;

        GroupMessageInfo groupMessageInfo = new GroupMessageInfo();
        // One GroupMessageInfo is reused for every message; its groupRole is overwritten before
        // each serialization.
        groupMessageInfo.userName = user.name;
        groupMessageInfo.updateTime = System.currentTimeMillis();


        groupMessageInfo.groupName= groupInfoDao.selectGroupInfoById(groupId).groupName;
        //判断当前情况类别
        //1、user为成员，删除自己退组
        if(isGroupMember){
            for (GroupMember admin: admins){
                if(admin.userName.equals(user.name)){
                    continue;
                }
                MessageInfo messageInfo=new MessageInfo(admin.userName, MessageType.NOTIFICATION, MessageStatus.UNREAD,MessageObjectType.MEMBER ,groupId);
                groupMessageInfo.groupRole = GroupRole.MEMBER;
                messageInfo.objectInfo = JsonConverter.toJson(groupMessageInfo);
                messageDao.insertMessage(messageInfo);
            }
        }
        //2、user为管理者
        if(isGroupAdmin){
            //2.1 删除的用户为成员 通知管理者成员被删除
            //2.2 删除的用户为管理者 通知所有已删除的管理者成员被删除

            List<String> messageReceiver=new ArrayList<>();
            // Receivers are the removed users plus every remaining admin other than the caller;
            // admins are appended once per removed name, so the list is de-duplicated in place.
            // Example: admins alice (creator) and bob, alice removes [carol, dan]: [carol, dan,
            // bob, bob] becomes [carol, dan, bob].
            messageReceiver.addAll(userNames);
            for(String userName:userNames){
                for(GroupMember admin:admins){
                    if(userName.equals(admin.userName)||admin.userName.equals(user.name)){
                        continue;
                    }
                    messageReceiver.add(admin.userName);
                }
            }
            ListTool.distinctListSelf(messageReceiver);
            for(String name:messageReceiver){
                MessageInfo messageInfo=new MessageInfo(name, MessageType.NOTIFICATION, MessageStatus.UNREAD,MessageObjectType.MEMBER,groupId);
                // groupRole becomes the caller's own admin role; if the caller is not in the admin
                // list, it keeps the value from before, MEMBER when the member block ran.
                for(GroupMember member:admins){
                    if(member.userName.equals(user.name)){
                        groupMessageInfo.groupRole = member.groupRole;
                    }
                }
                messageInfo.objectInfo = JsonConverter.toJson(groupMessageInfo);
                messageDao.insertMessage(messageInfo);
            }
        }
        return true;
    }

    /**
     * Collects, per resource type, the ids of resources these users shared to the group, then
     * deletes the memberships and those shares, clears the users' permission cache, and finally
     * recomputes each collected resource's permissions for ResourceESMessenger. The ids must be
     * read before the deletes, because afterwards the shares no longer exist to be found.
     */
    private void removeMembersFromGroup(Integer groupId,List<String> userNames) {
        if (groupId != null && CollectionUtils.isNotEmpty(userNames)) {
            Map<ResourceEntity.ResourceType, List<Integer>> hashMap = new HashMap<>();
            // Eleven types are queried; a type whose query returns nothing gets no map entry, so
            // only resources that actually lost a share are recomputed.
            ArrayList<ResourceEntity.ResourceType> resourceTypeList = Lists.newArrayList(ResourceEntity.ResourceType.MAP, ResourceEntity.ResourceType.SERVICE
                    , ResourceEntity.ResourceType.SCENE, ResourceEntity.ResourceType.APP, ResourceEntity.ResourceType.BUILDER_APP
                    , ResourceEntity.ResourceType.DATA, ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, ResourceEntity.ResourceType.MAP_DASHBOARD
                    , ResourceEntity.ResourceType.NOTEBOOK, ResourceEntity.ResourceType.GPA_MODEL, ResourceEntity.ResourceType.DESIGN_3D);
            for (ResourceEntity.ResourceType resourceType : resourceTypeList) {
                List<Integer> list = iportalPermissionDao.selectResIdsSharedToGroupOrDept(resourceType, IportalAuthorizeEntityBase.EntityType.IPORTALGROUP, groupId, userNames);
                if (CollectionUtils.isNotEmpty(list)) {
                    hashMap.put(resourceType, list);
                }
            }

                // One delete per resource type removes the shares made by these users in this
                // group, after their membership rows are removed.
                this.groupInfoDao.deleteGroupMembers(groupId, userNames);
                this.groupInfoDao.deleteGroupMapResourcesByUser(groupId, userNames);
                this.groupInfoDao.deleteGroupServiceResourcesByUser(groupId, userNames);
                this.groupInfoDao.deleteGroupSceneResourcesByUser(groupId, userNames);
                this.groupInfoDao.deleteGroupAppResourcesByUser(groupId, userNames);
                this.groupInfoDao.deleteGroupDataResourcesByUser(groupId, userNames);
                this.groupInfoDao.deleteGroupMapDashboardResourcesByUser(groupId, userNames);
                this.groupInfoDao.deleteGroupInsightsResourcesByUser(groupId, userNames);
                this.groupInfoDao.deleteGroupNotebooksResourcesByUser(groupId, userNames);
                this.groupInfoDao.deleteGroupGPAModelsResourcesByUser(groupId, userNames);
                this.groupInfoDao.deleteGroupDesign3DsResourcesByUser(groupId, userNames);
                this.iportalPermissionDao.clearUserPermissionCache(userNames);

            // Each resource's full permission list is reread after the deletes, so the pushed list
            // no longer includes the removed shares.
            if(hashMap.size() > 0) {
                for (Map.Entry<ResourceEntity.ResourceType, List<Integer>> entry : hashMap.entrySet()) {
                    ResourceEntity.ResourceType resourceType = entry.getKey();
                    List<Integer> resourceIds = entry.getValue();
                    for(Integer resourceId : resourceIds){
                        List permissionList = iportalPermissionDao.selectResourceAllPermissions(resourceType, resourceId);
                        ResourceESMessenger.getInstance().updatePermission(resourceType, resourceId, permissionList);
                    }
                }
            }

        }
    }

    /**
     * Four deletes, one per role a user can hold in these records: as applicant and as check user
     * for applications, and as invitee and as inviter for invitations, following the parameter
     * order of deleteGroupApplyinfo and deleteGroupInviteInfo.
     */
    private void deleteApplyAndInviteInfos(List<Integer> groupIds, List<String> userNames) {
            groupInfoDao.deleteGroupApplyinfo(null, userNames, null, groupIds);
            groupInfoDao.deleteGroupApplyinfo(null, null, userNames, groupIds);
            groupInfoDao.deleteGroupInviteInfo(null, userNames, null, groupIds);
            groupInfoDao.deleteGroupInviteInfo(null, null, userNames, groupIds);

    }

    /**
     * True when the caller is a group admin, the list is non-empty, and the list either lacks the
     * caller's own name or the caller is not the creator. Example: manager bob removing [bob,
     * carol] gives true; creator alice removing [alice] gives false.
     */
    @Override
    public Boolean checkUserIsGroupAdmin(Integer groupId,List<String> userNames,User user) {
        //管理者删除的用户中包含身为创建者的自己时，返回false
        if(groupInfoDao.checkUserIsAdmin(groupId,user)&& CollectionUtils.isNotEmpty(userNames)){
            //先判断是否删除自己
            List<Integer> groupIds=new ArrayList<>();
            groupIds.add(groupId);
            Boolean isOk=true;
            for(String userName:userNames){
                if(userName.equals(user.name)){
                    if(groupInfoDao.checkUserIsCreator(groupIds,user)){
                        isOk=false;
                        break;
                    }
                }
            }
            return isOk;
        }else{
            return false;
        }
    }

    /**
     * True only when the caller is in the group and the list is exactly their own name, e.g. [bob]
     * from bob; any member, admins included, can pass.
     */
    @Override
    public Boolean checkUserIsGroupMember(Integer groupId, List<String> userNames, User user) {
        //成员只能删除自己
        if(groupInfoDao.checkUserIsInGroup(groupId,user)&& userNames.size()==1 &&
                userNames.get(0).equals(user.name)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns true or throws. The setting and member ids must be present, the target role must not
     * be CREATOR, and only the group creator may change roles (401 otherwise). Each member id must
     * exist in the group with a role different from the requested one, and the caller may not be
     * among the targets (400 otherwise).
     */
    @Override
    public boolean checkUpdateGroupRoleParam(GroupMembersSetting groupMembers, User user) {

        if (groupMembers == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "membersSetting"));
        }
        if (CollectionUtils.isEmpty(groupMembers.memberIds)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "membersSetting.memberIds"));
        }
        if (groupMembers.groupRole.equals(GroupRole.CREATOR)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "membersSetting.groupRole"));
        }
        List<Integer> groupIds = new ArrayList<>();
        groupIds.add(groupMembers.groupId);
        if (!groupInfoDao.checkUserIsCreator(groupIds, user)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, portalResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        List<String> userNames = new ArrayList<>();
        //验证被修改的成员存在且角色有变化
        for (Integer memberId : groupMembers.memberIds) {
            // Each id is looked up separately; one unknown id or unchanged role rejects the whole
            // request before any name is collected for the self check.
            GroupMember groupMember = groupInfoDao.selectGroupMemberInfo(groupMembers.groupId, memberId);
            if (groupMember == null || groupMember.groupRole.equals(groupMembers.groupRole)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "membersSetting.memberId or membersSetting.groupRole"));
            }
            userNames.add(groupMember.userName);
        }
        //判断被修改的成员中不包含自己
        for(String userName : userNames){
            if(userName.equals(user.name)){
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "membersSetting.memberId"));
            }
        }
        return true;
    }

    /**
     * Returns null when any argument is null or the caller is not in the group, so a null result
     * does not tell apart a missing member from a refused lookup.
     */
    @Override
    public GroupMember getGroupMemberInfo(Integer groupId, Integer memberId, User user) {
        if(!ObjectUtils.allNotNull(groupId, memberId, user)){
            return null;
        }

        GroupMember groupMember = null;
        if(groupInfoDao.checkUserIsInGroup(groupId, user)){
            groupMember = groupInfoDao.selectGroupMemberInfo(groupId, memberId);
        }
        return groupMember;
    }

    /**
     * Non-members and calls without a group or current user get an empty page. currentUser is
     * cleared before the parameter is attached, so the echoed parameter carries no user object.
     */
    @Override
    public Page<GroupMember> getGroupMembers(GroupMemberParameter groupMembers) {
        Page<GroupMember> groupMemberPage = new Page<GroupMember>();
        if (groupMembers != null
                && groupMembers.groupId != null
                && groupMembers.currentUser != null) {
            if (groupInfoDao.checkUserIsInGroup(groupMembers.groupId,groupMembers.currentUser)) {
                groupMemberPage = groupInfoDao.selectGroupMembers(groupMembers);
            }
            groupMembers.currentUser = null;
        }
        groupMemberPage.setSearchParameter(groupMembers);
        return groupMemberPage;
    }

    /**
     * Throws 400 for a missing setting, ids, status or invitee. All invites must exist and be
     * addressed to this invitee (404), still WAITING (404) and in enabled groups (403) before
     * anything is written. The status is then saved, every admin of each group is notified, and
     * only ACCEPTED continues to membership.
     */
    @Override
    @Transactional
    public Boolean updateMyInviteStatus(GroupFeedbackSetting groupFeedbackSetting, User invitee) {
        if(groupFeedbackSetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.REQUESTENTITY_NULL));
        }
        if(CollectionUtils.isEmpty(groupFeedbackSetting.ids)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "ids"));
        }
        if(groupFeedbackSetting.feedbackStatus== null){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "feedbackStatus"));
        }
        if(invitee == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
        }

        // De-duplicated in place, so the size check below and the later update both see each id
        // once; e.g. [5, 5, 8] becomes [5, 8] and exactly two invites must be found.
        ListTool.distinctListSelf(groupFeedbackSetting.ids);

        GroupInviteParameter groupInviteParameter = new GroupInviteParameter();
        groupInviteParameter.pageSize = 10000;
        List<String> invitees = new ArrayList<>();
        invitees.add(invitee.name);

        // No status filter here, so finished invites are found and then rejected by the WAITING
        // check with its own message rather than as not found.
        Page<GroupInviteInfo> groupInviteInfoPage = groupInfoDao.selectGroupInviteInfos(groupInviteParameter , groupFeedbackSetting.ids, null, invitees,null, null);
        //判断是否所有请求都存在邀请
        if (groupInviteInfoPage == null
                || groupInviteInfoPage.content == null
                || groupInviteInfoPage.content.size() != groupFeedbackSetting.ids.size()) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, portalResourceManager.getMessage(IPortalResource.IPORTALGROUPSRESOURCE_INVITE_NOTFOUND));
        }
        for (GroupInviteInfo groupInviteInfo : groupInviteInfoPage.content) {
            if (groupInviteInfo.feedbackStatus != GroupInviteInfo.FeedbackStatus.WAITING)
                throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, portalResourceManager.getMessage(IPortalResource.IPORTALGROUPSRESOURCE_INVITE_IS_END));
            GroupBasicInfo groupBasicInfo = groupInfoDao.selectGroupInfoById(groupInviteInfo.groupId);
            if (!groupBasicInfo.isEnabled) {
                throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_GROUP_IS_DISABLE));
            }
        }

        //修改邀请记录状态，添加小组成员
        Boolean isSucess = groupInfoDao.updateMyInviteStatus(groupFeedbackSetting,invitee);
        if (!isSucess)
            return false;

        // As in updateCheckStatus, the in-memory records take the new status and a fresh time
        // before serialization so admins see the outcome.
        for (GroupInviteInfo groupInviteInfo : groupInviteInfoPage.content) {
            groupInviteInfo.feedbackTime = System.currentTimeMillis();
            groupInviteInfo.feedbackStatus = groupFeedbackSetting.feedbackStatus;
            String objectInfo = JsonConverter.toJson(groupInviteInfo);
            List<String> admins = groupInfoDao.selectGroupAdminsByGroupId(groupInviteInfo.groupId);
            for (String admin : admins) {
                //管理者可能为一个以上，依次发送
                MessageInfo requestAuditor = new MessageInfo(admin, MessageType.NOTIFICATION, MessageStatus.UNREAD, MessageObjectType.INVITEINFO, groupInviteInfo.id);
                requestAuditor.objectInfo = objectInfo;
                messageDao.insertMessage(requestAuditor);
            }
        }

        //拒绝的话，不需要回复之后的加入小组步骤
        if (groupFeedbackSetting.feedbackStatus != GroupInviteInfo.FeedbackStatus.ACCEPTED) {
            return true;
        }

        //接受邀请，加入小组
        for (GroupInviteInfo groupInviteInfo : groupInviteInfoPage.content) {
            // An invitee who is already a member is skipped, so no duplicate member row is
            // written.
            if (groupInfoDao.checkUserIsInGroup(groupInviteInfo.groupId, invitee))
                continue;
            GroupMember groupMember = new GroupMember();
            groupMember.groupId = groupInviteInfo.groupId;
            groupMember.groupRole = GroupRole.MEMBER;
            groupMember.userName = invitee.name;
            groupMember.joinTime = System.currentTimeMillis();
            groupMember.roleUpdateTime = System.currentTimeMillis();
            groupInfoDao.insertGroupMember(groupMember);
            proxyCacheComponentWrapper.deletePermissions(groupMember.userName);
        }
        // The per-user cache is cleared once for the invitee, after the proxy cache was evicted
        // for each group joined.
        List<String> userNameList = Arrays.asList(invitee.name);
        iportalPermissionDao.clearUserPermissionCache(userNameList);
        return true;
    }

    /**
     * Only a group admin gets results; a null group or a non-admin caller gets an empty page. An
     * empty inviter or invitee name leaves that filter null, as the other calls here do for
     * filters they do not use.
     */
    @Override
    public Page<GroupInviteInfo> getGroupInviteInfos(GroupInviteParameter groupInviteParameter, GroupInviteInfo.FeedbackStatus feedbackStatus,
                                                     Integer groupId, String inviter,String invitee ,User searchUser) {
        Page<GroupInviteInfo> result = new Page<>();
        if(groupId == null){
            return result;
        }
        if(!groupInfoDao.checkUserIsAdmin(groupId,searchUser)){
            return result;
        }
        List<String> invitees = null;
        List<String> inviters = null;
        List<Integer> groupIds = new ArrayList<>();
        groupIds.add(groupId);
        if(!StringUtils.isEmpty(inviter)){
            inviters = new ArrayList<>();
            inviters.add(inviter);
        }
        if(!StringUtils.isEmpty(invitee)){
            invitees = new ArrayList<>();
            invitees.add(invitee);
        }

        result = groupInfoDao.selectGroupInviteInfos(groupInviteParameter,null,inviters,invitees,groupIds,feedbackStatus);
        return result;
    }

    /**
     * A null parameter is replaced by a default one before querying all invites in which the user
     * holds the given role.
     */
    @Override
    public Page<GroupInviteInfo> getUserInviteInfos(GroupInviteParameter groupInviteParameter, GroupInviteInfo.FeedbackStatus feedbackStatus,
                                                    GroupInviteRole inviteRole, User user) {
        if (groupInviteParameter == null) {
            groupInviteParameter = new GroupInviteParameter();
        }
        return groupInfoDao.selectAllInvitesByUser(groupInviteParameter, feedbackStatus, inviteRole, user);
    }

    /**
     * Pass-through to the DAO; always returns true.
     */
    @Override
    @Transactional
    public Boolean deleteGroupInviteInfo(List<Integer> deleteInviteIds, List<String> inviteeNames,
                                         List<String> inviterNames, List<Integer> groupIds) {
        groupInfoDao.deleteGroupInviteInfo(deleteInviteIds, inviteeNames, inviterNames, groupIds);
        return true;
    }

    /**
     * Same pattern as getGroupInviteInfos, with an explicit null check on searchUser: only a group
     * admin gets applications, optionally narrowed by applicant, checker and status.
     */
    @Override
    public Page<GroupApplyInfo> getGroupApplyInfos(GroupApplyParameter groupApplyParam, GroupCheckSetting.GroupCheckStatus checkStatus,
                                                   Integer groupId , String applicant, String checkUser , User searchUser) {
        Page<GroupApplyInfo> result = new Page<>();
        if(groupId == null || searchUser == null){
            return result;
        }
        if(!groupInfoDao.checkUserIsAdmin(groupId,searchUser)){
            return result;
        }

        List<Integer> groupIds = new ArrayList<>();
        groupIds.add(groupId);
        List<String> applicants = null;
        List<String> checkUsers = null;
        if(!StringUtils.isEmpty(applicant)){
            applicants = new ArrayList<>();
            applicants.add(applicant);
        }
        if(!StringUtils.isEmpty(checkUser)){
            checkUsers = new ArrayList<>();
            checkUsers.add(checkUser);
        }

        result = groupInfoDao.selectGroupApplyInfos(groupApplyParam, null, applicants, checkUsers, groupIds, checkStatus);

        return result;
    }

    /**
     * Lists the user's applications in the given role with no id filter; the parameter and status
     * are passed on unchanged.
     */
    @Override
    public Page<GroupApplyInfo> getMyApplyInfos(GroupApplyParameter groupApplyParameter, GroupCheckSetting.GroupCheckStatus checkStatus, GroupApplyRole applyRole, User user) {
        return groupInfoDao.selectAllApplysByUser(groupApplyParameter,checkStatus , user, applyRole, null);
    }

    /**
     * Each of these five wrappers fixes one resource type and delegates to deleteGroupResources.
     */
    @Override
    @Transactional
    public Boolean deleteGroupMaps(Integer groupId, List<Integer> resourceIds , User user) {
        return deleteGroupResources(groupId , ResourceEntity.ResourceType.MAP , resourceIds, user);
    }

    @Override
    @Transactional
    public Boolean deleteGroupServices(Integer groupId, List<Integer> resourceIds , User user) {
        return deleteGroupResources(groupId , ResourceEntity.ResourceType.SERVICE , resourceIds, user);
    }
    @Override
    @Transactional
    public Boolean deleteGroupScenes(Integer groupId, List<Integer> resourceIds , User user) {
        return deleteGroupResources(groupId , ResourceEntity.ResourceType.SCENE , resourceIds, user);
    }

    @Override
    @Transactional
    public Boolean deleteGroupApps(Integer groupId, List<Integer> resourceIds , User user) {
        return deleteGroupResources(groupId , ResourceEntity.ResourceType.APP ,resourceIds, user );
    }
    @Override
    @Transactional
    public Boolean deleteGroupDatas(Integer groupId, List<Integer> resourceIds , User user) {
        return deleteGroupResources(groupId , ResourceEntity.ResourceType.DATA , resourceIds, user);
    }

    /**
     * Returns false for any null argument or an empty id list. The caller must be a group admin or
     * pass verifyResourceByUser for these resources, else 401. After a successful delete, services
     * are evicted from the proxy cache, and every id's permissions are reread and pushed to
     * ResourceESMessenger; the DAO result is returned.
     */
    @Override
    @Transactional
    public Boolean deleteGroupResources(Integer groupId, ResourceEntity.ResourceType resourceType, List<Integer> resourceIds, User user) {
        if (!ObjectUtils.allNotNull(groupId, resourceType, resourceIds, user) || resourceIds.isEmpty()) {
            return false;
        }
        Boolean isSuccess = null;
        if(groupInfoDao.checkUserIsAdmin(groupId , user) || groupInfoDao.verifyResourceByUser(groupId, user, resourceType, resourceIds)) {
            isSuccess = groupInfoDao.deleteGroupResources(groupId, resourceType, resourceIds);
            if (isSuccess) {
                if (ResourceEntity.ResourceType.SERVICE.equals(resourceType)) {
                    proxyCacheComponentWrapper.deletePermissions(resourceIds.toArray(new Integer[resourceIds.size()]));
                }
                for (Integer resourceId : resourceIds) {
                    List iPortalResourcePermissions = iportalPermissionDao.selectResourceAllPermissions(resourceType, resourceId);
                    ResourceESMessenger.getInstance().updatePermission(resourceType, resourceId, iPortalResourcePermissions);
                }
            }
        }else{
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, portalResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        return isSuccess;
    }

    /**
     * A missing parameter, group or type returns an empty page. Five types have dedicated queries;
     * the five listed together share the generic queries, which receive the type in the parameter;
     * any other type leaves the empty page. Tags are then loaded with one query per resource.
     */
    @Override
    public Page<GroupResourceEntity> getGroupResources(GroupResourceParameter groupResourceParameter, boolean isAdminModule, User user) {
        Page<GroupResourceEntity> result = new Page<>();
        if(groupResourceParameter == null || groupResourceParameter.groupId == null
                || groupResourceParameter.groupResourceType == null){
            return result;
        }
        switch (groupResourceParameter.groupResourceType){
            case MAP:
                result = getGroupMapResources(groupResourceParameter, isAdminModule, user);
                break;
            case SERVICE:
                result = getGroupServiceResources(groupResourceParameter, isAdminModule, user);
                break;
            case SCENE:
                result = getGroupSceneResources(groupResourceParameter, isAdminModule, user);
                break;
            case APP:
                result = getGroupAppResources(groupResourceParameter, isAdminModule, user);
                break;
            case DATA:
                result = getGroupDataResources(groupResourceParameter, isAdminModule, user);
                break;
            case INSIGHTS_WORKSPACE:
            case MAP_DASHBOARD:
            case NOTEBOOK:
            case GPA_MODEL:
            case DESIGN_3D:
                if(isAdminModule) {
                    result = groupInfoDao.selectResourcesInAdminModule(groupResourceParameter, user);
                }else{
                    result = groupInfoDao.selectGroupResources(groupResourceParameter, user);
                }
                break;
        }

        if(result == null){
            result = new Page<>();
        }

        if(CollectionUtils.isNotEmpty(result.content)) {
            for(GroupResourceEntity groupResourceEntity : result.content) {
                // The tag table depends only on the requested type, so the conversion gives the
                // same value for every row.
                TagType tableType = DaoTool.convertResourceType2TagType(groupResourceParameter.groupResourceType);
                groupResourceEntity.tags = tagDao.selectTags(tableType, groupResourceEntity.resourceId);
            }
        }

        //设置特殊字段过滤条件
        groupResourceParameter.currentUser = null;
        groupResourceParameter.resourceIds = null;
        result.setSearchParameter(groupResourceParameter);
        return result;
    }

    /**
     * Each helper picks the admin-module query or the ordinary one for its type and returns the
     * DAO page as is, possibly null; getGroupResources replaces null with an empty page.
     */
    private Page<GroupResourceEntity> getGroupMapResources(GroupResourceParameter groupResourceParameter, boolean isAdminModule, User user) {
        Page<GroupResourceEntity> result = null;
        if(isAdminModule) {
            result = groupInfoDao.selectMapsInAdminModule(groupResourceParameter, user);
        }else{
            result = groupInfoDao.selectGroupMaps(groupResourceParameter, user);
        }
        return result;
    }
    private Page<GroupResourceEntity> getGroupSceneResources(GroupResourceParameter groupResourceParameter, boolean isAdminModule, User user) {
        Page<GroupResourceEntity> result = null;
        if(isAdminModule) {
            result = groupInfoDao.selectScenesInAdminModule(groupResourceParameter, user);
        }else{
            result = groupInfoDao.selectGroupScenes(groupResourceParameter, user);
        }
        return result;
    }
    private Page<GroupResourceEntity> getGroupServiceResources(GroupResourceParameter groupResourceParameter, boolean isAdminModule, User user) {
        Page<GroupResourceEntity> result = null;
        if(isAdminModule) {
            result = groupInfoDao.selectServicesInAdminModule(groupResourceParameter, user);
        }else{
            result = groupInfoDao.selectGroupServices(groupResourceParameter, user);
        }
        return result;
    }
    private Page<GroupResourceEntity> getGroupAppResources(GroupResourceParameter groupResourceParameter, boolean isAdminModule, User user) {
        Page<GroupResourceEntity> result = null;
        if(isAdminModule) {
            result = groupInfoDao.selectAppsInAdminModule(groupResourceParameter, user);
        }else{
            result = groupInfoDao.selectGroupApps(groupResourceParameter, user);
        }
        return result;
    }
    private Page<GroupResourceEntity> getGroupDataResources(GroupResourceParameter groupResourceParameter, boolean isAdminModule, User user) {
        Page<GroupResourceEntity> result = null;
        if(isAdminModule) {
            result = groupInfoDao.selectDatasInAdminModule(groupResourceParameter, user);
        }else{
            result = groupInfoDao.selectGroupDatas(groupResourceParameter, user);
        }
        return result;
    }

    /**
     * Returns the DAO's creator name with no checks; updateGroupCreator uses the same query to
     * compare names.
     */
    @Override
    public String selectGroupCreator(Integer groupId) {
        return groupInfoDao.selectGroupCreator(groupId);
    }

    /**
     * With no resource id, returns the groups the user can share to; with a resource id and type,
     * only MAP and SERVICE are looked up per resource. A null user, or any other type, returns
     * null rather than an empty list.
     */
    @Override
    public List<GroupBasicInfo> getSharableGroups(SharableGroupSetting sharableGroupSetting, User user) {
        List<GroupBasicInfo>groupBasicInfos=null;
        if(null!=user&&sharableGroupSetting.resourceId==null){
            groupBasicInfos=iportalPermissionDao.selectSharableGroupByCurrentUser(user);
        }
        if(null!=user&&sharableGroupSetting.resourceId!=null && sharableGroupSetting.type!=null){
            switch (sharableGroupSetting.type){
                case MAP:groupBasicInfos=iportalPermissionDao.selectSharableGroupByMapId(sharableGroupSetting.resourceId,user);break;
                case SERVICE:groupBasicInfos=iportalPermissionDao.selectSharableGroupByServiceId(sharableGroupSetting.resourceId,user);break;
            }
        }
        return groupBasicInfos;
    }

    /**
     * Names are de-duplicated first, so each is looked up once; the local variable is reassigned
     * and the DAO result is returned as is.
     */
    @Override
    public List<String> filterUsersInGroup(List<String> userNames, Integer groupId) {
        userNames = ListTool.distinctList(userNames);
        return groupInfoDao.filterUsersInGroup(userNames,groupId);
    }

    /**
     * Returns the invitee names that have a WAITING invite to this group, reading up to 10000
     * invites. A user with pending invites from two inviters appears twice; e.g. carol invited by
     * alice and by bob gives [carol, carol].
     */
    @Override
    public List<String> filterUsersAreInviteAndWaiting(List<String> userNames, Integer groupId) {
        userNames = ListTool.distinctList(userNames);
        GroupInviteParameter groupInviteParameter = new GroupInviteParameter();
        groupInviteParameter.pageSize = 10000;
        List<Integer> groupIds = new ArrayList<>();
        groupIds.add(groupId);
        Page<GroupInviteInfo> groupInviteInfos = groupInfoDao.selectGroupInviteInfos(groupInviteParameter,null,null,userNames,groupIds, GroupInviteInfo.FeedbackStatus.WAITING);
        List<String> filterUser = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(groupInviteInfos.content)){
            for(GroupInviteInfo groupInviteInfo : groupInviteInfos.content){
                filterUser.add(groupInviteInfo.invitee);
            }
        }
        return filterUser;
    }

    /**
     * True when at least one WAITING application from this applicant to this group exists; a null
     * page or empty content gives false.
     */
    @Override
    public Boolean checkUserApplyGroupIsWaiting(String applicant, Integer groupId) {
        GroupApplyParameter groupApplyParameter = new GroupApplyParameter();
        List<String> applicants = new ArrayList<>();
        applicants.add(applicant);
        List<Integer> groupIds = new ArrayList<>();
        groupIds.add(groupId);
        groupApplyParameter.pageSize=10000;
        Page<GroupApplyInfo> groupApplyInfos = groupInfoDao.selectGroupApplyInfos(groupApplyParameter,null,applicants,null,groupIds, GroupCheckSetting.GroupCheckStatus.WAITING);
        Boolean result = false;
        if(groupApplyInfos != null && CollectionUtils.isNotEmpty(groupApplyInfos.content)){
            result = true;
        }
        return result;
    }

    /**
     * A null group, null user or empty user name returns false without a query.
     */
    @Override
    public Boolean checkUserIsAdmin(Integer groupId, User user) {
        if (groupId == null || user == null || StringUtils.isEmpty(user.name)) {
            return false;
        } else {
            return groupInfoDao.checkUserIsAdmin(groupId, user);
        }
    }

    /**
     * Returns the stored icon as is, unlike getGroupInfoById, which turns a blank icon into null.
     */
    @Override
    public String getGroupIconById(Integer groupId) {
        return groupInfoDao.selectGroupInfoById(groupId).icon;
    }

    /**
     * Writes the new role for the listed members with no validation here; the rules for the same
     * GroupMembersSetting are in checkUpdateGroupRoleParam.
     */
    @Override
    public boolean updateGroupMembersRole(GroupMembersSetting groupMembersSetting) {
        //修改groupMember表中对应的信息
        return groupInfoDao.updateGroupAdmins(groupMembersSetting.groupId,groupMembersSetting.memberIds,groupMembersSetting.groupRole);
    }

    /**
     * The stored creator must equal the caller (401), the new creator must differ from the stored
     * one (401) and must already be a member (400). The creator update is the only write; member
     * roles are not changed by this method.
     */
    @Override
    @Transactional
    public boolean updateGroupCreator(Integer groupId, String newCreator, User creator) {
        //首先判断在数据库中是否该组Id对应的creator是否和传过来的creator一至
        String oldCreatorInDatabase = groupInfoDao.selectGroupCreator(groupId);
        if (!oldCreatorInDatabase.equals(creator.name)){
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, portalResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        if (oldCreatorInDatabase.equals(newCreator)){
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL));
        }
        //判断这个newCreator是不是这个小组的成员
        User user1 = new User();
        user1.name = newCreator;
        if(!groupInfoDao.checkUserIsInGroup(groupId,user1)){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL));
        }
        return groupInfoDao.updateGroupCreator(groupId,newCreator);
    }

    /**
     * Pass-through to the DAO with no checks of its own.
     */
    @Override
    public boolean areGroupsCreatedByThoseUsers(List<Integer> groupIds, List<String> creators) {
        return groupInfoDao.areGroupsCreatedByThoseUsers(groupIds, creators);
    }

    /**
     * Deletes with no caller check of its own, unlike deleteGroups(List, User). Caches are cleared
     * first, while members and shares still exist; tags, members, resources, applications,
     * invitations and spatial permissions are removed only when the group delete reports success.
     */
    @Override
    @Transactional
    public boolean deleteGroups(List<Integer> groupIds) {
        clearGroupsPermissionCache(groupIds);
        boolean res1 = groupInfoDao.deleteGroups(groupIds);
        if (res1){
            tagDao.deleteGroupTags(groupIds);
            groupInfoDao.deleteGroupMembers(groupIds);
            groupInfoDao.deleteGroupAllResources(groupIds);
            groupInfoDao.deleteGroupApplyinfo(null,null,null,groupIds);
            groupInfoDao.deleteGroupInviteInfo(null,null,null,groupIds);
            //删除空间授权
            SpatialPermissionDeleteParameter deleteParam = new SpatialPermissionDeleteParameter(IportalAuthorizeEntityBase.EntityType.IPORTALGROUP, Lists.transform(groupIds, Functions.toStringFunction()));
            spatialPermissionDao.deleteSpatialPermissionsByResourcesOrAuthObjects(deleteParam);
        }
        return res1;
    }

    /**
     * With the ProxyUseCacheComponentImpl cache, services shared to these groups are evicted by
     * id. Then the members of every group are gathered into one set and their per-user cache is
     * cleared once; e.g. group 3 with alice and bob and group 7 with bob and carol give {alice,
     * bob, carol}.
     */
    private void clearGroupsPermissionCache(List<Integer> groupIds) {
        if(proxyCacheComponentWrapper.getProxyCacheComponent() instanceof ProxyUseCacheComponentImpl) {
            List<Integer> resourceIds = iportalPermissionDao.selectResIdsByResAndScopeType(ResourceEntity.ResourceType.SERVICE, IportalAuthorizeEntityBase.EntityType.IPORTALGROUP, groupIds);
            if(CollectionUtils.isNotEmpty(resourceIds)) {
                proxyCacheComponentWrapper.deletePermissions(resourceIds.toArray(new Integer[resourceIds.size()]));
            }
        }
        Set<String> userChanged = Sets.newHashSet();
        List<String> users;
        for (Integer groupId : groupIds) {
            GroupMemberParameter groupMemberParameter = new GroupMemberParameter();
            groupMemberParameter.groupId = groupId;
            // One member query per group, using the default GroupMemberParameter page, mapped down
            // to user names.
            users = groupInfoDao.selectGroupMembers(groupMemberParameter).content.stream().map(gm -> gm.userName).collect(Collectors.toList());
            userChanged.addAll(users);
        }
        iportalPermissionDao.clearUserPermissionCache(userChanged);
    }

}
