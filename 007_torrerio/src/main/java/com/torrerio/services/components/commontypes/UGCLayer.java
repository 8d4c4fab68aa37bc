/*
 * Base class for the UGC layer family, adding dataset, scale range, display filter, symbol, join,
 * ordering and clip settings to Layer. Each subclass chains its copy constructor, equals and
 * hashCode through this class, which defers to Layer first. A field added here reaches every
 * subtype only once it is wired into all three methods.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UGCLayer extends Layer implements Serializable {

    private static final long serialVersionUID = 1L;

    public UGCLayerType ugcLayerType;

    public DatasetInfo datasetInfo;

    public double minScale;

    public double maxScale;

    public String displayFilter;

    public boolean completeLineSymbolDisplayed;

    public int minVisibleGeometrySize;

    public int opaqueRate;

    public boolean symbolScalable;

    public double symbolScale;

    public String displayOrderBy;

    public JoinItem[] joinItems;

    public String representationField;

    public FieldValuesDisplayFilter fieldValuesDisplayFilter;

    public Geometry clipRegion;

    public boolean clipRegionEnabled;

    public UGCLayer() {
        super();
    }

    public UGCLayer(UGCLayer other) {
        super(other);
        this.ugcLayerType = other.ugcLayerType;
        // datasetInfo, fieldValuesDisplayFilter and clipRegion are assigned by reference, so the
        // copy shares those objects with its source; only joinItems gets its own array.
        this.datasetInfo = other.datasetInfo;
        this.minScale = other.minScale;
        this.maxScale = other.maxScale;
        this.displayFilter = other.displayFilter;
        this.completeLineSymbolDisplayed = other.completeLineSymbolDisplayed;
        this.minVisibleGeometrySize = other.minVisibleGeometrySize;
        this.opaqueRate = other.opaqueRate;
        this.symbolScalable = other.symbolScalable;
        this.symbolScale = other.symbolScale;
        this.displayOrderBy = other.displayOrderBy;
        // Cloning gives a fresh array holding the same JoinItem objects, so replacing an entry in
        // one layer does not affect the other.
        this.joinItems = other.joinItems == null ? null : other.joinItems.clone();
        this.representationField = other.representationField;
        this.fieldValuesDisplayFilter = other.fieldValuesDisplayFilter;
        this.clipRegion = other.clipRegion;
        this.clipRegionEnabled = other.clipRegionEnabled;
    }

    @Override
    public Layer copy() {
        // Every subclass overrides copy with its own copy constructor. Without that override,
        // copying a subclass through a Layer reference would produce a plain UGCLayer.
        return new UGCLayer(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // This is exact class comparison, not instanceof, and getClass() is the runtime class.
        // Subclasses calling super.equals therefore pass only against the same subtype, so a
        // UGCVectorLayer never equals a UGCMapLayer.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        UGCLayer rhs = (UGCLayer) obj;
        // minScale, maxScale and symbolScale compare by bit pattern, so NaN matches NaN but 0.0
        // does not match -0.0; joinItems compares element by element.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.ugcLayerType, rhs.ugcLayerType)
                .append(this.datasetInfo, rhs.datasetInfo)
                .append(this.minScale, rhs.minScale)
                .append(this.maxScale, rhs.maxScale)
                .append(this.displayFilter, rhs.displayFilter)
                .append(this.completeLineSymbolDisplayed, rhs.completeLineSymbolDisplayed)
                .append(this.minVisibleGeometrySize, rhs.minVisibleGeometrySize)
                .append(this.opaqueRate, rhs.opaqueRate)
                .append(this.symbolScalable, rhs.symbolScalable)
                .append(this.symbolScale, rhs.symbolScale)
                .append(this.displayOrderBy, rhs.displayOrderBy)
                .append(this.joinItems, rhs.joinItems)
                .append(this.representationField, rhs.representationField)
                .append(this.fieldValuesDisplayFilter, rhs.fieldValuesDisplayFilter)
                .append(this.clipRegion, rhs.clipRegion)
                .append(this.clipRegionEnabled, rhs.clipRegionEnabled).isEquals();
    }

    @Override
    public int hashCode() {
        // All sixteen fields are mixed in after Layer's hash. Since equals covers the same set,
        // equal objects also hash alike, provided Layer and the field types keep their own equals
        // and hashCode consistent.
        return new HashCodeBuilder(2507, 2509).appendSuper(super.hashCode())
                .append(this.ugcLayerType)
                .append(this.datasetInfo)
                .append(this.minScale)
                .append(this.maxScale)
                .append(this.displayFilter)
                .append(this.completeLineSymbolDisplayed)
                .append(this.minVisibleGeometrySize)
                .append(this.opaqueRate)
                .append(this.symbolScalable)
                .append(this.symbolScale)
                .append(this.displayOrderBy)
                .append(this.joinItems)
                .append(this.representationField)
                .append(this.fieldValuesDisplayFilter)
                .append(this.clipRegion)
                .append(this.clipRegionEnabled).toHashCode();
    }
}
