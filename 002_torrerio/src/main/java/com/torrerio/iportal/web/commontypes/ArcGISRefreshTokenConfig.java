/*
 * Holds a single token-refresh URL, and two instances are equal exactly when their URLs are equal,
 * two nulls included.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 
 * <p>
 * Title: ArcGISRefreshTokenConfig
 * </p>
 * 
 * <p>
 * Description:重置ArcGIS TOKEN的配置
 * </p>
 * 
 */
public class ArcGISRefreshTokenConfig extends CredentialConfigBase {

	private static final long serialVersionUID = 8149099265121196000L;

	public String tokenRefreshUrl;
	/**
	 * There is no no-argument constructor, so callers must supply the URL, which may be null.
	 */
	public ArcGISRefreshTokenConfig (String tokenRefreshUrl){
		this.tokenRefreshUrl = tokenRefreshUrl;
	}

	@Override
	public boolean equals(Object obj) {
		// The classes must match exactly, and fields of CredentialConfigBase are not compared.
		if(obj == null || obj.getClass() != this.getClass()){
			return false;
		}

		if (obj == this) {
			return true;
		}
		ArcGISRefreshTokenConfig rhs = (ArcGISRefreshTokenConfig) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.tokenRefreshUrl, rhs.tokenRefreshUrl);
		return equalsBuilder.isEquals();
	}
	
	@Override
	public int hashCode() {
		int seedOne = 1925635455;//随机的
		int seedTwo = 1773720655;//随机的
		// Changing either seed changes every hash, and both must remain odd and non-zero.
		HashCodeBuilder builder = new HashCodeBuilder(seedOne, seedTwo);
		builder.append(this.tokenRefreshUrl);
		return builder.toHashCode();
	}
	
	
}
