/*
 * Records one scale level of an export: its scale denominator and resolution, tile totals and an
 * optional tile matrix. Each constructor that takes arguments goes through setState, which copies
 * the tile matrix so each state owns its own instance. equals and hashCode compare all five
 * fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TilesetExportScaleState implements Serializable {

    private static final long serialVersionUID = 4100351350791989694L;

    public double scaleDenominator;

    public double resolution;

    public int total;

    public int completed;

    /**
     * 可以为null，根据{@link TilesetExportScaleState#scaleDenominator}和{@link TilesetExportScaleState#resolution}
     * 可以确定一个{@link TileMatrix}
     */
    public TileMatrix tileMatrix;

    public TilesetExportScaleState() {
    }

    public TilesetExportScaleState(double scaleDenominator, double resolution, int total, int completed,
            TileMatrix tileMatrix) {
        setState(scaleDenominator, resolution, total, completed, tileMatrix);
    }

    /**
     * Throws IllegalArgumentException for a null source, instead of failing later on a field read.
     */
    public TilesetExportScaleState(TilesetExportScaleState tilesetExportScaleState) {
        if (tilesetExportScaleState == null) {
            throw new IllegalArgumentException();
        }
        this.setState(tilesetExportScaleState.scaleDenominator, tilesetExportScaleState.resolution,
                tilesetExportScaleState.total, tilesetExportScaleState.completed, tilesetExportScaleState.tileMatrix);
    }

    /**
     * Package-private, so only code in this package can reset a state. Takes completed and total
     * as given, with no range check between them.
     */
    void setState(double scaleDenominator, double resolution, int total, int completed, TileMatrix tileMatrix) {
        this.scaleDenominator = scaleDenominator;
        this.resolution = resolution;
        this.total = total;
        this.completed = completed;
        this.tileMatrix = tileMatrix == null ? null : new TileMatrix(tileMatrix);
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // The direct superclass is Object, so this always returns true and equality depends on
        // equalTo alone.
        return TilesetExportScaleState.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(final Object objToEqual) {
        if (!(objToEqual instanceof TilesetExportScaleState)) {
            return false;
        }
        TilesetExportScaleState obj = (TilesetExportScaleState) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.completed, obj.completed);
        // EqualsBuilder compares doubles by their bit patterns, so NaN equals NaN but 0.0 and -0.0
        // differ. A resolution recomputed with a rounding difference makes two states unequal.
        builder.append(this.resolution, obj.resolution);
        builder.append(this.scaleDenominator, obj.scaleDenominator);
        builder.append(this.total, obj.total);
        builder.append(this.tileMatrix, obj.tileMatrix);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same five fields in the same order as equalTo, which keeps hash and equality
        // consistent.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1210141349, 1210141351);
        hashCodeBuilder.append(this.completed);
        hashCodeBuilder.append(this.resolution);
        hashCodeBuilder.append(this.scaleDenominator);
        hashCodeBuilder.append(this.total);
        hashCodeBuilder.append(this.tileMatrix);
        return hashCodeBuilder.toHashCode();
    }
}
