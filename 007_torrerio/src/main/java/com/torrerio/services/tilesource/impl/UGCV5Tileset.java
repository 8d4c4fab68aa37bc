/*
 * Exposes a V5 cache as a read-only image tileset. open asks the engine writer to read the .sci
 * file, builds image metadata from it, and keeps the writer and the sorted scales. The scales
 * array runs parallel to the metadata resolutions, so the level index found for a tile's
 * resolution picks the scale passed back to the writer. get reads a hashed tile from disk or a
 * compact tile through the writer; put refuses and clear does nothing.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.UGCCacheWriter;
import com.torrerio.services.tilesource.UGCV5MetaData;
import com.torrerio.services.tilesource.ugcv5.CacheWriterUseUgo;
import com.torrerio.services.util.TileTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * 一个 V5 缓存（.sci 配置文件及其切片目录）的图片切片集，配置由引擎的 CacheWriter 读出。散列存储的切片为
 * {@link UGCCacheWriter#getTilePath} 所指的图片文件；紧凑存储的切片经 {@link UGCCacheWriter#getTileFromCompactFile} 由引擎读出。
 */
public class UGCV5Tileset extends ImageTilesetBase<UGCV5MetaData> {

    private final UGCCacheWriter writer;
    /**
     * Ascending scales, one per metadata level, in the same order as the resolutions.
     */
    private final double[] scales;

    private UGCV5Tileset(String name, UGCV5MetaData metaData, UGCCacheWriter writer, double[] scales) {
        super(name, metaData);
        this.writer = writer;
        this.scales = scales;
    }

    /**
     * 读 .sci 文件；引擎读不出配置时返回 null。
     */
    public static UGCV5Tileset open(File sci) {
        UGCCacheWriter writer = new CacheWriterUseUgo();
        // Only a Boolean.TRUE result counts as success; false or null gives no tileset.
        if (!Boolean.TRUE.equals(writer.fromConfigFile(sci.getAbsolutePath()))) {
            return null;
        }
        ImageMetaData image = new ImageMetaData();
        image.mapName = writer.getMapName();
        image.tilesetName = FilenameUtils.getBaseName(sci.getName());
        image.tileWidth = writer.getTileSize();
        image.tileHeight = writer.getTileSize();
        image.tileFormat = writer.getTileFormat();
        image.transparent = Boolean.TRUE.equals(writer.getTransparent());
        image.prjCoordSys = writer.getPrjCoordSys();
        image.bounds = writer.getCacheBounds();
        // The tile origin is the top-left corner of the index bounds, or of the cache bounds when
        // there are no index bounds.
        Rectangle2D indexBounds = writer.getIndexBounds() != null ? writer.getIndexBounds() : image.bounds;
        image.originalPoint = new Point2D(indexBounds.getLeft(), indexBounds.getTop());
        List<Double> scaleList = new ArrayList<>(writer.getCacheScaleCaptions().keySet());
        // Sorting the caption keys ascending fixes the level order independently of the map's key
        // order.
        Collections.sort(scaleList);
        // Metres and 96 DPI are used when the coordinate system has no unit or the writer reports
        // no positive DPI.
        Unit unit = image.prjCoordSys == null || image.prjCoordSys.coordUnit == null ? Unit.METER : image.prjCoordSys.coordUnit;
        double dpi = writer.getDPI() > 0 ? writer.getDPI() : 96;
        double[] scales = new double[scaleList.size()];
        image.resolutions = new double[scales.length];
        image.scaleDenominators = new double[scales.length];
        for (int i = 0; i < scales.length; i++) {
            scales[i] = scaleList.get(i);
            image.resolutions[i] = TileTool.scaleToResolution(scales[i], dpi, unit);
            // Scales are fractions, so the denominator is the reciprocal; e.g. scale 0.0001 gives
            // denominator 10000.
            image.scaleDenominators[i] = 1 / scales[i];
        }
        UGCV5MetaData metaData = new UGCV5MetaData(image, writer.getStorageType());
        return new UGCV5Tileset(image.tilesetName, metaData, writer, scales);
    }

    @Override
    public ImageTileInfo get(Tile tile) {
        ImageTileInfo result = new ImageTileInfo(new Tile(tile), new byte[0]);
        int index = levelOf(metaData, tile.resolution);
        if (index < 0) {
            return result;
        }
        // Column and row are narrowed to int for the writer; a null path means the writer has no
        // location for the tile, and the empty result is returned.
        String path = writer.getTilePath(scales[index], (int) tile.x, (int) tile.y);
        if (path == null) {
            return result;
        }
        File file = new File(path);
        // Compact storage is read by the writer from the file with the cache name; hashed storage
        // reads the image file, and a missing file leaves the data empty.
        if (StorageType.Compact.equals(metaData.storageType)) {
            result.tileData = writer.getTileFromCompactFile(file, writer.getCacheName(), (int) tile.x, (int) tile.y);
        } else if (file.isFile()) {
            try {
                result.tileData = FileUtils.readFileToByteArray(file);
            } catch (IOException e) {
                // File read errors surface as IllegalArgumentException.
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        return result;
    }

    @Override
    public boolean exists(Tile tile) {
        // Reads the whole tile to test for non-empty data.
        return get(tile).tileData.length > 0;
    }

    @Override
    public void put(ImageTileInfo tileInfo) throws PutTileFailedException {
        // The cache is never written through this class.
        throw new PutTileFailedException("V5 cache is read only here", null);
    }

    @Override
    public void clear(Rectangle2D bounds) {
    }
}
