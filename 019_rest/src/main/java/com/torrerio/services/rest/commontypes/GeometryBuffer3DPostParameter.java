/*
 * Request parameters for a 3D buffer around one 3D geometry, with a radius and a lonlat conversion
 * flag. resultType and joinType are plain strings that default to REGION and ROUND when the
 * request leaves them out.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry3D;

import java.io.Serializable;

/**
 * 几何对象立体缓冲方法参数类
 */
public class GeometryBuffer3DPostParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 三维目标几何对象
     */
    public Geometry3D geometry;

    /**
     * 是否将输入的几何对象从经纬度转换为笛卡尔平面坐标
     */
    public boolean lonlat;

    /**
     * 缓冲半径
     */
    public double distance;

    /**
     * 结果面的类型
     */
    public String resultType = "REGION";

    /**
     * 圆角连接点类型
     */
    public String joinType = "ROUND";

}
