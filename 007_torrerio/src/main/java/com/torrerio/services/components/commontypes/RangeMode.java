/*
 * Six range mode constants; their declaration order fixes each ordinal().
 */
package com.torrerio.services.components.commontypes;

public enum RangeMode {
    CUSTOMINTERVAL,
    EQUALINTERVAL,
    LOGARITHM,
    QUANTILE,
    SQUAREROOT,
    STDDEVIATION;
}
