/*
 * Builds a thumbnail of a Baidu layer for a viewer map with ImageMagick. It works out which tiles
 * at the map's level cover the layer extent, joins each tile row into a temporary PNG, stacks the
 * rows into one image, then crops that image to the layer extent and returns the cropped file's
 * path. Temporary files go into a per-map directory and are named with tmpImgPrefix.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.im4java.core.IM4JavaException;

public class BaiduThumbnail {


    /**
     * Full tiling extent, 33554432 (2^25) units either side of the origin on each axis; tile
     * indices and pixel offsets are measured against it.
     */
    private Rectangle2D extent = new Rectangle2D(-33554432, -33554432, 33554432, 33554432);

    /**
     * Resolution per zoom level, indexed by viewerMap.level, each half the previous one; with 15
     * entries, levels 15 and above are rejected.
     */
    private double[] resolutions = {32768, 16384, 8192, 4096, 2048, 1024, 512, 256, 128, 64, 32, 16, 8, 4, 2};

    /**
     * Tiles across the full extent per level: width 67108864 divided by resolution times 256, e.g.
     * 67108864 / (32768 × 256) = 8 at level 0; used as the upper bound for end tile indices.
     */
    private int[] tileCountPerLevel = {8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072};

    private int tileWidth = 256;

    private int tileHeight = 256;

    private String imageMagickPath = null;

    /**
     * Prefix for temporary file names; the one-argument constructor leaves it null, which string
     * concatenation writes as "null".
     */
    private String tmpImgPrefix = null;

    public BaiduThumbnail(String imageMagickPath){
        this.imageMagickPath = imageMagickPath;
    }

    public BaiduThumbnail(String imageMagickPath, String tmpImgPrefix){
        this.imageMagickPath = imageMagickPath;
        this.tmpImgPrefix = tmpImgPrefix;
    }


    public String creatSubImage(Layer layer, ViewerMap viewerMap)throws IOException, InterruptedException, IM4JavaException {
        // Returns null without doing any work when no ImageMagick path is set, the layer is not
        // Baidu, or the level has no resolution entry.
        if (StringUtils.isBlank(this.imageMagickPath)){
            return null;
        }

        if (!layer.type.equals(SourceType.BAIDU)) {
            return null;
        }

        if (viewerMap.level >= resolutions.length) {
            return null;
        }

        String tmpDir = MapThumbnailUtil.createTempDirForMap(viewerMap.id);
        double resolution = resolutions[viewerMap.level];
        // Tile ranges and crop pixels below all derive from this extent, built from layer.bounds
        // and the map extent.
        Rectangle2D layerExtent = MapThumbnailUtil.getLayerExtent(layer.bounds, viewerMap.extent);
        int startTileXIndex = MapThumbnailUtil.getStartTileXIndex(layerExtent, this.extent, resolution, this.tileWidth);
        int startTileYIndex = MapThumbnailUtil.getStartTileYIndex(layerExtent, this.extent, resolution, this.tileHeight);
        int endTileXIndex = MapThumbnailUtil.getEndTileXIndex(layerExtent, this.extent, resolution, this.tileWidth, tileCountPerLevel[viewerMap.level]);
        int endTileYIndex = MapThumbnailUtil.getEndTileYIndex(layerExtent, this.extent, resolution, this.tileHeight, tileCountPerLevel[viewerMap.level]);

        //进行拼图操作，先行后列
        //格式： {tmpDir}/{tmpImgPrefix}_baidu_row{fileIndex}.png
        final String rowPattern = tmpDir + "/" + this.tmpImgPrefix + "_baidu_row{fileIndex}.png";

        String tmpImage = "";
        // The row range is inclusive at both ends, and each row index gets its own PNG named from
        // rowPattern.
        for (int i = startTileYIndex; i <= endTileYIndex; i++) {
            tmpImage = StringUtils.replace(rowPattern, "{fileIndex}", Integer.toString(i));
            IM4JavaUtil.joinBaiduRowTiles(i, startTileXIndex, endTileXIndex, viewerMap.level, tmpImage, imageMagickPath);
        }

        //拼完所有行的tile后，拼列
        //格式： {tmpDir}/{tmpImgPrefix}_baidu_afterAppend.png
        String finalTmpImage = tmpDir + "/" + this.tmpImgPrefix + "_baidu_afterAppend.png";
        // The same pattern and inclusive range let joinRowPictures locate every row file written
        // by the loop above.
        IM4JavaUtil.joinRowPictures(startTileYIndex, endTileYIndex, rowPattern, finalTmpImage, imageMagickPath);

        //根据绘制结果进行裁剪
        //图幅裁切起始像素点X、Y
        int originX = MapThumbnailUtil.getStartPixelX(layerExtent, this.extent, resolution, this.tileWidth, startTileXIndex);
        int originY = MapThumbnailUtil.getStartPixelY(layerExtent, this.extent, resolution, this.tileHeight, startTileYIndex);
        //裁切图幅终止像素点X、Y
        int width = MapThumbnailUtil.getEndPixelX(layerExtent, this.extent, resolution, this.tileWidth, startTileXIndex);
        int height = MapThumbnailUtil.getEndPixelY(layerExtent, this.extent, resolution, this.tileHeight, startTileYIndex);

        //裁剪完的文件名
        //格式：{tmpDir}/{tmpImgPrefix}_baidu_aftercut.png
        String resourceImg = tmpDir + "/" + this.tmpImgPrefix + "_baidu_aftercut.png";
        IM4JavaUtil.cutImage(originX, originY, width, height, finalTmpImage, resourceImg, imageMagickPath);
        return resourceImg;
    }
}
