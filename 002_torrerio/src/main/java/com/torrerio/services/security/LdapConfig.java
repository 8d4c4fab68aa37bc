/*
 * Holds LDAP connection and login settings as public mutable fields, with the two system
 * credentials marked @SensitiveField. It is Serializable, and the copy constructor gives a
 * separate instance whose later field changes leave the source untouched.
 */
package com.torrerio.services.security;

import com.torrerio.services.components.spi.SensitiveField;

import java.io.Serializable;

public class LdapConfig implements Serializable {
    private static final long serialVersionUID = 8942953058095362395L;
    public boolean enabled = false;
    public String url;
    public String protocol;
    @SensitiveField
    public String systemUsername;
    @SensitiveField
    public String systemPassword;
    public String rootDN;
    public String roleMapping;
    public boolean restrictedLogin;

    /**
     * Copies all eight fields one by one; a null argument throws NullPointerException.
     */
    public LdapConfig(LdapConfig ldapInfo) {
        this.enabled = ldapInfo.enabled;
        this.url = ldapInfo.url;
        this.protocol = ldapInfo.protocol;
        this.systemUsername = ldapInfo.systemUsername;
        this.systemPassword = ldapInfo.systemPassword;
        this.rootDN = ldapInfo.rootDN;
        this.roleMapping = ldapInfo.roleMapping;
        this.restrictedLogin = ldapInfo.restrictedLogin;
    }

    public LdapConfig() {

    }
}
