/*
 * Maps each predefined geographic coordinate system to its integer type value and back again
 * through valueOf(int).
 */
package com.torrerio.services.components.commontypes;

/**
 * 地理坐标系类型。value() 为类型值：小于 0 为用户自定义，37300 至 37400 之间为专属地理坐标系，其余即 EPSG 代码。
 */
public enum CoordSysType {
    GCS_USER_DEFINE(-1),
    GCS_WGS_1984(4326),
    GCS_TIMBALAI_1948(4298),
    GCS_JAPAN_2000(37301),
    GCS_XIAN_1980(37312),
    GCS_CHINA_2000(37313),
    GCS_MOON_2000(37401);

    private final int value;

    CoordSysType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * 由类型值取类型，没有对应的预定义类型时返回 GCS_USER_DEFINE。
     */
    public static CoordSysType valueOf(int value) {
        // This is a linear scan in declaration order. Unknown codes such as 3857 or -5 fall
        // through to GCS_USER_DEFINE, whose value() is -1, so the original code is not kept.
        for (CoordSysType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return GCS_USER_DEFINE;
    }
}
