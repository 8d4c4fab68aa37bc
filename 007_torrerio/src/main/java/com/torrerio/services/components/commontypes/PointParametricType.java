package com.torrerio.services.components.commontypes;

/**
 * 该枚举类型表示点的参数化的类型
 */
public enum PointParametricType {
	/**
	 * 特征点
	 */
	AttachPoint,
	/**
	 * 拐点
	 */
	BreakPoint,
	/**
	 * 插入点
	 */
	EnterDtm,
	/**
	 * 右边的标记点
	 */
	FlagPoint1,

	/**
	 * 左边的标记点
	 */
	FlagPoint2,

	/**
	 * 左下角标记点
	 */
	FlagPoint4,

	/**
	 * 非封闭区域角点
	 */
	FormicatePoint,
	/**
	 * 节点
	 */
	FrameworkPoint,
	/**
	 * 高程注记点
	 */
	HeightMark,

	/**
	 * 二维圆曲线 圆弧
	 */
	LTypeArc,

	/**
	 * 窗口曲线
	 */
	LTypeCurve,

	/**
	 * 窗口线
	 */
	LTypeLine,
	/**
	 * 新添加的不完善点
	 */
	NewPoint,
	/**
	 * 无参数化
	 */
	None,
	/**
	 * 光滑点
	 */
	SmoothPoint,
	/**
	 * 搁置点
	 */
	SurveyPoint,
	/**
	 * 角点
	 */
	TurnPoint,
	/**
	 * 无效点
	 */
	UnknownPoint,
}
