/*
 * A credential configuration holding a user name and a password. Equality and hashing use exactly
 * these two fields, so two configs with the same pair can stand in for each other as map keys.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class HttpAuthBasicConfig extends CredentialConfigBase {
	private static final long serialVersionUID = 7974713667820759129L;
	public String             username;
    public String             password;


    public HttpAuthBasicConfig( String username, String password )
    {
        this.username = username;
        this.password = password;
    }

    @Override
    public boolean equals( Object obj )
    {
        // The class test runs before the identity test. Neither this method nor the comparison
        // below calls the parent's equals, so inherited state does not affect the result.
        if ( obj == null || obj.getClass() != getClass() )
        {
            return false;
        }

        if ( obj == this )
        {
            return true;
        }

        HttpAuthBasicConfig that = (HttpAuthBasicConfig)obj;

        EqualsBuilder builder = new EqualsBuilder();
        builder.append( this.username, that.username )
        .append( this.password, that.password );

        return builder.isEquals();
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder builder = new HashCodeBuilder( 1432005971, 1630095673 );

        builder.append( this.username );
        builder.append( this.password );

        return builder.toHashCode();
    }
}
