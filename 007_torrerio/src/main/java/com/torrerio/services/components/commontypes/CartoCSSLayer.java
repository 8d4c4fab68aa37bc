/*
 * Builds the CartoCSS selector for one layer. It is a JINGHAO prefix, then the layer name,
 * optionally joined to a second name by DOUBLE_COLON, then the filter and style text from the
 * parent class. Static helpers apply the same naming rule, so other code can form identical names
 * without an instance.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 一个图层的 CartoCSS 样式块，输出为 "#图层名[过滤]{样式}"，带第二名称时为 "#图层名::第二名称[过滤]{样式}"。
 */
public class CartoCSSLayer extends CartoCSS {

    private static final long serialVersionUID = 1L;

    private static final String DOUBLE_COLON = CartoCSSStr.MAOHAO + CartoCSSStr.MAOHAO;

    private final String layerName;

    private final String layerSecondName;

    public CartoCSSLayer(String layerName) {
        this(layerName, null);
    }

    public CartoCSSLayer(String layerName, String layerSecondName) {
        super();
        this.layerName = layerName;
        this.layerSecondName = layerSecondName;
    }

    /**
     * 图层在样式中的完整名称：没有第二名称时为图层名，否则为 "图层名::第二名称"。
     */
    public static String getEntireName(String layerName, String layerSecondName) {
        // isBlank treats null, empty and whitespace-only second names alike.
        // getEntireName("roads", " ") returns "roads", while ("roads", "casing") returns "roads" +
        // DOUBLE_COLON + "casing".
        if (StringUtils.isBlank(layerSecondName)) {
            return layerName;
        }
        return layerName + DOUBLE_COLON + layerSecondName;
    }

    /**
     * 只给出图层名（或已拼好的 "图层名::第二名称"）时的完整名称。
     */
    public static String getLayerName(String layerTarget) {
        // Passing null as the second name returns layerTarget unchanged, including a null
        // layerTarget.
        return getEntireName(layerTarget, null);
    }

    public String getEntireName() {
        return getEntireName(layerName, layerSecondName);
    }

    @Override
    public String toStyleString() {
        // A null layer name is concatenated as the text null.
        return CartoCSSStr.JINGHAO + getEntireName() + super.toStyleString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        CartoCSSLayer rhs = (CartoCSSLayer) obj;
        // Equality covers both names and the inherited filters and styles; getClass rejects
        // subclasses.
        return new EqualsBuilder().append(this.layerName, rhs.layerName)
                .append(this.layerSecondName, rhs.layerSecondName).append(this.filters, rhs.filters)
                .append(this.styles, rhs.styles).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1091, 1093).append(this.layerName).append(this.layerSecondName)
                .append(this.filters).append(this.styles).toHashCode();
    }
}
