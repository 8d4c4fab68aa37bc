/*
 * Maps department operations onto named MyBatis statements in the "Department" namespace, all run
 * through one injected SqlSession. Most methods check their arguments first and, when these are
 * missing or blank, return null, false or an empty list without touching the database. Writes
 * report success in different ways: a fixed true, "at least one row affected", or an exact match
 * between affected rows and requested names, so callers must read each method's rule. All paged
 * resource lookups share one query-and-count routine, and the admin check builds on the managed-id
 * query.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.DepartmentBase;
import com.torrerio.iportal.web.commontypes.DepartmentMember;
import com.torrerio.iportal.web.commontypes.DepartmentNode;
import com.torrerio.iportal.web.commontypes.DepartmentResourceDelSetting;
import com.torrerio.iportal.web.commontypes.DepartmentResourceEntity;
import com.torrerio.iportal.web.commontypes.DepartmentResourceParameter;
import com.torrerio.iportal.web.commontypes.DepartmentSearchParameter;
import com.torrerio.iportal.web.dao.DepartmentDao;
import com.torrerio.services.components.commontypes.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("departmentDao")
public class DepartmentDaoImpl implements DepartmentDao {

	/**
	 * Injected by Spring; every method below issues its statement through this single session, and
	 * none opens or closes it.
	 */
	@Autowired
	public SqlSession session;

	@Override
	public Integer insertDepartment(DepartmentNode node) {
		if (node == null || StringUtils.isBlank(node.name)) {
			return null;
		}
		// The caller gets node.id as it stands after the insert statement has run, so the id comes
		// from the node object rather than from the insert's row count.
		session.insert("Department.insertDepartment", node);
		return node.id;
	}

	@Override
	public DepartmentNode selectDepartmentById(Integer departmentId) {
		if (departmentId == null) {
			return null;
		}
		return session.selectOne("Department.selectDepartmentById", departmentId);
	}

	@Override
	public List<DepartmentNode> selectOrganizations() {
		return session.selectList("Department.selectOrganizations");
	}

	@Override
	public boolean updateDepartmentChildIds(Integer departmentId, String childIds) {
		Map<String, Object> map = new HashMap<>();
		map.put("departmentId", departmentId);
		map.put("childIds", childIds);
		session.update("Department.updateDepartmentChildIds", map);
		// Returns true whatever the update's row count, and neither argument is checked, so a null
		// id or child-id string still reaches the statement.
		return true;
	}

	@Override
	public boolean updateDepartmentName(Integer departmentId, String name) {
		if (StringUtils.isBlank(name)) {
			return false;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("departmentId", departmentId);
		map.put("name", name);
		session.update("Department.updateDepartmentName", map);
		return true;
	}

	@Override
	public boolean updateDepartmentParentId(Integer departmentId, Integer parentId) {
		Map<String, Object> map = new HashMap<>();
		map.put("departmentId", departmentId);
		map.put("parentId", parentId);
		session.update("Department.updateDepartmentParentId", map);
		// As with the child-id update, the result ignores how many rows changed.
		return true;
	}

	@Override
	public boolean deleteDepartments(List<Integer> ids) {
		if (CollectionUtils.isEmpty(ids)) {
			return false;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("ids", ids);
		int result = session.delete("Department.deleteDepartments", map);
		// True when at least one row was removed, so a partly matched id list still reports
		// success.
		return result > 0;
	}

	@Override
	public List<String> selectDepartmentNamesByIds(List<Integer> ids) {
		if (CollectionUtils.isEmpty(ids)) {
			return Collections.emptyList();
		}
		return session.selectList("Department.selectDepartmentNamesByIds", ids);
	}

	@Override
	public boolean insertDepartmentMember(DepartmentMember member) {
		if (member == null || member.departmentId == null || StringUtils.isBlank(member.userName)) {
			return false;
		}
		session.insert("Department.insertDepartmentMember", member);
		return true;
	}

	@Override
	public boolean deleteDepartmentMembers(Integer departmentId, List<String> userNames) {
		if (CollectionUtils.isEmpty(userNames)) {
			return false;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("departmentId", departmentId);
		map.put("userNames", userNames);
		int result = session.delete("Department.deleteDepartmentMembers", map);
		// Success means the deleted-row count equals the number of names given: for three names of
		// which only two are members, two rows go and this returns false even though those rows
		// were deleted.
		return result == userNames.size();
	}

	@Override
	public boolean deleteMembersByDepartmentIds(List<Integer> departmentIds) {
		if (CollectionUtils.isEmpty(departmentIds)) {
			return false;
		}
		// The delete's row count is ignored, so a department with no members still returns true.
		session.delete("Department.deleteMembersByDepartmentIds", departmentIds);
		return true;
	}

	@Override
	public List<DepartmentMember> selectMembersByDepartmentId(Integer departmentId) {
		if (departmentId == null) {
			return Collections.emptyList();
		}
		return session.selectList("Department.selectMembersByDepartmentId", departmentId);
	}

	@Override
	public List<DepartmentMember> selectMembersByDepartmentIds(List<Integer> departmentIds) {
		if (CollectionUtils.isEmpty(departmentIds)) {
			return Collections.emptyList();
		}
		return session.selectList("Department.selectMembersByDepartmentIds", departmentIds);
	}

	@Override
	public List<DepartmentMember> selectAdminsByDepartmentIds(List<Integer> departmentIds) {
		if (CollectionUtils.isEmpty(departmentIds)) {
			return Collections.emptyList();
		}
		return session.selectList("Department.selectAdminsByDepartmentIds", departmentIds);
	}

	@Override
	public Integer selectDepartmentIdOfMember(String memberName) {
		if (StringUtils.isBlank(memberName)) {
			return null;
		}
		return session.selectOne("Department.selectDepartmentIdOfMember", memberName);
	}

	@Override
	public boolean checkMembersInDepartment(Integer departmentId, List<String> userNames) {
		if (departmentId == null || CollectionUtils.isEmpty(userNames)) {
			return false;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("departmentId", departmentId);
		map.put("userNames", userNames);
		// The statement returns the matching names, and the sizes must agree: for names [a, b]
		// with only a in the department, the result has one entry and the check fails.
		List<String> result = session.selectList("Department.checkMembersInDepartment", map);
		return result.size() == userNames.size();
	}

	@Override
	public boolean insertDepartmentAdmin(DepartmentMember adminMember) {
		if (adminMember == null || adminMember.departmentId == null || StringUtils.isBlank(adminMember.userName)) {
			return false;
		}
		session.insert("Department.insertDepartmentAdmin", adminMember);
		return true;
	}

	@Override
	public boolean deleteDepartmentAdmins(Integer departmentId, List<String> userNames) {
		if (CollectionUtils.isEmpty(userNames)) {
			return false;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("departmentId", departmentId);
		map.put("userNames", userNames);
		int result = session.delete("Department.deleteDepartmentAdmins", map);
		// Same rule as for members: only an exact match between rows removed and names given
		// returns true.
		return result == userNames.size();
	}

	@Override
	public boolean deleteAdminsByDepartmentIds(List<Integer> departmentIds) {
		if (CollectionUtils.isEmpty(departmentIds)) {
			return false;
		}
		session.delete("Department.deleteAdminsByDepartmentIds", departmentIds);
		return true;
	}

	@Override
	public boolean isDepartmentAdmin(String userName) {
		// Admin status is derived rather than stored: a user counts as admin when the managed-id
		// query finds at least one department, and a blank name gives an empty list and so false.
		List<Integer> manageDepartmentIds = selectManagedDepartmentIds(userName);
		return manageDepartmentIds != null && !manageDepartmentIds.isEmpty();
	}

	@Override
	public List<Integer> selectManagedDepartmentIds(String adminName) {
		if (StringUtils.isBlank(adminName)) {
			// A blank name gets a new mutable list, unlike the shared empty lists returned
			// elsewhere in this class.
			return new ArrayList<>();
		}
		return session.selectList("Department.selectManagedDepartmentIds", adminName);
	}

	@Override
	public List<DepartmentMember> selectAdminsByDepartmentId(Integer departmentId) {
		if (departmentId == null) {
			return Collections.emptyList();
		}
		return session.selectList("Department.selectAdminsByDepartmentId", departmentId);
	}

	@Override
	public boolean checkAdminsInDepartment(Integer departmentId, List<String> userNames) {
		if (departmentId == null || CollectionUtils.isEmpty(userNames)) {
			return false;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("departmentId", departmentId);
		map.put("userNames", userNames);
		List<String> result = session.selectList("Department.checkAdminsInDepartment", map);
		return result.size() == userNames.size();
	}

	@Override
	public Page<DepartmentResourceEntity> selectDepartmentResources(DepartmentResourceParameter param) {
		Page<DepartmentResourceEntity> page = new Page<>();
		// Without a department or resource type the caller gets a bare Page with no content or
		// total set; param itself must not be null, since its fields are read first.
		if (param.departmentId == null || param.resourceType == null) {
			return page;
		}
		// Two queries run with the same parameter object: this one fetches the rows for the
		// requested page, and the count below gives the total of all matching rows.
		List<DepartmentResourceEntity> resources = session.selectList("Department.selectDepartmentResources", param);
		page.content = resources;
		page.currentPage = param.currentPage;
		page.pageSize = param.pageSize;
		page.total = session.selectOne("Department.selectDepartmentResourcesCounts", param);
		// Called only once total and pageSize have been assigned, so it sees this query's values.
		page.calculateTotalPage();
		return page;
	}

	@Override
	public Page<DepartmentResourceEntity> selectDepartmentMaps(DepartmentResourceParameter param) {
		// Maps, services, scenes, data and apps all share one lookup; which kind comes back
		// depends only on param.resourceType, not on which of these methods is called.
		return selectDepartmentResources(param);
	}

	@Override
	public Page<DepartmentResourceEntity> selectDepartmentServices(DepartmentResourceParameter param) {
		return selectDepartmentResources(param);
	}

	@Override
	public Page<DepartmentResourceEntity> selectDepartmentScenes(DepartmentResourceParameter param) {
		return selectDepartmentResources(param);
	}

	@Override
	public boolean deleteDepartmentResources(DepartmentResourceDelSetting delResourceSetting) {
		// Ids, type and department are all required; the result is true when at least one matching
		// row was deleted.
		if (CollectionUtils.isEmpty(delResourceSetting.resourceIds) || delResourceSetting.resourceType == null
				|| delResourceSetting.departmentId == null) {
			return false;
		}
		int result = session.delete("Department.deleteDepartmentResources", delResourceSetting);
		return result > 0;
	}

	@Override
	public List<Integer> rankDepartmentIds(DepartmentSearchParameter parameter) {
		// The default is written into the caller's parameter object, so after the call its orderBy
		// reads CREATETIME too.
		if (parameter.orderBy == null) {
			parameter.orderBy = DepartmentBase.DepartmentOrderBy.CREATETIME;
		}
		return session.selectList("Department.rankDepartmentIds", parameter);
	}

	@Override
	public boolean updateDepartment(DepartmentBase attributes) {
		// Exactly one updated row counts as success; zero rows returns false.
		return session.update("Department.updateDepartment", attributes) == 1;
	}

	@Override
	public Page<DepartmentResourceEntity> selectDepartmentDatas(DepartmentResourceParameter param) {
		return selectDepartmentResources(param);
	}

	@Override
	public Page<DepartmentResourceEntity> selectDepartmentApps(DepartmentResourceParameter param) {
		return selectDepartmentResources(param);
	}

	@Override
	public List<String> selectAdminNames(List<Integer> departmentIds) {
		// Empty or null id lists short-circuit to an immutable empty list, as in selectMemberNames
		// below.
		if (CollectionUtils.isEmpty(departmentIds)) {
			return Collections.emptyList();
		}
		return session.selectList("Department.selectAdminNames", departmentIds);
	}

	@Override
	public List<String> selectMemberNames(List<Integer> departmentIds) {
		if (CollectionUtils.isEmpty(departmentIds)) {
			return Collections.emptyList();
		}
		return session.selectList("Department.selectMemberNames", departmentIds);
	}
}
