/*
 * Builds a thumbnail image of a layer whose source is one of the three TIANDITU types, using
 * ImageMagick. It picks the tiles covering the layer's visible extent, joins each tile row, stacks
 * the rows and crops to the extent's pixel bounds. EPSG 4326 selects degree tables over a 360 by
 * 180 extent; any other code falls back to the metre-based 3857 tables. Every table has 18 entries
 * indexed by the map level.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.LayerType;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.im4java.core.IM4JavaException;

public class TiandituThumbnail {
	
	/**
	 * Degrees per pixel for 4326, halving each level. At index 0, 0.703125 × 256 = 180, so two
	 * tiles span the 360-degree width and one tile the 180-degree height.
	 */
	private double[] resolutions = { 0.703125, 0.3515625, 0.17578125, 0.087890625, 0.0439453125, 0.02197265625, 0.010986328125,
			0.0054931640625, 0.00274658203125, 0.001373291015625, 0.0006866455078125, 0.00034332275390625,
			0.000171661376953125, 0.0000858306884765625, 0.00004291534423828125, 0.000021457672119140625,
			0.000010728836059570312, 0.000005364418029785156 };
	
	private Rectangle2D extent4326 = new Rectangle2D(-180, -90, 180,90);
	/**
	 * Columns per level, starting at 2 for index 0 rather than 1.
	 */
	private int[] tileCounts4326 = {2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144};
	
	/**
	 * Metres per pixel for the other projections. At index 0, 78271.51695 × 256 ≈ 20037508.34,
	 * half of extent3857's width, so there are again two columns.
	 */
	private double[] resolutions3857 = { 78271.51695, 39135.758475, 19567.8792375, 9783.93961875, 4891.969809375,
			2445.9849046875, 1222.99245234375, 611.496226171875, 305.7481130859375, 152.87405654296876, 76.43702827148438,
			38.21851413574219, 19.109257067871095, 9.554628533935547, 4.777314266967774, 2.388657133483887,
			1.1943285667419434, 0.5971642833709717 };
	private Rectangle2D extent3857 = new Rectangle2D(-20037508.3427892, -20037508.3427892, 20037508.3427892, 20037508.3427892);
	
	/**
	 * Serves both columns and rows because extent3857 is square.
	 */
	private int[] tileCounts3857 = {2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144};
	
	private int tileWidth = 256;
	private int tileHeight = 256;
	
	private String imageMagickPath = null;
	private String tmpImgPrefix = null;
	
	public TiandituThumbnail(String imageMagickPath){
		this.imageMagickPath = imageMagickPath;
	}
	/**
	 * With the one-argument constructor, tmpImgPrefix stays null and is written as the text null
	 * in every temporary file name.
	 */
	public TiandituThumbnail(String imageMagickPath, String tmpImgPrefix){
		this.imageMagickPath = imageMagickPath;
		this.tmpImgPrefix = tmpImgPrefix;
	}
	
	public String creatSubImage(Layer layer, ViewerMap viewerMap) throws IOException, InterruptedException, IM4JavaException{
		if(StringUtils.isBlank(imageMagickPath)){//没设置imagemagick 直接返回
			return null;
		}
		
		if(!(layer.type.equals(SourceType.TIANDITU_VEC)
				||layer.type.equals(SourceType.TIANDITU_IMG)
				||layer.type.equals(SourceType.TIANDITU_TER))){//不是天地图
			return null;
		}
		
		double[] baseResolutions = null;
		int[] baseTileCounts = null;
		Rectangle2D baseExtend = null;
		int[] yTileCounts = null;
		// For 4326 the extent is half as tall as it is wide, so rows are half the columns: 2
		// columns and 1 row at level 0, 262144 columns and 131072 rows at level 17.
		if(viewerMap.epsgCode == 4326){
			baseExtend = extent4326;
			baseResolutions = resolutions;
			baseTileCounts = tileCounts4326;
			// 4326 下纵向的切片数是横向的一半
			yTileCounts = new int[baseTileCounts.length];
			for(int i = 0; i < baseTileCounts.length; i++){
				yTileCounts[i] = baseTileCounts[i]/2;
			}
		}else{
			baseExtend = extent3857;
			baseResolutions = resolutions3857;
			baseTileCounts = tileCounts3857;
			yTileCounts = baseTileCounts;
		}
		
		// Levels past the 18-entry tables are rejected before the temporary directory is created.
		if(viewerMap.level.intValue() >= baseResolutions.length){
			return null;
		}
		
		// 请求天地图切片使用的级别比地图级别大 1
		int zoomLevel = viewerMap.level.intValue() + 1;
		
		//在本地创建临时目录
		String localPath = MapThumbnailUtil.createTempDirForMap(viewerMap.id);
		
		// Tables are read with the map level while tiles are fetched with zoomLevel. For example,
		// map level 3 on 4326 uses 0.087890625 per pixel and 16 columns, and fetches level-4
		// tiles.
		double resolution = baseResolutions[viewerMap.level.intValue()];
		
		Rectangle2D itemExtent = MapThumbnailUtil.getLayerExtent(layer.bounds, viewerMap.extent);
		
		int startColIndex = MapThumbnailUtil.getStartTileXIndex(itemExtent, baseExtend, resolution, tileWidth);
		int startRowIndex = MapThumbnailUtil.getStartTileYIndex(itemExtent, baseExtend, resolution, tileHeight);
		int endColIndex = MapThumbnailUtil.getEndTileXIndex(itemExtent, baseExtend, resolution, tileWidth, baseTileCounts[viewerMap.level.intValue()]);
		int endRowIndex = MapThumbnailUtil.getEndTileYIndex(itemExtent, baseExtend, resolution, tileHeight, yTileCounts[viewerMap.level.intValue()]);
		
		String rowImgPathWihoutSpec = localPath + "/" + tmpImgPrefix + "_tdt" + "_row{fileIndex}.png";//格式为 row{fileIndex}.png
		String rowImgPath = null;
		
		// Only overlay layers request transparent tiles. Every other layer type is fetched opaque
		// rather than rejected.
		boolean transparency = layer.layerType.equals(LayerType.OVERLAY_LAYER);
		
		// The row range is inclusive; row i is written to the template with {fileIndex} replaced
		// by i.
		for(int i = startRowIndex; i <= endRowIndex; i++){
			rowImgPath = StringUtils.replace(rowImgPathWihoutSpec, "{fileIndex}", Integer.toString(i)); 
			IM4JavaUtil.joinTiandituRowTiles(i, startColIndex, endColIndex, zoomLevel, viewerMap.epsgCode, layer.type, transparency , rowImgPath, imageMagickPath);
		}
		
		//在行的基础上纵向拼接
		String rowImgPathWithSpec = localPath + "/" + tmpImgPrefix + "_tdt" + "_afterAppend.png";		
		// Receives the unsubstituted template and the same row range that named the row files.
		IM4JavaUtil.joinRowPictures(startRowIndex, endRowIndex, rowImgPathWihoutSpec, rowImgPathWithSpec, imageMagickPath);

		//裁剪得到的图层图像
		int cutLeft = MapThumbnailUtil.getStartPixelX(itemExtent, baseExtend, resolution, tileWidth, startColIndex);
		// Like cutLeft, each crop value is computed relative to the start column or row, which is
		// the first tile of the joined image.
		int cutTop = MapThumbnailUtil.getStartPixelY(itemExtent, baseExtend, resolution, tileHeight, startRowIndex);

		int cutRight = MapThumbnailUtil.getEndPixelX(itemExtent, baseExtend, resolution, tileWidth, startColIndex);
		int cutBottom = MapThumbnailUtil.getEndPixelY(itemExtent, baseExtend, resolution, tileHeight, startRowIndex);
		
		String imagePath = localPath + "/" + tmpImgPrefix + "_tdt" + "_aftercut.png";
		
		IM4JavaUtil.cutImage(cutLeft, cutTop, cutRight, cutBottom, rowImgPathWithSpec, imagePath, imageMagickPath);
		
		return imagePath;
	}
	
}
