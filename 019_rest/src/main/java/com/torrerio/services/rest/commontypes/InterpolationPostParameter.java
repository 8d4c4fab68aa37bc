/*
 * Base interpolation request parameters, extended by the Cressman and Kriging parameter classes.
 * Input can be described by a filter query with a Z-value field and scale, or given directly as
 * Point3D values. The result grid is described by target data source and dataset names, pixel
 * format, bounds, resolution and an optional clip. searchMode picks the search, with searchRadius
 * for fixed-radius search and expectedCount for variable search.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.ClipParameter;
import com.torrerio.services.components.commontypes.PixelFormat;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SearchMode;

import java.io.Serializable;

public class InterpolationPostParameter implements Serializable {

	/**
	 * Defaults when a request omits them are zValueScale 1, expectedCount 12,
	 * maxPointCountForInterpolation 200 and maxPointCountInNode 50; the other numbers are 0.0 and
	 * the object fields null.
	 */
	private static final long serialVersionUID = -4167780241064664526L;

    /** 数据源或者数据集过滤参数 */
    public QueryParameter filterQueryParameter;

    /** 存储用于插值的 Z 值的字段名称 */
    public String zValueFieldName;

	/** Z 值缩放比例 */
    public double zValueScale = 1;

    /** 分析结果数据集所在的数据源名称 */
    public String outputDatasourceName;

    /** 分析结果数据集名称 */
    public String outputDatasetName;

    /** 结果数据集的像素格式 */
    public PixelFormat pixelFormat;

    /** 结果数据集的地理范围 */
    public Rectangle2D bounds;

    /** 结果栅格数据集的分辨率 */
    public double resolution;

    /** 搜索方式参数 */
    public SearchMode searchMode;

    /** 固定半径搜索时的搜索半径 */
    public double searchRadius;

    /** 变长搜索参数，表示期望搜索到的点数 */
    public int expectedCount = 12;

    /** 插值使用最大点数 */
    public int maxPointCountForInterpolation = 200;

    /** 最大搜索点数 */
    public int maxPointCountInNode = 50;

    /** 用于插值的带 Z 值点 */
    public Point3D[] inputPoints;

    /** 裁剪参数 */
    public ClipParameter clipParam;

}
