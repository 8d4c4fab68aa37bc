/*
 * Holds one secret key marked with SensitiveField. Constructors give an empty, a direct or a
 * copied value, and equals and hashCode depend on the key alone.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.spi.SensitiveField;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 密钥配置
 */
public class IportalSensitiveInfoSetting {
	@SensitiveField
	public String secretKey;

	public IportalSensitiveInfoSetting() {
	}

	public IportalSensitiveInfoSetting(String secretKey) {
		this.secretKey = secretKey;
	}

	/**
	 * Copies the String reference. A null source leaves secretKey null.
	 */
	public IportalSensitiveInfoSetting(IportalSensitiveInfoSetting iportalSensitiveInfoSetting) {
		if (iportalSensitiveInfoSetting != null) {
		    this.secretKey = iportalSensitiveInfoSetting.secretKey;
		}
    }

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// An exact class match is required, so subclasses never compare equal. Two instances whose
		// keys are both null are equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		IportalSensitiveInfoSetting that = (IportalSensitiveInfoSetting) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.secretKey, that.secretKey);
		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1767070401, 1774660715);
		hashCodeBuilder.append(this.secretKey);
		return hashCodeBuilder.toHashCode();
	}
}
