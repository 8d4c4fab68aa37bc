/*
 * Computes the area of a region given in Gauss plane coordinates, reading the ellipsoid and series
 * constants from a SphericalAreaParasCGCS2000 instance. calculatePolygonsArea converts the central
 * meridian from degrees to radians and adds or subtracts each ring by its topology flag.
 * calculateRingArea densifies each edge, inverse-projects the pieces with computeXYGeo, rounds the
 * angles through seconds with blarc2Sec2Arc, and sums the calculateBLArea terms. The
 * getNCDPointCollect methods are separate densifiers that build new point lists, and the trans
 * helpers convert between radians, degrees and seconds.
 */
package com.torrerio.iobjects.processes.data.datasetprocess.calculaprecisearea;

import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SphericalAreaCaculatorCGCS2000
{
	private int zoneType = 0;
	private double centerLine;
	private double stripNum;
	private SphericalAreaParasCGCS2000 params = new SphericalAreaParasCGCS2000();

	public SphericalAreaCaculatorCGCS2000(int dStripNum, int jdfd, double dCenterLine) {
		stripNum = dStripNum;
		zoneType = jdfd;
		centerLine = dCenterLine;
	}
	public SphericalAreaCaculatorCGCS2000(int dStripNum, double dCenterLine) {
		stripNum = dStripNum;
		centerLine = dCenterLine;
	}
	/**
	 * Uses the centre line in degrees and the strip number stored by the constructor; exceptions
	 * propagate unchanged.
	 */
	public double caculate(GeoRegion oPolygon)
	{
		try
		{
			return calculatePolygonsArea(oPolygon, centerLine, stripNum);
		}
		catch(Exception exp)
		{
			throw exp;
		}
	}

	/**
	 * dCenterLine is taken in degrees and converted to radians once before the rings are
	 * processed. Parts flagged 1 add their area and every other flag subtracts it.
	 */
	public double calculatePolygonsArea(GeoRegion oPolygon, double dCenterLine, double dStripNum)
	{
		try
		{
			double area = 0;
			dCenterLine = transDegreeToArc(dCenterLine);
			int[] partTopo = oPolygon.getPartTopo();
			for(int i = 0; i <oPolygon.getPartCount(); i++) {
				if (partTopo[i] == 1) {
					area += calculateRingArea(oPolygon.getPart(i), dCenterLine, dStripNum);
						
				} else {
					area -= calculateRingArea(oPolygon.getPart(i), dCenterLine, dStripNum);
				}
			}
			return area;
		}
		catch(Exception exp)
		{
			throw exp;
		}
	}

	/**
	 * dCenterLine must already be in radians; the result is the unsigned ring area.
	 */
	public double calculateRingArea(Point2Ds pointCollection, double dCenterLine, double dStripNum)
	{
		double area = 0.0;
		double xx, yy;
		// Original vertices are rounded to four decimals and inserted points to six.
		int ndxx = 4;
		int ndbl = 6;
		for (int i = 0; i < pointCollection.getCount() - 1; i++)
		{
			Point2D point1 = pointCollection.getItem(i);
			Point2D point2 = pointCollection.getItem(i + 1);
			double L_Start = point1.getX();
			double B_Start = point1.getY();
			double L_End = point2.getX();
			double B_End = point2.getY();
			xx = roundScale(L_Start , ndxx);
			yy = roundScale(B_Start , ndxx);
			L_Start = xx;
			B_Start = yy;
			xx = roundScale(L_End , ndxx);
			yy = roundScale(B_End , ndxx);
			L_End = xx;
			B_End = yy;
			double dx = point2.getX() - point1.getX();
			double dy = point2.getY() - point1.getY();
			// number of points inserted so that no piece is longer than 70
			int insertCount = (int)(Math.sqrt(Math.pow(Math.abs(dx), 2) + Math.pow(Math.abs(dy), 2)) / 70);
			// insertCount comes from the unrounded coordinates. Example: length 150 gives
			// insertCount 2, so there are three pieces ending at 1/3, 2/3 and the rounded end
			// point. Any length under 70, including 0, gives a single piece.
			for (int j = 1; j <= insertCount + 1; j++)
			{
				double L_End_Insert = 0.0, B_End_Insert = 0.0;
				if (j < insertCount + 1)
				{
					xx = point1.getX() + dx * j / (insertCount + 1);
					yy = point1.getY() + dy * j / (insertCount + 1);
					L_End_Insert  = roundScale(xx,ndbl);
					B_End_Insert  = roundScale(yy,ndbl);
				}
				else
				{
					L_End_Insert = (L_End);
					B_End_Insert = (B_End);
				}
				Double[] B_StartINArc= new Double[]{0.0};
				Double[] L_StartINArc= new Double[]{0.0};
				Double[] B_EndINArc= new Double[]{0.0};
				Double[] L_EndINArc= new Double[]{0.0};
				// A fresh K is made for every piece, because blarc2Sec2Arc rewrites K[0] in place.
				Double[] K = new Double[] { dCenterLine };
				// computeXYGeo takes the northing (the point's Y) as X and the easting (the
				// point's X) as Y.
				computeXYGeo(B_Start, L_Start, B_StartINArc, L_StartINArc, K, dStripNum);
				computeXYGeo(B_End_Insert, L_End_Insert, B_EndINArc, L_EndINArc, K, dStripNum);
				blarc2Sec2Arc(B_StartINArc, B_EndINArc, L_StartINArc, L_EndINArc, K);
				area +=	calculateBLArea(B_StartINArc, B_EndINArc, L_StartINArc, L_EndINArc, K);
				L_Start = L_End_Insert;
				B_Start = B_End_Insert;
			}
		}
		// Taking the absolute value removes the effect of winding direction; the caller applies
		// the sign.
		return Math.abs(area);
	}

	private double roundScale(double value, int scale)
	{
		// new BigDecimal(double) keeps the exact binary value, and HALF_UP rounds that value; for
		// example, roundScale(1.23456, 4) gives 1.2346.
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(scale, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * Each angle is rounded to six decimals in seconds and written back as radians into the same
	 * array slot.
	 */
	public void blarc2Sec2Arc(Double[] B1, Double[] B2, Double[] L1, Double[] L2, Double[] dCenterLine)
	{
		double B1_Sec = transArcToSec(B1[0]);
		double L1_Sec = transArcToSec(L1[0]);
		double B2_Sec = transArcToSec(B2[0]);
		double L2_Sec = transArcToSec(L2[0]);
		double K_Sec = transArcToSec(dCenterLine[0]);
		B1[0] = transSecToArc(B1_Sec);
		L1[0] = transSecToArc(L1_Sec);
		B2[0] = transSecToArc(B2_Sec);
		L2[0] = transSecToArc(L2_Sec);
		dCenterLine[0] = transSecToArc(K_Sec);
	}

	/**
	 * deltaL is the mean of the two longitudes, and para = 2·b²·deltaL. The result alternates over
	 * the odd multiples 1 to 9 of half the latitude difference and of the mean latitude.
	 */
	public double calculateBLArea(Double[] B1, Double[] B2, Double[] L1, Double[] L2, Double[] dCenterLine)
	{
		double deltaArea = 0.0;
		double deltaB = (B2[0] - B1[0]) / 2;
		double averageB = (B2[0] + B1[0]) / 2;
		double deltaL = (L2[0] + L1[0]) / 2;
		double para = 2 * params.b * params.b * deltaL;
		double deltaArea1 = para * params.A * Math.sin(deltaB) * Math.cos(averageB);
		double deltaArea2 = para * params.B * Math.sin(3 * deltaB) * Math.cos(3 * averageB);
		double deltaArea3 = para * params.C * Math.sin(5 * deltaB) * Math.cos(5 * averageB);
		double deltaArea4 = para * params.D * Math.sin(7 * deltaB) * Math.cos(7 * averageB);
		double deltaArea5 = para * params.E * Math.sin(9 * deltaB) * Math.cos(9 * averageB);
		deltaArea = deltaArea1 - deltaArea2 + deltaArea3
			- deltaArea4 + deltaArea5;
		return deltaArea;
	}

	/**
	 * Adds each vertex except the last, inserts floor(dis/70) evenly spaced points on each segment
	 * longer than 70, then appends the final vertex. Example: dis 150 inserts 2 points, 50 apart;
	 * dis exactly 70 inserts none.
	 */
	public Point2Ds getNCDPointCollect(Point2Ds pointCollection)
	{
		Point2Ds res = new Point2Ds();
		double dis = 0.0;
		for (int i = 0; i < pointCollection.getCount() - 1; i++)
		{
			Point2D point1 = pointCollection.getItem(i);
			Point2D point2 = pointCollection.getItem(i + 1);
			res.add(point1);
			dis = Math.sqrt((point2.getX() - point1.getX())
				* (point2.getX() - point1.getX())
				+ (point2.getY() - point1.getY())
				* (point2.getY() - point1.getY()));
			if (dis > 70.0)
			{
				int insertPointCount = (int)Math.floor((dis / 70.0));
				double xt = (point2.getX() - point1.getX()) / (insertPointCount + 1);
				double yt = (point2.getY() - point1.getY()) / (insertPointCount + 1);
				for (int j = 1; j <= insertPointCount; j++)
				{
					Point2D p = new Point2D();
					p.setX(point1.getX() + j * xt);
					p.setY(point1.getY() + j * yt);
					res.add(p);
				}
			}
		}
		res.add(pointCollection.getItem(pointCollection.getCount() - 1));
		return res;
	}

	/**
	 * Adds the first vertex once. A segment longer than 70 then adds ceil(dis/70) equal steps
	 * whose last lands on point2 (dis 150 gives points at 50, 100 and 150); a shorter segment adds
	 * point2 itself.
	 */
	public Point2Ds getNCDPointCollect2(Point2Ds pointCollection)
	{
		Point2Ds res = new Point2Ds();
		double dis = 0.0;
		for (int i = 0; i < pointCollection.getCount() - 1; i++)
		{
			Point2D point1 = pointCollection.getItem(i);
			Point2D point2 = pointCollection.getItem(i + 1);
			if (i == 0)
			{
				res.add(point1);
			}
			dis = Math.sqrt((point2.getX() - point1.getX())
				* (point2.getX() - point1.getX())
				+ (point2.getY() - point1.getY())
				* (point2.getY() - point1.getY()));
			int j = 0, insertPointCount = 0;
			if (dis > 70.0)
			{

				insertPointCount = (int)roundScale(Math.ceil((dis / 70.0)), 0);
				double xt = (point2.getX() - point1.getX()) / insertPointCount;
				double yt = (point2.getY() - point1.getY()) / insertPointCount;
				for (j = 1; j <= insertPointCount; j++)
				{
					Point2D p =new Point2D();
					p.setX(point1.getX() + j * xt);
					p.setY(point1.getY() + j * yt);
					res.add(p);
				}
			}
			else
			{
				res.add(point2);
			}
		}
		return res;
	}

	public double transArcToDegree(double A)
	{
		// Uses Math.PI, while transDegreeToArc uses params.PI.
		return A * 180 / Math.PI;
	}

	public double transArcToSec(double A)
	{
		// Multiplies by params.p and rounds to six decimals.
		double ret = A * params.p;
		ret = roundScale(ret, 6);
		return ret;
	}

	public double transDegreeToSec(double dRet)
	{
		dRet = roundScale(dRet * 3600, 6);
		return dRet;
	}

	// Inverse Gauss-Krueger projection: plane X/Y to latitude B and longitude L in radians.
	public void computeXYGeo(double X, double Y, Double[] B, Double[] L, Double[] dCenterLine, double dStripNum)
	{
		double y = 0.0, Bf = 0.0, Vf = 0.0, n = 0.0, F1, J1, G2;
		int ndigits = 4;
		// Both inputs are rounded to four decimals before use.
		double xX = roundScale(X, ndigits);
		double yY = roundScale(Y, ndigits);
		X = (xX);
		Y = (yY);
		// values above 10^6 carry the strip number in front of the false easting
		if (Y > 1000000.0)
			y = Y - 500000.0 - dStripNum * 1000000.0;
		else
			y = Y - 500000.0;
		// Example: strip 39 and Y = 39,512,345.6 give y = 12,345.6; at or below 1,000,000 the
		// strip number is ignored. Scaling X by K0 and applying the K1..K4 sine series give the
		// footpoint latitude Bf.
		double xx = params.K0 * X;
		double yy = Math.sin(xx);
		Bf = xx + Math.cos(xx) * (params.K1 * yy - params.K2 * Math.pow(yy, 3) + params.K3 * Math.pow(yy, 5) - params.K4 * Math.pow(yy, 7));
		double t = Math.tan(Bf);
		G2 = params.e21 * (Math.pow(Math.cos(Bf), 2));
		Vf = Math.sqrt(1 + G2);
		// n is y divided by c/Vf; both series are expanded in powers of n.
		n = y / (params.c / Vf);
		double Vt = Math.pow(Vf, 2) * t;
		J1 = Math.pow(t, 2);
		// The latitude uses even powers of n up to the sixth around Bf, in radians.
		B[0] = Bf - Vt * Math.pow(n, 2) / 2.0 + (5 + 3 * J1 + G2 - 9 * G2 * J1) * Vt * Math.pow(n, 4) / 24.0
			- (61 + 90 * J1 + 45 * Math.pow(J1, 2)) * Vt * Math.pow(n, 6) / 720.0;

		F1 = 1 / Math.cos(Bf);
		// The longitude uses odd powers of n plus dCenterLine[0], which must be in radians.
		L[0] = F1 * n - (1 + 2 * J1 + G2) * F1 * Math.pow(n, 3) / 6.0 + (5 + 28 * J1 + 24 * Math.pow(J1, 2) + 6 * G2 + 8 * G2 * J1) * F1
			* Math.pow(n, 5) / 120.0 + dCenterLine[0];
	}

	public double transDegreeToArc(double A_0)
	{
		double A = 0.0;
		A = A_0 * params.PI / 180.0;
		return A;
	}

	public double transSecToArc(double sec)
	{
		double arc = 0.0;
		// Divides by params.p without rounding.
		arc = sec / params.p;
		return arc;
	}


}
