/*
 * Holds one OAuth login provider's settings as public fields: id, flag, login type, client
 * credentials, redirect domain, button text, icon and role mapping. copy() goes through the copy
 * constructor, and equality and hashing cover every field.
 */
package com.torrerio.server.config;

import com.torrerio.services.util.CommonResource;
import com.torrerio.services.util.Preconditions;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The properties about the OAuth
 */
public class OAuthConfig implements Serializable {
    private static final long serialVersionUID = -3652458293499202678L;
    public int id;
    public boolean enabled;
    public String loginType;
    public String clientSecret;
    public String clientID;
    public String redirectDomain;
    // 登录按钮文字
    public String buttonText;
    // 图标id
    public String loginIcon;
    // role mapping json string
    public String roleMapping;

    public OAuthConfig() {
    }

    public OAuthConfig(OAuthConfig configure) {
        // The source goes to Preconditions.ensureNotNull with a null-argument message before any
        // of its fields is read.
        Preconditions.ensureNotNull(configure, CommonResource.nullArg("OAuthConfig"));
        // The copy gets the same field values; the String references point to immutable objects,
        // so the two instances can change independently.
        this.id = configure.id;
        this.enabled = configure.enabled;
        this.loginType = configure.loginType;
        this.clientSecret = configure.clientSecret;
        this.clientID = configure.clientID;
        this.redirectDomain = configure.redirectDomain;
        this.buttonText = configure.buttonText;
        this.loginIcon = configure.loginIcon;
        this.roleMapping = configure.roleMapping;
    }

    public OAuthConfig copy() {
        // Delegates to the copy constructor, so a subclass instance such as OAuthConfigForAIM
        // comes back as a plain OAuthConfig.
        return new OAuthConfig(this);
    }

    @Override
    public boolean equals(final Object obj) {
        // instanceof also rejects null and accepts subclasses, so an OAuthConfig and an
        // OAuthConfigForAIM with the same field values compare equal.
        if (!(obj instanceof OAuthConfig)) {
            return false;
        }

        OAuthConfig oAuthConfig = (OAuthConfig) obj;
        return new EqualsBuilder().append(this.id, oAuthConfig.id).append(this.enabled, oAuthConfig.enabled)
                .append(this.loginType, oAuthConfig.loginType).append(this.clientSecret, oAuthConfig.clientSecret)
                .append(this.clientID, oAuthConfig.clientID).append(this.redirectDomain, oAuthConfig.redirectDomain)
                .append(this.buttonText, oAuthConfig.buttonText).append(this.loginIcon, oAuthConfig.loginIcon)
                .append(this.roleMapping, oAuthConfig.roleMapping).isEquals();

    }

    @Override
    public int hashCode() {
        // The hash uses the same nine fields that equals compares, which keeps the hashes of equal
        // objects identical.
        return new HashCodeBuilder(113, 115).append(this.id).append(this.enabled).append(this.loginType).append(this.clientSecret)
                .append(this.clientID).append(this.redirectDomain).append(this.buttonText).append(this.loginIcon).append(this.roleMapping)
                .toHashCode();
    }

}
