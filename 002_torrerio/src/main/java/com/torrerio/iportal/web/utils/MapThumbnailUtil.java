/*
 * Static helpers for building map thumbnails from tiles. One group intersects a layer's bounds
 * with the map extent. It turns that overlap into tile indices and into pixel offsets within the
 * stitched tile image, all measured from the left and top edges of the tiling's full extent.
 * Another group fills blank or out-of-range point, line and polygon style values in place. The
 * rest create a map's temp folder and format tile URLs for several online tile services.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.LineStyle;
import com.torrerio.iportal.web.commontypes.PointStyle;
import com.torrerio.iportal.web.commontypes.PolygonStyle;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class MapThumbnailUtil {

    private MapThumbnailUtil(){}
	//获取视图和底图的相交范围
	public static Rectangle2D getLayerExtent(Rectangle2D layerExtent,Rectangle2D mapExtent){
        // Copies mapExtent and pulls each side inward to layerExtent where the layer is narrower:
        // map (0,0,100,100) with layer (20,-10,80,50) gives (20,0,80,50). Each side is clamped on
        // its own, with no test that the rectangles overlap.
        Rectangle2D rectangle2D = new Rectangle2D(mapExtent);
		if(mapExtent.getLeft() < layerExtent.getLeft()){
			rectangle2D.setLeft( layerExtent.getLeft());
		}
		if(mapExtent.getBottom() < layerExtent.getBottom()){
			rectangle2D.setBottom(layerExtent.getBottom());
		}
		if(mapExtent.getRight() > layerExtent.getRight()){
			rectangle2D.setRight( layerExtent.getRight());
		}
		if(mapExtent.getTop()> layerExtent.getTop()){
			rectangle2D.setTop(layerExtent.getTop());
		}

		return rectangle2D;
	}
	/**
	 * Mutates in place: radius 6 and stroke width 1 replace non-positive values, opacities outside
	 * 0 to 1 become 1.0, and blank colors, line cap and dash style get the defaults below.
	 */
	public static void setDefaultIfNullOrNotValid(PointStyle pointStyle) {
        if(pointStyle.getPointRadius() <= 0) {
            pointStyle.setPointRadius(6.0);
        }
        if(StringUtils.isBlank(pointStyle.getFillColor())) {
            pointStyle.setFillColor("#1abd9c");
        }
        if(pointStyle.getFillOpacity() < 0.0 || pointStyle.getFillOpacity() > 1.0) {
            pointStyle.setFillOpacity(1.0);
        }
        if(StringUtils.isBlank(pointStyle.getStrokeColor())) {
            pointStyle.setStrokeColor("#3498db");
        }
        if(pointStyle.getStrokeOpacity() < 0.0 || pointStyle.getStrokeOpacity() > 1.0) {
            pointStyle.setStrokeOpacity(1.0);
        }
        if(pointStyle.getStrokeWidth() <= 0.0) {
            pointStyle.setStrokeWidth(1.0);
        }
        if(StringUtils.isBlank(pointStyle.getStrokeLinecap())) {
            //先根据web-portal默认采用圆线帽stroke-linecap:"round"
            pointStyle.setStrokeLinecap("round");
        }
        if(StringUtils.isBlank(pointStyle.getStrokeDashstyle())) {
            //先根据web-portal默认采用实线stroke-dasharray:"solid"
            pointStyle.setStrokeDashstyle("solid");
        }
    }
	
	/**
	 * Fill opacity is forced to 0 on every call, while the other values change only when blank or
	 * out of range; a non-positive width becomes 1.5.
	 */
	public static void setDefaultIfNullOrNotValid(LineStyle lineStyle) {
	    //先根据web-portal默认采用实线stroke-dasharray:"solid"
        if(StringUtils.isBlank(lineStyle.getStrokeDashstyle())) {
            lineStyle.setStrokeDashstyle("solid");
        }
       
        //先根据web-portal默认采用圆线帽stroke-linecap:"round"
        if(StringUtils.isBlank(lineStyle.getStrokeLinecap())) {
            lineStyle.setStrokeLinecap("round");
        }
        if(StringUtils.isBlank(lineStyle.getStrokeColor())) {
            lineStyle.setStrokeColor("#3498db");
        }
        if(lineStyle.getStrokeWidth() <= 0) {
            lineStyle.setStrokeWidth(1.5);
        }
        lineStyle.setFillOpacity(0.0);
        if(lineStyle.getStrokeOpacity() < 0.0 || lineStyle.getStrokeOpacity() > 1.0) {
            //web-portal目前默认线不透明
            lineStyle.setStrokeOpacity(1.0);
        }
    }

    /**
     * Same rules as the point version without the radius: non-positive width becomes 1,
     * out-of-range opacities 1.0, blank colors and stroke options get defaults.
     */
    public static void setDefaultIfNullOrNotValid(PolygonStyle polygonStyle) {
        if(StringUtils.isBlank(polygonStyle.getStrokeDashstyle())) {
            //先根据web-portal默认采用实线stroke-dasharray:"solid"
            polygonStyle.setStrokeDashstyle("solid");
        }
       
        if(StringUtils.isBlank(polygonStyle.getStrokeLinecap())) {
            //先根据web-portal默认采用圆线帽stroke-linecap:"round"
            polygonStyle.setStrokeLinecap("round");
        }
        if(StringUtils.isBlank(polygonStyle.getStrokeColor())) {
            polygonStyle.setStrokeColor("#3498db");
        }
        if(polygonStyle.getStrokeWidth() <= 0.0) {
            polygonStyle.setStrokeWidth(1.0);
        }
        if(polygonStyle.getFillOpacity() < 0.0 || polygonStyle.getFillOpacity() > 1.0) {
            //web-portal目前默认面填充不透明
            polygonStyle.setFillOpacity(1.0);
        }
        if(polygonStyle.getStrokeOpacity() < 0.0 || polygonStyle.getStrokeOpacity() > 1.0) {
            //web-portal目前默认线不透明
            polygonStyle.setStrokeOpacity(1.0);
        }
        if(StringUtils.isBlank(polygonStyle.getFillColor())) {
            polygonStyle.setFillColor("#1abd9c");
        }
    }
	//获取地图起始的瓦片索引
	public static int getStartTileXIndex(Rectangle2D layerExtent,Rectangle2D mapExtent,double resolution,int tileWidth){
		// Counts the whole tiles between the tiling's left edge and the layer's left edge. With
		// resolution 10 and 256-pixel tiles, one tile spans 2560 units, so an offset of 6000 gives
		// 2.34 and start column 2.
		return (int) Math.floor( Math.abs( (layerExtent.getLeft()- mapExtent.getLeft())/(resolution*tileWidth)));
	}
	
	/**
	 * Same as the column index but measured downward from the tiling's top edge, since rows grow
	 * from the top.
	 */
	public static int getStartTileYIndex(Rectangle2D layerExtent,Rectangle2D mapExtent,double resolution,int tileHeight){
		return (int) Math.floor(Math.abs((mapExtent.getTop()- layerExtent.getTop())/( resolution*tileHeight)));
	}
	//获取截取部分的结束瓦片索引
	public static int getEndTileXIndex(Rectangle2D layerExtent,Rectangle2D mapExtent,double resolution,int tileWidth ,int tilePerAxis){
		// Rounds the right-edge offset in tiles up and caps it at tilePerAxis - 1; in the example
		// above, a right offset of 9000 gives 3.52, rounded up to 4.
		int tileXIndex =(int) Math.ceil(Math.abs((layerExtent.getRight() - mapExtent.getLeft())/( resolution*tileWidth)));
		if(tileXIndex >= tilePerAxis)
			tileXIndex = tilePerAxis - 1;
		return tileXIndex;
	}
	public static int getEndTileYIndex(Rectangle2D layerExtent,Rectangle2D mapExtent,double resolution,int tileHeight,int tilePerAxis){
		int tileYIndex =( int) Math.ceil(Math.abs((mapExtent.getTop() - layerExtent.getBottom())/(resolution*tileHeight)));
		if(tileYIndex >= tilePerAxis)
			tileYIndex = tilePerAxis - 1;
		return tileYIndex;
	}

	//起始像素X
	public static int getStartPixelX(Rectangle2D layerExtent,Rectangle2D mapExtent,double resolution,int tileWidth,int startTileXIndex){
		// Layer's left edge inside the image stitched from startTileXIndex: 6000 / 10 = 600 pixels
		// from the tiling edge, minus 2 × 256 skipped pixels, gives 88.
		return (int) Math.floor(Math.abs((layerExtent.getLeft() - mapExtent.getLeft())/resolution)) - startTileXIndex*tileWidth;
	}
	public static int getStartPixelY(Rectangle2D layerExtent,Rectangle2D mapExtent,double resolution,int tileHeight,int startTileYIndex){
		return (int) Math.floor(Math.abs((mapExtent.getTop() - layerExtent.getTop())/resolution)) - startTileYIndex*tileHeight;
	}
	//结束像素X
	public static int getEndPixelX(Rectangle2D layerExtent,Rectangle2D mapExtent,double resolution,int tileWidth,int startTileXIndex){
		// Offset by the start tile, not the end tile, so it shares the stitched origin: 9000 / 10
		// = 900 minus 512 gives 388, a crop 300 pixels wide.
		return (int) Math.floor(Math.abs((layerExtent.getRight() - mapExtent.getLeft())/resolution)) - startTileXIndex*tileWidth;
	}
	public static int getEndPixelY(Rectangle2D layerExtent,Rectangle2D mapExtent,double resolution,int tileHeight,int startTileYIndex){
		return (int) Math.floor(Math.abs((mapExtent.getTop() - layerExtent.getBottom())/resolution)) - startTileYIndex*tileHeight;
	}
	//创建地图的缓存缩略图路径
	public static String createTempDirForMap(Integer mapId) throws IOException{
		// Creates resources/thumbnail/temp/{mapId}/ if missing and returns its path; a null mapId
		// gets a folder named after the current time in milliseconds.
		String mapIdString ="";
		if(mapId == null){
			mapIdString = String.valueOf( System.currentTimeMillis());
		}else{
			mapIdString = mapId.toString();
		}
		
		String tempPath = Tool.getApplicationPath("./resources/thumbnail/temp/"+ mapIdString +"/");
		File file = new File(tempPath);
		if(!file.exists()){
			FileUtils.forceMkdir(file);
		}
		return tempPath;
	}
	//创建天地图地址
	public static String tdtUrl(int col,int row,int zoomLevel,int epsgCode,SourceType type,boolean label){

		// Spreads requests over hosts t0 to t6 by (col + row) mod 7, so col 3, row 5 goes to t1.
		// The letter is c for EPSG 4326 and w for any other code. The data layer is used, or its
		// annotation layer when label is true, and unhandled types fall back to vec.
		String urlResult = "http://t%d.tianditu.com/DataServer?T=%s_%s&x=%d&y=%d&l=%d";

		int serverNum = Math.abs((col + row) % 7); //使用7个服务
		String layer = "";
		String level = "c";

		//4326的是GCS_CHINA_2000  3857的是Web sphere
		if(epsgCode == 4326)
			level = "c";
		else
			level = "w";
		switch(type){
		case TIANDITU_VEC:
			if(label)
				layer ="cva";
			else
				layer = "vec";
			break;
		case TIANDITU_IMG:
			if(label)
				layer ="cia";
			else
				layer = "img";
			break;
		case TIANDITU_TER:
			if(label)
				layer ="cta";
			else
				layer = "ter";
			break;
		default :
			layer = "vec";

		}
		return String.format(urlResult,serverNum,layer,level,col,row,zoomLevel);
	}

	/**
	 * Subtracts 2^(zoom+2) from the column, mirrors the row, raises the zoom by 3 and writes minus
	 * signs as M. For col 3, row 2, zoom 1: x = 3 - 8 = -5 → M5, y = 8 - 1 - 2 = 5, z = 4, server
	 * (3 + 2) mod 8 + 1 = 6.
	 */
	public static String baiduUrl(int col,int row,int zoomLevel){
		String baiduUrl = "http://online%d.map.bdimg.com/onlinelabel/?qt=tile&x=%d&y=%d&z=%d&styles=pl&udt=20150815&scaler=1";
		int baiduServerNum = Math.abs(( col+ row)  % 8)+1;
		int baiduPre = (int)Math.pow(2, zoomLevel-1+3);
		int baiduX = col -baiduPre;
		int baiduY = -row + baiduPre -1;
		int baiduZoomLevel = zoomLevel+3;
		return  String.format(baiduUrl,baiduServerNum,baiduX,baiduY,baiduZoomLevel).replace("-","M");
	}
	/**
	 * Always requests a 256 × 256 tile; %g prints the scale with six significant digits and
	 * switches to scientific form below 0.0001, so 1.0E-5 becomes 1.00000e-05.
	 */
	public static String siweiUrl(int col,int row,double scale,String coverName){
		String siweiUrl = "http://www.supermapol.com/services/map-siweidg/rest/maps/%s/tileImage.png?transparent=true&cacheEnabled=true&width=256&height=256&x=%d&y=%d&scale=%g";
		return String.format(siweiUrl,coverName,col,row,scale);
	}

	/**
	 * Picks host a, b or c by |col + row| mod 3 and formats zoom/col/row; col 3, row 5 goes to c.
	 */
	public static String osmUrl(int col,int row,int zoomLevel){
		String[] osmUrlTemplates = {
						"http://a.tile.openstreetmap.org/%d/%d/%d.png",
						"http://b.tile.openstreetmap.org/%d/%d/%d.png",
						"http://c.tile.openstreetmap.org/%d/%d/%d.png",
				};
		int serverNum = Math.abs(col + row) % osmUrlTemplates.length;


		return String.format(osmUrlTemplates[serverNum],zoomLevel,col,row);
	}

}
