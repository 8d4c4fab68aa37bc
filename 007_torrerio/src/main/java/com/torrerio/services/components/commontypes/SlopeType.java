/*
 * Lists the units a slope value may use: degrees, radians or percent.
 */
package com.torrerio.services.components.commontypes;

/**
 * 坡度的单位（常量与引擎同名，按名称转换）
 */
public enum SlopeType {
    DEGREE,
    RADIAN,
    PERCENT;
}
