/*
 * Holds the settings for mailing log records: the minimum level, the send interval, whether errors
 * are sent at once, the recipient address, and the SMTP host, port and credentials. copy, equals
 * and hashCode all cover the same eight fields.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.spi.SensitiveField;
import com.torrerio.services.util.log.Level;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class EmailNotifierSetting implements Serializable {
    private static final long serialVersionUID = -5419649557994793246L;

    // 日志记录的最小级别
    public String level = Level.OFF.getName();
    // 日志记录发送邮件的时间间隔
    public int interval;

    // 发生错误时是否立即发送邮件
    public boolean errorImmediatelyNotify = true;

    // 接收邮件的邮箱
    public String emailAddress;

    public String smtpHost;
    /**
     * 25 is the standard SMTP port and is kept until it is overwritten.
     */
    public int smtpPort = 25;
    @SensitiveField
    public String smtpUserName;
    @SensitiveField
    public String smtpPassword;

    /**
     * Assigns field by field into a new instance. Every field is a primitive or a String, so the
     * result equals this one and shares nothing mutable with it.
     */
    public EmailNotifierSetting copy(){
        EmailNotifierSetting setting = new EmailNotifierSetting();
        setting.errorImmediatelyNotify = errorImmediatelyNotify;
        setting.emailAddress = emailAddress;
        setting.interval = interval;
        setting.level = level;
        setting.smtpHost = smtpHost;
        setting.smtpPort = smtpPort;
        setting.smtpUserName = smtpUserName;
        setting.smtpPassword = smtpPassword;
        return setting;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (!(obj instanceof EmailNotifierSetting)) {
            return false;
        }
        EmailNotifierSetting emailNotifierSetting = (EmailNotifierSetting)obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(errorImmediatelyNotify, emailNotifierSetting.errorImmediatelyNotify);
        builder.append(emailAddress, emailNotifierSetting.emailAddress);
        builder.append(interval, emailNotifierSetting.interval);
        builder.append(level, emailNotifierSetting.level);
        builder.append(smtpHost, emailNotifierSetting.smtpHost);
        builder.append(smtpPort, emailNotifierSetting.smtpPort);
        builder.append(smtpUserName, emailNotifierSetting.smtpUserName);
        builder.append(smtpPassword, emailNotifierSetting.smtpPassword);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares.
        HashCodeBuilder builder = new HashCodeBuilder(1306121217, 1306121219);
        builder.append(errorImmediatelyNotify);
        builder.append(emailAddress);
        builder.append(interval);
        builder.append(level);
        builder.append(smtpHost);
        builder.append(smtpPort);
        builder.append(smtpUserName);
        builder.append(smtpPassword);

        return builder.toHashCode();
    }
}
