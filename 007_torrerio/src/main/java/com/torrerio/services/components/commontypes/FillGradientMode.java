/*
 * Five gradient fill modes, declared in the order NONE, LINEAR, RADIAL, CONICAL, SQUARE.
 */
package com.torrerio.services.components.commontypes;

public enum FillGradientMode {
    NONE, LINEAR, RADIAL, CONICAL, SQUARE;
}
