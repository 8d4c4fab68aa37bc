/*
 * Layer variant for ArcGIS services that adds a layer ID, a parent layer ID, a style, default
 * visibility, sub-layer IDs and definitions, and a scale range. The copy constructor and copy()
 * duplicate it, and equals and hashCode extend the base Layer results with these extra fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ArcGISLayer extends Layer {

    private static final long serialVersionUID = -3525914478585437653L;
    
    /**
     * 摘要：
     * 图层 ID。
     */
    public int id;
    /**
     * 摘要：
     * 父图层 ID，没有为-1。
     */
    public int parentLayerId;
    
    /**
     * 地图样式
     */
    public Style style = new Style();


    /**
     * 摘要：
     * 获取或设置一个值，该值指示图层的默认可见性。
     * 值：
     * 默认可见性。
     */
    public boolean defaultVisibility = true;
    
    public int[] subLayerIds;
    public String subLayerDefs;
    public double minScale;
    public double maxScale;

    /**
     * 初始化该类的新实例。
     */
    public ArcGISLayer() {
    	// A new instance is typed CUSTOM. The copying constructor does not set this; the type
    	// there comes from the base copy, or from the source when that source is an ArcGISLayer.
    	this.type = LayerType.CUSTOM;
    }

    public ArcGISLayer(Layer layer) {
        super(layer);
        // For a plain Layer source only the base constructor runs, so the ArcGIS fields keep their
        // defaults: zero IDs and scales, visible, and a fresh Style.
        if (layer instanceof ArcGISLayer) {
        	ArcGISLayer layerTmp = (ArcGISLayer) layer;
            this.id = layerTmp.id;
            this.name = layerTmp.name;
            this.parentLayerId = layerTmp.parentLayerId;
            this.caption = layerTmp.caption;
            this.defaultVisibility = layerTmp.defaultVisibility;
            this.bounds = layerTmp.bounds;
            this.type = layerTmp.type;
            // The sub-layer ID array, and below it the style, are assigned by reference, so the
            // copy shares them with the source.
            this.subLayerIds = ((ArcGISLayer) layer).subLayerIds;
            // Sub-layers are placed in a new LayerCollection built from the source's collection.
            this.subLayers = new LayerCollection(layer.subLayers);
            this.queryable = layer.queryable;
            this.subLayerDefs = ((ArcGISLayer) layer).subLayerDefs;
            this.minScale = layerTmp.minScale;
            this.maxScale = layerTmp.maxScale;
            this.style = layerTmp.style;
        }
    }

    public Layer copy() {
        return new ArcGISLayer(this);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ArcGISLayer)) {
            return false;
        }
        ArcGISLayer toEqual = (ArcGISLayer) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // The int array is compared element by element, so separately built arrays with the same
        // IDs count as equal.
        equalsBuilder.appendSuper(super.equals(obj)).append(this.id, toEqual.id)
                .append(this.parentLayerId, toEqual.parentLayerId)
                .append(this.minScale, toEqual.minScale).append(this.maxScale, toEqual.maxScale)
                .append(this.defaultVisibility, toEqual.defaultVisibility)
                .append(this.subLayerIds, toEqual.subLayerIds)
                .append(this.style, toEqual.style)
                .append(this.subLayerDefs, toEqual.subLayerDefs);
        return equalsBuilder.isEquals();
    }

    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(101, 103);
        hashCodeBuilder.appendSuper(super.hashCode()).append(this.id).append(this.minScale).append(this.maxScale)
                .append(this.parentLayerId).append(this.style)
                .append(this.defaultVisibility)
                .append(this.subLayerIds).append(this.subLayerDefs);
        return hashCodeBuilder.hashCode();
    }
}
