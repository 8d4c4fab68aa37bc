/*
 * Holds the criteria for an access-count query: a count type, an optional numeric id and a user
 * name. Equality and hash cover all three fields.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AccessCountSearchParameter implements Serializable{

	private static final long serialVersionUID = -7415777707006357305L;

	public enum AccessCountType{
		USER_SELF,
		USER_GROUP,
		SINGLE_SERVICE,
		SINGLE_KEY,
	}
	public AccessCountType type;
	public Integer searchId;
	public String userName;

	/**
	 * The no-argument form defaults to USER_SELF, and searchId and userName start null.
	 */
	public AccessCountSearchParameter(){
		this.type=AccessCountType.USER_SELF;
	}

	public AccessCountSearchParameter (AccessCountType type){
		this.type=type;
	}
	@Override
	public boolean equals(Object obj) {
		// The exact class check means a subclass instance never equals this one, and EqualsBuilder
		// treats two null fields as equal.
		if(obj == null || obj.getClass() != this.getClass()){
			return false;
		}

		if (obj == this) {
			return true;
		}
		AccessCountSearchParameter rhs = (AccessCountSearchParameter) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		return equalsBuilder.append(this.type, rhs.type).append(this.searchId,rhs.searchId).append(this.userName,rhs.userName).isEquals();
	}

	@Override
	public int hashCode() {
		int seedOne = 1303220935;//随机的
		int seedTwo = 1303220937;//随机的
		// HashCodeBuilder throws IllegalArgumentException unless both seeds are odd and non-zero,
		// so keep them odd if they are changed.
		HashCodeBuilder builder = new HashCodeBuilder(seedOne, seedTwo);
		builder.append(this.type).append(this.searchId).append(this.userName);
		return builder.toHashCode();
	}

}
