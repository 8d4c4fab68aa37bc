package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * <p>Title: ArcGISTileInfo</p>
 * <p>Description:描述 ArcGIS 服务中瓦片的详细信息的类。 </p>
 */
public class ArcGISTileInfo implements Serializable {

	/**
	 * 初始化该类的新实例。
	 */
	public ArcGISTileInfo() {

	}

	/**
	 * 初始化该类的新实例。
	 *
	 * @param rows
	 *            瓦片的高度。
	 * @param cols
	 *            瓦片的宽度。
	 * @param dpi
	 *            瓦片的 DPI。
	 * @param origin
	 *            瓦片方案原点的坐标。
	 * @param spatialReference
	 *            瓦片方案的空间参考。
	 * @param lods
	 *            瓦片方案中其它详细程度（LOD）的集合。每个 LOD 都有一个等级、比例和分辨率。
	 */
	public ArcGISTileInfo(int rows, int cols, double dpi, Point2D origin, ArcGISSpatialReference spatialReference,
			LODInfo[] lods) {
		this.rows = rows;
		this.cols = cols;
		this.dpi = dpi;
		this.origin = origin;
		this.spatialReference = spatialReference;

		// Cloning the array keeps later changes to the caller's array out, but the LODInfo
		// elements are shared. A null lods throws NullPointerException. origin and
		// spatialReference are kept by reference, and format is left null.
		this.lods = lods.clone();
	}

	/**
	 * 获取或设置瓦片的高度。
	 */
	public int rows;
	/**
	 * 获取或设置瓦片的宽度。
	 */
	public int cols;
	/**
	 * 获取或设置瓦片的 DPI。
	 */
	public double dpi;

	/**
	 * 获取或设置瓦片方案原点的坐标。
	 */
	public Point2D origin;	
	
	/**
	 * 缓存图片格式
	 */
	public String format;
	/**
	 * 获取或设置瓦片方案中其它详细程度（LOD）的集合。每个 LOD 都有一个等级、比例和分辨率。
	 */
	public LODInfo[] lods;

	/**
	 * 获取或设置瓦片方案的空间参考。
	 */
	public ArcGISSpatialReference spatialReference;

}
