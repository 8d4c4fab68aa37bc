package com.torrerio.services.components.commontypes;

/**
 * <p>
 * Title：GeometryType
 * </p>
 * <p>
 * Desciption:几何对象的类型的枚举。
 * </p>
 * 
 */
public enum GeometryType {

	/**
	 * 未知。
	 */
	UNKNOWN,
	/**
	 * 点几何对象。
	 */
	POINT, /**
	 * 线几何对象。
	 */
	LINE, /**
	 * 面几何对象。
	 */
	REGION, /**
	 * 文字几何对象。
	 */
	TEXT,
	
	/**
	 * 多线几何对象。
	 */
	LINEM,
	
	/**
	 * 三维点几何对象。
	 */
	POINT3D,

	/**
	 * 三维线几何对象。
	 */
	LINE3D,

	/**
	 * 三维面几何对象。
	 */
	REGION3D,
    
	/**
	 * Arc(圆弧)对象
	 */
	ARC,
	
    	/**
	 * BSpline对象
	 */
	BSPLINE,
	
    	/**
	 * Cardinal曲线对象
	 */
	CARDINAL,
	
    	/**
	 * Chord（弧弦）对象
	 */
	CHORD,
	
    	/**
	 * Circle(圆)对象
	 */
	CIRCLE,
	
    	/**
	 * Circle3D(三维圆)对象
	 */
	CIRCLE3D,
	
    	/**
	 * Curve对象
	 */
	CURVE,
	
    	/**
	 * Ellipse(椭圆)对象
	 */
	ELLIPSE,
	
	/**
	 * EllipticArc(椭圆弧)对象
	 */
	ELLIPTICARC,
    
	/**
	 * Pie(扇形)对象
	 */
	PIE,
	
    	/**
	 * Rectangle矩形对象
	 */
	RECTANGLE,
	
	/**
	 * RoundRectangle（圆角矩形）对象
	 */
	ROUNDRECTANGLE,
    
	/**
	 * GeoModel对象
	 */
	GEOMODEL,
	
    	/**
	 * GeoModel3D对象
	 */
	GEOMODEL3D,
    
	/**
	 * GeoCompound对象
	 */
	GEOCOMPOUND,

	/**
	 * 兴趣点几何对象 参数化点
	 */
	POINTEPS,
	/**
	 * 兴趣线几何对象 参数化线
	 */
	LINEEPS,
	/**
	 * 兴趣面几何对象 参数化面
	 */
	REGIONEPS,
	/**
	 * 兴趣文字几何对象,参数化文字
	 */
	TEXTEPS,
	
	/**
	 * 标绘目标几何对象
	 */
	GRAPHICOBJECT,
	
	/**
	 * 3D球对象
	 */
	GEOSPHERE,
	
	/**
	 * 3D长方体对象
	 */
	GEOBOX,
	
	/**
	 * 三维广告牌对象
	 */
	GEOBILLBOARD,
	
	/**
	 * 3D椭球对象
	 */
	GEOELLIPSOID,
	
	/**
	 * 三维圆锥
	 */
	GEOCONE,
	
	/**
	 * 3D圆柱对象
	 */
	GEOCYLINDER,
	
	/**
	 * 3维参数化点
	 */
	GEOPARAMETRICPOINT,
	/**
	 * 3维参数化线
	 */
	GEOPARAMETRICLINE,
	/**
	 * 3维参数化面
	 */
	GEOPARAMETRICREGION,
	/**
	 *  3维参数化文字
	 */
	GEOPARAMETRICTEXT,
	
	/**
	 * Tabular对象
	 */
	TABULAR,
	
	/**
	 * Bezier3Curve对象
	 */
	GEOBEZIER3CURVE,
	
	/**
	 * GeoCompoundCurve对象
	 */
	GEOCOMPOUNDCURVE,
	
	/**
	 * 异形面对象
	 */
	GEOCURVEPOLYGON,
	
	/**
	 * 多曲线对象
	 */
	GEOMULTICURVE,
	
	/**
	 * 多曲面对象
	 */
	GEOMULTISURFACE,
	
	/**
	 * 视频. 
	 */
	VIDEO

}
