/*
 * Converts 2D points between WGS84, MERCATOR, GCJ02, BD, their Mercator-style planar forms and
 * SOGOUMERCATOR, and maps numeric projection codes to these systems. convert turns a ConvertType
 * into a chain of single-step transforms that pivots through WGS84 or GCJ02 longitude/latitude;
 * BD_MERCATOR, for instance, runs BD to GCJ02, then GCJ02 to WGS84, then the spherical Mercator
 * formula. parseConvertTypeFromCode builds the ConvertType name from two codes through parseCode.
 * Every transform reads the constants and coefficient tables that the static initializer assigns.
 * The BD-Mercator and SOGOUMERCATOR transforms share applyCoefficients, with a table row picked by
 * latitude or y band.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.util.CommonResource;
import com.torrerio.services.util.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudTransformationUtil {
	/**
	 * The six codes that parseCode maps to a name. Arrays.asList gives a fixed-size list, so add
	 * or remove on it throws.
	 */
	private static List<Integer> customEpsgCodes = Arrays.asList(910102, 910112, 910101, 910111, 3857, 4326);
	/**
	 * Filled once in the static block with one PrjCoordSys per code in customEpsgCodes, in the
	 * same order.
	 */
	private static List<PrjCoordSys> supportedPrjCoordSyses = new ArrayList<PrjCoordSys>();

	/**
	 * These fields get their values only in the static block, which runs before any method of the
	 * class can execute.
	 */
	private static double PI;
	private static double semiMajorAxis;
	private static double earthCircumference;
	private static double eccentricitySquared;
	private static double bdAngleFactor;
	/**
	 * mercatorYBounds pairs by index with mercatorCoefficients, and latitudeBands with
	 * wgs84ToMercatorCoefficients. Both bound arrays descend and end at 0.0, so any non-negative
	 * input finds a row.
	 */
	private static Double[] mercatorYBounds;
	private static Double[] latitudeBands;
	private static Double[][] mercatorCoefficients;
	private static Double[][] wgs84ToMercatorCoefficients;
	/**
	 * Each constant is SOURCE_TARGET. Every ordered pair of distinct names from parseCode has a
	 * constant, so parseConvertTypeFromCode can build any such pair by name.
	 */
	public enum ConvertType{
		WGS84_MERCATOR,
		WGS84_GCJ02,
		WGS84_GCJ02MERCATOR,
		WGS84_BD,
		WGS84_BDMERCATOR,
		WGS84_SOGOUMERCATOR,
		MERCATOR_WGS84,
		MERCATOR_GCJ02,
		MERCATOR_GCJ02MERCATOR,
		MERCATOR_BD,
		MERCATOR_BDMERCATOR,
		MERCATOR_SOGOUMERCATOR,
		GCJ02_GCJ02MERCATOR,
		GCJ02_BD,
		GCJ02_BDMERCATOR,
		GCJ02_WGS84,
		GCJ02_MERCATOR,
		GCJ02_SOGOUMERCATOR,
		GCJ02MERCATOR_GCJ02,
		GCJ02MERCATOR_BD,
		GCJ02MERCATOR_BDMERCATOR,
		GCJ02MERCATOR_WGS84,
		GCJ02MERCATOR_MERCATOR,
		GCJ02MERCATOR_SOGOUMERCATOR,
		BD_BDMERCATOR,
		BD_GCJ02,
		BD_WGS84,
		BD_MERCATOR,
		BD_GCJ02MERCATOR,
		BD_SOGOUMERCATOR,
		BDMERCATOR_BD,
		BDMERCATOR_GCJ02,
		BDMERCATOR_WGS84,
		BDMERCATOR_MERCATOR,
		BDMERCATOR_GCJ02MERCATOR,
		BDMERCATOR_SOGOUMERCATOR,
		SOGOUMERCATOR_BD,
		SOGOUMERCATOR_BDMERCATOR,
		SOGOUMERCATOR_GCJ02,
		SOGOUMERCATOROR_GCJMERCATOROR,
		SOGOUMERCATOR_WGS84,
		SOGOUMERCATOR_MERCATOR,
		NOCONVERT
	}

	static {

		// PrjCoordSysType.valueOf is given the raw integer code, so each code must resolve to a
		// type there.
		for (Integer code : customEpsgCodes) {
			PrjCoordSys prjCoordSys = new PrjCoordSys();
			prjCoordSys.type = PrjCoordSysType.valueOf(code);
			prjCoordSys.epsgCode = code;
			supportedPrjCoordSyses.add(prjCoordSys);
		}

		PI = 3.1415926535897932384626;
		semiMajorAxis = 6378245.0;
		earthCircumference = 20037508.34;
		eccentricitySquared = 6.693421622965943E-3;
		bdAngleFactor = 52.35987755982988;
		mercatorYBounds = new Double[] {1289059.486E1, 836237.787E1, 559102.1E1, 348198.983E1, 167804.312E1, 0.0};
		latitudeBands = new Double[] {75.0, 60.0, 45.0, 30.0, 15.0, 0.0};
		mercatorCoefficients =  new Double[][]{
				{1.410526172116255E-8, 8.98305509648872E-6, -1.9939833816331, 200.9824383106796, -187.2403703815547, 91.6087516669843, -23.38765649603339, 2.57121317296198, -0.03801003308653, 1.733798120E7},
				{-7.435856389565537E-9, 8.983055097726239E-6, -0.78625201886289, 96.32687599759846, -1.85204757529826, -59.36935905485877, 47.40033549296737, -16.50741931063887, 2.28786674699375, 1.026014486E7},
				{-3.030883460898826E-8, 8.98305509983578E-6, 0.30071316287616, 59.74293618442277, 7.357984074871, -25.38371002664745, 13.45380521110908, -3.29883767235584, 0.32710905363475, 6.856817370E6},
				{-1.981981304930552E-8, 8.983055099779535E-6, 0.03278182852591, 40.31678527705744, 0.65659298677277, -4.44255534477492, 0.85341911805263, 0.12923347998204, -0.04625736007561, 4.482777060E6},
				{3.09191371068437E-9, 8.983055096812155E-6, 6.995724062E-5, 23.10934304144901, -2.3663490511E-4, -6.321817810242E-1, -6.63494467273E-3, 3.430082397953E-2, -4.66043876332E-3, 2.5551644E6},
				{2.890871144776878E-9, 8.983055095805407E-6, -3.068298E-8, 7.47137025468032, -3.53937994E-6, -2.145144861037E-2, -1.234426596E-5, 1.0322952773E-4, -3.23890364E-6, 8.260885E5}
		};
		wgs84ToMercatorCoefficients = new Double[][]{
				{-0.0015702102444, 111320.7020616939, 1704480524535203.0, -10338987376042340.0, 26112667856603880.0, -35149669176653700.0, 26595700718403920.0, -10725012454188240.0, 1800819912950474.0, 82.5},
				{8.277824516172526E-4, 111320.7020463578, 647795574.6671607, -4082003173.641316, 10774905663.51142, -15171875531.51559, 12053065338.62167, -5124939663.577472, 913311935.9512032, 67.5},
				{0.00337398766765, 111320.7020202162, 4481351.045890365, -23393751.19931662, 79682215.47186455, -115964993.2797253, 97236711.15602145, -43661946.33752821, 8477230.501135234, 52.5},
				{0.00220636496208, 111320.7020209128, 51751.86112841131, 3796837.749470245, 992013.7397791013, -1221952.21711287, 1340652.697009075, -620943.6990984312, 144416.9293806241, 37.5},
				{-3.441963504368392E-4, 111320.7020576856, 278.2353980772752, 2485758.690035394, 6070.750963243378, 54821.18345352118, 9540.606633304236, -2710.55326746645, 1405.483844121726, 22.5},
				{-3.218135878613132E-4, 111320.7020701615, 0.00369383431289, 823725.6402795718, 0.46104986909093, 2351.343141331292, 1.58060784298199, 8.77738589078284, 0.37238884252424, 7.45}
		};
	}

	/**
	 * Returns the shared static list itself, so changes a caller makes to it are seen by every
	 * later caller.
	 */
	public static List<PrjCoordSys> getSupportedDymicPrjCoordsyses() {
		return supportedPrjCoordSyses;
	}

	/**
	 * A GCJ02 Mercator point is produced by applying the plain Mercator formula to GCJ02
	 * longitude/latitude, which is why GCJ02_GCJ02MERCATOR reuses wgs84_to_mercator. A null
	 * convertType makes the switch throw NullPointerException.
	 */
	public static Point2D convert(Point2D inputPoint, ConvertType convertType) {
		switch (convertType) {
			case WGS84_MERCATOR:
			case GCJ02_GCJ02MERCATOR:
				return wgs84_to_mercator(inputPoint);
			case MERCATOR_WGS84:
			case GCJ02MERCATOR_GCJ02:
				return mercator_to_wgs84(inputPoint);
			case WGS84_GCJ02:
				return wgs84_To_gcj02(inputPoint);
			case WGS84_GCJ02MERCATOR:
				return wgs84_to_mercator(wgs84_To_gcj02(inputPoint));
			case WGS84_BD:
				return gcj02_To_Bd09(wgs84_To_gcj02(inputPoint));
			case WGS84_BDMERCATOR:
				return bd_to_bdmercator(gcj02_To_Bd09(wgs84_To_gcj02(inputPoint)));
			case WGS84_SOGOUMERCATOR:
				return wgs84_To_sogoumercator(inputPoint);
			case MERCATOR_GCJ02:
				return wgs84_To_gcj02(mercator_to_wgs84(inputPoint));
			case MERCATOR_GCJ02MERCATOR:
				return wgs84_to_mercator(wgs84_To_gcj02(mercator_to_wgs84(inputPoint)));
			case MERCATOR_BD:
				return gcj02_To_Bd09(wgs84_To_gcj02(mercator_to_wgs84(inputPoint)));
			case MERCATOR_BDMERCATOR:
				return bd_to_bdmercator(gcj02_To_Bd09(wgs84_To_gcj02(mercator_to_wgs84(inputPoint))));
			case MERCATOR_SOGOUMERCATOR:
				return wgs84_To_sogoumercator(mercator_to_wgs84(inputPoint));
			case GCJ02_BD:
				return gcj02_To_Bd09(inputPoint);
			case GCJ02_BDMERCATOR:
				return bd_to_bdmercator(gcj02_To_Bd09(inputPoint));
			case GCJ02_WGS84:
				return gcj02_To_wgs84(inputPoint);
			case GCJ02_MERCATOR:
				return wgs84_to_mercator(gcj02_To_wgs84(inputPoint));
			case GCJ02_SOGOUMERCATOR:
				return wgs84_To_sogoumercator(gcj02_To_wgs84(inputPoint));
			case GCJ02MERCATOR_BD:
				return gcj02_To_Bd09(mercator_to_wgs84(inputPoint));
			case GCJ02MERCATOR_BDMERCATOR:
				return bd_to_bdmercator(gcj02_To_Bd09(mercator_to_wgs84(inputPoint)));
			case GCJ02MERCATOR_WGS84:
				return gcj02_To_wgs84(mercator_to_wgs84(inputPoint));
			case GCJ02MERCATOR_MERCATOR:
				return wgs84_to_mercator(gcj02_To_wgs84(mercator_to_wgs84(inputPoint)));
			case GCJ02MERCATOR_SOGOUMERCATOR:
				return wgs84_To_sogoumercator(gcj02_To_wgs84(mercator_to_wgs84(inputPoint)));
			case BD_BDMERCATOR:
				return bd_to_bdmercator(inputPoint);
			case BD_GCJ02:
				return bd09_To_Gcj02(inputPoint);
			case BD_GCJ02MERCATOR:
				return wgs84_to_mercator(bd09_To_Gcj02(inputPoint));
			case BD_WGS84:
				return gcj02_To_wgs84(bd09_To_Gcj02(inputPoint));
			case BD_MERCATOR:
				return wgs84_to_mercator(gcj02_To_wgs84(bd09_To_Gcj02(inputPoint)));
			case BD_SOGOUMERCATOR:
				return wgs84_To_sogoumercator(gcj02_To_wgs84(bd09_To_Gcj02(inputPoint)));
			case BDMERCATOR_BD:
				return bdmercator_to_bd(inputPoint);
			case BDMERCATOR_GCJ02MERCATOR:
				return wgs84_to_mercator(bd09_To_Gcj02(bdmercator_to_bd(inputPoint)));
			case BDMERCATOR_GCJ02:
				return bd09_To_Gcj02(bdmercator_to_bd(inputPoint));
			case BDMERCATOR_WGS84:
				return gcj02_To_wgs84(bd09_To_Gcj02(bdmercator_to_bd(inputPoint)));
			case BDMERCATOR_MERCATOR:
				return wgs84_to_mercator(gcj02_To_wgs84(bd09_To_Gcj02(bdmercator_to_bd(inputPoint))));
			case BDMERCATOR_SOGOUMERCATOR:
				return wgs84_To_sogoumercator(gcj02_To_wgs84(bd09_To_Gcj02(bdmercator_to_bd(inputPoint))));
			case SOGOUMERCATOR_WGS84:
				return sogoumercator_to_wgs84(inputPoint);
			case SOGOUMERCATOR_MERCATOR:
				return wgs84_to_mercator(sogoumercator_to_wgs84(inputPoint));
			case SOGOUMERCATOR_GCJ02:
				return wgs84_To_gcj02(sogoumercator_to_wgs84(inputPoint));
			case SOGOUMERCATOR_BD:
				return gcj02_To_Bd09(wgs84_To_gcj02(sogoumercator_to_wgs84(inputPoint)));
			case SOGOUMERCATOR_BDMERCATOR:
				return bd_to_bdmercator(gcj02_To_Bd09(wgs84_To_gcj02(sogoumercator_to_wgs84(inputPoint))));
			case SOGOUMERCATOROR_GCJMERCATOROR:
				return wgs84_to_mercator(wgs84_To_gcj02(sogoumercator_to_wgs84(inputPoint)));
			case NOCONVERT:
				return inputPoint;
			// Unlisted constants, SOGOUMERCATOR_BDMERCATOR's siblings included, fall back to
			// returning the same instance unchanged.
			default:
				return inputPoint;
		}
	}

	/**
	 * Evaluates a coefficient row: x linearly, y as a polynomial of |y| / coefficients[9], keeping the input signs.
	 */
	private static Map<String, Double> applyCoefficients(Double x, Double y, Double[] coefficients) {
		Double xN;
		Double yN;
		Preconditions.ensureNotNull(x, CommonResource.nullArg("x"));
		Preconditions.ensureNotNull(y, CommonResource.nullArg("y"));
		Preconditions.ensureNotNull(coefficients, CommonResource.nullArg("cE"));
		// x is mapped linearly from |x|, and its sign is put back below. With the 30-degree band
		// row and lng 116 this gives 0.0022 + 111320.702 × 116 ≈ 12913201.44.
		Double coefficientX = coefficients[0] + coefficients[1] * Math.abs(x);
		// The last column of each row divides |y| before the degree-6 polynomial in c2..c8 is
		// evaluated. With that row, lat 40 gives 40 / 37.5 ≈ 1.0667.
		Double yRelative = Math.abs(y) / coefficients[9];
		Double coefficientY = coefficients[2] +
				coefficients[3] * yRelative +
				coefficients[4] *  yRelative * yRelative +
				coefficients[5] * yRelative  * yRelative * yRelative +
				coefficients[6] * yRelative  * yRelative * yRelative * yRelative +
				coefficients[7] * yRelative  * yRelative * yRelative * yRelative * yRelative +
				coefficients[8] * yRelative  * yRelative * yRelative * yRelative * yRelative * yRelative;
		// The sign is taken from the input, so a point below zero stays below zero in the output.
		xN = coefficientX * (x < 0 ? -1 : 1);
		yN = coefficientY * (y < 0 ? -1 : 1);
		Map<String, Double> result = new HashMap<String, Double>();
		result.put("x", xN);
		result.put("y", yN);
		return result;
	}

	/**
	 * Wraps the value periodically into [minValue, maxValue].
	 */
	private static Double wrapValue(Double value, Integer minValue, Integer maxValue) {
		Double result = value;
		// Steps by the whole span (360 for -180..180), so 190 becomes -170 and 540 becomes 180.
		// Values already inside the range pass through untouched, and NaN fails both tests and
		// comes back as NaN.
		while (result > maxValue) {
			result-= (maxValue - minValue);
		}
		while (result < minValue) {
			result+= (maxValue - minValue);
		}
		return result;
	}

	/**
	 * Clamps the value to the given bounds; a null bound is ignored.
	 */
	private static Double clampValue(Double value, Integer minValue, Integer maxValue) {
		Double result = value;
		// Math.max and Math.min here compare the value as a double, so 80 with bounds -74..74
		// becomes 74.
		if (minValue != null){
			result = Math.max(result, minValue);
		}
		if (maxValue != null) {
			result = Math.min(result, maxValue);
		}
		return result;
	}

	/**
	 * 判断给定坐标是否不在中国
	 */
	private static boolean isOutsideChina(double lon, double lat) {
		// Rectangular bounds test. Points it rejects are returned by wgs84_To_gcj02 without any
		// offset.
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	// 纬度转换
	private static double transformLat(double lon, double lat) {
		// Called with coordinates already shifted by (105, 35) and returns an offset that still
		// needs scaling. transformLon below has the same structure.
		double ret = -100.0 + 2.0 * lon + 3.0 * lat + 0.2 * lat * lat + 0.1 * lon * lat + 0.2 * Math.sqrt(Math.abs(lon));
		ret += (20.0 * Math.sin(6.0 * lon * PI) + 20.0 * Math.sin(2.0 * lon * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(lat * PI) + 40.0 * Math.sin(lat / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(lat / 12.0 * PI) + 320 * Math.sin(lat * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	// 经度转换
	private static double transformLon(double lon, double lat) {
		double ret = 300.0 + lon + 2.0 * lat + 0.1 * lon * lon + 0.1 * lon * lat + 0.1 * Math.sqrt(Math.abs(lon));
		ret += (20.0 * Math.sin(6.0 * lon * PI) + 20.0 * Math.sin(2.0 * lon * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(lon * PI) + 40.0 * Math.sin(lon / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(lon / 12.0 * PI) + 300.0 * Math.sin(lon / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * wgs84 转 网络墨卡托
	 */
	public static Point2D wgs84_to_mercator(Point2D inputPoint) {
		Point2D  mc = new Point2D ();
		// Scales degrees linearly: lon 180 maps to earthCircumference (20037508.34) and lon 0 maps
		// to 0.
		mc.x = inputPoint.x * earthCircumference / 180;
		// Only latitudes beyond ±90 are pulled in to ±89.99, for example -100 becomes -89.99.
		mc.y = inputPoint.y < (-90.0) ? -89.99 : inputPoint.y;
		mc.y = mc.y > 90.0 ? 89.99 : mc.y;
		mc.y = Math.log(Math.tan((90 + mc.y) * PI / 360)) / PI * earthCircumference;
		return mc;
	}

	/**
	 * 网络墨卡托 转 wgs84
	 */
	public static Point2D mercator_to_wgs84(Point2D inputPoint) {
		Point2D wgs84 = new Point2D();
		// Inverse of wgs84_to_mercator: y 0 gives 2·atan(1) − PI/2 = 0, so latitude 0.
		wgs84.x = inputPoint.x * 180 / earthCircumference;
		wgs84.y = 180 / PI * (2 * Math.atan(Math.exp(inputPoint.y / earthCircumference * PI)) - PI / 2);
		return wgs84;
	}

	/**
	 * wgs84 to 火星坐标系 (GCJ-02)
	 */
	public static Point2D wgs84_To_gcj02(Point2D inputPoint) {
		double wgLon = inputPoint.x;
		double wgsLat = inputPoint.y;
		// Returns the very same Point2D rather than a copy, so a caller that mutates the result
		// also changes its input.
		if (isOutsideChina(wgLon, wgsLat)) return inputPoint;
		double dLat = transformLat(wgLon - 105.0, wgsLat - 35.0);
		double dLon = transformLon(wgLon - 105.0, wgsLat - 35.0);
		double radLat = wgsLat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - eccentricitySquared * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// The raw offsets are turned into degrees by dividing by curvature terms built from
		// semiMajorAxis and eccentricitySquared at the input latitude.
		dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * PI);
		dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * PI);
		double mgLat = wgsLat + dLat;
		double mgLon = wgLon + dLon;
		return new Point2D(mgLon, mgLat);
	}

	/**
	 * gcj02 to wgs84 粗差
	 */
	@Deprecated
	public static Point2D gcj02_To_wgs84Rough(Point2D inputPoint) {
		double lon = inputPoint.x;
		double lat = inputPoint.y;
		// Single-step inverse: it takes the forward offset at the GCJ02 point and subtracts it
		// once. The result is lon·2 − gcj.x, and the same for latitude.
		Point2D gcj = wgs84_To_gcj02(new Point2D(lon, lat));
		double resultLon = lon * 2 - gcj.x;
		double resultLat = lat * 2 - gcj.y;
		return new Point2D(resultLon, resultLat);
	}


	/**
	 * gcj02 to wgs84 精确差
	 */
	public static Point2D gcj02_To_wgs84(Point2D inputPoint) {
		double lat = inputPoint.y;
		double lon = inputPoint.x;
		// Fixed-point iteration with five fixed rounds: each round runs the forward transform on
		// the guess and removes the remaining error against the input. Outside the bounds the
		// forward step changes nothing, so the point comes back as it was.
		for (int i = 0; i < 5; i++) {
			Point2D gcj = wgs84_To_gcj02(new Point2D(lon, lat));
			lat = lat - (gcj.y - inputPoint.y);
			lon = lon - (gcj.x - inputPoint.x);
		}
		return new Point2D(lon, lat);
	}

	/**
	 * Baidu to GCJ02
	 */
	public static Point2D bd09_To_Gcj02(Point2D inputPoint) {
		double bdLon = inputPoint.x;
		double bdLat = inputPoint.y;
		// Removes the constant shift that gcj02_To_Bd09 adds, then undoes the small radius and
		// angle perturbations in polar form.
		double x = bdLon - 0.0065, y = bdLat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 2.0E-5 * Math.sin(y * bdAngleFactor);
		double theta = Math.atan2(y, x) - 3.0E-6 * Math.cos(x * bdAngleFactor);
		double ggLon = z * Math.cos(theta);
		double ggLat = z * Math.sin(theta);
		return new Point2D(ggLon, ggLat);
	}


	/**
	 * GCJ02 to Baidu
	 */
	public static Point2D gcj02_To_Bd09(Point2D inputPoint) {
		double ggLon = inputPoint.x;
		double ggLat = inputPoint.y;
		// Perturbs the radius by a sine of latitude and the angle by a cosine of longitude, both
		// scaled by bdAngleFactor, before adding the fixed 0.0065/0.006 shift.
		double z = Math.sqrt(ggLon * ggLon + ggLat * ggLat) + 0.00002 * Math.sin(ggLat * bdAngleFactor);
		double theta = Math.atan2(ggLat, ggLon) + 0.000003 * Math.cos(ggLon * bdAngleFactor);
		double bdLon = z * Math.cos(theta) + 0.0065;
		double bdLat = z * Math.sin(theta) + 0.006;
		return new Point2D(bdLon, bdLat);
	}

	/**
	 * bd to bdmercator
	 */
	public static Point2D bd_to_bdmercator(Point2D inputPoint) {
		double point_x = inputPoint.x;
		double point_y = inputPoint.y;
		Double[] param = null;
		// Longitude is wrapped into -180..180 and latitude clamped to -74..74 before a band is
		// chosen.
		double lng = wrapValue(point_x, -180, 180);
		double lat = clampValue(point_y, -74, 74);
		// Takes the first band whose lower bound the latitude reaches, e.g. 40 stops at the 30.0
		// band. Any non-negative latitude matches by the final 0.0.
		for (int i = 0; i < latitudeBands.length; ++i) {
			if (lat >= latitudeBands[i]) {
				param = wgs84ToMercatorCoefficients[i];
				break;
			}
		}
		if (param == null) {
			// Negative latitudes are checked from the last band up, and lat <= -0.0 holds at that
			// first step, so every negative latitude gets the last row.
			for (int i = latitudeBands.length - 1; i >= 0; --i) {
				if (lat <= -latitudeBands[i]) {
					param = wgs84ToMercatorCoefficients[i];
					break;
				}
			}
		}

		// Reached only when no band matched, which for these tables means a NaN latitude.
		if (param == null) {
			throw new IllegalArgumentException();
		}
		Map<String, Double> point = applyCoefficients(lng, lat, param);
		return new Point2D(point.get("x"), point.get("y"));
	}

	/**
	 * bdmercator to bd
	 */
	public static Point2D bdmercator_to_bd(Point2D inputPoint) {
		double point_x = inputPoint.x;
		double point_y = inputPoint.y;
		Double[] param = null;
		// The band is chosen by |y| while the signed y goes to applyCoefficients, so both halves
		// of the plane share the rows.
		double lat = Math.abs(point_y);
		for (int i = 0; i < mercatorYBounds.length; ++i) {
			if (lat >= mercatorYBounds[i]) {
				param = mercatorCoefficients[i];
				break;
			}
		}
		if (param == null) {
			throw new IllegalArgumentException();
		}
		// x is not wrapped or clamped here, unlike in bd_to_bdmercator.
		Map<String, Double> point = applyCoefficients(point_x, point_y, param);
		return new Point2D(point.get("x"), point.get("y"));
	}


	/**
	 * sogoumercator to wgs84
	 */
	public static Point2D sogoumercator_to_wgs84(Point2D inputPoint) {
		Double[] param = null;
		// Signed y with a strict test: y of zero or below matches no band and ends in
		// IllegalArgumentException.
		for (int i = 0; i < mercatorYBounds.length; ++i) {
			if (inputPoint.y > mercatorYBounds[i]) {
				param = mercatorCoefficients[i];
				break;
			}
		}
		if (param == null) {
			throw new IllegalArgumentException();
		}
		Map<String, Double> point = applyCoefficients(inputPoint.x, inputPoint.y, param);
		return new Point2D(point.get("x"), point.get("y"));
	}

	/**
	 * wgs84 to sogoumercator
	 */
	public static Point2D wgs84_To_sogoumercator(Point2D inputPoint) {
		Double[] param = null;
		// Strict test on signed latitude: latitude 0 or south of it matches nothing and throws
		// IllegalArgumentException. Latitude is not clamped, so values above 75 use the first row.
		for (int i = 0; i < latitudeBands.length; ++i) {
			if (inputPoint.y > latitudeBands[i]) {
				param = wgs84ToMercatorCoefficients[i];
				break;
			}
		}
		if (param == null) {
			throw new IllegalArgumentException();
		}
		Map<String, Double> point = applyCoefficients(inputPoint.x, inputPoint.y, param);
		return new Point2D(point.get("x"), point.get("y"));
	}


	public static ConvertType parseConvertTypeFromCode(int start, int target) {
		// Equal codes yield NOCONVERT before any lookup, even when parseCode does not know the
		// code.
		if (start == target) {
			return ConvertType.NOCONVERT;
		}
		String sourceName = parseCode(start);
		String targetName = parseCode(target);
		// For example (4326, 3857) gives "WGS84_MERCATOR". An unknown code yields "" from
		// parseCode, so valueOf receives a name such as "_MERCATOR" and throws
		// IllegalArgumentException.
		return ConvertType.valueOf(sourceName + "_" + targetName);

	}

	/**
	 * Only the six codes in customEpsgCodes have names. No code maps to SOGOUMERCATOR, so those
	 * conversions are reached only by calling convert directly.
	 */
	public static String parseCode(int code) {
		String convert = "";
		switch (code) {
			case 3857:
				convert = "MERCATOR";
				break;
			case 4326:
				convert = "WGS84";
				break;
			case 910101:
				convert = "GCJ02";
				break;
			case 910102:
				convert = "BD";
				break;
			case 910111:
				convert = "GCJ02MERCATOR";
				break;
			case 910112:
				convert = "BDMERCATOR";
				break;
			default:
				break;
		}
		return convert;
	}

	/**
	 * 是否为自定义投影 epsg 编码
	 */
	public static boolean isCustomEpsgCode(int epsgCode) {
		// The int is boxed to Integer, and contains compares by equals against the six listed
		// codes.
		return customEpsgCodes.contains(epsgCode);
	}

	/**
	 * 是否为自定义投影对象
	 */
	public static boolean isCustomDataPrjCoordSysType(PrjCoordSysType type) {
		// A null type is reported as not custom rather than dereferenced.
		if (type != null) {
			return isCustomEpsgCode(type.value());
		}
		return false;
	}


}
