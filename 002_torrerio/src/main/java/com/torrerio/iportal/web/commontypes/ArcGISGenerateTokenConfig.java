/*
 * Holds a token-generation URL plus a user name and password, with equality and hash over exactly
 * these three strings.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 
 * <p>
 * Title: ArcGISGenerateTokenConfig
 * </p>
 * 
 * <p>
 * Description:生成TOKEN的配置
 * </p>
 * 
 */
public class ArcGISGenerateTokenConfig extends CredentialConfigBase {

	private static final long serialVersionUID = -5416903527731519050L;
	public String generateTokenUrl;
	public String username;
	public String password;

	/**
	 * This is the only constructor, so every instance is built with all three values, any of which
	 * may be null.
	 */
	public ArcGISGenerateTokenConfig (String generateTokenUrl,String username, String password){
		this.generateTokenUrl = generateTokenUrl;
		this.username = username;
		this.password = password;
	}

	@Override
	public boolean equals(Object obj) {
		// Only fields declared here are compared; super.equals is not called, so nothing from
		// CredentialConfigBase is consulted.
		if(obj == null || obj.getClass() != this.getClass()){
			return false;
		}

		if (obj == this) {
			return true;
		}
		ArcGISGenerateTokenConfig rhs = (ArcGISGenerateTokenConfig) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.generateTokenUrl, rhs.generateTokenUrl).append(this.username,rhs.username).append(this.password,rhs.password);
		return equalsBuilder.isEquals();
	}
	
	@Override
	public int hashCode() {
		int seedOne = 1387921815;//随机的
		int seedTwo = 1451898251;//随机的
		// Seeds must stay odd and non-zero or HashCodeBuilder throws. The password takes part, so
		// changing it changes the hash.
		HashCodeBuilder builder = new HashCodeBuilder(seedOne, seedTwo);
		builder.append(this.generateTokenUrl).append(this.username).append(this.password);
		return builder.toHashCode();
	}
	
}
