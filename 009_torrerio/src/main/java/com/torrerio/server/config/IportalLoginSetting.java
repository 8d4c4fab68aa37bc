/*
 * Groups the captchaConfig, authenticationDelegation and disableAnonymous login settings. Equals
 * and hashCode hand those three members to the equals and hashCode of their own types.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalLoginSetting {

	public IportalCaptchaConfig captchaConfig;
	public IportalAuthenticationDelegation authenticationDelegation;
	public DisableAnonymous disableAnonymous;

	public IportalLoginSetting() {
	}

	/**
	 * Only authenticationDelegation gets its own copy. captchaConfig and disableAnonymous are
	 * assigned by reference, so a change made through either object shows in both. A null
	 * delegation stays null and never reaches its copy constructor.
	 */
	public IportalLoginSetting(IportalLoginSetting copy) {
		if (null != copy) {
			this.captchaConfig = copy.captchaConfig;
            if (null != copy.authenticationDelegation) {
                this.authenticationDelegation = new IportalAuthenticationDelegation(copy.authenticationDelegation);
            }
			this.disableAnonymous = copy.disableAnonymous;
		}

	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj || this.getClass() != obj.getClass()) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		IportalLoginSetting that = (IportalLoginSetting) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.captchaConfig, that.captchaConfig);
		equalsBuilder.append(this.authenticationDelegation, that.authenticationDelegation);
		equalsBuilder.append(this.disableAnonymous, that.disableAnonymous);

		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires.
		HashCodeBuilder hashBuilder = new HashCodeBuilder(2020091511, 2020091517);
		hashBuilder.append(this.captchaConfig);
		hashBuilder.append(this.authenticationDelegation);
		hashBuilder.append(this.disableAnonymous);
		return hashBuilder.toHashCode();
	}
}
