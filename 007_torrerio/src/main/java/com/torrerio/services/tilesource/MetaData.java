/*
 * Base description of a tiled dataset: tile size, resolutions and scale denominators held as
 * parallel per-level arrays, the tile origin, the coordinate system, bounds and naming fields. It
 * maps a resolution to its scale denominator and back through the shared level index. It also
 * works out which tile columns and rows cover a view extent. Tiles are fetched through a
 * replaceable TileGetter that defaults to ImageCacheUtil.getTile, and appendMetaData merges extra
 * levels into a copy. Subclasses supply the tileset id and copy; equality and hashing cover every
 * public field except scaleCaptionsMap.
 */
package com.torrerio.services.tilesource;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.cache.ImageCacheUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class MetaData {

    // 数据集名
    public String mapName;
    // 切片宽度
    public int tileWidth;
    // 切片高度
    public int tileHeight;
    // 分辨率
    public double[] resolutions;
    // 比例尺分母 和 分辨率是一一对应
    public double[] scaleDenominators;
    // 这里是切片坐标系的原点
    public Point2D originalPoint;
    // 投影坐标系
    public PrjCoordSys prjCoordSys;
    // 出图最大范围
    public Rectangle2D bounds;
    // 切片方案版本号
    public String tileRuleVersion;
    // 比例尺分母和显示描述map<Double, Sring> key为反比例尺，即scale=1/比例尺，比例尺分母为scaleDenominator意味着比例尺为1:scaleDenominator
    public Map<Double, String> scaleCaptionsMap;

    /**
     * Private and reached only through getTileType and setTileType, which subclasses override to
     * pin the type.
     */
    private TileType tileType;
    // tileset name,用于标识数据集的唯一性
    public String tilesetName;

    public abstract String getTilesetId();

    public abstract MetaData copy();

    public MetaData() {
    }

    /**
     * 拷贝构造函数
     */
    public MetaData(MetaData metaData) {
        // A null source throws IllegalArgumentException. Arrays are cloned, and points, rectangles
        // and the coordinate system go through their copy constructors. scaleCaptionsMap is not
        // carried over.
        if (metaData == null) {
            throw new IllegalArgumentException();
        }
        if (metaData.bounds != null) {
            this.bounds = new Rectangle2D(metaData.bounds);
        }
        this.tileWidth = metaData.tileWidth;
        this.tileHeight = metaData.tileHeight;
        this.mapName = metaData.mapName;
        if (metaData.resolutions != null) {
            this.resolutions = metaData.resolutions.clone();
        }
        if (metaData.scaleDenominators != null) {
            this.scaleDenominators = metaData.scaleDenominators.clone();
        }
        if (metaData.originalPoint != null) {
            this.originalPoint = new Point2D(metaData.originalPoint);
        }
        if (metaData.prjCoordSys != null) {
            this.prjCoordSys = new PrjCoordSys(metaData.prjCoordSys);
        }
        if (metaData.bounds != null) {
            this.bounds = new Rectangle2D(metaData.bounds);
        }
        this.tileRuleVersion = metaData.tileRuleVersion;
        // Goes through the overridable setter, so a subclass that restricts its tile type sees the
        // source's type here.
        this.setTileType(metaData.getTileType());
        this.tilesetName = metaData.tilesetName;
    }

    public boolean isCompatible(MetaData other) {
        if (other == null) {
            return false;
        }
        // Two metadata objects are compatible only when their tileset ids are equal; a null
        // argument is incompatible.
        return getTilesetId().equals(other.getTilesetId());
    }

    /**
     * region and size are passed on as the getter's viewBounds and viewer, together with this
     * metadata's origin and resolutions.
     */
    public Tile tile(Rectangle2D region, Rectangle size, String cacheKey) {
        return tileGetter.getTile(originalPoint, region, size, cacheKey, resolutions);
    }

    /**
     * 根据resolution找到对应的比例尺分母
     *
     * @param resolution 地理坐标与像素之间的转换，resolution表示1像素对应多少个单位（如米等）
     * @return double 比例尺分母，未找到时返回-1
     */
    public double findScaleDenominatorByResolution(double resolution) {
        if (this.resolutions == null || this.resolutions.length == 0) {
            return -1.0;
        } else {
            // The matched level index is used in scaleDenominators only when that array is long
            // enough. A -1 from the match or an out-of-range index both end in -1.
            int index = MathUtil.getMatchedIndex(this.resolutions, resolution);
            if (index != -1 && index < this.scaleDenominators.length) {
                return this.scaleDenominators[index];
            }
        }
        return -1;
    }

    public double findResolutionByScaleDenominator(double scaleDenominator) {
        if (this.scaleDenominators == null || this.scaleDenominators.length == 0) {
            return -1.0;
        } else {
            // Same lookup as above, from scale denominator to resolution through the shared index.
            int index = MathUtil.getMatchedIndex(this.scaleDenominators, scaleDenominator);
            if (index != -1 && index < this.resolutions.length) {
                return this.resolutions[index];
            }
        }
        return -1;
    }

    public TileMatrix getTileMatrix(double resolution, Rectangle2D viewBounds) {
        TileMatrix tileMatrix;

        // Resolutions below 1E-20 would divide by a value near zero, so no matrix is returned.
        if (resolution < 1E-20) {
            return null;
        }

        double tileGeoWidth = resolution * this.tileWidth;
        // The tile height in map units is set equal to the width, so it is derived from tileWidth
        // alone.
        double tileGeoHeight = tileGeoWidth;

        // Columns grow rightward from the origin and rows grow downward. Left and top are floored
        // and right and bottom are ceiled, so partly covered tiles count. With resolution 2 and
        // 256-pixel tiles, one tile spans 512 units; origin x 0, left 1000 and right 2000 give i0
        // = 1 and i1 = 4, which is three columns.
        int i0 = (int) Math.floor((viewBounds.getLeft() - this.originalPoint.x) / tileGeoWidth);
        int j0 = (int) Math.floor((this.originalPoint.y - viewBounds.getTop()) / tileGeoHeight);
        int i1 = (int) Math.ceil((viewBounds.getRight() - this.originalPoint.x) / tileGeoWidth);
        int j1 = (int) Math.ceil((this.originalPoint.y - viewBounds.getBottom()) / tileGeoHeight);
        tileMatrix = new TileMatrix(i0, j0, i1 - i0, j1 - j0);
        return tileMatrix;
    }

    public TileType getTileType() {
        return tileType;
    }

    public void setTileType(TileType tileType) {
        this.tileType = tileType;
    }


    /**
     * Returns a merged copy and leaves this instance's fields unchanged. The two append arrays
     * must have equal length, with null counting as 0, or IllegalArgumentException is thrown.
     */
    public MetaData appendMetaData(double[] toAppendScaleDenominators, double[] toAppendResolutions, Rectangle2D appendBounds) {
        if (ArrayUtils.getLength(toAppendScaleDenominators) != ArrayUtils.getLength(toAppendResolutions)) {
            throw new IllegalArgumentException(
                    "Both of toAppendScaleDenominators array length and toAppendResolutions array length must be same");
        }
        MetaData mergerMetaData = this.copy();
        List<Double> dstResolutionList = new ArrayList<>();
        List<Double> dstScaleDenominatorList = new ArrayList<>();
        // Captions go into a new map, so adding entries does not touch this instance's map.
        Map<Double, String> mergeCaptionsMap = Maps.newHashMap(this.scaleCaptionsMap == null ? Maps.newHashMap() : this.scaleCaptionsMap);
        // The existing denominators are added alongside the resolutions, keeping both lists
        // parallel for the indexOf lookup below.
        if (ArrayUtils.isNotEmpty(mergerMetaData.resolutions)) {
            dstResolutionList.addAll(Arrays.asList(ArrayUtils.toObject(mergerMetaData.resolutions)));
            dstScaleDenominatorList.addAll(Arrays.asList(ArrayUtils.toObject(mergerMetaData.scaleDenominators)));
        }

        if (ArrayUtils.isNotEmpty(toAppendScaleDenominators)) {
            for (int i = 0; i < toAppendScaleDenominators.length; i++) {
                final int index = i;
                if (!dstResolutionList.stream().anyMatch(dstResolution -> {
                    // A resolution within a relative 1E-5 of an existing one counts as the same
                    // level. Its entries in the caller's arrays are overwritten with the existing
                    // resolution and denominator, and nothing is added. For example, 10.00005
                    // against 10.0 differs by 5E-5, under 1E-4, so it snaps to 10.0.
                    if (Math.abs(dstResolution - toAppendResolutions[index]) < dstResolution * 1E-5) {
                        toAppendResolutions[index] = dstResolution;
                        toAppendScaleDenominators[index] = dstScaleDenominatorList.get(dstResolutionList.indexOf(dstResolution));
                        return true;
                    }
                    return false;
                })) {
                    dstResolutionList.add(toAppendResolutions[i]);
                    dstScaleDenominatorList.add(toAppendScaleDenominators[i]);
                    // New levels are appended in order, not sorted. Each gets a caption keyed by
                    // the inverse denominator, so 5000 gives key 0.0002 and caption "5000".
                    mergeCaptionsMap.put(1 / toAppendScaleDenominators[i], String.format("%.0f", toAppendScaleDenominators[i]));
                }
            }
        }
        mergerMetaData.scaleCaptionsMap = mergeCaptionsMap;
        mergerMetaData.scaleDenominators = MathUtil.doubleListToArray(dstScaleDenominatorList);
        mergerMetaData.resolutions = MathUtil.doubleListToArray(dstResolutionList);
        // The bounds grow to the union with appendBounds; a null appendBounds keeps the copied
        // bounds.
        if (appendBounds != null) {
            mergerMetaData.bounds = Rectangle2D
                    .union(new Rectangle2D[]{mergerMetaData.bounds, appendBounds});
        }
        return mergerMetaData;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MetaData)) {
            return false;
        }

        MetaData metaData = (MetaData) obj;
        EqualsBuilder builder = new EqualsBuilder();

        // EqualsBuilder compares the array fields element by element, so equal levels in distinct
        // arrays match.
        builder.append(this.resolutions, metaData.resolutions);
        builder.append(this.scaleDenominators, metaData.scaleDenominators);
        builder.append(this.tileHeight, metaData.tileHeight);
        builder.append(this.tileWidth, metaData.tileWidth);
        builder.append(this.bounds, metaData.bounds);
        builder.append(this.originalPoint, metaData.originalPoint);
        builder.append(this.prjCoordSys, metaData.prjCoordSys);
        builder.append(this.tileRuleVersion, metaData.tileRuleVersion);
        builder.append(this.getTileType(), metaData.getTileType());
        builder.append(this.mapName, metaData.mapName);
        builder.append(this.tilesetName, metaData.tilesetName);
        return builder.isEquals();
    }


    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1123, 1125);
        hashCodeBuilder.append(this.resolutions);
        hashCodeBuilder.append(this.scaleDenominators);
        hashCodeBuilder.append(this.tileHeight);
        hashCodeBuilder.append(this.tileWidth);
        hashCodeBuilder.append(this.bounds);
        hashCodeBuilder.append(this.originalPoint);
        hashCodeBuilder.append(this.prjCoordSys);
        hashCodeBuilder.append(this.tileRuleVersion);
        hashCodeBuilder.append(this.mapName);
        hashCodeBuilder.append(this.getTileType());
        hashCodeBuilder.append(this.tilesetName);
        return hashCodeBuilder.toHashCode();
    }

    /**
     * Package-visible and replaceable through setTileGetter, so tests can supply a stub in place
     * of the cache lookup.
     */
    TileGetter tileGetter = ImageCacheUtil::getTile;

    @VisibleForTesting
    void setTileGetter(TileGetter tileGetter) {
        this.tileGetter = tileGetter;
    }

    interface TileGetter {
        Tile getTile(Point2D originalPoint, Rectangle2D viewBounds, Rectangle viewer, String cacheKey, double[] resolutions);
    }
}
