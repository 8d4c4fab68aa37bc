/*
 * Defines a single distance measurement mode, Geodesic.
 */
package com.torrerio.services.components.commontypes;

/**
 * 距离量算方式
 */
public enum DistanceMode {
    Geodesic;
}
