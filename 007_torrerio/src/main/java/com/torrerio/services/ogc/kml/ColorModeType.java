/*
 * Maps each color mode to its lowercase text form and back again.
 */
package com.torrerio.services.ogc.kml;

public enum ColorModeType {
    NORMAL( "normal" ),
    RANDOM( "random" );
    private final String value;


    ColorModeType( String v)
    {
        value = v;
    }

    public String value( )
    {
        return value;
    }

    /**
     * Scans the constants for an exact, case-sensitive text match. Any other input, including
     * null, throws IllegalArgumentException carrying that input.
     */
    public static ColorModeType fromValue( String v )
    {
        for ( ColorModeType c : ColorModeType.values( ) )
        {
            if ( c.value.equals( v ) )
            {
                return c;
            }
        }
        throw new IllegalArgumentException( v );
    }
}
