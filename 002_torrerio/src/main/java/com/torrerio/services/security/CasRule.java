/*
 * Holds one CAS attribute value with the roles it grants. Equality and hashing ignore the order of
 * roles by comparing sorted copies.
 */
package com.torrerio.services.security;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 
 * CAS属性与角色的映射规则
 *
 */
public class CasRule implements Serializable {
	private static final long serialVersionUID = -7714480525992377114L;
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 完整的规则字符串的属性值信息。
	 * 其中，"dept:dev=STRING,USER"，此字段被赋值为"dev"
	 */
	public String attributeValue;

	/**
	 * 完整的规则字符串的角色信息。
	 * 其中，"dept:dev=STRING,USER"，此字段被赋值为{"STRING", "USER"}
	 */
	public List<String> roles;

	public CasRule() {
		this.roles = new ArrayList<String>();
	}

	/**
	 * Copies the roles into a new list, so changing the copy's list leaves the source untouched; a
	 * null source throws IllegalArgumentException.
	 */
	public CasRule(CasRule casRule) {
		if (casRule == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", CasRule.class.getName()));
		}
		this.attributeValue = casRule.attributeValue;
		this.roles = new ArrayList<String>();
		this.roles.addAll(casRule.roles);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CasRule)) {
			return false;
		}
		CasRule casRule = (CasRule) obj;
		String[] thisRoles = null;
		String[] thatRoles = null;
		// Both lists are sorted as copies with a comparator that accepts null entries, so
		// ["USER","ADMIN"] equals ["ADMIN","USER"]. When either list is null, both arrays stay
		// null and only attributeValue decides.
		if (this.roles != null && casRule.roles != null) {
			thisRoles = this.roles.toArray(new String[this.roles.size()]);
			thatRoles = casRule.roles.toArray(new String[casRule.roles.size()]);
			Arrays.sort(thisRoles, com.torrerio.services.util.NullSupportStringComparator.getInstance());
			Arrays.sort(thatRoles, com.torrerio.services.util.NullSupportStringComparator.getInstance());
		}

		return new EqualsBuilder().append(attributeValue, casRule.attributeValue).append(thisRoles, thatRoles).isEquals();
	}

	@Override
	public int hashCode() {
		// 质数
		int prime = 1409;
		int initialValue = 1407;
		// HashCodeBuilder rejects even numbers; 1407 and 1409 are both odd. The roles are sorted
		// just as in equals, so rules that are equal regardless of order hash alike.
		HashCodeBuilder hcb = new HashCodeBuilder(initialValue, prime);
		hcb.append(this.attributeValue);
		String[] sortedRoles = null;
		if (this.roles != null) {
			sortedRoles = this.roles.toArray(new String[this.roles.size()]);
			Arrays.sort(sortedRoles, com.torrerio.services.util.NullSupportStringComparator.getInstance());
		}
		hcb.append(sortedRoles);
		return hcb.toHashCode();
	}
}
