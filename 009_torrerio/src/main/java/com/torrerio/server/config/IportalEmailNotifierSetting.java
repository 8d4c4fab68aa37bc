/*
 * Holds the SMTP server the portal sends notification mail through. A copy constructor, together
 * with equals, hashCode and toString, works by reflection over that single field.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 门户邮件通知的设置：发信所用的 SMTP 服务器。
 */
public class IportalEmailNotifierSetting implements Serializable {
    private static final long serialVersionUID = 1L;
    public IportalSMTPServer smtpServer;

    public IportalEmailNotifierSetting() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public IportalEmailNotifierSetting(IportalEmailNotifierSetting source) {
        if (source == null) {
            return;
        }
        // The IportalSMTPServer object is shared with the source, so editing its host or password
        // through the copy also changes the source.
        this.smtpServer = source.smtpServer;
    }

    @Override
    public boolean equals(Object obj) {
        // smtpServer is compared with IportalSMTPServer.equals, which compares all of its fields,
        // so separate servers with equal settings match.
        return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
