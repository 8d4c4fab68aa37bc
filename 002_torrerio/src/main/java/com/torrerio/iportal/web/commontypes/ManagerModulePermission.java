/*
 * Links a role name to a single permission string; the id stays null until it is assigned.
 */
package com.torrerio.iportal.web.commontypes;

public class ManagerModulePermission {
	public Integer id;
	public String roleName;
	public String permission;
	
	public ManagerModulePermission() {
	}
	public ManagerModulePermission(String roleName, String permission) {
		this.roleName = roleName;
		this.permission = permission;
	}
	
}
