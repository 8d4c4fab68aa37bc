/*
 * Describes the SMTP server the portal sends mail through. It has a copy constructor and
 * reflection-based equals and hashCode. With the no-arg constructor, port is 0 and every other
 * field is null.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 门户发送邮件所用的 SMTP 服务器。
 */
public class IportalSMTPServer implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 安全连接方式；为 null 时不使用安全连接。 */
    public enum SecureConnection {
        SSL, STARTTLS
    }

    public String host;
    public int port;
    public String userName;
    public String password;
    public String senderAddr;
    public String senderName;
    public SecureConnection secureConnection;

    public IportalSMTPServer() {
    }

    /**
     * A null source gives the same empty server as the no-arg constructor.
     */
    public IportalSMTPServer(IportalSMTPServer source) {
        if (source != null) {
            this.host = source.host;
            this.port = source.port;
            this.userName = source.userName;
            this.password = source.password;
            this.senderAddr = source.senderAddr;
            this.senderName = source.senderName;
            // Every field is a String, an int or an enum constant, so this copy shares no mutable
            // state with its source.
            this.secureConnection = source.secureConnection;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when the class and all seven fields match, including password and
        // secureConnection.
        return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
