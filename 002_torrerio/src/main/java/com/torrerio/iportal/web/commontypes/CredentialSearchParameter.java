/*
 * Search parameter for credential queries that adds a sort field and a user name to the inherited
 * criteria. Equality and hashing combine both fields with the superclass's own equals and hashCode
 * results.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CredentialSearchParameter extends SearchParameter {
    private static final long  serialVersionUID = 8261965522742418354L;
    public CredentialOrderBy   orderBy;
    /**
     * The transient modifier keeps this field out of Java serialization, yet equals and hashCode
     * still compare it.
     */
    public transient String    username;

    public enum CredentialOrderBy {
        NAME
    }

    @Override
    public boolean equals(Object obj){
        if (this==obj) {
            return true;
        }
        // The class check means a subclass instance is never equal to this one.
        if (obj==null || getClass()!= obj.getClass()) {
            return false;
        }

        CredentialSearchParameter other = (CredentialSearchParameter)obj;
        return new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .append(this.orderBy, other.orderBy)
                .append(this.username, other.username)
                .isEquals();
    }

    @Override
    public int hashCode(){
        return new HashCodeBuilder (1341428323,1411683389)
                .appendSuper(super.hashCode())
                .append(this.orderBy)
                .append(this.username)
                .toHashCode();
    }
}
