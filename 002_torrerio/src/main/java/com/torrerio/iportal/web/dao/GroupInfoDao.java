/*
 * Declares persistence for groups (teams). It holds group records with a creator and an allowed
 * flag, and members with an admin flag. It also holds invitations with a feedback status,
 * applications with a check status, and resources shared into a group by type. Access checks take
 * a User from the security package and return Boolean, so callers can test admin, membership or
 * creator status before acting. Removing people has a member delete plus per-type resource deletes
 * keyed by group id and user names, and a generic form taking a ResourceType. Per-type deletes
 * keyed by resource ids are marked deprecated beside the generic deleteGroupResources.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.GroupApplyInfo;
import com.torrerio.iportal.web.commontypes.GroupApplyParameter;
import com.torrerio.iportal.web.commontypes.GroupApplyRole;
import com.torrerio.iportal.web.commontypes.GroupApplySetting;
import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.GroupCheckSetting;
import com.torrerio.iportal.web.commontypes.GroupCheckSetting.GroupCheckStatus;
import com.torrerio.iportal.web.commontypes.GroupFeedbackSetting;
import com.torrerio.iportal.web.commontypes.GroupInviteInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteInfo.FeedbackStatus;
import com.torrerio.iportal.web.commontypes.GroupInviteParameter;
import com.torrerio.iportal.web.commontypes.GroupInviteRole;
import com.torrerio.iportal.web.commontypes.GroupInviteSetting;
import com.torrerio.iportal.web.commontypes.GroupMember;
import com.torrerio.iportal.web.commontypes.GroupMemberParameter;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity;
import com.torrerio.iportal.web.commontypes.GroupResourceParameter;
import com.torrerio.iportal.web.commontypes.GroupRole;
import com.torrerio.iportal.web.commontypes.GroupSearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

/**
 * Many methods return boxed Boolean rather than boolean, so a null result is allowed by the type
 * and unboxing it in a condition throws NullPointerException. updateGroupAdmins and
 * areGroupsCreatedByThoseUsers return primitive boolean instead. insertGroupMember returns an
 * Integer member id, which selectGroupMemberInfo and updateGroupAdmins take as memberId, while
 * deleteGroupMembers removes by user name. deleteGroupMembers is overloaded: one form removes
 * named users from one group, the other removes by group ids alone. The invite and apply queries
 * filter by several lists and a status, and the selectAll…ByUser forms add a role and a User.
 */
public interface GroupInfoDao {
	// 功能：插入团队信息：返回值：团队id，不包括团队成员
	Integer insertGroupInfo(GroupBasicInfo groupInfo);

	// 功能：插入团队成员信息,其中member中包含userName、isAdmin、groupId属性，返回值：插入后得到的member的id
	Integer insertGroupMember(GroupMember member);

	// 功能：更新团队信息，返回值：是否成功
	Boolean updateGroupInfo(GroupBasicInfo groupInfo);

	// 功能：删除若干团队信息（同时删除了团队的成员信息,若关联了资源id，也会解绑），返回值：是否成功
	Boolean deleteGroups(List<Integer> groupIds);

	// 功能：团队启动或禁用，返回值：是否成功
	Boolean updateGroupStatus(List<Integer> groupIds, Boolean isAllowed);

	// 功能：搜索所有符合要求的团队，返回值：团队信息列表，只包括信息，成员只有userName信息而无别的信息
	Page<GroupBasicInfo> selectGroupInfo(GroupSearchParameter searchParameter);

	// 功能：管理者查看团队信息
	Page<GroupBasicInfo> selectGroupInfosByAdmin(GroupSearchParameter searchParameter);

	// 功能：查找团队，返回值，返回对应的团队，成员只有userName信息而无别的信息
	GroupBasicInfo selectGroupInfoById(Integer groupId);

	// 功能：验证某用户是否是某团队的管理员,返回值是是否成功
	Boolean checkUserIsAdmin(Integer groupId, User user);

	// 功能：验证某用户是否属于某团队,返回值是是否成功
	Boolean checkUserIsInGroup(Integer groupId, User user);

	// 功能：验证团队是否拥有某些资源，返回值是是否拥有
	Boolean verifyResourceByUser(Integer groupId, User user, ResourceType resourceType, List<Integer> resourceIds);

	// 功能：查询团队某些用户的地图资源
	Page<GroupResourceEntity> selectGroupMaps(GroupResourceParameter resourceParameter, User user);

	// 功能：查询团队某些用户的场景资源
	Page<GroupResourceEntity> selectGroupScenes(GroupResourceParameter resourceParameter, User user);

	// 功能：查询团队某些用户的服务资源
	Page<GroupResourceEntity> selectGroupServices(GroupResourceParameter resourceParameter, User user);

	// 功能：查询团队某些用户的App资源
	Page<GroupResourceEntity> selectGroupApps(GroupResourceParameter resourceParameter, User user);

	// 功能：查询团队某些用户的数据资源
	Page<GroupResourceEntity> selectGroupDatas(GroupResourceParameter resourceParameter, User user);

	// 功能：查询资源管理中的地图资源，返回值：资源信息的Page
	Page<GroupResourceEntity> selectMapsInAdminModule(GroupResourceParameter resourceParameter, User user);

	// 功能：查询资源管理中的服务资源，返回值：资源信息的Page
	Page<GroupResourceEntity> selectServicesInAdminModule(GroupResourceParameter resourceParameter, User user);

	// 功能：查询资源管理中的场景资源，返回值：资源信息的Page
	Page<GroupResourceEntity> selectScenesInAdminModule(GroupResourceParameter resourceParameter, User user);

	// 功能：查询资源管理中的数据资源，返回值：资源信息的Page
	Page<GroupResourceEntity> selectDatasInAdminModule(GroupResourceParameter resourceParameter, User user);

	// 功能：查询资源管理中的App资源，返回值：资源信息的Page
	Page<GroupResourceEntity> selectAppsInAdminModule(GroupResourceParameter resourceParameter, User user);

	// 功能：添加成员邀请，返回值是是否成功
	Boolean insertGroupInviteInfos(GroupInviteSetting inviteSetting, String inviter);

	// 功能：更新邀请的状态（是否接受），返回值是是否成功
	Boolean updateMyInviteStatus(GroupFeedbackSetting feedbackSetting, User user);

	// 功能：查询邀请信息
	Page<GroupInviteInfo> selectGroupInviteInfos(GroupInviteParameter inviteParameter, List<Integer> groupIds,
			List<String> inviters, List<String> invitees, List<Integer> inviteIds, FeedbackStatus status);

	// 功能：查询邀请的信息，可以分页，且用户参数可有可无，用于管理员和普通用户查询
	Page<GroupInviteInfo> selectAllInvitesByUser(GroupInviteParameter inviteParameter, FeedbackStatus status,
			GroupInviteRole inviteRole, User user);

	// 功能：删除邀请，返回值是是否成功
	Boolean deleteGroupInviteInfo(List<Integer> groupIds, List<String> inviters, List<String> invitees,
			List<Integer> inviteIds);

	// 功能：申请加入团队，返回值是是否成功
	Boolean insertGroupApplyInfo(GroupApplySetting applySetting);

	// 功能：回馈处理的状态（是否同意），返回值是是否成功
	Boolean updateCheckStatus(GroupCheckSetting checkSetting);

	// 功能：查询申请的信息，可以分页
	Page<GroupApplyInfo> selectGroupApplyInfos(GroupApplyParameter applyParameter, List<Integer> groupIds,
			List<String> applicants, List<String> checkers, List<Integer> applyIds, GroupCheckStatus status);

	// 功能：查询申请的信息，可以分页，且用户参数可有可无，用于管理员和普通用户查询
	Page<GroupApplyInfo> selectAllApplysByUser(GroupApplyParameter applyParameter, GroupCheckStatus status, User user,
			GroupApplyRole applyRole, List<Integer> groupIds);

	// 功能：删除申请信息，返回值是是否成功
	Boolean deleteGroupApplyinfo(List<Integer> groupIds, List<String> applicants, List<String> checkers,
			List<Integer> applyIds);

	// 功能：添加或删除某团队管理员，role表示添加或删除，返回值：是否成功
	boolean updateGroupAdmins(Integer groupId, List<Integer> memberIds, GroupRole role);

	// 功能：更新某团队创建者的信息，返回值：是否成功
	Boolean updateGroupCreator(Integer groupId, String userName);

	// 功能：查找团队创建者的信息，返回值：创建者的用户名
	String selectGroupCreator(Integer groupId);

	// 功能：删除团队某成员及拥有的资源,返回值：是否成功
	Boolean deleteGroupMembers(Integer groupId, List<String> userNames);

	// 功能：根据团队ids删除其成员，返回值：是否成功
	Boolean deleteGroupMembers(List<Integer> groupIds);

	// 功能：查询团队某成员，返回值：成员信息
	GroupMember selectGroupMemberInfo(Integer groupId, Integer memberId);

	// 功能：搜索团队所有成员
	Page<GroupMember> selectGroupMembers(GroupMemberParameter memberParameter);

	// 功能：删除组织成员时也删除相应的资源
	// 删除组织成员map资源
	Boolean deleteGroupMapResourcesByUser(Integer groupId, List<String> userNames);

	// 删除组织成员service资源
	Boolean deleteGroupServiceResourcesByUser(Integer groupId, List<String> userNames);

	// 删除组织成员scene资源
	Boolean deleteGroupSceneResourcesByUser(Integer groupId, List<String> userNames);

	// 删除组织成员应用资源
	Boolean deleteGroupAppResourcesByUser(Integer groupId, List<String> userNames);

	// 删除组织成员数据资源
	Boolean deleteGroupDataResourcesByUser(Integer groupId, List<String> userNames);

	// 删除组织成员mapDashboard资源
	Boolean deleteGroupMapDashboardResourcesByUser(Integer groupId, List<String> userNames);

	// 删除组织成员insights资源
	Boolean deleteGroupInsightsResourcesByUser(Integer groupId, List<String> userNames);

	// 删除组织成员notebook资源
	Boolean deleteGroupNotebooksResourcesByUser(Integer groupId, List<String> userNames);

	// 删除组织成员的GPA模型
	Boolean deleteGroupGPAModelsResourcesByUser(Integer groupId, List<String> userNames);

	// 功能：删除团队所有资源，返回值是是否成功
	Boolean deleteGroupAllResources(List<Integer> groupIds);

	// 功能：删除团队某些地图资源，返回值：是否成功
	@Deprecated
	Boolean deleteGroupMapResources(Integer groupId, List<Integer> resourceIds);

	// 功能：删除团队某些服务资源，返回值：是否成功
	@Deprecated
	Boolean deleteGroupServiceResources(Integer groupId, List<Integer> resourceIds);

	// 功能：删除团队某些场景资源，返回值：是否成功
	@Deprecated
	Boolean deleteGroupSceneResources(Integer groupId, List<Integer> resourceIds);

	// 功能：删除团队某些应用资源，返回值：是否成功
	@Deprecated
	Boolean deleteGroupAppResources(Integer groupId, List<Integer> resourceIds);

	// 功能：删除团队某些数据资源，返回值：是否成功
	@Deprecated
	Boolean deleteGroupDataResources(Integer groupId, List<Integer> resourceIds);

	// 新建团队时验证该团队名是否已经存在，返回true说明能新建
	Boolean verifyGroupName(String groupName);

	// 功能：验证用户是不是某些团队的创建者
	Boolean checkUserIsCreator(List<Integer> groupIds, User user);
	
	// 功能：查询出在团队列表中的用户
	List<String> filterUsersInGroup(List<String> userNames, Integer groupId); //返回userNames
	
	// 功能：查询团队id集合
	List<Integer> selectGroupIdsByUser(Boolean isAdmin, User user); //返回值groupIds

 	// 功能：根据团队id查询用户名
	List<String> getUserNames(Integer groupId);
	
	// 功能：查询团队的管理员
	List<String> selectGroupAdminsByGroupId(Integer groupId); //返回值：团队管理员成员userNames
	
	// 功能：验证团队是否是用户创建的
	boolean areGroupsCreatedByThoseUsers(List<Integer> groupIds, List<String> userNames);

	// 功能：通过团队id查询成员用户名
	List<String> selectMembersByGroupIds(List<Integer> groupIds);

	// 功能：删除团队某些用户的资源
	// 返回值：是否成功
	Boolean deleteGroupResourcesByUser(Integer groupId, List<String> userNames, ResourceType resourceType);

	// 根据当前用户查询所在团队信息，包括普通成员和管理员
	List<Integer> selectGroupIdsByCurrentUser(String userName);

	// 功能：查询团队中某类型资源（地图或服务等），返回值：Page<GroupResourceEntity>
	Page<GroupResourceEntity> selectGroupResources(GroupResourceParameter resourceParameter, User user);

	// 功能：查询资源管理中的某类型资源（地图或服务等），返回值：Page<GroupResourceEntity>
	Page<GroupResourceEntity> selectResourcesInAdminModule(GroupResourceParameter resourceParameter, User user);

	// 功能：三维设计在团队中删除某些用户资源，返回值：是否成功
	Boolean deleteGroupDesign3DsResourcesByUser(Integer groupId, List<String> userNames);

	// 功能：删除团队某些资源，返回值：是否成功
	Boolean deleteGroupResources(Integer groupId, ResourceType resourceType, List<Integer> resourceIds);

}
