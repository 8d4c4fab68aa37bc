package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class ArcGISMapExtend implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
     * 初始化一个新实例(<code>ArcGISMapExtend</code>)
     */
	public ArcGISMapExtend() {
    	
    }
    
    /**
     * 初始化一个新实例(<code>ArcGISMapExtend</code>)。
     * 
     * @param xMin 视图左下角点 x 坐标。
     * @param yMin 视图左下角点 y 坐标。
     * @param xMax 视图右上角点 x 坐标。
     * @param yMax 视图右上角点 y 坐标。
     */
	public ArcGISMapExtend(double xMin, double yMin, double xMax, double yMax) {
        this.xmin = xMin;
        this.ymin = yMin;
        this.xmax = xMax;
        this.ymax = yMax;
    }
	
	/**
     * 初始化一个新实例(<code>ArcGISMapExtend</code>)。
     * 
     * @param xMin 视图左下角点 x 坐标。
     * @param yMin 视图左下角点 y 坐标。
     * @param xMax 视图右上角点 x 坐标。
     * @param yMax 视图右上角点 y 坐标。
     * @param epsg 空间参考的epsg代码
     */
	public ArcGISMapExtend(double xMin, double yMin, double xMax, double yMax, int epsg) {
        this.xmin = xMin;
        this.ymin = yMin;
        this.xmax = xMax;
        this.ymax = yMax;
        // The EPSG code becomes wkid only. latestWKID keeps its default.
        ArcGISSpatialReference arcGISSpatialReference = new ArcGISSpatialReference();
        arcGISSpatialReference.wkid = epsg;
        this.spatialReference = arcGISSpatialReference;
    }

	/**
	 * 初始化新实例(<code>ArcGISMapExtend</code>)
	 * @param bounds 请求的bbox
	 * @param sr 空间参考信息
	 */
	public ArcGISMapExtend(Rectangle2D bounds, ArcGISSpatialReference sr) {
		// Left and bottom map to the min corner, and right and top to the max corner. For example,
		// bounds 0,0 to 10,5 gives xmin 0, ymin 0, xmax 10, ymax 5. A null bounds throws
		// NullPointerException. sr is stored by reference.
		this.xmin = bounds.getLeft();
		this.ymin = bounds.getBottom();
		this.xmax = bounds.getRight();
		this.ymax = bounds.getTop();
		this.spatialReference = sr;
	}

    /**
     * 获取或设置视图左下角点 X 坐标。
     */
    public double xmin;
    /**
     * 获取或设置视图左下角点 Y 坐标。
     */
    public double ymin;
    /**
     *  获取或设置视图右上角点 X 坐标。
     */
    public double xmax;
    /**
     * 获取或设置视图右上角点 Y 坐标。
     */
    public double ymax;

    /**
     * Stays null when built with the no-argument or four-coordinate constructor.
     */
    public ArcGISSpatialReference spatialReference;
}
