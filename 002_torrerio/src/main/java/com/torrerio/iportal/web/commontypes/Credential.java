/*
 * Serializable named credential holding a description, a type, a config object and a username.
 * Equality and hashing cover all six fields, including id.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 凭证
 */
public class Credential implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized forms readable after compatible class changes.
     */
    private static final long serialVersionUID = 3490612271527357264L;
    public Integer id;
    public String name;
    public String description;
    public CredentialType type;
    public CredentialConfigBase config;
    public String username;

    public Credential() {
    }

    /**
     * Leaves id null, so a credential built here does not equal a copy with an id until its id is
     * set.
     */
    public Credential(String name, String description, CredentialType type, CredentialConfigBase config, String username) {
        this.name = name;
        this.description = description;
        this.type = type;
        this.config = config;
        this.username = username;
    }

    /**
     * Checks the class before identity, so null and subclasses return false first. config is
     * compared with its own equals, and CredentialConfigBase does not override it, so base configs
     * match only when they are the same object.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        Credential rhs = (Credential) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.id, rhs.id).append(this.name, rhs.name)
                .append(this.description, rhs.description)
                .append(this.type, rhs.type)
                .append(this.config, rhs.config)
                .append(this.username, rhs.username);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs odd seeds, and both are odd. Hashing uses the same fields as
        // equals, so equal credentials get the same hash.
        HashCodeBuilder builder = new HashCodeBuilder(2022011317, 2022011337);
        builder.append(this.id).append(this.name).append(this.description)
                .append(this.type)
                .append(this.config)
                .append(this.username);
        return builder.toHashCode();
    }
}
