/*
 * Stores a content string with an id and a stored hash number. Instances are serializable and
 * compared on all three.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BuildinMapDO implements Serializable{

	private static final long serialVersionUID = 2259143519675254952L;
	public Integer id;
	public String content;
	/**
	 * This is a stored value, separate from hashCode(), and equality compares it like any other
	 * field.
	 */
	public Integer hash;

	public BuildinMapDO(){

	}
	/**
	 * Leaves id null, so this instance equals another with the same content and hash only if that
	 * one's id is also null.
	 */
	public BuildinMapDO (String content,Integer hash){
		this.content = content;
		this.hash  =hash;
	}
	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass()) {
	    	return false;
	    }
	    if (obj == this) {
	    	return true;
	    }
	    BuildinMapDO rhs = (BuildinMapDO)obj;
	    EqualsBuilder equalsBuilder = new EqualsBuilder();
	    equalsBuilder.append(this.id, rhs.id).append(this.content,rhs.content).append(this.hash,rhs.hash);
	    return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		int seedOne = 1706440501;//随机的
		int seedTwo = 1730043325;//随机的
		HashCodeBuilder builder = new HashCodeBuilder(seedOne, seedTwo );
		builder.append(this.id).append(this.content).append(this.hash);
		return builder.toHashCode();
	}

}
