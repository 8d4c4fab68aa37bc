/*
 * Registration settings as public fields: switches for registration, audit, email notice and data
 * center role, extra user fields, a default role and reserved user names. The copy constructor
 * fills a new instance from an existing one. equals and hashCode cover the same seven fields.
 */
package com.torrerio.server.config;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 注册设置
 *
 */
public class RegisterSetting {
    /**
     * 开启注册功能：默认开启
     */
    public boolean allowRegister = true;

    /**
     * 开启注册审核：默认关闭
     */
    public boolean allowUserAudit = false;

    /**
     * 发送邮件通知：默认不发送
     */
    public boolean sendEmailNotification = false;

    /**
     * 添加数据中心角色
     */
    public boolean allowDataCenterRole = false;

    /**
     * iportal 用户的扩展字段
     */

    public List<IportalExtendUserField> extendUserFields = null;

    /**
     * 新增用户的默认角色
     */
    public String defaultRole;
    /**
     * 保留用户名
     */
    public String[] reservedUserNames;

    public RegisterSetting() {
    }

    /**
     * A null source leaves every field at its default, so new RegisterSetting(null) equals new
     * RegisterSetting().
     */
    public RegisterSetting(RegisterSetting registerSetting) {
        if (registerSetting != null) {
            allowRegister = registerSetting.allowRegister;
            allowUserAudit = registerSetting.allowUserAudit;
            sendEmailNotification = registerSetting.sendEmailNotification;
            allowDataCenterRole = registerSetting.allowDataCenterRole;
            // The copy gets its own list, but the field objects inside it are shared with the
            // source. An empty source list is not copied, so the copy's field stays null.
            // EqualsBuilder tells an empty list from null, so such a copy does not equal its
            // source.
            if (CollectionUtils.isNotEmpty(registerSetting.extendUserFields)) {
                extendUserFields = new ArrayList<>();
                for (IportalExtendUserField iportalExtendUserField : registerSetting.extendUserFields) {
                    extendUserFields.add(iportalExtendUserField);
                }
            }
            defaultRole = registerSetting.defaultRole;
            // The array reference is shared, so changing entries through the copy also changes the
            // source.
            reservedUserNames = registerSetting.reservedUserNames;
        }
    }

    @Override
    public boolean equals(Object objToEqual) {
        // Step 1: Class equality.
        if (objToEqual == null) {
            return false;
        }
        // The exact class check runs before the reference check. Either order gives the same
        // answer.
        if (objToEqual.getClass() != this.getClass()) {
            return false;
        }

        // Step 2: Reference equality.
        if (objToEqual == this) {
            return true;
        }

        RegisterSetting rhs = (RegisterSetting) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        // EqualsBuilder compares reservedUserNames entry by entry, so separate arrays holding the
        // same names are equal.
        builder.append(this.allowRegister, rhs.allowRegister).
                append(this.allowUserAudit, rhs.allowUserAudit).
                append(this.extendUserFields, rhs.extendUserFields).
                append(this.sendEmailNotification, rhs.sendEmailNotification).
                append(this.defaultRole, rhs.defaultRole).
                append(this.allowDataCenterRole, rhs.allowDataCenterRole).
                append(this.reservedUserNames, rhs.reservedUserNames);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1405800025, 1406900027);
        builder.append(this.allowRegister).
                append(this.allowUserAudit).
                append(this.extendUserFields).
                append(this.sendEmailNotification).
                append(this.defaultRole).
                append(this.allowDataCenterRole).
                append(this.reservedUserNames);
        return builder.toHashCode();
    }
}
