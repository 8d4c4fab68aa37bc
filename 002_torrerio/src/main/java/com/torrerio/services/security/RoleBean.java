/*
 * A plain bean holding a role's numeric id, name and description. The Role constructor copies the
 * name and description and leaves the id at 0.
 */
package com.torrerio.services.security;

/**
 * 
 * 角色实体对象
 *
 *
 */
public class RoleBean {
	private int id;
	private String rolename;
	private String description;

	/**
	 * 构造函数
	 */
	public RoleBean() {
		super();
	}

	/**
	 * Passing a null role throws NullPointerException when its name is read.
	 */
	public RoleBean(Role role) {
		super();
		this.setRolename(role.name);
		this.description = role.description;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int value) {
		this.id = value;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getRolename() {
		return this.rolename;
	}

	public void setRolename(String value) {
		this.rolename = value;
	}

}
