/*
 * Serves the current user's department data over REST: the departments they belong to or manage,
 * the ids they manage, and the members and admins of those departments. The listing endpoints
 * first resolve ids through IportalManagerUtil.getInAndManagedDepartIds and then ask the
 * DepartmentComponent for details. Members and admins are passed through fillMemberRoles to attach
 * roles from the security Manager. Requests for a single department under /{id} are handed to a
 * MyDepartmentResource sub-resource.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.DepartmentInfo;
import com.torrerio.iportal.web.commontypes.DepartmentMember;
import com.torrerio.iportal.web.commontypes.DepartmentNode;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class MyDepartmentsResource extends IportalJaxrsResourceBase {
	@Autowired
	DepartmentComponent department;
	@Autowired
	private MyDepartmentResource myDepartmentResource = new MyDepartmentResource();
    public MyDepartmentsResource(){
        
    }
    /**
     * Lets the department component be supplied directly rather than through field injection.
     */
    public MyDepartmentsResource(DepartmentComponent departComp){
        department = departComp;
    }
	/**
	 * Builds one DepartmentInfo per resolved id, copying id, name, createTime and orderNum from
	 * the component's node. upperDepartmentNames is filled only when the node has a parent, so
	 * top-level departments leave it at its default.
	 */
	@GET
	public List<DepartmentInfo> getMyDepartments() {
		String currentUserName = getCurrentUserName();
		List<Integer> departIds = IportalManagerUtil.getInAndManagedDepartIds(department, currentUserName);
		List<DepartmentInfo> departmentsResult = new ArrayList<>();
		for (Integer departmentId : departIds) {
			DepartmentInfo info = new DepartmentInfo();
			DepartmentNode dmNode = department.getDepartmentById(departmentId);
			info.id = dmNode.id;
			info.name = dmNode.name;
			info.createTime = dmNode.createTime;
			info.orderNum = dmNode.orderNum;
			if (dmNode.parentId != null) {
				info.upperDepartmentNames = department.getDepartmentParents(dmNode.parentId);
			}
			departmentsResult.add(info);
		}
		return departmentsResult;
	}

	@GET
	@Path("/managedids")
	public List<Integer> getManagedIds(@Context HttpServletRequest request) {
		// Boolean.parseBoolean yields true only for "true" in any letter case, so a missing or
		// other value means false.
		boolean returnChildId = Boolean.parseBoolean(request.getParameter("returnChildId"));
		// Admins get an empty list rather than any ids.
		if (hasAdminRole()) {
			return new ArrayList<>();
		}
		String currentUserName = getCurrentUserName();
		if (returnChildId) {
			return department.getManagedDepartmentIdsIncludeChilds(currentUserName);
		}
		return department.getManagedDepartmentIds(currentUserName);
	}

	@GET
	@Path("/members")
	public List<DepartmentMember> getInAndManagedDepartMembers() {
		// 用户自身和被管理的部门列表
		String currentUserName = getCurrentUserName();
		List<Integer> departIds = IportalManagerUtil.getInAndManagedDepartIds(department, currentUserName);

		// 部门成员列表
		List<DepartmentMember> departmentMembers = department.getDepartmentMembers(departIds);

		// 填充用户角色列表
		fillMemberRoles(departmentMembers);
		return departmentMembers;

	}

	/**
	 * Copies each member's roles from the user that the security Manager holds under the same
	 * name. Members with no such user keep their roles as they were, and a null or empty list is
	 * left untouched.
	 */
	private void fillMemberRoles(List<DepartmentMember> departmentMembers) {
		if (CollectionUtils.isEmpty(departmentMembers)) {
			return;
		}
		Manager manager = Manager.getInstance();
		for (DepartmentMember member : departmentMembers) {
			User user = manager.getUser(member.userName);
			if (user == null) {
				continue;
			}
			member.roles = user.roles;
		}
	}

	@GET
	@Path("/admins")
	public List<DepartmentMember> getInAndManagedDepartAdmin() {
		// 用户自身和被管理的部门列表
		String currentUserName = getCurrentUserName();
		List<Integer> departIds = IportalManagerUtil.getInAndManagedDepartIds(department, currentUserName);

		// 根据部门id去查询对应的部门管理员信息
		List<DepartmentMember> departmentAdmins = department.getDepartmentAdmins(departIds);
		// 填充用户角色列表
		fillMemberRoles(departmentAdmins);
		return departmentAdmins;
	}

	/**
	 * Sub-resource locator: every /{id} path returns the same MyDepartmentResource instance, which
	 * handles the rest of the request.
	 */
	@Path("/{id}")
	public MyDepartmentResource getSingleDepartment() {
		return myDepartmentResource;
	}

}
