/*
 * Holds the color string and color mode that every style subclass shares, and stores and returns
 * each value exactly as given.
 */
package com.torrerio.services.ogc.kml;

public abstract class AbstractStyle {
    protected String color;
    protected ColorModeType colorMode;

    public void setColor( String value )
    {
        this.color = value;
    }

    public String getColor( )
    {
        return color;
    }

    public void setColorMode( ColorModeType value )
    {
        this.colorMode = value;
    }

    public ColorModeType getColorMode( )
    {
        return colorMode;
    }
}
