/*
 * Lists the four algorithms an interpolation analysis can choose from.
 */
package com.torrerio.services.rest.commontypes;

/**
 * 插值分析的算法。
 */
public enum InterpolationAlgorithmType {
    IDW,
    KRIGING,
    DENSITY,
    RBF
}
