/*
 * Request parameters for skyline analysis: the 3D sight polyline, the viewer point, the height of
 * the view body, and a flag to convert longitude/latitude input to Cartesian plane coordinates.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.GeoLine3D;
import com.torrerio.services.components.commontypes.Point3D;

import java.io.Serializable;

/**
 * 天际线分析方法参数类
 */
public class GeometrySkylineSectorBodyPostParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 天际线分析方法中的视线折线对象
     */
    public GeoLine3D line3D;
    /**
     * 是否将输入的几何对象从经纬度转换为笛卡尔平面坐标
     */
    public boolean lonlat;
    /**
     * 视景体的高度
     */
    public double height;
    /**
     * 视点
     */
    public Point3D viewerPoint;

}
