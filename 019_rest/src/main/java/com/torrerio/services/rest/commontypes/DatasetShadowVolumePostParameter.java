/*
 * Serializable shadow settings: a light type string, the date and time as separate ints, and a
 * viewer position used for artificial light.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Point3D;

import java.io.Serializable;

public class DatasetShadowVolumePostParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 阴影类型。
     */
    public String shadowLightType;
    /**
     * 计算阴影的年、月、日、时、分、秒、时区。
     */
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    /**
     * The time zone defaults to 8, while the date and time fields start at 0.
     */
    public int timeZone=8;
    /**
     * 计算人工光源阴影所需要的视点坐标。
     */
    public Point3D viewerPosition;
}
