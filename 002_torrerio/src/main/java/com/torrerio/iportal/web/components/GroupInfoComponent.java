/*
 * Declares the contract for user groups: creating, updating, enabling and deleting them; two ways
 * of joining, with invitations answered through a GroupFeedbackSetting and applications checked
 * through a GroupCheckSetting; members and their roles; and resources shared into a group. Most
 * calls made on someone's behalf take the acting User beside the ids, and admin variants such as
 * updateGroupByAdmin and selectGroupInfosByAdmin sit beside the owner ones. Results are Boolean or
 * boolean flags, pages built from parameter objects, or lists of user names.
 */
package com.torrerio.iportal.web.components;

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
import com.torrerio.iportal.web.commontypes.GroupResourceEntity;
import com.torrerio.iportal.web.commontypes.GroupResourceParameter;
import com.torrerio.iportal.web.commontypes.GroupSearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SharableGroupSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

public interface GroupInfoComponent {

	public Boolean addGroup(GroupBasicInfo groupInfo);

	public Boolean verifyGroupName(String name);

	public String selectGroupCreator(Integer id);

	public Boolean updateGroup(GroupBasicInfo groupInfo, User user);

	public Boolean updateGroupByAdmin(GroupBasicInfo groupInfo, User user);

	/**
	 * Takes the acting User along with the group ids; the deleteGroups overload near the end takes
	 * only the ids.
	 */
	public Boolean deleteGroups(List<Integer> ids, User user);

	/**
	 * Takes one Boolean status for the whole list of group ids.
	 */
	public Boolean updateGroupStatus(List<Integer> ids, Boolean status);

	public Page<GroupBasicInfo> getGroupInfo(GroupSearchParameter searchParameter);

	public GroupInfo getGroupInfoById(Integer id, boolean iconUrl, User user);

	public String getGroupIconById(Integer id);

	public Boolean checkUserIsInGroup(Integer id, User user);

	public Boolean addGroupInviteInfos(GroupInviteSetting groupInviteSetting, User user);

	public Boolean updateMyInviteStatus(GroupFeedbackSetting groupFeedbackSetting, User user);

	/**
	 * Filters invitations by FeedbackStatus, roleForId, keywords and from on top of the paging
	 * parameter for the given User; getUserInviteInfos narrows by a GroupInviteRole instead.
	 */
	public Page<GroupInviteInfo> getGroupInviteInfos(GroupInviteParameter inviteParameter, GroupInviteInfo.FeedbackStatus status,
			Integer roleForId, String keywords, String from, User user);

	Page<GroupInviteInfo> getUserInviteInfos(GroupInviteParameter inviteParameter, GroupInviteInfo.FeedbackStatus status,
			GroupInviteRole state, User user);

	/**
	 * Takes invite ids together with lists of user names, group names and group ids;
	 * deleteGroupApplyinfo takes the same four lists for applications.
	 */
	public Boolean deleteGroupInviteInfo(List<Integer> ids, List<String> users, List<String> groupNames, List<Integer> groupIds);

	public Boolean addGroupApplyInfo(GroupApplySetting groupApplySetting);

	public Boolean updateCheckStatus(GroupCheckSetting groupCheckSetting);

	/**
	 * Mirrors getGroupInviteInfos for applications, filtering by GroupCheckStatus where
	 * invitations use FeedbackStatus.
	 */
	public Page<GroupApplyInfo> getGroupApplyInfos(GroupApplyParameter applyParameter, GroupCheckSetting.GroupCheckStatus status, Integer roleForId, String keywords, String from,
			User user);

	public Page<GroupApplyInfo> getMyApplyInfos(GroupApplyParameter applyParameter, GroupCheckSetting.GroupCheckStatus status,
			GroupApplyRole state, User user);

	public Boolean deleteGroupApplyinfo(List<Integer> ids, List<String> users, List<String> groupNames, List<Integer> groupIds);

	public boolean updateGroupMembersRole(GroupMembersSetting groupMembersSetting);

	/**
	 * Names the new creator by user name and passes the acting User for the change.
	 */
	public boolean updateGroupCreator(Integer groupId, String newCreatorName, User user);

	public Boolean deleteGroupMembers(Integer id, List<String> users, User user);

	public GroupMember getGroupMemberInfo(Integer id, Integer memberId, User user);

	public Page<GroupMember> getGroupMembers(GroupMemberParameter memberParameter);

	/**
	 * Each deprecated per-type removal below takes a group id, resource ids and the acting User;
	 * deleteGroupResources at the end takes the same arguments plus a ResourceType.
	 */
	@Deprecated
	public Boolean deleteGroupMaps(Integer id, List<Integer> mapIds, User user);

	@Deprecated
	public Boolean deleteGroupServices(Integer id, List<Integer> sIds, User user);

	@Deprecated
	public Boolean deleteGroupScenes(Integer id, List<Integer> sIds, User user);

	@Deprecated
	public Boolean deleteGroupApps(Integer id, List<Integer> sIds, User user);

	@Deprecated
	public Boolean deleteGroupDatas(Integer id, List<Integer> sIds, User user);

	public Page<GroupResourceEntity> getGroupResources(GroupResourceParameter resourceParameter, boolean onlyListDatas, User user);

	public List<GroupBasicInfo> getSharableGroups(SharableGroupSetting parameters, User user);

	public Page<GroupBasicInfo> selectGroupInfosByAdmin(GroupSearchParameter searchParameter);

	public Boolean checkUserIsAdmin(Integer id, User user);

	/**
	 * Takes candidate user names with a group id and returns user names;
	 * filterUsersAreInviteAndWaiting has the same shape.
	 */
	public List<String> filterUsersInGroup(List<String> userNames, Integer id);

	public List<String> filterUsersAreInviteAndWaiting(List<String> userNames, Integer id);

	public Boolean checkUserApplyGroupIsWaiting(String user, Integer id);

	public Boolean checkUserIsGroupAdmin(Integer id, List<String> users, User user);

	/**
	 * Checks a whole GroupMembersSetting for the acting User, the same setting type that
	 * updateGroupMembersRole takes.
	 */
	boolean checkUpdateGroupRoleParam(GroupMembersSetting groupMembersSetting, User user);

	public Boolean checkUserIsGroupMember(Integer id, List<String> users, User user);

	public boolean areGroupsCreatedByThoseUsers(List<Integer> groupIds, List<String> userNames);

	public boolean deleteGroups(List<Integer> ids);

	public Boolean deleteGroupResources(Integer id, ResourceEntity.ResourceType type, List<Integer> ssIds, User user);
}
