/*
 * Describes a symbol cell of a label matrix: a symbol style plus the name of the field that holds
 * the symbol code. The constructors set the SYMBOL cell type. The copy constructor builds a
 * separate Style through that class's copy constructor and reuses the field-name string. Equality
 * and hashing both use only the style and the code field.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 标签符号单元
 */
public class LabelSymbolCell extends LabelMatrixCell {
    private static final long  serialVersionUID = 1L;
    private static final ResourceManager resource =
        ResourceManager.getCommontypesResource();

    /**
     * 一般风格符号风格。
     *
     * @see com.torrerio.services.components.commontypes.Style
     */
    public Style style;

    /**
     * 编码字段。
     */
    public String symbolIDField;

    public LabelSymbolCell() {
        super();
        // Marks the inherited type field as a symbol cell; the copy constructor reaches this
        // through this().
        type = LabelMatrixCellType.SYMBOL;
    }

    /**
     * 拷贝构造函数，生成一个指定的 LabelSymbolCell 的副本。它引用的对象是深拷贝。
     *
     * @param labelSymbolCell
     *            指定要拷贝的 LabelSymbolCell
     * @throws IllegalArgumentException 如果 labelSymbolCell 为 null，抛出 IllegalArgumentException。
     */
    public LabelSymbolCell(LabelSymbolCell labelSymbolCell) {
        // 拷贝属性。
        this();
        // Checked after this(), which must come first. A null source throws with the localized
        // constructor.argument.null message, which names this class.
        if (labelSymbolCell == null) {
            throw new IllegalArgumentException(resource.getMessage(
                                "constructor.argument.null", LabelSymbolCell.class.getName()));
        }
        // A null style is kept as null. Otherwise a new Style is built, so later changes to either
        // cell's style do not reach the other.
        if (labelSymbolCell.style == null) {
            this.style = null;
        } else {
            this.style = new Style(labelSymbolCell.style);
        }

        this.symbolIDField = labelSymbolCell.symbolIDField;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal cells hash alike.
        return new HashCodeBuilder(39, 41)
                   .append(this.style)
                   .append(this.symbolIDField)
                   .toHashCode();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (object == this) {
            return true;
        }

        if (!(object instanceof LabelSymbolCell)) {
            return false;
        }

        LabelSymbolCell rhs = (LabelSymbolCell) object;

        return new EqualsBuilder()
                   .append(this.style, rhs.style)
                   .append(this.symbolIDField, rhs.symbolIDField)
                   .isEquals();
    }

}
