/*
 * Kriging settings on top of the shared interpolation parameters: anisotropy angle, mean, nugget,
 * range, sill, and the variogram type and exponent. Without request values, exponent is EXP1,
 * variogramMode is SPHERICAL, type is KRIGING and the numeric settings are 0.0.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Exponent;
import com.torrerio.services.components.commontypes.VariogramMode;

/**
 * 克里金插值类
 */
public class InterpolationKrigingPostParameter extends InterpolationPostParameter {

	private static final long serialVersionUID = -8174561550229478501L;

    /** 各向异性角度 */
    public double angle;

    /** 结构拟合函数指数 */
    public Exponent exponent = Exponent.EXP1;

    /** 数据平均值 */
    public double mean;

	/** 块金常量 */
    public double nugget;

    /** 变程 */
    public double range;

    /** 基台值 */
    public double sill;

    /** 结构拟合函数类型 */
    public VariogramMode variogramMode = VariogramMode.SPHERICAL;

    /** 插值类型 */
    public InterpolationAlgorithmType type = InterpolationAlgorithmType.KRIGING;

}
