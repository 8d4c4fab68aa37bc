package com.torrerio.cloudlicense.commontypes;

import com.torrerio.license.commontypes.ProductType;

/**
 * Lists the user's formal licenses of the product version, at most pageCount of them.
 */
public class QueryFormalLicenseRequest {

	public Integer pageCount;

	public ProductType productType;

	public Version version;

	public QueryFormalLicenseRequest pageCount(Integer pageCount) {
		this.pageCount = pageCount;
		return this;
	}

	public QueryFormalLicenseRequest productType(ProductType productType) {
		this.productType = productType;
		return this;
	}

	public QueryFormalLicenseRequest version(Version version) {
		this.version = version;
		return this;
	}

}
