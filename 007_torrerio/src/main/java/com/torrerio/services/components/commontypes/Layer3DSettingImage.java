/*
 * Image-layer 3D setting with transparency options; both constructors stamp IMAGE as the dataset
 * type, and copy() duplicates through the copy constructor.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 影像图层3D信息对象
 */
public class Layer3DSettingImage extends Layer3DSetting {

    private static final long serialVersionUID = 1L;

    public boolean transparent;

    public Color transparentColor;

    public int transparentColorTolerance;

    public Layer3DSettingImage() {
        layer3DDatasetType = Layer3DDatasetType.IMAGE;
    }

    public Layer3DSettingImage(Layer3DSettingImage layer3DSetting) {
        CommonUtil.checkArgument(layer3DSetting, "layer3DSetting");
        // The type is set here, not copied from the source, so every copy reports IMAGE.
        layer3DDatasetType = Layer3DDatasetType.IMAGE;
        this.transparent = layer3DSetting.transparent;
        // The Color is duplicated so the copy and the source never share one; a null color stays
        // null.
        this.transparentColor = layer3DSetting.transparentColor == null ? null
                : new Color(layer3DSetting.transparentColor);
        this.transparentColorTolerance = layer3DSetting.transparentColorTolerance;
    }

    @Override
    public Layer3DSettingImage copy() {
        return new Layer3DSettingImage(this);
    }

    @Override
    public boolean equals(Object obj) {
        // No identity shortcut is taken: an object still equals itself through the field
        // comparison. layer3DDatasetType is not compared.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Layer3DSettingImage rhs = (Layer3DSettingImage) obj;
        return new EqualsBuilder().append(this.transparent, rhs.transparent)
                .append(this.transparentColor, rhs.transparentColor)
                .append(this.transparentColorTolerance, rhs.transparentColorTolerance).isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike.
        return new HashCodeBuilder(1051, 1053).append(this.transparent).append(this.transparentColor)
                .append(this.transparentColorTolerance).toHashCode();
    }
}
