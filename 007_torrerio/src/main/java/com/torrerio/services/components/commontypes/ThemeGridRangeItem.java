/*
 * One range of a grid range theme: a caption, a color, start and end values and a visibility flag,
 * with a null-rejecting copy constructor and equals and hashCode that use all five fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 栅格分段专题图项类
 * <p>
 * 支持以下类型数据的专题图制作。
 * <ul>
 * <li>离散：属性值是以离散数字存储；
 * <li>连续：属性值是以连续数字存储，但范围很多并不是单一分段的值，如 0、1、100、250、 330 等。
 * </ul>
 * </p>
 * 
 */
public class ThemeGridRangeItem implements Serializable {
    private static final long serialVersionUID = -9047665729116783824L;

    /**
     * Supplies the localized text for the null-argument error thrown by the copy constructor.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 分段标题。
     */
    public String caption;

    /**
     * 分段的颜色。
     */
    public Color color;

    /**
     * 分段的起始值。
     */
    public double start;

    /**
     * 分段的结束值。
     */
    public double end;

    /**
     * 分段的显示状态。
     */
    public boolean visible;

    /**
     * 构造函数。
     */
    public ThemeGridRangeItem() {

    }

    /**
     * 栅格分段专题图项的拷贝构造函数。
     * 
     * @param themeGridRangeItem 用于复制的栅格分段专题图项。
     */
    public ThemeGridRangeItem(ThemeGridRangeItem themeGridRangeItem) {
        // A null source fails at once with IllegalArgumentException, whose message is looked up
        // under constructor.argument.null with this class name as its argument.
        if (themeGridRangeItem == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    ThemeGridRangeItem.class.getName()));
        }
        this.caption = themeGridRangeItem.caption;
        // color is assigned by reference, so the copy and the source share one Color object, while
        // the other fields are strings or primitives.
        this.color = themeGridRangeItem.color;
        this.start = themeGridRangeItem.start;
        this.end = themeGridRangeItem.end;
        this.visible = themeGridRangeItem.visible;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThemeGridRangeItem)) {
            return false;
        }

        ThemeGridRangeItem tgri = (ThemeGridRangeItem) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.caption, tgri.caption).append(this.color, tgri.color)
                .append(this.start, tgri.start).append(this.end, tgri.end)
                .append(this.visible, tgri.visible);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // 125 and 127 are the odd seed and multiplier HashCodeBuilder needs. Every field compared
        // in equals is appended here, so equal items produce equal hashes.
        HashCodeBuilder builder =
                new HashCodeBuilder(125, 127).append(this.caption).append(this.color)
                        .append(this.start).append(this.end).append(this.visible);
        return builder.toHashCode();
    }
}
