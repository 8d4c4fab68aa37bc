/*
 * Adds a line width to the shared color fields; the width stays 0.0 until set.
 */
package com.torrerio.services.ogc.kml;

public class LineStyle extends AbstractStyle {


    protected double width;

    public double getWidth() {
        return width;
    }

    public void setWidth( double value )
    {
        this.width = value;
    }


}
