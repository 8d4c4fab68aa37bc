/*
 * Three constants, NONE, YAXES and ALL, with no behavior attached here.
 */
package com.torrerio.services.components.commontypes;

public enum GraphAxesTextDisplayMode {
    NONE, YAXES, ALL

}
