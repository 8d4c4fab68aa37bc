/*
 * Helpers that turn WMTS tile-matrix-set definitions into map parameters and back. getPrjCoorSys
 * resolves a set's supportedCRS to a projection, which getOrigin and isCornerOrigin use to read
 * the top-left corner and swap it when needed; getSupportedCRS goes the other way, to an OGC URN.
 * getCustomScales, the two array extractors and convertToTileMatrices derive halving levels and
 * per-level tile counts from a bounding box.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TileTool;

import java.util.ArrayList;
import java.util.List;

public class WMTSMapUtil {
	// Web Mercator 的 EPSG code
	public static final int EPSG_CODE_WEB_MERCATOR = 3857;
	public static final int EPSG_CODE_CGCS2000 = 4490;
	/**
	 * This is the divisor for equalDouble's relative tolerance: two values match when they differ
	 * by less than one millionth of the first value.
	 */
	public static final double PRECISION = 1000000.0f;
	private  static final String WGS2000_WKT = "GEOGCS[\"WGS_2000\",DATUM[\"WGS_2000\",SPHEROID[\"WGS_2000\",6378137,298.257221101]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]";
	
	/**
	 * 根据地图切片定义中的 supportedCRS 获取投影坐标系。
	 * 
	 * @param tileMatrixSet
	 *            地图切片定义
	 * @return 投影坐标系；无法识别 EPSG 编码且不是地理坐标系 WKT 时返回平面坐标系
	 */
	public static PrjCoordSys getPrjCoorSys(TileMatrixSet tileMatrixSet) {
		if (tileMatrixSet == null) {
			return new PrjCoordSys();
		}
		
		// A code of zero or less sends control to the WKT or plane fallback below, after two
		// alternative codes are remapped to 3857 and 4490.
		int epsgCode = PrjCoordSysConversionTool.getEpsgCode(tileMatrixSet.supportedCRS);
		
		//兼容esri的 Web Mercator 编码
		if (epsgCode == 102100) epsgCode = EPSG_CODE_WEB_MERCATOR;
		
		if(epsgCode == 37313){
			epsgCode = EPSG_CODE_CGCS2000;
		}
		// On this path supportedCRS is read as text, so it must not be null. Anything that is not
		// geographic WKT becomes a metre-based non-earth plane system.
		if(epsgCode <= 0){
			//supportedCRS 为地理坐标系 WKT 时按 WKT 解析
			if(tileMatrixSet.supportedCRS.toLowerCase().contains("geogcs")){
				// The exact WGS_2000 WKT, compared without regard to case, maps straight to the
				// CGCS2000 system by code instead of being parsed.
				if(WGS2000_WKT.equalsIgnoreCase(tileMatrixSet.supportedCRS)){
					return PrjCoordSysConversionTool.getPrjCoordSys(EPSG_CODE_CGCS2000);
				}
				PrjCoordSys prjCoordSys = PrjCoordSysConversionTool.parseWKT(tileMatrixSet.supportedCRS);
				return prjCoordSys;
			}else{
				PrjCoordSys prjCoordSys = new PrjCoordSys();
				prjCoordSys.name = "Plane coordinate system---m";
				prjCoordSys.coordUnit = Unit.METER;
				prjCoordSys.type = PrjCoordSysType.PCS_NON_EARTH;
				return prjCoordSys;
			}
		}else{
			return PrjCoordSysConversionTool.getPrjCoordSys(epsgCode);
		}
	}

	/**
	 * 获取地图地理范围左上角坐标信息，兼容x y坐标颠倒
	 * 
	 * @param tileMatrixSet
	 *            地图切片定义
	 * @return 返回地图地理范围左上角坐标
	 */
	public static Point2D getOrigin(TileMatrixSet tileMatrixSet) {
		// 获取地图投影
		PrjCoordSys prjCoordSys = getPrjCoorSys(tileMatrixSet);
		// Only the first tile matrix is read. It must exist and its topLeftCorner must hold two
		// numbers separated by one space; a doubled inner space makes arr[1] empty, and parsing
		// then throws.
		String[] arr = tileMatrixSet.tileMatrixs.get(0).topLeftCorner.trim()
				.split(" ");
		Point2D location = new Point2D(Double.parseDouble(arr[0]),
				Double.parseDouble(arr[1]));
		// isCornerOrigin may swap location in place, so a recognised reversed corner is already
		// corrected when it is returned here.
		if (isCornerOrigin(location, prjCoordSys)) {
			return location;
		}

		// EPSG 命名空间下的地理坐标系，坐标顺序颠倒
		if (PrjCoordSysConversionTool.isGCS(prjCoordSys)) {
			// A corner that is not the known world corner is swapped only for geographic systems
			// named in the EPSG namespace; otherwise it is returned as parsed.
			if (PrjCoordSysConversionTool
					.isEPSGNameSpace(tileMatrixSet.supportedCRS)) {
				swapPointCoordinate(location);
			}
		}
		return location;
	}


	/**
	 * 判断传入的点是否为地图的地理范围的左上角点，x、y颠倒时会交换传入点的坐标
	 * @param point
	 * @param prjCoordSys
	 * @return
	 */
	private static boolean isCornerOrigin(Point2D point, PrjCoordSys prjCoordSys) {
		// Example: a geographic corner of (90, -180) fails the first test and matches the reversed
		// one, so point becomes (-180, 90) and true is returned.
		double north = 90;
		double west = -180;

		// 地理坐标系
		if (PrjCoordSysConversionTool.isGCS(prjCoordSys)) {
			// 矩阵原点为地理范围左上角点，满足x,y精度一致
			if (equalDouble(west, point.x) && equalDouble(north, point.y)) {
				return true;
			} else if (equalDouble(west, point.y) && equalDouble(north, point.x)) {
				// x, y坐标是颠倒的
				swapPointCoordinate(point);
				return true;
			}
		}

		// Web Mercator(EPSG:3857)
		if (prjCoordSys.epsgCode == EPSG_CODE_WEB_MERCATOR) {
			north = 20037508.342789244;
			west = -north;

			// 矩阵原点为地理范围左上角点，满足x,y精度一致
			if (equalDouble(west, point.x) && equalDouble(north, point.y)) {
				return true;
			} else if (equalDouble(west, point.y) && equalDouble(north, point.x)) {
				// x, y坐标是颠倒的
				swapPointCoordinate(point);
				return true;
			}
		}

		return false;

	}

	/**
	 * 交换二维坐标的X、Y值
	 * @param point
	 */
	public static void swapPointCoordinate(Point2D point) {
		double temp = point.x;
		point.x = point.y;
		point.y = temp;
	}

	/**
	 * 判断两个double值是否相等
	 * 
	 * @param firstValue
	 * @param secondValue
	 * @return
	 */
	public static boolean equalDouble(double firstValue, double secondValue) {
		// The tolerance is |firstValue| / 1e6. For example, -180 and -180.0001 differ by 0.0001,
		// which is below 0.00018, so they match. When firstValue is zero the tolerance is zero and
		// the result is false.
		if (Math.abs(firstValue - secondValue) < Math.abs(firstValue)
				/ PRECISION) {
			return true;
		}
		return false;
	}

	/**
	 * 根据传入地图对象的投影信息构造支持投影ID。 ID表示方法遵循OGC标准：
	 * urn:ogc:def:crs:EPSG::''EPSG编码'' “EPSG编码”：地图对象的投影EPSG编码
	 * 
	 * @param prjCoordSys
	 * @return 地图对象投影ID值
	 */
	public static String getSupportedCRS(PrjCoordSys prjCoordSys) {
        // Example: epsgCode 4326 gives "urn:ogc:def:crs:EPSG::4326". Non-earth systems and systems
        // without a positive code both get code 0.
        if (prjCoordSys.type == PrjCoordSysType.PCS_NON_EARTH) {
            return "urn:ogc:def:crs:EPSG::0";
        } else if (prjCoordSys.epsgCode > 0) {
			return String.format("urn:ogc:def:crs:EPSG::%d", prjCoordSys.epsgCode);
		} else {
			return "urn:ogc:def:crs:EPSG::0";
		}
	}

	/**
	 * 计算一个方向上的所需瓦片数目
	 * @param length 指定方向上的总长度
	 * @param resolution 地图的地面分辨率
	 * @param tileSize 瓦片的象素大小
	 * @return 一个方向上的瓦片数目
	 */
	public static int getTileCount(double length, double resolution, int tileSize) { 
		// Adding 0.5 minus a tiny epsilon before rounding acts as a ceiling. 360/(256*0.703125)=2
		// stays 2, while 361 gives 2.0055 and rounds up to 3. A zero length rounds to 0 and is
		// raised to 1.
		int tileCount = (int) Math.round(length / (tileSize * resolution) + 0.5 - 0.000000001);
		if (tileCount == 0) {
		    // 至少保留一个瓦片
		    tileCount = 1;
		}
		return tileCount;
	}
	
    public static List<ScaleMember> getCustomScales(Rectangle2D bounds, PrjCoordSys prjCoordSys, double DPI){
        List<ScaleMember> scaleMembers = new ArrayList<ScaleMember>();
        // The first level fits the whole bounds width into one 256-pixel tile. Its denominator is
        // the reciprocal of the value TileTool returns for that resolution.
        double resolution = bounds.width() / 256d;
        double scale = 1d / TileTool.resolutionToScale(resolution, DPI, prjCoordSys.coordUnit);
        // Seventeen levels are produced, each halving both values; a 360-wide box starts at
        // resolution 1.40625 and ends at 1.40625/2^16.
        for(int i = 0; i < 17; i ++){
            scaleMembers.add(new ScaleMember(scale, resolution));
            scale /= 2;
            resolution /= 2;
        }
        return scaleMembers;
    }

	public static double[] getScaleDenominators(List<ScaleMember> scaleMembers){
		// Null or empty input yields an empty array; otherwise the entries keep list order, as in
		// getPixelSizes.
		if(scaleMembers == null || scaleMembers.size() == 0) {
			return new double[0];
		}
		double[] denoms = new double[scaleMembers.size()];
		for(int i =0; i < scaleMembers.size(); i ++){
			denoms[i] = scaleMembers.get(i).getScaleDenominator();
		}
		return denoms;
	}
	
	public static double[] getPixelSizes(List<ScaleMember> scaleMembers){
		if(scaleMembers == null || scaleMembers.size() == 0) {
			return new double[0];
		}
		double[] pixels = new double[scaleMembers.size()];
		for(int i =0; i < scaleMembers.size(); i ++){
			pixels[i] = scaleMembers.get(i).getPixelSize();
		}
		return pixels;
		
	}
	
	public static List<TileMatrix> convertToTileMatrices(List<ScaleMember> scaleMembers, Rectangle2D boundingBox){
		List<TileMatrix> matrixes = new ArrayList<TileMatrix>();
		if(scaleMembers == null || scaleMembers.size() == 0) {
			return matrixes;
		}
		for(int i = 0; i < scaleMembers.size(); i ++){
			TileMatrix matrix = new TileMatrix();
			ScaleMember member =scaleMembers.get(i);
			// Identifiers are the zero-based level index as text, tiles are fixed at 256 pixels
			// and topLeftCorner stays null. Example: a 360 by 180 box at resolution 1.40625 gives
			// one tile across and one tile down.
			matrix.identifier = String.valueOf(i);
			matrix.scaleDenominator = member.getScaleDenominator();
			matrix.resolution = member.getPixelSize();
			matrix.tileHeight = 256;
			matrix.tileWidth = 256;
			matrix.matrixHeight = getTileCount(boundingBox.height(), matrix.resolution, matrix.tileHeight);
			matrix.matrixWidth = getTileCount(boundingBox.width(), matrix.resolution, matrix.tileWidth);
			matrixes.add(matrix);
		}
		return matrixes;
	}
	/**
	 * 将一个WellknownScale转化为一个TileMatrixSet
	 * @param wks
	 * @return
	 */
	public static TileMatrixSet getTileMatrixSetFromWellKnownScale(WellknownScale wks){
		TileMatrixSet set = new TileMatrixSet();
		// The enum name becomes both wellKnownScaleSet and identifier. Only the CRS and the bounds
		// come from the static lookup, and both matrix lists are left null.
		set.wellKnownScaleSet = wks.toString();
		//identifier 与 wellKnownScaleSet 相同
		set.identifier = set.wellKnownScaleSet;
		WellknownScaleSets.WellknownScaleInfo info = WellknownScaleSets.getWellknownScaleInfo(wks);
		set.supportedCRS = WMTSMapUtil.getSupportedCRS(info.prjCoordSys);
		set.boundingBox = info.bounds;
		return set;
	}
}
