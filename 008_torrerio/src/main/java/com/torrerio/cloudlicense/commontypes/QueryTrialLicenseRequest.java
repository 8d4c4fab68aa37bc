package com.torrerio.cloudlicense.commontypes;

import com.torrerio.license.commontypes.ProductType;

/**
 * Asks whether the user can use a trial of the product version.
 */
public class QueryTrialLicenseRequest {

	public ProductType productType;

	public Version version;

	public QueryTrialLicenseRequest productType(ProductType productType) {
		this.productType = productType;
		return this;
	}

	public QueryTrialLicenseRequest version(Version version) {
		this.version = version;
		return this;
	}

}
