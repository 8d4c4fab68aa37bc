/*
 * Identifies a map by id together with a flag for whether it is an internet map. Instances are
 * serializable and compared by both values.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BuildinMap implements Serializable{

	private static final long serialVersionUID = -2913078525560535927L;

	public Integer id;
	/**
	 * This primitive flag is false until set. It is part of equality, so the same id with
	 * different flags gives two unequal maps.
	 */
	public boolean isInternetMap;

	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass()) {
	    	return false;
	    }
	    if (obj == this) {
	    	return true;
	    }
	    BuildinMap rhs = (BuildinMap)obj;
	    EqualsBuilder equalsBuilder = new EqualsBuilder();
	    equalsBuilder.append(this.id, rhs.id).append(this.isInternetMap,rhs.isInternetMap);
	    return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		int seedOne = 1231650975;//随机的
		int seedTwo = 1743601807;//随机的
		HashCodeBuilder builder = new HashCodeBuilder(seedOne, seedTwo );
		builder.append(this.id).append(this.isInternetMap);
		return builder.toHashCode();
	}

}
