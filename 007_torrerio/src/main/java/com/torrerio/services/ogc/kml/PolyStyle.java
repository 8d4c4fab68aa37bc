/*
 * Adds fill and outline flags to the shared color fields.
 */
package com.torrerio.services.ogc.kml;

public class PolyStyle extends AbstractStyle {
    public void setFill( boolean value )
    {
        this.fill = value;
    }

    public boolean isFill( )
    {
        return fill;
    }

    public void setOutline( boolean value )
    {
        this.outline = value;
    }

    public boolean isOutline( )
    {
        return outline;
    }

    /**
     * Both flags start false until set, because boolean fields default to false.
     */
    protected boolean fill;
    protected boolean outline;
}
