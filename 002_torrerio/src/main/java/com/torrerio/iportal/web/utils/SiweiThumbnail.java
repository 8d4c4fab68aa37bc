/*
 * Builds a thumbnail image of one tile layer with ImageMagick. It works out which tiles at the
 * map's level cover the layer's visible extent, joins each tile row into a row image, stacks the
 * rows vertically and crops the result to the extent's pixel bounds. The level indexes
 * resolutions, pixelSizes and tileCounts together; all three have 19 entries, so one bound check
 * guards them. Intermediate and final PNGs go into a per-map temporary directory, named with
 * tmpImgPrefix.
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

public class SiweiThumbnail {
	
    /**
     * Square tiling extent of ±20037508.3427892 on both axes. At level 0, one 256-pixel tile at
     * 156543.033928041 per pixel spans about 40075016.7, the full width, which matches
     * tileCounts[0] = 1.
     */
    private Rectangle2D extent = new Rectangle2D(-20037508.3427892, -20037508.3427892, 20037508.3427892, 20037508.3427892);
	
	/**
	 * Ground size of one pixel per level, halving each step: 156543.03 at level 0, 78271.52 at
	 * level 1.
	 */
	private double[] resolutions = { 156543.033928041, 78271.5169640203, 39135.7584820102, 19567.8792410051, 9783.93962050254,
			4891.96981025127, 2445.98490512563, 1222.99245256282, 611.496226281409, 305.748113140704, 152.874056570352,
			76.4370282851761, 38.218514142588, 19.109257071294, 9.55462853564701, 4.77731426782351, 2.38865713391175,
			1.19432856695588, 0.597164283477938 };
	/**
	 * Per-level value handed to joinSiweiRowTiles; unlike resolutions, it doubles from one level
	 * to the next.
	 */
	private double[] pixelSizes = { 1.6901635716026557E-9, 3.3803271432053114E-9, 6.760654286410623E-9, 1.3521308572821245E-8,
			2.704261714564249E-8, 5.408523429128498E-8, 1.0817046858256996E-7, 2.1634093716513993E-7, 4.3268187433027985E-7,
			8.653637486605597E-7, 1.7307274973211194E-6, 3.461454994642239E-6, 6.922909989284478E-6, 1.3845819978568955E-5,
			2.769163995713791E-5, 5.538327991427582E-5, 0.00011076655982855164, 0.00022153311965710329,
			0.00044306623931420657 };
	
	/**
	 * Tiles per axis at each level, 2 to the power of the level, used to cap the end tile indexes.
	 */
	private int[] tileCounts = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144};
	private int tileWidth = 256;
	private int tileHeight = 256;
	
	private String imageMagickPath = null;
	private String tmpImgPrefix = null;
	
	public SiweiThumbnail(String imageMagickPath){
		this.imageMagickPath = imageMagickPath;
	}
	/**
	 * With the one-argument constructor, tmpImgPrefix stays null and string concatenation writes
	 * it as the text null in every temporary file name.
	 */
	public SiweiThumbnail(String imageMagickPath, String tmpImgPrefix){
		this.imageMagickPath = imageMagickPath;
		this.tmpImgPrefix = tmpImgPrefix; 
	}
	
	/**
	 * 先在local创建temp目录，再按行拼接图层的切片，接着纵向拼接并裁剪成图层图像
	 * @return 裁剪后图像的路径，不满足条件时返回 null
	 */
	public String createSubImage(Layer layer, ViewerMap viewerMap) throws IOException, InterruptedException, IM4JavaException{
		if(StringUtils.isBlank(imageMagickPath)){//没设置imagemagick 直接返回
			return null;
		}
		
		if(!layer.type.equals(SourceType.SIWEI)){//不是四维地图
			return null;
		}
		
		// Levels past the end of the tables are rejected before any directory is created.
		if(viewerMap.level.intValue() >= resolutions.length){
			return null;
		}
		
		//在本地创建临时目录
		String localPath = MapThumbnailUtil.createTempDirForMap(viewerMap.id);
		
		double resolution = resolutions[viewerMap.level.intValue()];
		
		Rectangle2D itemExtent = MapThumbnailUtil.getLayerExtent(layer.bounds, viewerMap.extent);
		
		int startColIndex = MapThumbnailUtil.getStartTileXIndex(itemExtent, extent, resolution, tileWidth);
		int startRowIndex = MapThumbnailUtil.getStartTileYIndex(itemExtent, extent, resolution, tileHeight);
		int endColIndex = MapThumbnailUtil.getEndTileXIndex(itemExtent, extent, resolution, tileWidth, tileCounts[viewerMap.level.intValue()]);
		int endRowIndex = MapThumbnailUtil.getEndTileYIndex(itemExtent, extent, resolution, tileHeight, tileCounts[viewerMap.level.intValue()]);
		
		double pixelSize = pixelSizes[viewerMap.level.intValue()];//当前级别下的像素大小
		
		String layerType = null;
		
		// Base layers request opaque tiles and overlay layers request transparent ones. Any other
		// layer type returns null, by which point the temporary directory already exists.
		if(LayerType.BASE_LAYER.equals(layer.layerType)){
			layerType = "image";
		}else if(LayerType.OVERLAY_LAYER.equals(layer.layerType)){
			layerType = "transparent";
		}else {
			return null;
		}
		
		String rowImgPathWihoutSpec = localPath + "/" + tmpImgPrefix + "_siwei_row" + "{fileIndex}.png";		
		String rowImgPath = null;
		
		// The row range is inclusive. Row i is written to the template with {fileIndex} replaced
		// by i, so row 12 becomes ..._siwei_row12.png.
		for(int i = startRowIndex; i <= endRowIndex; i++){
			rowImgPath = StringUtils.replace(rowImgPathWihoutSpec, "{fileIndex}", Integer.toString(i)); 
			IM4JavaUtil.joinSiweiRowTiles(i, startColIndex, endColIndex, pixelSize, layerType, rowImgPath,imageMagickPath);
		}
		
		//在行的基础上纵向拼接
		String rowImgPathWithSpec = localPath + "/" + tmpImgPrefix + "_siwei" + "_afterAppend.png";		
		// Receives the unsubstituted template and the same row range that named the row files.
		IM4JavaUtil.joinRowPictures(startRowIndex, endRowIndex, rowImgPathWihoutSpec, rowImgPathWithSpec, imageMagickPath);

		//裁剪得到的图层图像
		int cutLeft = MapThumbnailUtil.getStartPixelX(itemExtent, extent, resolution, tileWidth, startColIndex);
		// Like cutLeft, each crop value is computed relative to the start column or row, which is
		// the first tile placed in the joined image.
		int cutTop = MapThumbnailUtil.getStartPixelY(itemExtent, extent, resolution, tileHeight, startRowIndex);

		int cutRight = MapThumbnailUtil.getEndPixelX(itemExtent, extent, resolution, tileWidth, startColIndex);
		int cutBottom = MapThumbnailUtil.getEndPixelY(itemExtent, extent, resolution, tileHeight, startRowIndex);
		
		String imagePath = localPath + "/" + tmpImgPrefix + "_siwei" + "_aftercut.png";
		
		IM4JavaUtil.cutImage(cutLeft, cutTop, cutRight, cutBottom, rowImgPathWithSpec, imagePath, imageMagickPath);
		
		return imagePath;
	}
}
