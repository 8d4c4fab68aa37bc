/*
 * Holds the ellipsoid constants used by the area calculator, and derives the area series
 * coefficients A to E from the squared eccentricity when an instance is constructed.
 */
package com.torrerio.iobjects.processes.data.datasetprocess.calculaprecisearea;

public class SphericalAreaParasXian1980 {

	public double PI = 3.14159265358979;
	/** 面积计算相关的常量 **/
	public double param_a = 0.0;// 常量，坐标
	public double param_d = 1.0e-12;// 常量，坐标1.0e-12
	/**
	 * This value equals 180 × 3600 / π.
	 */
	public double p = 206264.8062471;// 每弧度的秒数
	
	/** 椭球参数 **/
	public double a = 6378140;// 长半轴

	public double b = 6.356755288157528E06;// 短半轴
	public double alpha = 0.0033528131778969143;// 扁率
	public double e2 = 0.00669438499958795;// 偏心率的平方
	public double e21 = 0.00673950181947292;// 第二偏心率的平方
	/**
	 * This value equals a² / b, about 6,399,596.65 metres.
	 */
	public double c = 6.39959665198801E06;// 极曲率半径
	public double K0 = 1.57048687472752e-07; // 纬度系数
	public double K1 = 0.00505250559291393;// 纬度系数
	public double K2 = 2.98473350966158e-05;// 纬度系数
	public double K3 = 2.41627215981336e-07;// 纬度系数
	public double K4 = 2.22241909461273e-09;// 纬度系数
	
	/** 面积级数展开系数 **/
	public double A = 0.0;
	public double B = 0.0;
	public double C = 0.0;
	public double D = 0.0;
	public double E = 0.0;

	public SphericalAreaParasXian1980() {
		// The even powers e⁴, e⁶ and e⁸ of the eccentricity are computed once and shared by all
		// five coefficients.
		double e4 = Math.pow(this.e2, 2);
		double e6 = Math.pow(this.e2, 3);
		double e8 = Math.pow(this.e2, 4);
		// A is the leading coefficient and is close to 1, while B to E shrink quickly with higher
		// powers of e2.
		A = 1 + 0.5 * this.e2
				+ (3.0 / 8.0) * e4 + (5.0 / 16.0) * e6
				+ (175.0 / 640.0) * e8;
		B = (1.0 / 6.0) * this.e2
				+ (3.0 / 16.0) * e4 + (3.0 / 16.0) * e6 + (35.0 / 192.0)
				* e8;
		C = (3.0 / 80.0) * e4 + (1.0 / 16.0) * e6
				+ (5.0 / 64.0) * e8;
		D = (1.0 / 112.0) * e6 + (5.0 / 256.0) * e8;
		// E depends only on e⁸, so it is the smallest correction term.
		E = (5.0 / 2304.0) * e8;

	}

}
