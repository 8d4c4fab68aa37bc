/*
 * Nine length units, metric ones first, then inch, foot, yard, mile.
 */
package com.torrerio.services.components.commontypes;

public enum BufferRadiusUnit {
    MILLIMETER, CENTIMETER, DECIMETER, METER, KILOMETER, INCH, FOOT, YARD, MILE;
}
