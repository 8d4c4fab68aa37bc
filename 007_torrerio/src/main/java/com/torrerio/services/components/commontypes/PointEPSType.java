package com.torrerio.services.components.commontypes;

/**
 * PointEPS 对象 Type 属性的类型。
 * <p>
 * PointEPS 对象具有一个Type属性，指示当前点的类型。
 * </p>
 */
public enum PointEPSType {
	AttachPoint,
	BreakPoint,
	EnterDtm,
	FlagPoint1,
	FlagPoint2,
	FlagPoint4,
	FormicatePoint,
	FrameworkPoint,
	HeightMark,
	LTypeArc,
	LTypeCurve,
	LTypeLine,
	NewPoint,
	/**
	 * PointEPS() uses None as its default type.
	 */
	None,
	SmoothPoint,
	SurveyPoint,
	TurnPoint,
	UnknownPoint
}
