/*
 * Groups five request settings into one bean, each an IportalRequestConfig holding one connect
 * timeout. The copy constructor rebuilds every sub-config through IportalRequestConfig's copy
 * constructor. Equals and hashCode pass each sub-config to EqualsBuilder and HashCodeBuilder,
 * which call IportalRequestConfig's own equals and hashCode, so two instances match when all five
 * timeouts match.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalInnerRequestConfig {

	public IportalRequestConfig defaultRequestConfig;
	public IportalRequestConfig hostedServerRequestConfig;
	public IportalRequestConfig datacatalogRequestConfig;
	public IportalRequestConfig dataScienceRequestConfig;
	public IportalRequestConfig searchRequestConfig;

	public IportalInnerRequestConfig() {

	}

	/**
	 * A null source leaves all five fields null. Otherwise a null sub-config in the source still
	 * becomes a new IportalRequestConfig with connectTimeout 0, so a copied object holds no null
	 * members.
	 */
	public IportalInnerRequestConfig(IportalInnerRequestConfig copy) {
		if (null != copy) {
			defaultRequestConfig = new IportalRequestConfig(copy.defaultRequestConfig);
			hostedServerRequestConfig = new IportalRequestConfig(copy.hostedServerRequestConfig);
			datacatalogRequestConfig = new IportalRequestConfig(copy.datacatalogRequestConfig);
			dataScienceRequestConfig = new IportalRequestConfig(copy.dataScienceRequestConfig);
			searchRequestConfig = new IportalRequestConfig(copy.searchRequestConfig);
		}
	}

	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires. The fields appended here must stay the
		// same set that equals compares.
		HashCodeBuilder hashCode = new HashCodeBuilder(2020121811, 2020121813);
		hashCode.append(this.defaultRequestConfig).append(this.hostedServerRequestConfig).append(this.datacatalogRequestConfig)
				.append(this.dataScienceRequestConfig).append(this.searchRequestConfig);
		return hashCode.toHashCode();
	}

	@Override
	public boolean equals(Object objToEqual) {
		if (null == objToEqual || objToEqual.getClass() != this.getClass()) {
			return false;
		}
		if (objToEqual == this) {
			return true;
		}
		IportalInnerRequestConfig that = (IportalInnerRequestConfig) objToEqual;
		EqualsBuilder equals = new EqualsBuilder();
		equals.append(this.defaultRequestConfig, that.defaultRequestConfig);
		equals.append(this.hostedServerRequestConfig, that.hostedServerRequestConfig);
		equals.append(this.datacatalogRequestConfig, that.datacatalogRequestConfig);
		equals.append(this.dataScienceRequestConfig, that.dataScienceRequestConfig);
		equals.append(this.searchRequestConfig, that.searchRequestConfig);
		return equals.isEquals();
	}
}
