package com.torrerio.iobjects.processes.data.datasetprocess.calculaprecisearea;

/**
 * The CGCS2000 ellipsoid constants for SphericalAreaCaculatorCGCS2000, laid out as in
 * SphericalAreaParasXian1980 (values as in the CGCS2000 branch of GTTQMJParas2000).
 */
public class SphericalAreaParasCGCS2000 {

	public double PI = 3.14159265358979;
	public double p = 206264.8062471;// 每弧度的秒数

	/** 椭球参数 **/
	public double b = 6356752.31414036;// 短半轴
	public double e2 = 6.6943800229e-3;// 偏心率的平方
	public double e21 = 6.73949677548e-3;// 第二偏心率的平方
	public double c = 6399593.62586;// 极曲率半径
	public double K0 = 1.57048761144159e-7; // 纬度系数
	public double K1 = 0.00505250178820567;// 纬度系数
	public double K2 = 2.98472900956587e-5;// 纬度系数
	public double K3 = 2.41626669230084e-7;// 纬度系数
	public double K4 = 2.22241238938534e-9;// 纬度系数

	/** 面积级数展开系数 **/
	public double A = 0.0;
	public double B = 0.0;
	public double C = 0.0;
	public double D = 0.0;
	public double E = 0.0;

	public SphericalAreaParasCGCS2000() {
		double e4 = Math.pow(this.e2, 2);
		double e6 = Math.pow(this.e2, 3);
		double e8 = Math.pow(this.e2, 4);
		A = 1 + 0.5 * this.e2
				+ (3.0 / 8.0) * e4 + (5.0 / 16.0) * e6
				+ (175.0 / 640.0) * e8;
		B = (1.0 / 6.0) * this.e2
				+ (3.0 / 16.0) * e4 + (3.0 / 16.0) * e6 + (35.0 / 192.0)
				* e8;
		C = (3.0 / 80.0) * e4 + (1.0 / 16.0) * e6
				+ (5.0 / 64.0) * e8;
		D = (1.0 / 112.0) * e6 + (5.0 / 256.0) * e8;
		E = (5.0 / 2304.0) * e8;
	}
}
