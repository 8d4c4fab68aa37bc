/*
 * Base class for image tilesets that have no versions. It holds the tileset name and the metadata,
 * which subclasses may replace when they append levels. Most write operations are no-ops here, so
 * a subclass overrides only what its storage supports, for example deleteAll, which clear relies
 * on. Two static helpers used by subclasses convert between resolutions and metadata levels:
 * levelOf finds the index of a resolution in the metadata, and scaleDenominatorOf derives a scale
 * denominator from a resolution.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.tilesource.VersionUpdate;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 本地图片切片集的公共部分：元数据、名称，以及按分辨率求层级。切片集不带版本。
 */
public abstract class ImageTilesetBase<M extends ImageMetaData> implements ImageTileset {

    /**
     * Not final because subclasses replace it with the result of appendMetaData when new levels
     * are added.
     */
    protected M metaData;
    protected final String name;

    protected ImageTilesetBase(String name, M metaData) {
        this.name = name;
        this.metaData = metaData;
    }

    @SuppressWarnings("unchecked")
    @Override
    public M getMetaData() {
        return metaData;
    }

    @Override
    public List<TileVersion> getVersions() {
        // Returns a new empty list on each call, so callers may modify it without affecting the
        // tileset.
        return new ArrayList<>();
    }

    @Override
    public TileVersion createTileVersion(String versionName, String versionDescription, VersionUpdate versionUpdate) {
        throw new UnsupportedOperationException("tile versions unsupported");
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean append(double[] scaleDenominators, double[] resolutions, Rectangle2D bounds, String config) {
        // By default no levels can be appended; subclasses that persist metadata override this.
        return false;
    }

    @Override
    public void clear(Rectangle2D bounds) {
        // The bounds are ignored: the whole tileset is emptied through deleteAll, which does
        // nothing here unless a subclass overrides it.
        deleteAll();
    }

    @Override
    public void delete(List<Tile> tiles) {
    }

    @Override
    public void deleteAll() {
    }

    @Override
    public void close() {
    }

    @Override
    public TilesetDesc getTilesetDesc() {
        // Only the name is filled in; every other descriptor field keeps its default value.
        TilesetDesc desc = new TilesetDesc();
        desc.name = name;
        return desc;
    }

    @Override
    public double findResolutionByScaleDenominator(double scaleDenominator) {
        return metaData.findResolutionByScaleDenominator(scaleDenominator);
    }

    /**
     * 分辨率在元数据分辨率（由大到小）中的序号，即层级；找不到时返回 -1。
     */
    protected static int levelOf(MetaData metaData, double resolution) {
        if (ArrayUtils.isEmpty(metaData.resolutions)) {
            return -1;
        }
        for (int i = 0; i < metaData.resolutions.length; i++) {
            // The tolerance is relative, so resolutions stored with rounding still match: for 10.0
            // any stored value within 1e-5 counts. A resolution of zero or below gives a tolerance
            // of zero or less, so it never matches and -1 is returned.
            if (Math.abs(metaData.resolutions[i] - resolution) < resolution * 1e-6) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 按 96 DPI 由分辨率（米）求比例尺分母。
     */
    protected static double scaleDenominatorOf(double resolution) {
        // Metres per pixel times 96 pixels per inch divided by 0.0254 metres per inch; for
        // example, 1 m per pixel gives about 3779.5.
        return resolution * 96 / 0.0254;
    }
}
