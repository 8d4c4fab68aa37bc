/*
 * Request parameters for extracting by geometry from a model layer: the clipping region
 * geometries, the scene and layer names that locate the layer, and an interpolation distance.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;

import java.io.Serializable;

/**
 * 数据提取（按几何对象提取）查询操作 参数类
 */
public class GeometryExtractVector3DPostParameter implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 裁剪几何面对象
	 */
	public Geometry[] geometries;
	/**
	 * 模型图层所在三维场景的名称
	 */
	public String sceneName;
	/**
	 * 模型图层名称
	 */
	public String layerName;
	/**
	 * 插值距离
	 */
	public double interpolationDistance;
}
