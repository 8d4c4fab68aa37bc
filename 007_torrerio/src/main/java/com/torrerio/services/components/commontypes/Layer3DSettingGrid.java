/*
 * Holds the 3D display settings of a grid dataset: a transparent color with its tolerance, a color
 * table, and one special pixel value that is either made transparent or filled with its own color.
 * Both constructors set the dataset type to GRID. copy() uses the copy constructor, which assigns
 * field by field, so the copy shares the source's color table list and Color objects. Equality
 * needs the exact same class and compares the dataset type and every own field, without consulting
 * the superclass.
 */
package com.torrerio.services.components.commontypes;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @description 栅格图层3D信息对象
 */
public class Layer3DSettingGrid extends Layer3DSetting {

    /**
     * 设置的颜色是否透明
     */
    public boolean transparent;

    /**
    * This parameter specifies the color in the tile to be deemed transparent.
    */
    public Color transparentColor;

    /**
    * This parameter specifies the tolerance applied when comparing the tile color.
    */
    public int transparentColorTolerance;

    /**
     * This parameter defines the color table, an ordered list of colors.
	 */
    public List<java.awt.Color> colorTable;

    /**
     * 栅格图层中需要特殊处理的一个指定像素值。
     */
    public double specialValue;

    /**
     * 栅格图层中需要特殊处理的一个指定像素值所要使用的颜色。
     */
    public Color specialValueColor;

    /**
     * 栅格图层中需要特殊处理的一个指定像素值是否透明。如果为true，该像素透明；否则，使用 {@link #specialValueColor} 进行颜色填充
     */
    public boolean specialValueTransparent;

    /**
     * 无参构造器
     */
    public Layer3DSettingGrid() {
        // 数据集类型
        layer3DDatasetType = Layer3DDatasetType.GRID;
    }

    /**
     * 复制构造器
     *
     * @param layer3DSetting 被复制对象
     */
    public Layer3DSettingGrid(Layer3DSettingGrid layer3DSetting) {
        // The argument check runs before any field of the source is read.
        CommonUtil.checkArgument(layer3DSetting, "layer3DSetting");

        // 数据集类型
        layer3DDatasetType = Layer3DDatasetType.GRID;

        this.transparent = layer3DSetting.transparent;
        this.transparentColor = layer3DSetting.transparentColor;
        this.transparentColorTolerance = layer3DSetting.transparentColorTolerance;
        // This is plain assignment, so later edits to this list show up in both the source and the
        // copy.
        this.colorTable = layer3DSetting.colorTable;
        this.specialValue = layer3DSetting.specialValue;
        this.specialValueColor = layer3DSetting.specialValueColor;
        this.specialValueTransparent = layer3DSetting.specialValueTransparent;
    }

    @Override
    public Layer3DSettingGrid copy() {
        return new Layer3DSettingGrid(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // getClass() is used rather than instanceof, so a subclass instance never equals a plain
        // grid setting, and a plain grid setting never equals a subclass instance.
        if (obj.getClass() != getClass()) {
            return false;
        }
        Layer3DSettingGrid target = (Layer3DSettingGrid) obj;
        return new EqualsBuilder()
                .append(transparent, target.transparent)
                .append(transparentColor, target.transparentColor)
                .append(transparentColorTolerance, target.transparentColorTolerance)
                .append(layer3DDatasetType, target.layer3DDatasetType)
                .append(colorTable, target.colorTable)
                .append(specialValue, target.specialValue)
                .append(specialValueColor, target.specialValueColor)
                .append(specialValueTransparent, target.specialValueTransparent)
                .isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1017, 1019)
                .append(transparent)
                .append(transparentColor)
                .append(transparentColorTolerance)
                .append(colorTable)
                .append(specialValue)
                .append(specialValueColor)
                .append(specialValueTransparent);
        // The dataset type is mixed in only when it is set. A null type leaves the hash as the
        // seven fields gave it, which still agrees with equals because two null types compare
        // equal.
        if (layer3DDatasetType != null) {
            builder.append(layer3DDatasetType);
        }
        return builder.toHashCode();
    }
}
