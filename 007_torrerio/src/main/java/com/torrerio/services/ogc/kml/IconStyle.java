/*
 * Adds icon settings to the shared color fields: a scale, a heading, an icon link and a hot-spot
 * vector, each held as given.
 */
package com.torrerio.services.ogc.kml;

public class IconStyle extends AbstractStyle {
    /**
     * Scale starts at 1.0 and heading at 0.0 until set; the icon link and hot spot stay null until
     * set.
     */
    protected double scale = 1.0;
    protected double heading = 0.0;
    protected BasicLink icon;
    protected Vec2Type hotSpot;

    public void setScale( double value )
    {
        this.scale = value;
    }

    public double getScale( )
    {
        return scale;
    }

    public void setHeading( double value )
    {
        this.heading = value;
    }

    public double getHeading( )
    {
        return heading;
    }

    public void setIcon( BasicLink value )
    {
        this.icon = value;
    }

    public BasicLink getIcon( )
    {
        return icon;
    }

    public void setHotSpot( Vec2Type value )
    {
        this.hotSpot = value;
    }

    public Vec2Type getHotSpot( )
    {
        return hotSpot;
    }

}
