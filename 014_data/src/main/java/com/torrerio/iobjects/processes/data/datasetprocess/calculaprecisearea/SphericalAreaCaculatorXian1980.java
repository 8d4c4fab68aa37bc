/*
 * Converts Gauss-Krüger plane coordinates to geodetic latitude and longitude and computes the
 * ellipsoidal area of a region from them, using the constants held in SphericalAreaParasXian1980.
 * calculatePolygonsArea walks the region's parts and adds or subtracts each ring's area by its
 * topology flag. calculateRingArea gets each ring's area by converting the endpoints of every edge
 * through gaussToGeodetic and summing a series term per edge. The central meridian and strip
 * number set in the constructor feed every conversion, and xy2Bl exposes the same conversion in
 * degrees.
 */
package com.torrerio.iobjects.processes.data.datasetprocess.calculaprecisearea;

import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

import java.math.BigDecimal;

public class SphericalAreaCaculatorXian1980 {
	private int zoneWidth = 0;// 投影带带宽，3或6
	private double centralMeridian = 105;// 中央经线经度
	private double stripNum = 35;// 带号
	private String label = "";
	private SphericalAreaParasXian1980 params = new SphericalAreaParasXian1980();

	public SphericalAreaCaculatorXian1980(int dStripNum, int i3Or6,
			double dCenterLine) {
		this.stripNum = dStripNum;
		this.zoneWidth = i3Or6;
		this.centralMeridian = dCenterLine;
	}

	public double caculate(GeoRegion oPolygon) {
		// A one-slot array is needed because calculatePolygonsArea writes a new region into
		// element zero.
		Geometry[] geos = { new GeoRegion() };
		return calculatePolygonsArea(oPolygon, centralMeridian, stripNum, geos);
	}

	public double caculate(GeoRegion oPolygon, Geometry[] geos) {
		return calculatePolygonsArea(oPolygon, centralMeridian, stripNum, geos);
	}

	// 求取标准面积
	public double calculatePolygonsArea(GeoRegion oPolygon,
			double dCenterLine, double dStripNum, Geometry[] oNewPolygon) {

		// The caller's array must have at least one element, and its first element is replaced by
		// an empty region.
		oNewPolygon[0] = new GeoRegion();
		try {

			double dTotalArea = 0;// 总面积
			int[] arrayTopo = oPolygon.getPartTopo();// 子对象的拓扑关系
			for (int i = 0; i < oPolygon.getPartCount(); i++) {
				// A topology value of 1 adds the ring's area; any other value subtracts it, so
				// holes reduce the total.
				if (arrayTopo[i] == 1) {// 外环
					dTotalArea += calculateRingArea(oPolygon.getPart(i),
							degToRad(dCenterLine), dStripNum);
				} else {
					dTotalArea -= calculateRingArea(oPolygon.getPart(i),
							degToRad(dCenterLine), dStripNum);
				}
			}

			// BigDecimal rounds the total half-up to two decimals, so 1234.5678 becomes 1234.57.
			BigDecimal bigdecimal = new BigDecimal(dTotalArea);
			bigdecimal = bigdecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			dTotalArea = bigdecimal.doubleValue();
			return dTotalArea;

		} catch (Exception ex) {
			throw ex;
		}
	}

	private double calculateRingArea(Point2Ds ponits,
			double dMeridian, double dStripNum) {
		double dTotalArea = 0.0;
		// Each point is paired with the next one, so the closing edge is counted only if the ring
		// repeats its first point at the end.
		for (int i = 0; i < ponits.getCount() - 1; i++) {
			Double[] B_j = new Double[1], L_j = new Double[1];
			Double[] B_k = new Double[1], L_k = new Double[1];

			Point2D pCoordinate = ponits.getItem(i);// 起点
			// Y is passed as northing and X as easting.
			gaussToGeodetic(pCoordinate.getY(), pCoordinate.getX(), B_k, L_k,
					dMeridian, dStripNum);
			pCoordinate = ponits.getItem(i + 1);// 终点
			gaussToGeodetic(pCoordinate.getY(), pCoordinate.getX(), B_j, L_j,
					dMeridian, dStripNum);

			double[] m_dS1 = new double[5];

			double B_1_2 = (B_j[0] - B_k[0]) / 2;
			double B_2_2 = (B_j[0] + B_k[0]) / 2;

			double L_1_2 = (L_j[0] - L_k[0]) / 2;
			double L_2_2 = (L_j[0] + L_k[0]) / 2;

			// Each edge contributes a term built from the mean longitude and from the
			// half-difference and mean of its endpoint latitudes, all in radians.
			double blCommon = 2.0 * params.b * params.b * L_2_2;
			m_dS1[0] = blCommon * params.A * Math.cos(B_2_2) * Math.sin(B_1_2);
			m_dS1[1] = blCommon * params.B * Math.sin(3 * B_1_2) * Math.cos(3 * B_2_2);
			m_dS1[2] = blCommon * params.C * Math.sin(5 * B_1_2) * Math.cos(5 * B_2_2);
			m_dS1[3] = blCommon * params.D * Math.sin(7 * B_1_2) * Math.cos(7 * B_2_2);
			m_dS1[4] = blCommon * params.E * Math.sin(9 * B_1_2) * Math.cos(9 * B_2_2);

			// The series coefficients alternate in sign.
			dTotalArea += m_dS1[0] - m_dS1[1] + m_dS1[2] - m_dS1[3] + m_dS1[4];
		}
		// The absolute value makes the result independent of ring orientation, so the sign comes
		// only from the caller's topology flag.
		dTotalArea = Math.abs(dTotalArea);
		return dTotalArea;
	}

	private double radToDeg(double rad) {
		double deg = rad * 180 / Math.PI;
		BigDecimal bigdecimal = new BigDecimal(deg);
		bigdecimal = bigdecimal.setScale(6, BigDecimal.ROUND_HALF_UP);
		deg = bigdecimal.doubleValue();
		return deg;
	}

	// 平面坐标 ---> 经纬度
	public void xy2Bl(double X, double Y, Double[] B,
			Double[] L) {
		// The central meridian is converted from degrees to radians for the conversion, and both
		// results are converted back to degrees.
		gaussToGeodetic(Y, X, B, L, centralMeridian
				* Math.PI / 180, stripNum);
		B[0] = B[0] * 180 / Math.PI;
		L[0] = L[0] * 180 / Math.PI;

	}

	/****************************************************************************
	 * Purpose: CONVERT GAUSS EASTING AND NORTHING TO GEODETIC LATITUDE LONGITUDE
	 ****************************************************************************/
	private void gaussToGeodetic(double northing, double easting, Double[] B,
			Double[] L, double dMeridian, double dStripNum) {

		// An easting over 1,000,000 is treated as carrying the strip number as a prefix: with
		// strip 35, 35,600,000 − 500,000 − 35,000,000 gives 100,000 metres from the central
		// meridian.
		double dEasting = easting > 1000000 ? (easting - 500000.0 - 1e6 * dStripNum)
				: (easting - 500000.0);// 带内横坐标(相对于中央经线的距离)
		// Scaling the northing by K0 gives an angle in radians, and the odd-power sine series
		// corrects it to the footpoint latitude.
		double cF = params.K0
				* northing;
		double cTemp1 = cF + Math.cos(cF)
				* (params.K1 * Math.sin(cF) - params.K2
						* Math.pow(Math.sin(cF), 3) + params.K3
						* Math.pow(Math.sin(cF), 5) - params.K4
						* Math.pow(Math.sin(cF), 7));

		double dTemp = params.e21 * Math.pow(Math.cos(cTemp1), 2);
		double dRadian = Math.tan(cTemp1);
		double dScale = dEasting
				/ (params.c / Math.sqrt(1+dTemp));

		// The latitude is the footpoint latitude minus a series in even powers of the scaled
		// easting, up to the sixth power.
		B[0] = cTemp1 - Math.pow(Math.sqrt(1+dTemp), 2.0) * dRadian
				/ 2 * (Math.pow(dScale, 2))
				+ (5 + 3 * Math.pow(dRadian, 2) + dTemp - 9 * dTemp
						* Math.pow(dRadian, 2))
				* Math.pow(Math.sqrt(1 + dTemp), 2) * dRadian / 24
				* Math.pow(dScale, 4)
				- (61 + 90 * Math.pow(dRadian, 2) + 45
						* Math.pow(Math.pow(dRadian, 2), 2))
				* Math.pow(Math.sqrt(1+dTemp), 2)
				* dRadian / 720
				* Math.pow(dScale, 6);

		// This is the secant of the footpoint latitude.
		double dDensity = 1.d / Math.cos(cTemp1);

		// The odd-power series gives the longitude offset from the central meridian, and adding
		// dMeridian makes the longitude absolute, in radians.
		L[0] = dDensity
				* dScale
				- (1 + 2 * Math.pow(dRadian, 2) + dTemp)
				* dDensity
				/ 6
				* Math.pow(dScale, 3)
				+ (5 + 28 * Math.pow(dRadian, 2) + 24
						* Math.pow(Math.pow(dRadian, 2), 2) + 6
						* dTemp + 8
						* dTemp * Math.pow(dRadian, 2))
				* dDensity
				/ 120
				* Math.pow(dScale, 5)
				+ dMeridian;
	}

	/**
	 * This uses the constant PI from the parameter object, not Math.PI.
	 */
	private double degToRad(double deg) {
		return deg * params.PI / 180;
	}
}
