/*
 * Defines persistence for a tree of departments, their members and admins, and resource queries
 * scoped to a department. Each department node holds its child ids as one String, rewritten
 * through updateDepartmentChildIds. Its parent link is changed separately through
 * updateDepartmentParentId, so one tree change can involve both calls. Members and admins are
 * keyed by department id plus user name, and most writes and lookups take lists of ids or names
 * for batch use. The per-type map, service, scene, data and app queries are marked deprecated.
 * selectDepartmentResources takes the same DepartmentResourceParameter and returns the same Page
 * of DepartmentResourceEntity.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.DepartmentBase;
import com.torrerio.iportal.web.commontypes.DepartmentMember;
import com.torrerio.iportal.web.commontypes.DepartmentNode;
import com.torrerio.iportal.web.commontypes.DepartmentResourceDelSetting;
import com.torrerio.iportal.web.commontypes.DepartmentResourceEntity;
import com.torrerio.iportal.web.commontypes.DepartmentResourceParameter;
import com.torrerio.iportal.web.commontypes.DepartmentSearchParameter;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

/**
 * Most writes report only a boolean flag. insertDepartment instead returns the new Integer id,
 * which the child-id and parent-id update methods take as their id argument. The two check methods
 * return one boolean for a whole list of user names, so a false result does not say which name
 * failed. People come back in two shapes: selectMembersByDepartmentId and its siblings give
 * DepartmentMember objects, while selectAdminNames and selectMemberNames give plain user-name
 * strings. selectDepartmentIdOfMember returns a single Integer per user rather than a list.
 * Members and admins each have their own delete-by-department-ids method next to
 * deleteDepartments.
 */
public interface DepartmentDao {

	// 功能：插入部门信息,返回值：部门id，不包括id、childIds、depth
	Integer insertDepartment(DepartmentNode department);

	// 功能：通过部门id查询部门信息，返回值：部门信息，包括id、childIds、parentDepartmentId、name
	DepartmentNode selectDepartmentById(Integer id);

	// 功能：查询所有部门，返回值：部门信息list，不包括部门成员
	List<DepartmentNode> selectOrganizations();

	// 功能：修改某部门的childIds,返回值：是否成功
	boolean updateDepartmentChildIds(Integer id, String childIds);

	// 功能：修改某部门的名字，返回值：是否成功
	boolean updateDepartmentName(Integer id, String name);

	// 功能：修改某部门的父部门的id，返回值：是否成功
	boolean updateDepartmentParentId(Integer id, Integer parentDepartmentId);

	// 功能：根据部门ids删除部门，返回值：是否成功
	boolean deleteDepartments(List<Integer> ids);

	// 功能：根据部门ids查找部门的id、name，返回值：部门的id和name的list
	List<String> selectDepartmentNamesByIds(List<Integer> ids);

	// 功能：将一个成员插入到某部门,其中传入的参数member包括departmentId、userName属性，返回值：是否成功
	boolean insertDepartmentMember(DepartmentMember member);

	// 功能：删除某部门的若干成员，返回值：是否成功
	boolean deleteDepartmentMembers(Integer id, List<String> userNames);

	// 功能：删除若干部门的所有成员，返回值：是否成功
	boolean deleteMembersByDepartmentIds(List<Integer> ids);

	// 功能：查询出某部门及其子部门的所有成员，返回值：成员的list
	List<DepartmentMember> selectMembersByDepartmentId(Integer id);

	// 功能：查询出某些部门的所有成员，返回值：成员的list
	List<DepartmentMember> selectMembersByDepartmentIds(List<Integer> ids);

	// 功能：查询出某些部门的所有管理员，不包括子部门，返回值：成员的list
	List<DepartmentMember> selectAdminsByDepartmentIds(List<Integer> ids);

	// 功能：查询出某成员所属的部门id，因为一个用户只属于一个部门，所有返回值是Integer
	Integer selectDepartmentIdOfMember(String userName);

	// 功能：检查某些用户是否在某部门，（默认这些用户的状态为不是系统管理员）返回值：是否成功
	boolean checkMembersInDepartment(Integer id, List<String> userNames);

	// 功能：添加某部门的管理员，需要subAdmin、subAdminAssignDepartmentIds属性，表明该管理员负责的组织id
	boolean insertDepartmentAdmin(DepartmentMember admin);

	// 功能：删除出某部门的特定管理员，返回值:是否成功
	boolean deleteDepartmentAdmins(Integer id, List<String> userNames);

	// 功能：删除某些部门的所有管理员，返回值：是否成功
	boolean deleteAdminsByDepartmentIds(List<Integer> ids);

	// 功能：某部门的管理员，不包括子部门，返回值：管理员的list
	List<DepartmentMember> selectAdminsByDepartmentId(Integer id);

	// 功能：查询出某用户是否是某部门的管理员，返回值：是否成功
	boolean isDepartmentAdmin(String userName);

	// 功能：查询某用户是某些部门的管理员，则返回这些部门的ID
	List<Integer> selectManagedDepartmentIds(String userName);

	// 功能：检查某些用户是否是某部门以及该部门的子部门的管理员，返回值：是否成功
	boolean checkAdminsInDepartment(Integer id, List<String> userNames);

	// 功能：查询出某部门及其子部门的地图资源
	@Deprecated
	Page<DepartmentResourceEntity> selectDepartmentMaps(DepartmentResourceParameter searchParameter);

	// 功能：查询出某部门及其子部门的服务资源
	@Deprecated
	Page<DepartmentResourceEntity> selectDepartmentServices(DepartmentResourceParameter searchParameter);

	// 功能：查询出某部门及其子部门的场景资源
	@Deprecated
	Page<DepartmentResourceEntity> selectDepartmentScenes(DepartmentResourceParameter searchParameter);

	// 功能：删除部门资源
	boolean deleteDepartmentResources(DepartmentResourceDelSetting del);

	// 功能：根据条件对部门id排序或筛选
	List<Integer> rankDepartmentIds(DepartmentSearchParameter searchParameter);

	// 功能：修改部门信息，修改部门时可以同时修改部门名字、部门创建时间、描述。
	// 参数：其包含属性id, departmentName, description, 创建时间
	boolean updateDepartment(DepartmentBase department);

	// 功能：查询出某部门及其子部门的数据资源
	@Deprecated
	Page<DepartmentResourceEntity> selectDepartmentDatas(DepartmentResourceParameter searchParameter);

	// 功能：查询出某部门及其子部门的App资源
	@Deprecated
	Page<DepartmentResourceEntity> selectDepartmentApps(DepartmentResourceParameter searchParameter);

	// 功能：查询出某些部门及其子部门的所有管理员，返回值：管理员的list
	List<String> selectAdminNames(List<Integer> ids);

	// 功能：查询出某些部门及其子部门的所有成员，返回值：成员的list
	List<String> selectMemberNames(List<Integer> ids);

    /**
     * 查询部门资源信息
     *
     * 注意 searchParameter 的 userName 参数不为空时,将仅返回该用户所发布的资源
     */
	Page<DepartmentResourceEntity> selectDepartmentResources(DepartmentResourceParameter searchParameter);
}
