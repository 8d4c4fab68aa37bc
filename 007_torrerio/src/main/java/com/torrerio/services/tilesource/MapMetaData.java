/*
 * Adds map-level settings to the tile metadata: a stored MapParameter and a map status hash code,
 * both covered by the copy constructor, equality and hashing. toMapParameter builds a fresh
 * MapParameter that shows the tileset's first level as a map view. getDpi and isDPICompatiable
 * derive a DPI from the first scale denominator, the first resolution and the coordinate unit, and
 * fall back to 96.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TileTool;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.slf4j.cal10n.LocLogger;

public abstract class MapMetaData extends MetaData {

    private static final LocLogger logger = LogUtil.getLocLogger(MapMetaData.class);

    public MapParameter mapParameter;

    public String mapStatusHashCode;

    public MapMetaData() {
    }

    public MapMetaData(MapMetaData metaData) {
        super(metaData);
        if (metaData.mapParameter != null) {
            this.mapParameter = new MapParameter(metaData.mapParameter);
        }
        if (metaData.mapStatusHashCode != null) {
            this.mapStatusHashCode = metaData.mapStatusHashCode;
        }
    }

    public MapParameter toMapParameter() {

        // The local variable hides the mapParameter field, so the result is built from the tile
        // metadata and the stored field is not read.
        MapParameter mapParameter = new MapParameter(mapName);
        mapParameter.bounds = new Rectangle2D(this.bounds);
        mapParameter.center = mapParameter.bounds.center();
        if (this.prjCoordSys != null) {
            mapParameter.prjCoordSys = new PrjCoordSys(this.prjCoordSys);
        } else {
            // Without a coordinate system, a non-earth plane system in meters is assumed, so
            // coordUnit below is never read from a null.
            PrjCoordSys prjCoordSys = new PrjCoordSys();
            prjCoordSys.name = "Plane coordinate system---m";
            prjCoordSys.coordUnit = Unit.METER;
            prjCoordSys.type = PrjCoordSysType.PCS_NON_EARTH;
            mapParameter.prjCoordSys = prjCoordSys;
        }
        mapParameter.coordUnit = mapParameter.prjCoordSys.coordUnit;

        mapParameter.cacheEnabled = false;
        mapParameter.visibleScalesEnabled = true;
        mapParameter.center = this.bounds.center();
        // Scales and the view are set only when both arrays have elements; each visible scale is
        // the inverse of its denominator, so 10000 becomes 0.0001.
        if (ArrayUtils.isNotEmpty(this.scaleDenominators) && ArrayUtils.isNotEmpty(this.resolutions)) {
            mapParameter.visibleScales = new double[this.scaleDenominators.length];
            for (int i = 0; i < this.scaleDenominators.length; i++) {
                mapParameter.visibleScales[i] = 1 / this.scaleDenominators[i];
            }
            mapParameter.viewer = new Rectangle(0, 0, this.tileWidth, this.tileHeight);
            // The view is one tile at the first level, centred on the bounds centre. With
            // 256-pixel tiles and resolution 2, a centre of (1000, 1000) gives a 512-unit square
            // from 744 to 1256 on both axes.
            double width = tileWidth * this.resolutions[0];
            double height = tileHeight * this.resolutions[0];
            mapParameter.viewBounds = new Rectangle2D(mapParameter.center.x - width / 2,
                    mapParameter.center.y - height / 2, mapParameter.center.x + width / 2, mapParameter.center.y + height / 2);
            // The initial scale is the first level's, matching the one-tile view built from
            // resolutions[0].
            mapParameter.scale = mapParameter.visibleScales[0];
        }
        mapParameter.returnImage = false;
        return mapParameter;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MapMetaData)) {
            return false;
        }
        return super.equals(obj) && equalsMapData((MapMetaData) obj);
    }

    /**
     * The stored parameter is compared through MapParameter's own equals.
     */
    private boolean equalsMapData(MapMetaData obj) {
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.mapParameter, obj.mapParameter);
        builder.append(this.mapStatusHashCode, obj.mapStatusHashCode);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCode = new HashCodeBuilder(1125, 1127);
        hashCode.append(super.hashCode());
        hashCode.append(this.mapParameter);
        hashCode.append(this.mapStatusHashCode);
        return hashCode.toHashCode();
    }

    /**
     * Each side defaults to 96 and is derived only when its first denominator and first resolution
     * are non-zero and a coordinate system is present. The two values are then compared by
     * TileTool.isDpiEqualsOrNot. An IllegalStateException from TileTool is logged and the sides
     * are reported as incompatible.
     */
    protected boolean isDPICompatiable(MapMetaData other) {
        double selfDpi = 96.0;
        double currDpi = 96.0;
        try {
            if (ArrayUtils.isNotEmpty(this.scaleDenominators) && this.scaleDenominators[0] != 0
                    && ArrayUtils.isNotEmpty(this.resolutions) && this.resolutions[0] != 0 && this.prjCoordSys != null) {
                selfDpi = TileTool.getDpi(1 / this.scaleDenominators[0], this.resolutions[0], this.prjCoordSys.coordUnit);
            }
            if (ArrayUtils.isNotEmpty(other.scaleDenominators) && other.scaleDenominators[0] != 0
                    && ArrayUtils.isNotEmpty(other.resolutions) && other.resolutions[0] != 0 && other.prjCoordSys != null) {
                currDpi = TileTool.getDpi(1 / other.scaleDenominators[0], other.resolutions[0], other.prjCoordSys.coordUnit);
            }

            return TileTool.isDpiEqualsOrNot(selfDpi, currDpi);
        } catch (IllegalStateException e) {
            logger.warn(e.getMessage());
        }
        return false;
    }

    /**
     * A DPI set on mapParameter wins unless it is exactly 96. Otherwise the value is derived as in
     * isDPICompatiable, falling back to 96 when the inputs are missing or zero.
     */
    protected double getDpi() {
        double dpi = 96.0;
        if (this.mapParameter != null && this.mapParameter.dpi != 96.0) {
            dpi = mapParameter.dpi;
        } else {
            if (ArrayUtils.isNotEmpty(this.scaleDenominators) && this.scaleDenominators[0] != 0
                    && ArrayUtils.isNotEmpty(this.resolutions) && this.resolutions[0] != 0 && this.prjCoordSys != null) {
                dpi = TileTool.getDpi(1 / this.scaleDenominators[0], this.resolutions[0], this.prjCoordSys.coordUnit);
            }
        }
        return dpi;
    }
}
