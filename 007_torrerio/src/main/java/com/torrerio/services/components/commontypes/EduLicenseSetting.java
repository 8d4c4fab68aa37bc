/*
 * License settings for the education mode: a service URL, the enabled module names and a master
 * server address. The no-argument constructor sets licenseMode to EduLicense, and the other two
 * constructors call it first. The copy constructor clones the module array, while the
 * three-argument constructor keeps the caller's array. equals and hashCode look only at the three
 * fields declared here.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 教育版授权设置类
 */
public class EduLicenseSetting extends LicenseSetting {
    private static final ResourceManager RESOURCE      = ResourceManager.getCommontypesResource();
    private static final long            serialVersionUID = -8193804021068475380L;

    /**
     * 授权服务地址。
     */
    public String                        url;

    /**
     * 启用授权中的服务。
     */
    public String[]                      enabledmodules;

    /**
     * 主服务器地址。
     */
    public String                        masterServerAddress;

    /**
     * 默认构造函数,<br/>
     */
    public EduLicenseSetting() {
        super();
        licenseMode = LicenseMode.EduLicense;
    }

    /**
     * 复制构造函数
     *
     * @param srcEduLicenseSetting 源对象
     */
    public EduLicenseSetting(EduLicenseSetting srcEduLicenseSetting) {
        // Runs first, so licenseMode is already set before the null source is rejected with
        // IllegalArgumentException.
        this();

        if(srcEduLicenseSetting == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", EduLicenseSetting.class.getName()));
        }

        this.url = srcEduLicenseSetting.url;

        if(srcEduLicenseSetting.enabledmodules != null) {
            // A shallow array clone: the copy gets its own array, so replacing an element in one
            // object leaves the other unchanged.
            final String[] newEnabledmodules = srcEduLicenseSetting.enabledmodules.clone();
            this.enabledmodules = newEnabledmodules;
        }

        this.masterServerAddress = srcEduLicenseSetting.masterServerAddress;
    }

    /**
     * 构造函数
     *
     * @param url                  授权服务地址
     * @param enabledmodules       启用授权中的服务
     * @param masterServerAddress  主服务器地址
     */
    public EduLicenseSetting(String url, String[] enabledmodules, String masterServerAddress) {
        this();
        this.url = url;
        // The check only avoids assigning null to a field that is already null; a non-null array
        // is kept by reference, not copied.
        if (enabledmodules != null) {
            this.enabledmodules = enabledmodules;
        }
        this.masterServerAddress = masterServerAddress;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        if(obj == this) {
            return true;
        }
        // Uses instanceof, so an instance of a subclass can equal this one.
        if(!(obj instanceof EduLicenseSetting)) {
            return false;
        }

        EduLicenseSetting result = (EduLicenseSetting) obj;
        return new EqualsBuilder()
                .append(this.url, result.url)
                .append(this.enabledmodules, result.enabledmodules)
                .append(this.masterServerAddress, result.masterServerAddress)
                .isEquals();
    }

    public int hashCode() {
        // Uses the default seeds. Arrays are hashed by their contents, which keeps this consistent
        // with equals.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.url)
                .append(this.enabledmodules)
                .append(this.masterServerAddress);
        return builder.toHashCode();
    }
}
