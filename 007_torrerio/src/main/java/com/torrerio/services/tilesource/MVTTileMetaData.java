/*
 * Metadata for vector (MVT) tiles, built on ImageMetaData with MVT as the tile format and the tile
 * type pinned to Vector. It adds index bounds and tile versions and includes them in copying,
 * equality and hashing. It can also be built for a single level from a VectorTileParameter.
 * isCompatible decides whether another vector tileset matches by name or tileset id, tile size,
 * DPI, transparency and format. getStatusHashCode condenses the origin, the index bounds and any
 * non-default DPI into one hash.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.util.TileTool;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MVTTileMetaData extends ImageMetaData {

    public MVTTileMetaData() {
        tileFormat = OutputFormat.MVT;
    }

    public Rectangle2D indexBounds;

    public TileVersion[] tileversions;

    /**
     * indexBounds is copied into a new rectangle, while the tileversions array is shared with the
     * source instance and not cloned.
     */
    public MVTTileMetaData(MVTTileMetaData metaData) {
        super(metaData);
        if (metaData.indexBounds != null) {
            this.indexBounds = new Rectangle2D(metaData.indexBounds);
        }
        if (metaData.tileversions != null) {
            this.tileversions = metaData.tileversions;
        }
    }


    @Override
    public TileType getTileType() {
        return TileType.Vector;
    }

    @Override
    public void setTileType(TileType tileType) {
        // Only Vector is accepted and nothing is stored, because getTileType always returns that
        // constant.
        if (!TileType.Vector.equals(tileType)) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public ImageMetaData copy() {
        return new MVTTileMetaData(this);
    }


    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(120000019, 120000021);
        builder.append(super.hashCode());
        builder.append(indexBounds);
        // HashCodeBuilder and EqualsBuilder walk the tileversions array element by element, so two
        // distinct arrays with equal entries match.
        builder.append(tileversions);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof MVTTileMetaData)) {
            return false;
        }
        return super.equals(obj) && equalsTileData((MVTTileMetaData) obj);
    }

    private boolean equalsTileData(MVTTileMetaData obj) {
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.indexBounds, obj.indexBounds);
        builder.append(this.tileversions, obj.tileversions);
        return builder.isEquals();
    }

    /**
     * Hashes the state of the tile grid: the origin, the index bounds, and the DPI only when
     * TileTool does not treat it as equal to 96. Metadata at the default DPI therefore hashes as
     * if DPI were not included.
     */
    public int getStatusHashCode() {
        HashCodeBuilder hashCode = new HashCodeBuilder();
        hashCode.append(this.originalPoint);
        hashCode.append(this.indexBounds);
        double dpi = getDpi();
        if (!TileTool.isDpiEqualsOrNot(dpi, 96.0)) {
            hashCode.append(dpi);
        }
        return hashCode.toHashCode();
    }

    public static MVTTileMetaData from(VectorTileParameter vectorTileParameter) {
        if (vectorTileParameter != null && TileType.MVTTile.equals(vectorTileParameter.tileType)) {
            MVTTileMetaData metaData = new MVTTileMetaData();
            metaData.mapName = vectorTileParameter.name;
            metaData.tileWidth = vectorTileParameter.viewer.getWidth();
            metaData.tileHeight = vectorTileParameter.viewer.getHeight();
            // Covers one level only. Resolution is map units per pixel: a viewBounds width of 1000
            // over a viewer width of 500 gives 2.0. The scale denominator is the inverse of the
            // scale, so a scale of 0.0001 gives 10000.
            metaData.resolutions = new double[]{vectorTileParameter.viewBounds.width() / vectorTileParameter.viewer.getWidth()};
            metaData.scaleDenominators = new double[]{1 / vectorTileParameter.scale};
            metaData.bounds = vectorTileParameter.bounds;
            metaData.originalPoint = vectorTileParameter.originPoint;
            metaData.prjCoordSys = vectorTileParameter.prjCoordSys;
            return metaData;
        }
        // Returns null for a null parameter or for any tile type other than MVTTile.
        return null;
    }

    @Override
    public boolean isCompatible(MetaData other) {
        if (!(other instanceof MVTTileMetaData)) {
            return false;
        }
        MVTTileMetaData currMeta = (MVTTileMetaData) other;
        // 地图名称检查
        boolean mapNameEq = StringUtils.equals(mapName, currMeta.mapName)
                || StringUtils.equals(this.getTilesetId(), currMeta.mapName) || StringUtils.equals(mapName, currMeta.getTilesetId());
        // Names match when the map names are equal, or when either side's tileset id equals the
        // other side's map name; StringUtils.equals treats two nulls as equal.
        if (!mapNameEq) {
            return false;
        }
        // 其余参数检查
        if (tileWidth != other.tileWidth) {
            return false;
        }
        if (tileHeight != other.tileHeight) {
            return false;
        }
        // Each side's DPI comes from its first scale denominator and first resolution, as computed
        // in isDPICompatiable.
        if (!isDPICompatiable(currMeta)) {
            return false;
        }
        if (this.transparent != currMeta.transparent) {
            return false;
        }
        if (tileFormat != currMeta.tileFormat) {
            return false;
        }
        return true;
    }
}
