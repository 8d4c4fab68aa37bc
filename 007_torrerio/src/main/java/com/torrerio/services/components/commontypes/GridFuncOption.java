package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * Numeric options default to 0.0 until set, including ZFactor, even though its field comment calls
 * 1 the usual value.
 */
public class GridFuncOption implements Serializable{
	public static enum GridFunctionType{
		GFHillShade,
		GFOrtho ,
		GFSlope ,
		GFAspect
	}
	public GridFunctionType gridFunctionType;
	
	public String girdFuncName;
	/**
	 * 这个地理坐标系统定位的角度。北为正
	 */
	public double Azimuth;
	
	/**
	 * 这个 angle 是地面上任何一点的入射光线和过该点的法线之间的夹角。
	 */
	public double Altitude;


	/**
	 * 所有象素单元的 Z 数据数值都乘以 Z 因子， 也就是进行乘方或者乘积运算。
	 * 一般情况下，Z 因子的数值设置为 1 就可以了。
	 * 设置 Z 因子为大于 1 的数值会增强地貌的起伏程度，相反ZFactor如果是小于 1 的数值则减轻地貌的起伏程度。
	 */
	public double ZFactor;
}
