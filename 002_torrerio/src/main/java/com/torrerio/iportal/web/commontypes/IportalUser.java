/*
 * A portal user built on the security User type. It adds profile data such as id, nickname,
 * department, join time, user type and thumbnail. The User-copying constructor transfers only
 * fields declared on User and duplicates each role and group array, so the portal-specific fields
 * stay null afterwards. Equality and hashing combine the User results with every field added here.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.security.User;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @brief 用户
 */
public class IportalUser extends User {
	
	public static enum UserType{
		VIEWER,
		CREATOR
	}

	private static final long serialVersionUID = 20160325L;
	/**
	 * 【可选】用户Id
	 */
	public Integer id;
	/**
	 * 【可选】呢称
	 */
	public String nickname;
	/**
	 * 【可选】密保问题
	 */
	public transient IportalPasswordQuestion passwordQuestion;
	/**
	 * 【可选】部门名
	 */
	public transient java.util.List<String> departmentNames;
	/**
	 * 【可选】部门id
	 */
	public Integer departmentId;
	/**
	 * 【可选】加入时间
	 */
	public java.lang.Long joinTime;
	/**
	 * 【可选】额外属性
	 */
	public String extendAttrs;
	
	/**
	 * 用户类型
	 */
	public UserType type;
	
	/**
	 * 缩略图
	 */
	public String thumbnail;
	
	/**
	 * 构造函数
	 */
	public IportalUser() {
	}
	
	/**
	 * A null user gives an empty instance instead of throwing. roles, ownRoles and userGroups each
	 * get a fresh array, so changing them here never alters the source user. Name, email,
	 * password, lock state and the time fields are assigned directly.
	 */
	public IportalUser(User user) {
		if(user == null) {
			return;
		}
		
		this.name = user.name;
		this.email = user.email;
		if (user.roles != null) {
			int size = user.roles.length;
			this.roles = new String[size];
			System.arraycopy(user.roles, 0, this.roles, 0, size);
		}
		
		if (user.ownRoles != null) {
			int size = user.ownRoles.length;
			this.ownRoles = new String[size];
			System.arraycopy(user.ownRoles, 0, this.ownRoles, 0, size);
		}
		
		this.isLocked = user.isLocked;
		this.expirationTime = user.expirationTime;
		this.password = user.password;
		this.passwordLastModified = user.passwordLastModified;
		
		if (user.userGroups != null) {
			int size = user.userGroups.length;
			this.userGroups = new String[size];
			System.arraycopy(user.userGroups, 0, this.userGroups, 0, size);
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Because of the exact-class test, an IportalUser never equals one of its subclasses, even
		// when every shared field matches.
		if (o == null || getClass() != o.getClass())
			return false;
		IportalUser user = (IportalUser) o;
		// passwordQuestion and departmentNames are compared here even though they are transient
		// and so are left out of Java serialization.
		return new EqualsBuilder()
				.appendSuper(super.equals(o))
				.append(id, user.id)
                .append(nickname, user.nickname)
                .append(passwordQuestion, user.passwordQuestion)
                .append(departmentNames, user.departmentNames)
                .append(departmentId, user.departmentId)
                .append(joinTime, user.joinTime)
                .append(extendAttrs, user.extendAttrs)
                .append(type, user.type)
                .append(thumbnail, user.thumbnail)
                .isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(1011, 1013)
				.appendSuper(super.hashCode())
				.append(id)
				.append(nickname)
				.append(passwordQuestion)
				.append(departmentNames)
				.append(departmentId)
				.append(joinTime)
				.append(extendAttrs)
		        .append(type)
		        .append(thumbnail)
				.toHashCode();
	}
	
}
