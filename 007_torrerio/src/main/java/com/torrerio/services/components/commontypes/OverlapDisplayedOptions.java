/*
 * Holds the switches and pixel sizes that control overlap and avoidance between points, text and
 * theme-map elements when drawing. The no-argument constructor sets every option to its default
 * and the copy constructor copies all eight. equals and hashCode compare the same eight fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 数据重叠/压盖显示配置。
 */

public class OverlapDisplayedOptions implements Serializable {

    private static final long serialVersionUID = 1064405765514276073L;
    /**
     * Shared message source, used only for the copy constructor's null-argument message.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 是否允许点重叠。若为 true，则允许点对象与点对象的重叠。默认为 true。
     */
    public boolean allowPointOverlap;

    /**
     * 是否允许点与注记同时显示。若为 true，则允许点对象与注记对象同时显示。若为 false，则不允许点对象与注记对象同时显示。默认为 true。
     */
    public boolean allowPointWithTextDisplay;

    /**
     * 是否允许点压盖注记。若为 true，则允许点对象与注记对象之间的相互重叠显示。若为 false，则 点对象与注记对象不会出现重叠现象。默认为 true。
     */
    public boolean allowTextAndPointOverlap;

    /**
     * Set to true by the no-argument constructor, and it takes part in copying, equality and
     * hashing like the other flags.
     */
    public boolean allowTextOverlap;

    /**
     * 是否允许统计专题图要素的重叠显示。默认为false。
     */
    public boolean allowThemeGraduatedSymbolOverlap;

    /**
     * 是否允许统计专题图要素的互压显示。默认为false。在该条件下，
     * 如果专题图的扇形统计图之间出现互相压盖情况，则采取循环覆盖显示，
     * 即后者将全部覆盖前者；否则采用重叠显示。
     */
    public boolean allowThemeGraphOverlap;


    /**
     * Set to 0 by the no-argument constructor, and stored, copied and compared the same way as
     * verticalOverlappedSpaceSize.
     */
    public double horizontalOverlappedSpaceSize;

    /**
     * 设置点/注记避让时，可压盖区域的大小，或抽稀时的像素容限，单位：像素。</br>
     * 在点与注记重叠或者点之间重叠情况下，根据此时点可笼罩的宽高区域来选择数据抽点显示。</br>
     * 如果设置成 0,该属性值将根据点/注记的实际大小确定。</br>
     * 例如，在点/注记的分布密集，可压盖区域较小时，可以适量调大压盖区域的值。
     */
    public double verticalOverlappedSpaceSize;

    /**
     * The four point and text flags start true and the two theme-element flags start false,
     * matching the defaults stated on the fields; both space sizes start at 0.
     */
    public OverlapDisplayedOptions() {
        allowPointOverlap = true;
        allowPointWithTextDisplay = true;
        allowTextAndPointOverlap = true;
        allowTextOverlap = true;
        allowThemeGraduatedSymbolOverlap = false;
        allowThemeGraphOverlap = false;
        horizontalOverlappedSpaceSize = 0;
        verticalOverlappedSpaceSize = 0;
    }

    /**
     * Rejects null with an IllegalArgumentException carrying a localized message. Every field is a
     * primitive, so the copy shares nothing with the source.
     */
    public OverlapDisplayedOptions(OverlapDisplayedOptions overlapDisplayedOptions) {
        if (overlapDisplayedOptions == null) {
            throw new IllegalArgumentException(
                    resource.getMessage("constructor.argument.null", OverlapDisplayedOptions.class.getName()));
        }

        this.allowPointOverlap = overlapDisplayedOptions.allowPointOverlap;
        this.allowPointWithTextDisplay = overlapDisplayedOptions.allowPointWithTextDisplay;
        this.allowTextAndPointOverlap = overlapDisplayedOptions.allowTextAndPointOverlap;
        this.allowTextOverlap = overlapDisplayedOptions.allowTextOverlap;
        this.allowThemeGraduatedSymbolOverlap = overlapDisplayedOptions.allowThemeGraduatedSymbolOverlap;
        this.allowThemeGraphOverlap = overlapDisplayedOptions.allowThemeGraphOverlap;
        this.horizontalOverlappedSpaceSize = overlapDisplayedOptions.horizontalOverlappedSpaceSize;
        this.verticalOverlappedSpaceSize = overlapDisplayedOptions.verticalOverlappedSpaceSize;
    }

    @Override
    public int hashCode() {
        // Appends the booleans and doubles in field order. HashCodeBuilder hashes the doubles from
        // their bit patterns, matching how EqualsBuilder compares them, so two equal options of
        // this class get equal hashes.
        return new HashCodeBuilder(41, 67).append(this.allowPointOverlap).append(this.allowPointWithTextDisplay)
                .append(this.allowTextAndPointOverlap).append(this.allowTextOverlap)
                .append(this.allowThemeGraduatedSymbolOverlap).append(this.allowThemeGraphOverlap)
                .append(this.horizontalOverlappedSpaceSize).append(this.verticalOverlappedSpaceSize).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Uses instanceof, so an instance of a subclass can equal a plain OverlapDisplayedOptions
        // that holds the same eight values.
        if (!(obj instanceof OverlapDisplayedOptions)) {
            return false;
        }
        OverlapDisplayedOptions rhs = (OverlapDisplayedOptions) obj;
        return new EqualsBuilder().append(this.allowPointOverlap, rhs.allowPointOverlap)
                .append(this.allowPointWithTextDisplay, rhs.allowPointWithTextDisplay)
                .append(this.allowTextAndPointOverlap, rhs.allowTextAndPointOverlap)
                .append(this.allowTextOverlap, rhs.allowTextOverlap)
                .append(this.allowThemeGraduatedSymbolOverlap, rhs.allowThemeGraduatedSymbolOverlap)
                .append(this.allowThemeGraphOverlap, rhs.allowThemeGraphOverlap)
                .append(this.horizontalOverlappedSpaceSize, rhs.horizontalOverlappedSpaceSize)
                .append(this.verticalOverlappedSpaceSize, rhs.verticalOverlappedSpaceSize).isEquals();
    }
}
