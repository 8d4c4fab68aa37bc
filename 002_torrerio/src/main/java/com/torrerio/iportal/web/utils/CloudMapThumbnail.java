/*
 * Builds a thumbnail image for a CLOUD-type layer from Web Mercator tiles through IM4JavaUtil,
 * cropped to the map extent. creatSubImage picks a zoom level three steps finer than the map's and
 * turns the layer extent into tile row and column ranges with MapThumbnailUtil. It joins each
 * row's tiles into one row image, stacks the rows, and cuts out the pixel window of the extent. It
 * returns the path of the cropped PNG inside a temporary directory made for the map, or null when
 * no ImageMagick path is set or the layer is not CLOUD.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.im4java.core.IM4JavaException;

public class CloudMapThumbnail {
	/**
	 * Square Web Mercator world bounds in metres; the level-0 resolution below equals this width,
	 * 4.0075e7, divided by one 256-pixel tile.
	 */
	private Rectangle2D mercatorExtent=new Rectangle2D(-2.00375083427892E7, -2.00375083427892E7, 2.00375083427892E7, 2.00375083427892E7);
	/**
	 * Metres per pixel for levels 0 to 18, halving at each level.
	 */
	private double[] resolutions = new double[]{1.56543033928041E5, 78271.5169640203, 39135.7584820102,
			19567.8792410051, 9783.93962050254, 4891.96981025127, 2445.98490512563, 1222.99245256282, 611.496226281409,
			305.748113140704, 152.874056570352, 76.4370282851761, 38.218514142588, 19.109257071294, 9.55462853564701,
			4.77731426782351, 2.38865713391175, 1.19432856695588,0.597164283477938};
	/**
	 * Tiles per row or column at each level, 2 to the power of the level; each index must line up
	 * with resolutions.
	 */
	private int[] tileCountPerLevel= {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536,
			131072,262144};
	private int tileWidth = 256;
	private int tileHeight = 256;
	private String imageMagickPath = null;
	private String tmpImgPrefix = null;
	public CloudMapThumbnail(String imageMagickPath) {
		super();
		this.imageMagickPath = imageMagickPath;
	}
	public CloudMapThumbnail(String imageMagickPath, String tmpImgPrefix) {
		super();
		this.imageMagickPath = imageMagickPath;
		this.tmpImgPrefix = tmpImgPrefix;
	}
	
	public String creatSubImage(Layer layer, ViewerMap map) throws IOException, InterruptedException, IM4JavaException {
		
		if (StringUtils.isBlank(imageMagickPath)){
			return null;
		}
		
		if (!layer.type.equals(SourceType.CLOUD)){
			return null;
		}

		//创建临时目录
		String mapTempDir = MapThumbnailUtil.createTempDirForMap(map.id);
		
		//至少需要进行的切片
		int sourceLevel = Math.min(map.level+3, resolutions.length-1);
		// The source level is map.level + 3 capped at 18; map level 5 gives level 8, about 611.5 m
		// per pixel with 256 tiles per side, and map level 15 or above gives 18.
		double resolution = resolutions[sourceLevel];
		// Every tile and pixel range below is computed from this extent, which comes from
		// layer.bounds and the map extent.
		Rectangle2D maxTilesBounds = MapThumbnailUtil.getLayerExtent(layer.bounds, map.extent);
		int startIndexX = MapThumbnailUtil.getStartTileXIndex(maxTilesBounds, mercatorExtent, resolution,tileWidth);
		int startIndexY = MapThumbnailUtil.getStartTileYIndex(maxTilesBounds, mercatorExtent, resolution,tileHeight);
		int endIndexX = MapThumbnailUtil.getEndTileXIndex(maxTilesBounds, mercatorExtent, resolution, tileWidth,tileCountPerLevel[sourceLevel]);
		int endIndexY = MapThumbnailUtil.getEndTileYIndex(maxTilesBounds, mercatorExtent, resolution, tileHeight,tileCountPerLevel[sourceLevel]);
		
		String baseUrl = StringUtils.substringBefore(layer.url,"?");
		// Only the level is fixed in this template; the row and column ranges are passed
		// separately to the joining call.
		String urlTemplate = baseUrl + "?map=quanguo&type=web&z="+sourceLevel;
		
		// {fileIndex} is replaced by the tile row index, so joinRowPictures finds the row images
		// from startIndexY to endIndexY through the same template.
		String rowImageTemplate =mapTempDir+"/"+tmpImgPrefix+"_cloud_row{fileIndex}.png";
		
		//循环下载数据 数据存放在不同的行内
		for (int rowIndex = startIndexY; rowIndex <= endIndexY; rowIndex++) {
			String outRowImgName=rowImageTemplate.replace("{fileIndex}", Integer.toString(rowIndex));
			IM4JavaUtil.joinCloudRowTiles(urlTemplate, rowIndex, startIndexX, endIndexX, outRowImgName,imageMagickPath);
		}
		
		//合并各行数据
		String rowAppendedImg =mapTempDir+"/"+tmpImgPrefix+"_cloud_afterAppend.png";
		IM4JavaUtil.joinRowPictures(startIndexY, endIndexY, rowImageTemplate, rowAppendedImg, imageMagickPath);
		
		// Pixel bounds are measured from the tile at startIndexX and startIndexY, the top-left
		// corner of the stitched image.
		int xMin = MapThumbnailUtil.getStartPixelX(maxTilesBounds, mercatorExtent, resolution, tileWidth,startIndexX);
		int yMin = MapThumbnailUtil.getStartPixelY(maxTilesBounds, mercatorExtent, resolution, tileHeight, startIndexY);
		int xMax = MapThumbnailUtil.getEndPixelX(maxTilesBounds, mercatorExtent, resolution, tileWidth,startIndexX);
		int yMax = MapThumbnailUtil.getEndPixelY(maxTilesBounds, mercatorExtent, resolution, tileHeight, startIndexY);
		
		String cloudAfterCut = mapTempDir+"/"+tmpImgPrefix+"_cloud_aftercut.png";
		IM4JavaUtil.cutImage(xMin, yMin, xMax, yMax,rowAppendedImg, cloudAfterCut, imageMagickPath);
		
		return cloudAfterCut;
	}
}
