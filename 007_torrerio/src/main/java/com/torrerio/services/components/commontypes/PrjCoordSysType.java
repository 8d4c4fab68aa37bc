/*
 * Lists coordinate system kinds, each carrying an int code. valueOf(int) overloads the enum's
 * built-in lookup by name and maps a code back to its kind.
 */
package com.torrerio.services.components.commontypes;

/**
 * 投影坐标系类型。value() 为类型值：大于 0 时即 EPSG 代码（910101 等为自定义的火星、百度坐标系代码）。
 */
public enum PrjCoordSysType {
    PCS_USER_DEFINED(-1),
    PCS_NON_EARTH(0),
    PCS_EARTH_LONGITUDE_LATITUDE(1),
    PCS_ALL(-2),
    PCS_WGS84(4326),
    PCS_MERCATOR(54004),
    PCS_WGS_1984_WEB_MERCATOR(3857),
    PCS_GCJ02(910101),
    PCS_GCJ02MERCATOR(910102),
    PCS_BD(910111),
    PCS_BDMERCATOR(910112);

    private final int value;

    PrjCoordSysType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * 由类型值取类型，没有对应的预定义类型时返回 PCS_USER_DEFINED。
     */
    public static PrjCoordSysType valueOf(int value) {
        // Checks the constants one by one in declaration order. For example, 3857 returns
        // PCS_WGS_1984_WEB_MERCATOR, while an unlisted code such as 5 and the code -1 both return
        // PCS_USER_DEFINED.
        for (PrjCoordSysType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return PCS_USER_DEFINED;
    }
}
