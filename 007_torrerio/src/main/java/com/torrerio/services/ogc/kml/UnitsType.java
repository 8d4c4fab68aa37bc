/*
 * Maps the units for a two-axis offset to their text forms and back, including the camel-case form
 * insetPixels.
 */
package com.torrerio.services.ogc.kml;

public enum  UnitsType {
    FRACTION( "fraction" ),
    PIXELS ( "pixels" ),
    INSET_PIXELS( "insetPixels" );

    private final String value;


    UnitsType( String v )
    {
        value = v;
    }

    public String value( )
    {
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so "InsetPixels" or null falls through to an
     * IllegalArgumentException carrying the input.
     */
    public static UnitsType fromValue( String v )
    {
        for ( UnitsType c : UnitsType.values( ) )
        {
            if ( c.value.equals( v ) )
            {
                return c;
            }
        }
        throw new IllegalArgumentException( v );
    }

}
