/*
 * Configures the classic license mode. Every constructor reaches the no-argument one through
 * this(...) chaining, so each instance starts with licenseMode DefaultLicense, and the module
 * array is cloned on the way in. Equality and hashing cover the module list and the server
 * address.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ClassicLicenseSetting extends LicenseSetting {
    private static final long serialVersionUID = -225520828752227954L;

    /**
     * @brief 设置以什么身份使用 SuperMap iServer 服务器 许可。
     * <p>
     * Design 表示以设计者的角色来启用许可，Production
     * 表示以产品运行的角色来启用(激活)许可。
     * </p>
     */
    public String[] enabledmodules;

    /**
     * @brief 设置 SuperMap iServer 服务器 服务的许可服务器地址。
     *
     */
    public String masterServerAddress;

    public ClassicLicenseSetting() {
        super();
        this.licenseMode = LicenseMode.DefaultLicense;
    }

    public ClassicLicenseSetting(String[] enabledmodules) {
        this();

        if (enabledmodules != null) {
            // Cloning means later writes into the caller's array leave this setting unchanged; the
            // String elements themselves are shared.
            this.enabledmodules = enabledmodules.clone();
        } else {
            this.enabledmodules = null;
        }
    }

    public ClassicLicenseSetting(String[] enabledmodules, String masterServerAddress) {
        this(enabledmodules);
        this.masterServerAddress = masterServerAddress;
    }

    public ClassicLicenseSetting(ClassicLicenseSetting setting) {
        // Goes through the cloning constructor, so the copy never shares its array with the
        // source; a null setting throws NullPointerException.
        this(setting.enabledmodules, setting.masterServerAddress);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // An exact class match, so an instance of a subclass never equals a plain
        // ClassicLicenseSetting.
        if (obj.getClass() != this.getClass()) {
            return false;
        }

        ClassicLicenseSetting obj2 = (ClassicLicenseSetting)obj;

        // EqualsBuilder compares the arrays element by element, in line with the per-element array
        // hashing in hashCode.
        return new EqualsBuilder().append(this.enabledmodules, obj2.enabledmodules)
                .append(this.masterServerAddress, obj2.masterServerAddress).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(6121331, 6121333).append(this.enabledmodules).append(this.masterServerAddress)
                .toHashCode();
    }

}
