/*
 * Carries education-license details as four strings: a description, the validity, the data and a
 * failure message. equals requires the exact same runtime class, so a subclass instance never
 * equals a plain one. hashCode uses the same four fields that equals checks.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 教育版授权信息。<br/>
 *
 */
public class EduLicenseInfo implements Serializable {
    private static final long serialVersionUID = 5150277911360960761L;

    /**
     * 描述信息
     */
    public String             des;

    /**
     * 授权有效期
     */
    public String validity;

    /**
     * 授权数据。
     */
    public String data;

    /**
     * 失败信息
     */
    public String             message;

    /**
     * 默认构造函数,<br/>
     */
    public EduLicenseInfo() {
    }

    /**
     * 复制构造函数
     *
     * @param srcEduLicenseInfo 源对象
     */
    public EduLicenseInfo(EduLicenseInfo srcEduLicenseInfo) {
        // There is no null check, so a null source throws NullPointerException on this first read.
        this.des = srcEduLicenseInfo.des;
        this.validity = srcEduLicenseInfo.validity;
        this.data = srcEduLicenseInfo.data;
        this.message = srcEduLicenseInfo.message;
    }

    @Override
    public int hashCode() {
        // 6121331 and 6121333 are odd, as HashCodeBuilder requires. All four fields, null ones
        // included, are appended in the same order that equals checks them.
        HashCodeBuilder builder = new HashCodeBuilder(6121331, 6121333).append(this.des).append(this.validity)
                .append(this.data).append(this.message);

        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        if(obj == this) {
            return true;
        }
        // Comparing exact classes rather than using instanceof keeps equals symmetric if
        // subclasses exist.
        if(obj.getClass() != getClass()) {
            return false;
        }

        EduLicenseInfo rhs = (EduLicenseInfo) obj;
        return new EqualsBuilder()
                .append(this.des, rhs.des)
                .append(this.validity, rhs.validity)
                .append(this.data, rhs.data)
                .append(this.message, rhs.message)
                .isEquals();
    }
}
