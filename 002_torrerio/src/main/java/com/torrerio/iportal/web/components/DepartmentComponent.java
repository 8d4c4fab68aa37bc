/*
 * Declares the contract for a department tree together with its members and admins. Departments
 * are addressed by Integer id and people by user name strings. Member and admin changes each take
 * one department id plus a list of user names and return a boolean, and several lookups come in
 * single-id and id-list overloads. Paged department resources are read through a
 * DepartmentResourceParameter and removed with a DepartmentResourceDelSetting plus the acting
 * User.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.DepartmentBase;
import com.torrerio.iportal.web.commontypes.DepartmentLinkedNode;
import com.torrerio.iportal.web.commontypes.DepartmentMember;
import com.torrerio.iportal.web.commontypes.DepartmentNode;
import com.torrerio.iportal.web.commontypes.DepartmentResourceDelSetting;
import com.torrerio.iportal.web.commontypes.DepartmentResourceEntity;
import com.torrerio.iportal.web.commontypes.DepartmentResourceParameter;
import com.torrerio.iportal.web.commontypes.DepartmentSearchParameter;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

public interface DepartmentComponent {
	
	Integer addDepartment(DepartmentNode department);
	
	void deleteDepartment(Integer departmentId);
	
	List<DepartmentNode> getOrganizations();
	
	DepartmentNode getDepartmentById(Integer departmentId);
	
	List<DepartmentLinkedNode> getOrganizationTrees(DepartmentSearchParameter parameter);
	
	List<String> getDepartmentParents(Integer departmentId);

	/**
	 * Returns Integer ids of child departments, the shape that list overloads such as
	 * getDepartmentMembers(List) and getDepartmentAdmins(List) accept.
	 */
	List<Integer> resolveChildDepartmentIds(Integer departmentId);

	boolean updateDepartmentName(Integer departmentId, String departmentName);
	
	boolean updateDepartmentParentId(Integer departmentId, Integer parentDepartmentId);
	
	List<String> getDepartmentNamesByIds(List<Integer> ids);
	
	List<String> getBrotherNames(Integer departmentId);
	
	// 部门成员相关 
	boolean addDepartmentMembers(Integer departmentId ,List<String> usernames);
	
	boolean deleteDepartmentMembers(Integer departmentId ,List<String> usernames);
	
	List<DepartmentMember> getDepartmentMembers(Integer departmentId);
	
	List<DepartmentMember> getDepartmentMembers(List<Integer> departmentIds);
	
	List<DepartmentMember> getDepartmentAdmins(List<Integer> departmentIds);
	
	
	/**
	 * Resolves a user name to a single Integer department id rather than a list.
	 */
	Integer getDepartmentIdOfMember(String username);
	
	boolean checkMembersInDepartment(Integer departmentId, List<String> usernames);
	// 管理员相关
	boolean addDepartmentAdmins(Integer departmentId ,List<String> usernames);
		
	boolean deleteDepartmentAdmins(Integer departmentId ,List<String> usernames);
	
	List<DepartmentMember> getDepartmentAdmins(Integer departmentId);
		
	boolean isDepartmentAdmin(String username);
	
	List<Integer> getManagedDepartmentIds(String username);
	
	/**
	 * Same signature as getManagedDepartmentIds, taking a user name and returning department ids;
	 * the name says child departments are included too.
	 */
	List<Integer> getManagedDepartmentIdsIncludeChilds(String username);
	
	List<String> getCanManagedUserNames(String username);
	
	boolean checkAdminsInDepartment(Integer departmentId, List<String> usernames);

	Page<DepartmentResourceEntity> getDepartmentResources(DepartmentResourceParameter parameter);
	
	boolean deleteDepartmentResources(DepartmentResourceDelSetting departmentResourceDelSetting,User user);

	boolean updateDepartment(DepartmentBase name);
}
