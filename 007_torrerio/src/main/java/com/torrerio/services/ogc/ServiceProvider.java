/*
 * Holds a service provider's name, site and contact, with a copy constructor and final equals and
 * hashCode over those three fields; the contact is compared through ServiceContact's own
 * field-based equality.
 */
package com.torrerio.services.ogc;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ServiceProvider implements Serializable{
    private static final long serialVersionUID = 1548079816601008367L;

    public String providerName = null; // 服务提供商的名称
    public String providerSite = null;	// 服务提供商的联系链接
    public ServiceContact serviceContact = null; // 服务的联系信息

    public ServiceProvider() {
    }

    /**
     * The contact is copied through ServiceContact's copy constructor, so the copy does not share
     * it with the source; a null contact stays null.
     */
    public ServiceProvider(ServiceProvider from){
        if(from==null){
            throw new IllegalArgumentException();
        }
        this.providerName = from.providerName;
        this.providerSite = from.providerSite;
        if(from.serviceContact != null ){
            this.serviceContact = new ServiceContact(from.serviceContact);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if ( obj == null ) {
            return false;
        }
        if ( !(obj instanceof ServiceProvider) ){
            return false;
        }

        ServiceProvider oth = (ServiceProvider)obj;
        // Null against null counts as equal for each field, so two providers with no contact are
        // equal when their names and sites match.
        return new EqualsBuilder().append(providerName, oth.providerName)
                .append(providerSite, oth.providerSite)
                .append(serviceContact, oth.serviceContact)
                .isEquals();
    }


    @Override
    public final int hashCode() {
        return new HashCodeBuilder( 101, 103 )
                .append(providerName)
                .append(providerSite)
                .append(serviceContact)
                .toHashCode();
    }
}
