/*
 * Builds the OpenStreetMap part of a map thumbnail with ImageMagick. The layer's bounds are
 * intersected with the map extent and converted to a tile range at the map's level. Each tile row
 * is then joined into an image, the rows are stacked, and the stack is cropped to the overlap's
 * pixel box. Intermediate files go to the map's temp folder under tmpImgPrefix, and the crop's
 * path is returned.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.im4java.core.IM4JavaException;

public class OSMThumbnail {

	private Rectangle2D fullExtent = new Rectangle2D(-20037508.34,-20037508.34,20037508.34,20037508.34);
	/**
	 * Units per pixel for each level, halving level by level; at level 0, 156543.03390625 × 256 ≈
	 * 40075016.7, the full width of fullExtent, so one tile spans the world, matching tilesPerAxis
	 * = 2^level.
	 */
	private double[] resolutions = { 156543.03390625, 78271.516953125,
			39135.7584765625, 19567.87923828125, 9783.939619140625,
			4891.9698095703125, 2445.9849047851562, 1222.9924523925781,
			611.4962261962891, 305.74811309814453, 152.87405654907226,
			76.43702827453613, 38.218514137268066, 19.109257068634033,
			9.554628534317017, 4.777314267158508 };
	
	private int[] tilesPerAxis = {1,2,4,8,16,32,64,128,256,512,1024,2048,4096,8192,16384,32768};
	private int tileWidth =256;
	private int tileHeight = 256;
	private String imageMagickPath =null;
	/**
	 * With the one-argument constructor this stays null and temp names begin with null_osm_.
	 */
	private String tmpImgPrefix = null;
	public OSMThumbnail(String osmImageMagickPath){
		this.imageMagickPath = osmImageMagickPath;
	}

	public OSMThumbnail(String osmImageMagickPath,String tmpImgPrefix){
		this.imageMagickPath = osmImageMagickPath;
		this.tmpImgPrefix =tmpImgPrefix;
	}
	public String creatSubImage(Layer osmLayer,ViewerMap viewerMap) throws IOException, InterruptedException, IM4JavaException{
		if(StringUtils.isBlank(imageMagickPath)) return null;
		if(!osmLayer.type.equals(SourceType.OSM)) return null;
		// Returns null without touching files when no ImageMagick path is set, the layer is not
		// OSM, or the level is 16 or more.
		if(viewerMap.level >= resolutions.length) return null;
		
		String tempPath = MapThumbnailUtil.createTempDirForMap(viewerMap.id);
		
		
		double resolution = resolutions[viewerMap.level];
		Rectangle2D layerExtent =MapThumbnailUtil.getLayerExtent(osmLayer.bounds,viewerMap.extent);
	
		int startTileXIndex = MapThumbnailUtil.getStartTileXIndex(layerExtent, fullExtent, resolution, tileWidth);
		int startTileYIndex = MapThumbnailUtil.getStartTileYIndex(layerExtent, fullExtent, resolution, tileHeight);
		//截取图片的结束横纵坐标
		int endTileXIndex = MapThumbnailUtil.getEndTileXIndex(layerExtent, fullExtent, resolution, tileWidth,tilesPerAxis[viewerMap.level]);
		int endTileYIndex = MapThumbnailUtil.getEndTileYIndex(layerExtent, fullExtent, resolution, tileHeight,tilesPerAxis[viewerMap.level]);
		
		
		// {fileIndex} becomes the row index, so prefix ab12cd and row 5 give ab12cd_osm_row5.png;
		// joinRowPictures gets the template itself plus the same row range.
		String rowPicturePath = tempPath + "/"+ tmpImgPrefix +"_osm_row{fileIndex}.png";
		for(int YIndex = startTileYIndex; YIndex <= endTileYIndex; YIndex ++){
			String rowFileAbsPath = StringUtils.replace(rowPicturePath,"{fileIndex}",Integer.toString(YIndex));
			IM4JavaUtil.joinOSMRowTiles(YIndex, startTileXIndex, endTileXIndex, viewerMap.level, rowFileAbsPath,imageMagickPath);
		}
		//把不同行的图片合在一起
		String appendImagePath =tempPath + "/"+ tmpImgPrefix + "_osm_afterAppend.png";
		IM4JavaUtil.joinRowPictures(startTileYIndex, endTileYIndex, rowPicturePath, appendImagePath,imageMagickPath);
			//得到合在一起的图片之后，开始裁剪相应范围的图片
			int startPixelX = MapThumbnailUtil.getStartPixelX(layerExtent,fullExtent,resolution,tileWidth ,startTileXIndex);
			// Offsets are relative to the top-left of the start tile, the origin of the stitched
			// image.
			int startPixelY = MapThumbnailUtil.getStartPixelY(layerExtent,fullExtent,resolution,tileHeight,startTileYIndex);
			int endPixelX = MapThumbnailUtil.getEndPixelX(layerExtent,fullExtent,resolution,tileWidth ,startTileXIndex);
			int endPixelY = MapThumbnailUtil.getEndPixelY(layerExtent,fullExtent,resolution,tileHeight,startTileYIndex);
			String cutoutPath =tempPath + "/"+ tmpImgPrefix + "_osm_aftercut.png";
			IM4JavaUtil.cutImage(startPixelX, startPixelY, endPixelX, endPixelY, appendImagePath, cutoutPath,imageMagickPath);
			return cutoutPath;
	}
}
