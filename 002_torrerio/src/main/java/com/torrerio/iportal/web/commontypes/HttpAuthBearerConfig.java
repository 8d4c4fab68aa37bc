/*
 * A credential configuration carrying one token value; equality and hashing depend only on that
 * value.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class HttpAuthBearerConfig extends CredentialConfigBase {
	private static final long serialVersionUID = -2239229789571169204L;

	public String             tokenValue;


    /**
     * This is the only constructor, so every instance is created with a token argument, which may
     * be null.
     */
    public HttpAuthBearerConfig( String tokenValue )
    {
        this.tokenValue = tokenValue;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( obj == null || obj.getClass() != getClass() )
        {
            return false;
        }

        if ( obj == this )
        {
            return true;
        }

        HttpAuthBearerConfig that = (HttpAuthBearerConfig)obj;

        EqualsBuilder builder = new EqualsBuilder();
        builder.append( this.tokenValue, that.tokenValue );

        return builder.isEquals();
    }



   @Override
    public int hashCode()
    {
        // The seeds are odd, as HashCodeBuilder requires. A null token hashes to a fixed value,
        // consistent with equals treating two null tokens as equal.
        HashCodeBuilder builder = new HashCodeBuilder( 2131239659, 1077317065 );
        builder.append( this.tokenValue );

        return builder.toHashCode();
    }
}
