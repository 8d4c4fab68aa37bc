/*
 * Lists 43 fixed kinds of geometry property, each built with the same number for value and
 * ugcValue, from 1 to 43 in declaration order, and turns each into a localized label. The label
 * comes from an if-else chain in toString that tests identity in that same order, so the instance
 * with value k is matched on the k-th test. Labels come from the processes_resources bundle
 * through the processes.utils InternalResource, except for the deprecated PRECISE_AREA, whose key
 * is in processes_data_resources. getTitle just returns that label.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

import com.torrerio.iobjects.processes.utils.InternalResource;

/**
 * 对象属性类型枚举类
 */
public class GeometryPropertyType  extends com.torrerio.data.Enum {
	/**
	 *  X 坐标
	 */
	public static final GeometryPropertyType X_POINT_PRJCOORDSYS = new GeometryPropertyType(1,1);
	/**
	 *  Y 坐标
	 */
	public static final GeometryPropertyType Y_POINT_PRJCOORDSYS = new GeometryPropertyType(2,2);
	/**
	 *  Z 坐标
	 */
	public static final GeometryPropertyType Z_POINT_PRJCOORDSYS = new GeometryPropertyType(3,3);
	/**
	 * 对象的第一个坐标点的坐标，以逗号分隔
	 */
	public static final GeometryPropertyType POINT_PRJCOORDSYS = new GeometryPropertyType(4,4);
	/**
	 *  中心点的三维坐标,以逗号分隔
	 */
	public static final GeometryPropertyType CENTER_POINT_PRJCOORDSYS = new GeometryPropertyType(5,5);
	/**
	 *  内点的三维坐标,以逗号分隔
	 */
	public static final GeometryPropertyType INNER_POINT_PRJCOORDSYS = new GeometryPropertyType(6,6);
	/**
	 * 对象的精确面积
	 */
	public static final GeometryPropertyType GEOPRECISE_AREA = new GeometryPropertyType(7,7);
	 /**
	  * 对象的精确长度，对于点对象为 0,对于面对象返回周长
	  */
	public static final GeometryPropertyType GEOPRECISE_PERIMETER = new GeometryPropertyType(8,8);
	/**
	 * 线数据的首结点，以逗号分隔
	 */
	public static final GeometryPropertyType START_POINT = new GeometryPropertyType(9,9);
	/**
	 * 线数据的中间点，以逗号分隔
	 */
	public static final GeometryPropertyType MIDDLE_POINT = new GeometryPropertyType(10,10);
	/**
	 * 线数据的尾结点，以逗号分隔
	 */
	public static final GeometryPropertyType END_POINT = new GeometryPropertyType(11,11);
	/**
	 * 对象组成部分个数
	 */
	public static final GeometryPropertyType PART_COUNT = new GeometryPropertyType(12,12);
	/**
	 * 对象中结点的个数
	 */
	public static final GeometryPropertyType VERTEX_COUNT =new GeometryPropertyType(13,13);
	/**
	 * 规则图斑包围盒的九个特征点，适用于面对象，选择规则矩形图斑时有效
	 */
	public static final GeometryPropertyType BOUNDS_PRJCOORDSYS = new GeometryPropertyType(14,14);
	/**
	 * X 坐标
	 */
	public static final GeometryPropertyType CENTER_POINT_PRJCOORDSYS_X = new GeometryPropertyType(15,15);
	/**
	 * Y 坐标
	 */
	public static final GeometryPropertyType CENTER_POINT_PRJCOORDSYS_Y = new GeometryPropertyType(16,16);
	/**
	 * Z 坐标
	 */
	public static final GeometryPropertyType CENTER_POINT_PRJCOORDSYS_Z = new GeometryPropertyType(17,17);
	/**
	 * M 坐标
	 */
	public static final GeometryPropertyType CENTER_POINT_PRJCOORDSYS_M = new GeometryPropertyType(18,18);
	/**
	 * X 坐标
	 */
	public static final GeometryPropertyType INNER_POINT_PRJCOORDSYS_X = new GeometryPropertyType(19,19);
	/**
	 * Y 坐标
	 */
	public static final GeometryPropertyType INNER_POINT_PRJCOORDSYS_Y = new GeometryPropertyType(20,20);
	/**
	 * Z 坐标
	 */
	public static final GeometryPropertyType INNER_POINT_PRJCOORDSYS_Z = new GeometryPropertyType(21,21);
	/**
	 * M 坐标
	 */
	public static final GeometryPropertyType INNER_POINT_PRJCOORDSYS_M = new GeometryPropertyType(22,22);
	/**
	 * X坐标
	 */
	public static final GeometryPropertyType START_POINT_X = new GeometryPropertyType(23,23);
	/**
	 * Y坐标
	 */
	public static final GeometryPropertyType START_POINT_Y = new GeometryPropertyType(24,24);
	/**
	 * Z坐标
	 */
	public static final GeometryPropertyType START_POINT_Z = new GeometryPropertyType(25,25);
	/**
	 * M坐标
	 */
	public static final GeometryPropertyType START_POINT_M = new GeometryPropertyType(26,26);
	/**
	 * X坐标
	 */
	public static final GeometryPropertyType MIDDLE_POINT_X = new GeometryPropertyType(27,27);
	/**
	 * Y坐标
	 */
	public static final GeometryPropertyType MIDDLE_POINT_Y = new GeometryPropertyType(28,28);
	/**
	 * Z坐标
	 */
	public static final GeometryPropertyType MIDDLE_POINT_Z = new GeometryPropertyType(29,29);
	/**
	 * M坐标
	 */
	public static final GeometryPropertyType MIDDLE_POINT_M = new GeometryPropertyType(30,30);
	/**
	 * X坐标
	 */
	public static final GeometryPropertyType END_POINT_X = new GeometryPropertyType(31,31);
	/**
	 * Y坐标
	 */
	public static final GeometryPropertyType END_POINT_Y = new GeometryPropertyType(32,32);
	/**
	 * Z坐标
	 */
	public static final GeometryPropertyType END_POINT_Z = new GeometryPropertyType(33,33);
	/**
	 * M坐标
	 */
	public static final GeometryPropertyType END_POINT_M = new GeometryPropertyType(34,34);
	/**
	 * 该线段的方位角非法时返回 null
	 */
	public static final GeometryPropertyType LINE_BEARING = new GeometryPropertyType(35,35);
	/**
	 * 简单面或者复合面中间镂空区域的个数，简单点，简单线以及区域点，区域线为 0，对非法复合面不做限制
	 */
	public static final GeometryPropertyType HOLE_COUNT = new GeometryPropertyType(36,36);
	/**
	 * X方向上最小范围
	 */
	public static final GeometryPropertyType BOUNDS_PRJCOORDSYS_MINX = new GeometryPropertyType(37,37);
	/**
	 * Y方向上最小范围
	 */
	public static final GeometryPropertyType BOUNDS_PRJCOORDSYS_MINY = new GeometryPropertyType(38,38);
	/**
	 * X方向上最大范围
	 */
	public static final GeometryPropertyType BOUNDS_PRJCOORDSYS_MAXX = new GeometryPropertyType(39,39);
	/**
	 * Y方向上最大范围
	 */
	public static final GeometryPropertyType BOUNDS_PRJCOORDSYS_MAXY = new GeometryPropertyType(40,40);
	/**
	 * Z方向上最小范围
	 */
	public static final GeometryPropertyType BOUNDS_PRJCOORDSYS_MINZ = new GeometryPropertyType(41,41);
	/**
	 * Z方向上最大范围
	 */
	public static final GeometryPropertyType BOUNDS_PRJCOORDSYS_MAXZ = new GeometryPropertyType(42,42);
	/**
	 * 对象的精确面积<br>
	 * 此选项已经过期。请用 GEOPRECISE_AREA
	 */
	@Deprecated
	public static final GeometryPropertyType PRECISE_AREA = new GeometryPropertyType(43,43);
	
	/**
	 * Protected rather than private, so subclasses can add instances; an instance built that way
	 * matches no branch in toString and gets the empty label. Every one of the 43 constants passes
	 * the same number twice, so value and ugcValue never differ among them.
	 */
	protected GeometryPropertyType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	/**
	 * Builds the label by comparing this against each constant with ==, which works because each
	 * constant is one shared instance; equals is not used. A constant added without its own branch
	 * here gets an empty label.
	 */
	@Override
	public String toString() {
		// Default kept when no branch matches, which for the 43 constants here never happens.
		String result = "";
		if (this == X_POINT_PRJCOORDSYS) {
			// Value 1; values 1 to 3 are single axes of the point, and value 4 below is the whole
			// point as one string.
			result = InternalResource.loadString("",
					"String_XPointPrjCoordSys",
					"processes_resources");
		} else if (this == Y_POINT_PRJCOORDSYS) {
			result = InternalResource.loadString("",
					"String_YPointPrjCoordSys",
					"processes_resources");
		} else if (this == Z_POINT_PRJCOORDSYS) {
			result = InternalResource.loadString("",
					"String_ZPointPrjCoordSys",
					"processes_resources");
		} else if (this == POINT_PRJCOORDSYS) {
			result = InternalResource.loadString("",
					"String_PointPrjCoordSys",
					"processes_resources");
		} else if (this == CENTER_POINT_PRJCOORDSYS) {
			result = InternalResource.loadString("",
					"String_CenterPointPrjCoordSys",
					"processes_resources");
		} else if (this == INNER_POINT_PRJCOORDSYS) {
			result = InternalResource.loadString("",
					"String_InnerPointPrjCoordSys",
					"processes_resources");
		} else if (this == GEOPRECISE_AREA) {
			// Value 7; the deprecated PRECISE_AREA at value 43 describes the same quantity but
			// reads a different key from a different bundle, so the two can show different labels.
			result = InternalResource.loadString("",
					"String_GeoPreciseArea",
					"processes_resources");
		} else if (this == GEOPRECISE_PERIMETER) {
			result = InternalResource.loadString("",
					"String_GeoPrecisePerimeter",
					"processes_resources");
		} else if (this == START_POINT) {
			// Values 9 to 11 are the start, middle and end points of a line as whole points;
			// values 23 to 34 repeat them per axis with keys ending in _X, _Y, _Z and _M.
			result = InternalResource.loadString("",
					"String_StartPoint",
					"processes_resources");
		} else if (this == MIDDLE_POINT) {
			result = InternalResource.loadString("",
					"String_MiddlePoint",
					"processes_resources");
		} else if (this == END_POINT) {
			result = InternalResource.loadString("",
					"String_EndPoint",
					"processes_resources");
		} else if (this == PART_COUNT) {
			result = InternalResource.loadString("",
					"String_PartCount",
					"processes_resources");
		} else if (this == VERTEX_COUNT) {
			// Value 13; unlike the neighbouring PartCount key, this key separates Vertex and Count
			// with an underscore, and that exact spelling is what gets looked up.
			result = InternalResource.loadString("",
					"String_Vertex_Count",
					"processes_resources");
		} else if (this == BOUNDS_PRJCOORDSYS) {
			// Value 14, the bounding-box feature points; values 37 to 42 give min and max extents
			// on each axis as separate constants.
			result = InternalResource.loadString("",
					"String_BoundsPrjCoordSys",
					"processes_resources");
		} else if (this == CENTER_POINT_PRJCOORDSYS_X) {
			// Values 15 to 18: each key is the center point key from value 5 with _X, _Y, _Z or _M
			// added, the same four-suffix pattern later used for inner, start, middle and end
			// points.
			result = InternalResource.loadString("",
					"String_CenterPointPrjCoordSys_X",
					"processes_resources");
		} else if (this == CENTER_POINT_PRJCOORDSYS_Y) {
			result = InternalResource.loadString("",
					"String_CenterPointPrjCoordSys_Y",
					"processes_resources");
		} else if (this == CENTER_POINT_PRJCOORDSYS_Z) {
			result = InternalResource.loadString("",
					"String_CenterPointPrjCoordSys_Z",
					"processes_resources");
		} else if (this == CENTER_POINT_PRJCOORDSYS_M) {
			result = InternalResource.loadString("",
					"String_CenterPointPrjCoordSys_M",
					"processes_resources");
		} else if (this == INNER_POINT_PRJCOORDSYS_X) {
			// Values 19 to 22, the inner point per axis, mirroring the center point group above.
			result = InternalResource.loadString("",
					"String_InnerPointPrjCoordSys_X",
					"processes_resources");
		} else if (this == INNER_POINT_PRJCOORDSYS_Y) {
			result = InternalResource.loadString("",
					"String_InnerPointPrjCoordSys_Y",
					"processes_resources");
		} else if (this == INNER_POINT_PRJCOORDSYS_Z) {
			result = InternalResource.loadString("",
					"String_InnerPointPrjCoordSys_Z",
					"processes_resources");
		} else if (this == INNER_POINT_PRJCOORDSYS_M) {
			result = InternalResource.loadString("",
					"String_InnerPointPrjCoordSys_M",
					"processes_resources");
		} else if (this == START_POINT_X) {
			// Values 23 to 26; from here the keys drop the PrjCoordSys part, following the
			// StartPoint key of value 9.
			result = InternalResource.loadString("",
					"String_StartPoint_X",
					"processes_resources");
		} else if (this == START_POINT_Y) {
			result = InternalResource.loadString("",
					"String_StartPoint_Y",
					"processes_resources");
		} else if (this == START_POINT_Z) {
			result = InternalResource.loadString("",
					"String_StartPoint_Z",
					"processes_resources");
		} else if (this == START_POINT_M) {
			result = InternalResource.loadString("",
					"String_StartPoint_M",
					"processes_resources");
		} else if (this == MIDDLE_POINT_X) {
			// Values 27 to 30, built on the MiddlePoint key of value 10.
			result = InternalResource.loadString("",
					"String_MiddlePoint_X",
					"processes_resources");
		} else if (this == MIDDLE_POINT_Y) {
			result = InternalResource.loadString("",
					"String_MiddlePoint_Y",
					"processes_resources");
		} else if (this == MIDDLE_POINT_Z) {
			result = InternalResource.loadString("",
					"String_MiddlePoint_Z",
					"processes_resources");
		} else if (this == MIDDLE_POINT_M) {
			result = InternalResource.loadString("",
					"String_MiddlePoint_M",
					"processes_resources");
		} else if (this == END_POINT_X) {
			// Values 31 to 34, built on the EndPoint key of value 11.
			result = InternalResource.loadString("",
					"String_EndPoint_X",
					"processes_resources");
		} else if (this == END_POINT_Y) {
			result = InternalResource.loadString("",
					"String_EndPoint_Y",
					"processes_resources");
		} else if (this == END_POINT_Z) {
			result = InternalResource.loadString("",
					"String_EndPoint_Z",
					"processes_resources");
		} else if (this == END_POINT_M) {
			result = InternalResource.loadString("",
					"String_EndPoint_M",
					"processes_resources");
		} else if (this == LINE_BEARING) {
			// Value 35; per the constant's own comment the bearing itself may be null, but this
			// label is the looked-up string either way.
			result = InternalResource.loadString("",
					"String_LineBearing",
					"processes_resources");
		} else if (this == HOLE_COUNT) {
			result = InternalResource.loadString("",
					"String_HoleCount",
					"processes_resources");
		} else if (this == BOUNDS_PRJCOORDSYS_MINX) {
			// Values 37 to 42 run MinX, MinY, MaxX, MaxY, then MinZ, MaxZ, so the two Z bounds
			// come after both planar pairs rather than beside their X and Y counterparts.
			result = InternalResource.loadString("",
					"String_BoundsPrjCoordSys_MinX",
					"processes_resources");
		} else if (this == BOUNDS_PRJCOORDSYS_MINY) {
			result = InternalResource.loadString("",
					"String_BoundsPrjCoordSys_MinY",
					"processes_resources");
		} else if (this == BOUNDS_PRJCOORDSYS_MAXX) {
			result = InternalResource.loadString("",
					"String_BoundsPrjCoordSys_MaxX",
					"processes_resources");
		} else if (this == BOUNDS_PRJCOORDSYS_MAXY) {
			result = InternalResource.loadString("",
					"String_BoundsPrjCoordSys_MaxY",
					"processes_resources");
		} else if (this == BOUNDS_PRJCOORDSYS_MINZ) {
			result = InternalResource.loadString("",
					"String_BoundsPrjCoordSys_MinZ",
					"processes_resources");
		} else if (this ==  BOUNDS_PRJCOORDSYS_MAXZ) {
			result = InternalResource.loadString("",
					"String_BoundsPrjCoordSys_MaxZ",
					"processes_resources");
		} else if (this == PRECISE_AREA) {
			// Value 43, the last test in the chain and the only branch that reads
			// processes_data_resources; its key String_Precise_Area differs from
			// String_GeoPreciseArea used at value 7.
			result = InternalResource.loadString("",
					"String_Precise_Area",
					"processes_data_resources");
		}
		// Empty only for an instance that matched no branch, such as one from a subclass.
		return result;
	}

	/**
	 * Same text as toString; for example CENTER_POINT_PRJCOORDSYS_Z, value 17, returns the label
	 * found on the 17th comparison.
	 */
	public String getTitle() {
		return this.toString();
	}

}
