/*
 * Describes a drawing style for vector features: fill colors, gradient and opacity, line color,
 * symbol and width, and marker symbol, angle and size. The no-argument constructor sets non-zero
 * defaults. The copy constructor copies every field and makes a new object for each color. equals,
 * hashCode and toString all cover the same set of fields, including the deprecated marker size.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 样式类。
 */
public class Style implements Serializable {

    private static final long serialVersionUID = 1392768905636512101L;

    /**
     * Message bundle that supplies the exception text when the copy constructor gets null.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 填充渐变角度方向，逆时针为正。 设置填充渐变效果时，渐变的偏移和角度共同决定渐变的方向。针对矢量数据使用。
     */
    public double fillGradientAngle;
    /**
     * 填充背景色， 获取对象符号的背景色。当设置渐变时生效。 渐变色从前景色向背景色过渡。 针对矢量数据使用。
     */
    public Color fillBackColor;
    /**
     * 返回或设置填充背景色是否是透明的。默认值为 false。针对矢量数据使用。
     */
    public boolean fillBackOpaque;

    /**
     * 渐变的水平方向偏移量，数值为外包矩形宽度的百分比，当 fillGradientOffsetRatioX 为 0.5 ， fillGradientOffsetRatioY 为 0 ，
     * 渐变角度为 0 时，此设置会使渐变效果由水平边中点开始，至左下角顶点结束。 渐变的偏移调整操作只针对范围渐变生效，其它渐变方式将调用得该属性的默认值 0。 针对矢量数据使用。
     */
    public double fillGradientOffsetRatioX;

    /**
     * 访问渐变的垂直方向偏移量。数值为外包矩形高度的百分比。取值范围 -1 ~ 1。当 fillGradientOffsetRatioX 为 0 ， fillGradientOffsetRatioY 为 1 ，
     * 渐变角度为 0 时，此设置会使渐变效果由右边左中点开始，至左上角顶点结束。 线性渐变时，影响到渐变色的开始位置，范围渐变时，影响到渐变色的起始边。 渐变的偏移调整操作只针对范围渐变生效，其它渐变方式将调用得该属性的默认值 0。
     * 针对矢量数据使用。
     */
    public double fillGradientOffsetRatioY;
    /**
     * 填充前景色，当设置渐变时生效。 渐变色从前景色向背景色过渡。针对矢量数据使用。
     */
    public Color fillForeColor;
    /**
     * 填充渐变模式。填充渐变角度 fillGradientAngle，偏移量fillGradientOffsetRatioX，fillGradientOffsetRatioY 对其有影响。 针对矢量数据使用。
     */
    public FillGradientMode fillGradientMode;
    /**
     * 填充不透明度。范围为 0~100。 为 0 表示填充透明，为 100 表示填充完全不透明。
     */
    public int fillOpaqueRate;
    /**
     * 填充符号 ID。 当填充符号ID 大于等于零时，将按照指定的填充符号进行填充；当小于零时，按照填充的前景色、背景色、渐变方式进行填充。 针对矢量数据使用。
     */
    public int fillSymbolID;
    /**
     * 线型样式颜色。所有线型样式的颜色都通过LineColor属性来设置。 利用该属性可设置双线型中两条平行线之间的空隙部分的颜色。 由于单线型部分实际上是一种特殊的、退化了的双线型，因此LineColor属性对单线型部分同样有效，
     * 但在绘制时，双线型两条线之间的空隙部分被忽略了。
     */
    public Color lineColor;
    /**
     * 线型样式符号 ID。 针对矢量数据使用。
     */
    public int lineSymbolID;

    /**
     * 线宽。
     */
    public double lineWidth;
    /**
     * 标注点风格的绘制角度。该属性只对标注点风格有效。 针对矢量数据使用。
     */
    public double markerAngle;
    /**
     * markerSymbolID 属性设置了特殊字体信息等标注点风格后，设置或获取标注点风格的大小（单位为毫米），实际上，大小相当于风格字体的点阵大小。如是 3，则表示风格的大小为 3
     * 毫米。 该属性只对标注点风格有效。设置或获取标注点风格大小时会影响设置或获取 MarkerWidth 值。 针对矢量数据使用。
     */
    @Deprecated
    public double markerSize;
    /**
     * 标注点风格的宽度，只在在标注点风格大小改变时有效。单位：mm。
     */
    public double markerWidth;
    /**
     * 标注点风格的高度，只在在标注点风格大小改变时有效。单位：mm。
     */
    public double markerHeight;
    /**
     * 标注点符号 ID。 当点对象存在时，该属性才有意义。 针对矢量数据使用。
     */
    public int markerSymbolID;

    /**
     * 创建一个 Style 实例。
     */
    public Style() {
        // Defaults are a white background, a red foreground and a black line. Every field not set
        // here keeps its Java default, so the fill, line and marker symbol IDs start at 0 and all
        // angles, offsets and marker sizes at 0.0.
        this.fillBackColor = new Color(255, 255, 255);
        this.fillForeColor = new Color(255, 0, 0);
        this.lineColor = new Color(0, 0, 0);
        // A line width of 0.01 and an opaque rate of 100 give a thin, fully opaque style from the
        // start, with gradients turned off through FillGradientMode.NONE.
        this.lineWidth = 0.01;
        this.fillOpaqueRate = 100;
        this.fillGradientMode = FillGradientMode.NONE;
    }

    /**
     * 根据其他 Style 实例复制创建一个 Style 实例。
     *
     * @param style 其他同类实例。
     */
    public Style(Style style) {
        // Null input is rejected before any field is read; the message comes from the
        // constructor.argument.null key with this class name.
        if (style == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", Style.class.getName()));
        }
        this.fillGradientAngle = style.fillGradientAngle;

        // Each color is rebuilt with new Color(...), so the copy does not hold the source's color
        // objects. A null color stays null, because this constructor does not apply the
        // no-argument defaults.
        if (style.fillBackColor != null) {
            this.fillBackColor = new Color(style.fillBackColor);
        }

        this.fillBackOpaque = style.fillBackOpaque;
        this.fillGradientOffsetRatioX = style.fillGradientOffsetRatioX;
        this.fillGradientOffsetRatioY = style.fillGradientOffsetRatioY;

        if (style.fillForeColor != null) {
            this.fillForeColor = new Color(style.fillForeColor);
        }

        // The gradient mode is an enum constant and is assigned directly.
        this.fillGradientMode = style.fillGradientMode;
        this.fillOpaqueRate = style.fillOpaqueRate;
        this.fillSymbolID = style.fillSymbolID;

        if (style.lineColor != null) {
            this.lineColor = new Color(style.lineColor);
        }

        this.lineSymbolID = style.lineSymbolID;
        this.lineWidth = style.lineWidth;
        this.markerAngle = style.markerAngle;
        // The deprecated markerSize is still copied, because it also takes part in equals and
        // hashCode.
        this.markerSize = style.markerSize;
        this.markerWidth = style.markerWidth;
        this.markerHeight = style.markerHeight;
        this.markerSymbolID = style.markerSymbolID;
    }

    /**
     * 重写 Object.hashCode() 方法。
     *
     * @return 对当前 Style 哈希码的只读内容。
     */
    @Override
    public int hashCode() {
        // Fields are appended in a fixed order with seeds 107 and 109; changing the order or the
        // seeds changes every hash value but not equality.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(107, 109).append(this.fillGradientAngle)
                .append(this.fillBackColor)
                .append(this.fillBackOpaque)
                .append(this.fillGradientOffsetRatioX)
                .append(this.fillGradientOffsetRatioY)
                .append(this.fillForeColor)
                .append(this.fillOpaqueRate)
                .append(this.fillSymbolID)
                .append(this.lineColor)
                .append(this.lineSymbolID)
                .append(this.lineWidth)
                .append(this.markerAngle)
                .append(this.markerSize)
                .append(this.markerSymbolID)
                .append(this.markerWidth)
                .append(this.markerHeight);
        // The gradient mode is hashed through its name string, which stays the same between runs,
        // and is left out when null so that a null mode does not throw.
        if (this.fillGradientMode != null) {
            hashCodeBuilder.append(this.fillGradientMode.name());
        }
        return hashCodeBuilder.toHashCode();
    }

    /**
     * 重写 equals 方法。
     *
     * @param obj 要进行比较的对象
     * @return 如果与给定对象相等返回 true，否则返回 false
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof Style)) {
            return false;
        }

        Style other = (Style) obj;
        // EqualsBuilder compares each field in turn and stops once one differs. Colors are
        // compared through their own equals, and the instanceof check above lets an instance of a
        // subclass compare equal to a Style.
        return new EqualsBuilder()
                .append(this.fillGradientAngle, other.fillGradientAngle)
                .append(this.fillBackColor, other.fillBackColor)
                .append(this.fillBackOpaque, other.fillBackOpaque)
                .append(this.fillGradientOffsetRatioX, other.fillGradientOffsetRatioX)
                .append(this.fillGradientOffsetRatioY, other.fillGradientOffsetRatioY)
                .append(this.fillForeColor, other.fillForeColor)
                .append(this.fillGradientMode, other.fillGradientMode)
                .append(this.fillOpaqueRate, other.fillOpaqueRate)
                .append(this.fillSymbolID, other.fillSymbolID)
                .append(this.lineColor, other.lineColor)
                .append(this.lineSymbolID, other.lineSymbolID)
                .append(this.lineWidth, other.lineWidth)
                .append(this.markerAngle, other.markerAngle)
                .append(this.markerSize, other.markerSize)
                .append(this.markerSymbolID, other.markerSymbolID)
                .append(this.markerWidth, other.markerWidth)
                .append(this.markerHeight, other.markerHeight)
                .isEquals();
    }

    /**
     * 以字符串方式返回属性值。
     *
     * @return 属性的字符串表现形式。
     */
    @Override
    public String toString() {
        // Reflection lists every non-static field in the short form Style[name=value,...], so new
        // fields appear in the output without editing this method.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
