/*
 * Adds Cressman settings, a maximum iteration count and an approximation degree, to the shared
 * interpolation parameters; both default to zero.
 */
package com.torrerio.services.rest.commontypes;

/**
 * Cressman 参数类
 */
public class InterpolationCressmanPostParameter extends InterpolationPostParameter  {

	private static final long serialVersionUID = -7045520573805189248L;

	/** 插值计算的最大迭代次数 */
	public int maxIterationCount;

	/** 插值算法逼近程度 */
	public double approximation;

}
