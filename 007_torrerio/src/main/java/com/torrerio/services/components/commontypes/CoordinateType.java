/*
 * Two constants tag which coordinate space a value is expressed in.
 */
package com.torrerio.services.components.commontypes;

/**
 * 坐标类型：像素坐标或地图坐标。
 */
public enum CoordinateType {
    Pixel,
    Map;
}
