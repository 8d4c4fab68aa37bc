/*
 * Carries the inputs for EduLicenseService.apply: product type, product version and the license
 * server's base address, each preset so a bare instance can be used.
 */
package com.torrerio.edu;

/**
 * 高校版申请函数所需参数
 */
public class EduLicenseParam {
	
	/**
	 * 产品类型
	 */
    private EduProductType productType = EduProductType.ISERVER;

	/**
	 * 产品版本
	 */
    private EduProductVersion version = EduProductVersion.V_9D;

	/**
	 * 申请server地址
	 */
    private String url =  "https://edu-license.example:9583";

	/**
	 * 基础申请信息
	 */
	public EduLicenseParam() {
    }

    public EduProductType getProductType() {
        return productType;
    }

    public void setProductType(EduProductType productType) {
        this.productType = productType;
    }

    public EduProductVersion getVersion() {
        return version;
    }

    public void setVersion(EduProductVersion version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    /**
     * apply appends a path that begins with a slash to this value, and a null value makes apply
     * stop with NO_URL.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
