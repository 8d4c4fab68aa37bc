/*
 * Holds three plain Java settings for generating a geodesic line: its type, how many segments a
 * semicircle is split into, and an optional projected coordinate system.
 */
package com.torrerio.data;

/**
 * 类<b>GeodesicLineParameter</b>表示测地线的相关参数。
 */
public class GeodesicLineParameter
{
	private GeodesicLineType lineType;
	private int semicircleSegment;
	private PrjCoordSys prjCoordSys;

	public GeodesicLineParameter()
	{
		lineType = GeodesicLineType.GREAT_CIRCLE;
		semicircleSegment = 18000;
		prjCoordSys = null;
	}

	/**
	 * Copies field by field, but the PrjCoordSys object is shared with the source instead of being
	 * duplicated; a null parameter throws NullPointerException.
	 */
	public GeodesicLineParameter(GeodesicLineParameter parameter)
	{
		lineType = parameter.getLineType();
		semicircleSegment = parameter.getSemicircleSegment();
		prjCoordSys = parameter.getPrjCoordSys();
		InternalHandleDisposable.makeSureNativeObjectLive(parameter);
	}


	/**
	 * 获取生成的测地线的类型。
	 */
	public GeodesicLineType getLineType()
	{
		return lineType;
	}

	/**
	 * 设置生成的测地线的类型，默认为 GREAT_CIRCLE。
	 */
	public void setLineType(GeodesicLineType value)
	{
		lineType = value;
	}

	/**
	 * 获取测地线半圆段内的线段个数。
	 */
	public int getSemicircleSegment()
	{
		return semicircleSegment;
	}

	/**
	 * 设置测地线半圆段内的线段个数，默认为 18000。
	 */
	public void setSemicircleSegment(int value)
	{
		// No range check is made, so a zero or negative count is stored as given.
		semicircleSegment = value;
	}

	/**
	 * 获取测地线投影方式，默认为 null。
	 */
	public PrjCoordSys getPrjCoordSys()
	{
		return prjCoordSys;
	}

	/**
	 * 设置测地线投影方式，默认为 null。
	 */
	public void setPrjCoordSys(PrjCoordSys value)
	{
		prjCoordSys = value;
	}
	
	
}
