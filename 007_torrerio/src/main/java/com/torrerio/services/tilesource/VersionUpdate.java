/*
 * Records an update region as bounds plus the scale denominators and resolutions it applies to,
 * and answers whether a given tile falls inside that update. The constructors route through
 * setValues, which copies the bounds and both arrays so later changes made by the caller do not
 * leak in. tileUpdated matches the tile's resolution against the stored list within
 * RESOLUTION_TOLERANCE and then tests whether the tile's extent intersects the bounds. equals and
 * hashCode compare all three fields, but tileUpdated does not read the scale denominators.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VersionUpdate {

    /**
     * 定义分辨率的容忍值,认为这个精度内相同的分辨率就是相同的。
     */
    private final static double RESOLUTION_TOLERANCE = 1e-10;

    public Rectangle2D bounds;
    public double[] scaleDenominators;
    public double[] resolutions;

    public VersionUpdate() {

    }

    public VersionUpdate(VersionUpdate versionUpdate) {
        if (versionUpdate == null) {
            throw new IllegalArgumentException();
        }
        // A null source is rejected instead of producing an empty update.
        setValues(versionUpdate.bounds, versionUpdate.scaleDenominators, versionUpdate.resolutions);
    }

    public VersionUpdate(Rectangle2D bounds, double[] scaleDenominators, double[] resolutions) {
        setValues(bounds, scaleDenominators, resolutions);
    }

    private void setValues(Rectangle2D newBounds, double[] newScaleDenominators, double[] newResolutions) {
        // A null argument stays null. Otherwise a fresh Rectangle2D or array copy is stored.
        bounds = newBounds == null ? null : new Rectangle2D(newBounds);
        scaleDenominators = newScaleDenominators == null ? null : Arrays.copyOf(newScaleDenominators, newScaleDenominators.length);
        resolutions = newResolutions == null ? null : Arrays.copyOf(newResolutions, newResolutions.length);
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires. Null fields are skipped.
        HashCodeBuilder hcb = new HashCodeBuilder(120000011, 120000013);
        if (bounds != null) {
            hcb.append(bounds);
        }
        if (scaleDenominators != null) {
            hcb.append(scaleDenominators);
        }
        if (resolutions != null) {
            hcb.append(resolutions);
        }
        return hcb.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if ((obj instanceof VersionUpdate) == false) {
            return false;
        } else {
            VersionUpdate compareVersionUpdate = (VersionUpdate) obj;
            return new EqualsBuilder().append(this.bounds, compareVersionUpdate.bounds)
                    .append(this.scaleDenominators, compareVersionUpdate.scaleDenominators)
                    .append(this.resolutions, compareVersionUpdate.resolutions).isEquals();
        }
    }

    /**
     * 瓦片是否已经更新
     *
     * @param original       瓦片原点
     * @param tileWidthInPix 瓦片像素宽度
     * @param tile           要判断是否更新的瓦片
     * @return true 瓦片已更新
     */
    public boolean tileUpdated(Point2D original, int tileWidthInPix, Tile tile) {
        // Without resolutions or bounds, no tile counts as updated.
        if (resolutions == null) {
            return false;
        }
        if (bounds == null) {
            return false;
        }
        boolean resolutionEquals = false;
        // For example, with resolutions {0.5, 0.25} and a tile resolution of 0.25000000000005, the
        // difference of 5e-14 is within 1e-10, so the tile matches.
        for (double res : resolutions) {
            if (Math.abs(res - tile.resolution) <= RESOLUTION_TOLERANCE) {
                resolutionEquals = true;
                break;
            }
        }
        if (resolutionEquals == false) {
            return false;
        }
        // The tile extent is computed from the origin and the pixel width only. Any intersection
        // with the update bounds marks the tile as updated.
        Rectangle2D tileBounds = tile.toBbox(original, tileWidthInPix);
        return Rectangle2D.isIntersected(bounds, tileBounds);
    }

}
