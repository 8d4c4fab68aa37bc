/*
 * Three fill modes for default values: ZERO, PREVIOUS and ACCUMULATE.
 */
package com.torrerio.iportal.web.commontypes;

public enum DefaultValueFillMode {
    ZERO, PREVIOUS, ACCUMULATE;
}
