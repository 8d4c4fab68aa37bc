/*
 * Map metadata for UTFGrid tiles, adding a pixel cell size and a layer name to the map tiling
 * fields. The copy constructor and copy() give independent duplicates, while the field constructor
 * and from() keep some of their arguments by reference. equals, hashCode, getTilesetId and
 * isCompatible each look at a different set of fields. Equality uses the full set, and the id uses
 * name, tile size, cell size, layer, projection and any DPI other than 96. Compatibility ignores
 * projection, scales and bounds. The tile type is always UTFGrid.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.util.TileTool;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UTFGridMetaData extends MapMetaData {

    /***
     * 像素大小
     */
    public int pixCell = 4;

    /**
     * 图层名称
     */
    public String layerName;

    /**
     * Leaves pixCell at 4 and the other fields unset; from() fills them in afterwards.
     */
    public UTFGridMetaData() {
    }

    /**
     * other must be non-null. Arrays, bounds, map parameter, origin and projection are copied into
     * new objects.
     */
    public UTFGridMetaData(UTFGridMetaData other) {
        // tileRuleVersion and mapStatusHashCode are copied as they are; only the mutable objects
        // below are duplicated, so changing the copy's arrays or bounds never affects the source.
        this.mapName = other.mapName;
        this.tileWidth = other.tileWidth;
        this.tileHeight = other.tileHeight;
        this.tileRuleVersion = other.tileRuleVersion;
        this.pixCell = other.pixCell;
        this.layerName = other.layerName;
        this.mapStatusHashCode = other.mapStatusHashCode;

        if (other.bounds != null) {
            this.bounds = new Rectangle2D(other.bounds);
        }

        if (other.mapParameter != null) {
            this.mapParameter = new MapParameter(other.mapParameter);
        }

        if (other.resolutions != null) {
            this.resolutions = other.resolutions.clone();
        }

        if (other.scaleDenominators != null) {
            this.scaleDenominators = other.scaleDenominators.clone();
        }

        if (other.originalPoint != null) {
            this.originalPoint = new Point2D(other.originalPoint);
        }

        if (other.prjCoordSys != null) {
            this.prjCoordSys = new PrjCoordSys(other.prjCoordSys);
        }


    }

    /**
     * tilePixWidth and tilePixHeight fill tileWidth and tileHeight. The arrays are cloned, but
     * originalPoint, prjCoordSys and bounds are stored as given and stay shared with the caller.
     */
    public UTFGridMetaData(String mapName, int tilePixWidth, int tilePixHeight, double[] resolutions,
                           double[] scaleDenominators, Point2D originalPoint, PrjCoordSys prjCoordSys, String layerName, Rectangle2D bounds, int pixCell) {
        this.mapName = mapName;
        this.tileWidth = tilePixWidth;
        this.tileHeight = tilePixHeight;

        if (resolutions != null) {
            this.resolutions = resolutions.clone();
        }
        if (scaleDenominators != null) {
            this.scaleDenominators = scaleDenominators.clone();
        }
        this.originalPoint = originalPoint;
        this.prjCoordSys = prjCoordSys;
        this.bounds = bounds;

        this.layerName = layerName;

        this.pixCell = pixCell;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(17, 19);

        builder.append(mapName);
        builder.append(tileWidth);
        builder.append(tileHeight);
        builder.append(pixCell);
        builder.append(mapStatusHashCode);

        // Null fields are skipped here while equals still compares them. Two equal objects have
        // the same fields null, so their hashes still match.
        if (scaleDenominators != null) {
            builder.append(scaleDenominators);
        }
        if (resolutions != null) {
            builder.append(resolutions);
        }
        if (bounds != null) {
            builder.append(bounds);
        }
        if (originalPoint != null) {
            builder.append(originalPoint);
        }
        if (prjCoordSys != null) {
            builder.append(prjCoordSys);
        }
        if (mapParameter != null) {
            builder.append(mapParameter);
        }

        if(tileRuleVersion != null) {
            builder.append(tileRuleVersion);
        }

        if (layerName != null) {
            builder.append(layerName);
        }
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
        if (!(obj instanceof UTFGridMetaData)) {
            return false;
        }
        UTFGridMetaData mapMetaData = (UTFGridMetaData) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(mapName, mapMetaData.mapName);
        builder.append(tileWidth, mapMetaData.tileWidth);
        builder.append(tileHeight, mapMetaData.tileHeight);
        builder.append(pixCell, mapMetaData.pixCell);
        builder.append(mapStatusHashCode, mapMetaData.mapStatusHashCode);

        // EqualsBuilder compares the double arrays element by element, so separately built arrays
        // with the same values count as equal.
        builder.append(scaleDenominators, mapMetaData.scaleDenominators);
        builder.append(resolutions, mapMetaData.resolutions);

        builder.append(bounds, mapMetaData.bounds);

        builder.append(originalPoint, mapMetaData.originalPoint);
        builder.append(prjCoordSys, mapMetaData.prjCoordSys);

        builder.append(mapParameter, mapMetaData.mapParameter);
        builder.append(tileRuleVersion, mapMetaData.tileRuleVersion);
        builder.append(layerName, mapMetaData.layerName);

        return builder.isEquals();
    }


    /**
     * 根据一定的规则生成一个 name, 该 name 能唯一确定一个地图服务的瓦片源。<br>
     * 由 mapName + width + height + pixCell + layerName + prjCoordSys 组合，DPI 不为 96 时再加上 DPI。<br>
     */
    @Override
    public String getTilesetId() {
        HashCodeBuilder builder = new HashCodeBuilder(110000001, 110000003);
        builder.append(this.mapName);
        builder.append(this.tileWidth);
        builder.append(this.tileHeight);
        builder.append(this.pixCell);
        builder.append(this.layerName);
        builder.append(this.prjCoordSys);
        // DPI is appended only when TileTool.isDpiEqualsOrNot reports that it differs from 96. So
        // 120 DPI yields a different id from 96, while 96 adds nothing.
        double dpi = this.getDpi();
        if (!TileTool.isDpiEqualsOrNot(dpi, 96.0)) {
            builder.append(dpi);
        }
        return String.valueOf(builder.toHashCode());
    }

    /**
     * 判断另外一个 MetaData 与自身兼容
     *
     * @param other 另外一个元数据
     * @return 是否兼容
     */
    @Override
    public boolean isCompatible(MetaData other) {
        // Only another UTFGridMetaData can be compatible. The checks run from map name through
        // DPI, tile size and cell size to layer name, and the first mismatch returns false.
        if (!(other instanceof UTFGridMetaData)) {
            return false;
        }

        UTFGridMetaData otherUTF = (UTFGridMetaData) other;
        if (!StringUtils.equals(this.mapName, other.mapName)) {
            return false;
        }

        if (!isDPICompatiable(otherUTF)) {
            return false;
        }

        if (this.tileWidth != otherUTF.tileWidth) {
            return false;
        }
        if (this.tileHeight != otherUTF.tileHeight) {
            return false;
        }

        if (this.pixCell != otherUTF.pixCell) {
            return false;
        }
        if (!StringUtils.equals(this.layerName, otherUTF.layerName)) {
            return false;
        }
        return true;
    }

    @Override
    public TileType getTileType() {
        return TileType.UTFGrid;
    }

    @Override
    public void setTileType(TileType tileType) {
        // Throws IllegalArgumentException for null and for any type other than UTFGrid;
        // getTileType reports UTFGrid regardless.
        if (!TileType.UTFGrid.equals(tileType)) {
            throw new IllegalArgumentException();
        }
        super.setTileType(tileType);
    }

    @Override
    public MetaData copy() {
        return new UTFGridMetaData(this);
    }

    public static UTFGridMetaData from(UTFGridParameter utfGridParameter) {
        // The layer name is the name of the first query parameter; an empty queryParams array
        // throws ArrayIndexOutOfBoundsException.
        String layerName = utfGridParameter.getQueryParameterSet()
                .queryParams[0].name;

        UTFGridMetaData metaData = new UTFGridMetaData();
        // Builds a single scale level. The scale denominator is the reciprocal of the scale, e.g.
        // a scale of 0.0001 gives 10000.
        metaData.scaleDenominators = new double[] { 1.0 / utfGridParameter.getScale() };
        // Resolution is map units per pixel: a view 2560 units wide drawn 256 pixels wide gives
        // 10.
        metaData.resolutions = new double[] { utfGridParameter.getViewBounds()
                .width() / utfGridParameter.getWidth() };

        // The tile origin is the top-left corner of the request bounds.
        metaData.originalPoint = new Point2D(utfGridParameter.getBounds()
                .getLeft(), utfGridParameter.getBounds()
                .getTop());
        metaData.tileHeight = utfGridParameter.getHeight();
        metaData.tileWidth = utfGridParameter.getWidth();
        metaData.mapName = utfGridParameter.getMapName();
        metaData.prjCoordSys = utfGridParameter.getPrjCoordSys();
        metaData.pixCell = utfGridParameter.getPixCell();
        metaData.layerName = layerName;
        // bounds and prjCoordSys are the parameter's own objects, not copies.
        metaData.bounds = utfGridParameter.getBounds();

        return metaData;
    }
}
