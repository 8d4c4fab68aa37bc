/*
 * A BuildinMap variant that names an internet map. The one-argument constructor also sets the
 * inherited isInternetMap flag to true. The no-argument constructor leaves both the name and the
 * flag at their defaults.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class InternetBuildinMap extends BuildinMap {
    private static final long serialVersionUID = -2398914184677369792L;

    public String internetMapName;

    public InternetBuildinMap() {
    }

    public InternetBuildinMap( String internetMapName ) {
        this.internetMapName = internetMapName;
        this.isInternetMap = true;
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

        InternetBuildinMap that = (InternetBuildinMap)obj;

        EqualsBuilder builder = new EqualsBuilder();
        // Parent equality is checked first and then internetMapName. Two maps are equal only when
        // BuildinMap considers them equal and their names also match.
        builder.appendSuper( super.equals( obj ) )
               .append( internetMapName, that.internetMapName );

        return builder.isEquals();
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder builder = new HashCodeBuilder( 1445010193, 1413410407 );
        builder.appendSuper( super.hashCode() )
               .append( internetMapName );

        return builder.toHashCode();
    }
}
