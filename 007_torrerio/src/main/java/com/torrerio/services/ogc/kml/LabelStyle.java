/*
 * Adds one scale value to the shared color fields; it stays 0.0 until set.
 */
package com.torrerio.services.ogc.kml;

public class LabelStyle extends AbstractStyle {
    protected double scale;

    public void setScale( double value )
    {
        this.scale = value;
    }

    public double getScale( )
    {
        return scale;
    }

}
