/*
 * Holds a token string, its expires_in value and a user name. Instances are serializable and
 * compared by all three fields.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ArcgisToken implements Serializable{

	private static final long serialVersionUID = 20191017160211321L;

	public String access_token;
	public Long expires_in;
	public String username;

	public ArcgisToken(){
	}

	/**
	 * Leaves username null, so assign it afterwards when it is needed.
	 */
	public ArcgisToken (String access_token, Long expires_in){
		this.access_token = access_token;
		this.expires_in = expires_in;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null || obj.getClass() != this.getClass()){
			return false;
		}

		if (obj == this) {
			return true;
		}
		// An instance with username set never equals one built only by the two-argument
		// constructor, even when the token and expiry match.
		ArcgisToken rhs = (ArcgisToken) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.access_token, rhs.access_token).append(this.expires_in,rhs.expires_in)
                .append(this.username,rhs.username);
		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		int seedOne = 1107270185;//随机的
		int seedTwo = 1450597729;//随机的
		// Hashes the same three fields as equals, in the same order, so equal objects get equal
		// hashes.
		HashCodeBuilder builder = new HashCodeBuilder(seedOne, seedTwo);
		builder.append(this.access_token).append(this.expires_in).append(this.username);
		return builder.toHashCode();
	}

}
