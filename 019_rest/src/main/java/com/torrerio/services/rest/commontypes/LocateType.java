/*
 * Two route-locating modes: locating a point or locating a line.
 */
package com.torrerio.services.rest.commontypes;

/**
 * 路由定位的类型：定位点或定位线。
 */
public enum LocateType {
    POINT,
    LINE
}
