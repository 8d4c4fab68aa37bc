/*
 * Vector-layer 3D setting made of seven field names plus a GeoStyle3D. Both constructors stamp
 * VECTOR as the dataset type, copy() goes through the copy constructor, and equals and hashCode
 * cover the seven names and the style but not layer3DDatasetType.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 矢量图层3D信息对象，各 *Field 为存放对应取值的字段名
 */
public class Layer3DSettingVector extends Layer3DSetting {

    private static final long serialVersionUID = 1L;

    public String modelPathField;

    public String bottomAltitudeField;

    public String extendedHeightField;

    public String sideTextureField;

    public String tilingUField;

    public String tilingVField;

    public String topTextureField;

    public GeoStyle3D style;

    public Layer3DSettingVector() {
        layer3DDatasetType = Layer3DDatasetType.VECTOR;
    }

    public Layer3DSettingVector(Layer3DSettingVector layer3DSetting) {
        CommonUtil.checkArgument(layer3DSetting, "layer3DSetting");
        // The type is set rather than taken from the source, so a copy always reports VECTOR.
        layer3DDatasetType = Layer3DDatasetType.VECTOR;
        this.modelPathField = layer3DSetting.modelPathField;
        this.bottomAltitudeField = layer3DSetting.bottomAltitudeField;
        this.extendedHeightField = layer3DSetting.extendedHeightField;
        this.sideTextureField = layer3DSetting.sideTextureField;
        this.tilingUField = layer3DSetting.tilingUField;
        this.tilingVField = layer3DSetting.tilingVField;
        this.topTextureField = layer3DSetting.topTextureField;
        // The style reference is shared, not duplicated, so the copy and the source point to the
        // same GeoStyle3D, unlike Layer3DSettingImage, which copies its Color.
        this.style = layer3DSetting.style;
    }

    @Override
    public Layer3DSettingVector copy() {
        return new Layer3DSettingVector(this);
    }

    @Override
    public boolean equals(Object obj) {
        // No identity check comes first; comparing an object with itself still returns true
        // through the field-by-field comparison.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Layer3DSettingVector rhs = (Layer3DSettingVector) obj;
        return new EqualsBuilder().append(this.modelPathField, rhs.modelPathField)
                .append(this.bottomAltitudeField, rhs.bottomAltitudeField)
                .append(this.extendedHeightField, rhs.extendedHeightField)
                .append(this.sideTextureField, rhs.sideTextureField).append(this.tilingUField, rhs.tilingUField)
                .append(this.tilingVField, rhs.tilingVField).append(this.topTextureField, rhs.topTextureField)
                .append(this.style, rhs.style).isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same eight fields in the order equals compares them; a field added to this
        // class must be added to the copy constructor, equals and this method together.
        return new HashCodeBuilder(1055, 1057).append(this.modelPathField).append(this.bottomAltitudeField)
                .append(this.extendedHeightField).append(this.sideTextureField).append(this.tilingUField)
                .append(this.tilingVField).append(this.topTextureField).append(this.style).toHashCode();
    }
}
