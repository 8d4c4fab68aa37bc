/*
 * Request parameters for buffer analysis of one geometry: the geometry together with its projected
 * coordinate system, and a BufferAnalystParameter holding the buffer settings.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;

import java.io.Serializable;

/**
 * 几何对象缓冲区方法参数类
 */
public class GeometryBufferPostParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 待缓冲区分析的几何对象
     */
    public GeometryWithPrjCoordSys sourceGeometry;

    /**
     * 缓冲区分析参数
     */
    public BufferAnalystParameter analystParameter;
}
