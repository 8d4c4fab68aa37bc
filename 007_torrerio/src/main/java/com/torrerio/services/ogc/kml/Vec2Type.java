/*
 * Holds an x,y pair with separate units for each axis; any value left unset resolves to a default
 * when read.
 */
package com.torrerio.services.ogc.kml;

public class Vec2Type {

    /**
     * The coordinates are boxed Doubles so that null can mean unset, and the getters then return
     * 1.0 instead of failing on unboxing.
     */
    protected Double x;

    protected Double y;

    protected UnitsType xunits;

    protected UnitsType yunits;


    public void setX( Double value )
    {
        this.x = value;
    }

    /**
     * Returns 1.0 when x is unset, so a vector with nothing set reads as (1.0, 1.0) in FRACTION
     * units.
     */
    public double getX( )
    {
        if ( x == null )
        {
            return 1.0;
        }
        return x;
    }


    public void setY( Double value )
    {
        this.y = value;
    }

    public double getY( )
    {
        if ( y == null )
        {
            return 1.0;
        }
        return y;
    }


    /**
     * Falls back to FRACTION when no unit is set; the y axis does the same.
     */
    public UnitsType getXunits( )
    {
        if ( xunits == null )
        {
            return UnitsType.FRACTION;
        }
        else
        {
            return xunits;
        }
    }


    public void setXunits( UnitsType value )
    {
        this.xunits = value;
    }


    public UnitsType getYunits( )
    {
        if ( yunits == null )
        {
            return UnitsType.FRACTION;
        }
        else
        {
            return yunits;
        }
    }


    public void setYunits( UnitsType value )
    {
        this.yunits = value;
    }

}
