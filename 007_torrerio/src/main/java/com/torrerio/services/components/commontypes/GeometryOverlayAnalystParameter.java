package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 几何叠加分析的参数类
 * <p>
 * 该类是用于定义几何叠加分析时所需要的信息，如分析的几何对象和分析时需要满足的条件。该类在几何叠加分析时用来传递参数信息。
 * </p>
 *
 */
public class GeometryOverlayAnalystParameter implements Serializable
{
    /**
     * 几何叠加分析时使用的容限，默认为1e-10
     */
	public double tolerance = 1e-10;
}
