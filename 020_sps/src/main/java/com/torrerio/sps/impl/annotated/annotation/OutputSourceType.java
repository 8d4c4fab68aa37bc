/*
 * Where an output's value comes from: return, parameter or field.
 */
package com.torrerio.sps.impl.annotated.annotation;

public enum OutputSourceType {
    RETURN,
    PARAMETER,
    FIELD
}
