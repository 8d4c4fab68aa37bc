/*
 * Describes a theme cell of a label matrix that wraps a label theme object. The constructors set
 * the THEME cell type. The copy constructor copies the theme through its copy method, so the new
 * cell does not share the theme with the source. Equality and hashing rest only on that one theme
 * field.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LabelThemeCell extends LabelMatrixCell {

    private static final long  serialVersionUID = 263613824877656162L;
    private static final ResourceManager resource =
        ResourceManager.getCommontypesResource();

    /**
     * 标签专题图对象。
     *
     */
    public ThemeLabel themeLabel;

    public LabelThemeCell() {
        super();
        // Marks the inherited type field as a theme cell; the copy constructor reaches this
        // through this().
        type = LabelMatrixCellType.THEME;
    }

    /**
     * 拷贝构造函数，生成一个指定的 LabelThemeCell 的副本。它引用的对象是深拷贝。
     *
     * @param labelThemeCell
     *            指定要拷贝的 LabelThemeCell。
     * @throws IllegalArgumentException 如果 labelThemeCell 为 null，抛出 IllegalArgumentException。
     */
    public LabelThemeCell(LabelThemeCell labelThemeCell) {
        // 拷贝属性。
        this();
        // A null source throws with the localized constructor.argument.null message, which names
        // this class.
        if (labelThemeCell == null) {
            throw new IllegalArgumentException(resource.getMessage(
                                "constructor.argument.null", LabelThemeCell.class.getName()));
        }
        if (labelThemeCell.themeLabel == null) {
            this.themeLabel = null;
        } else {
            // The result of copy() is cast back to ThemeLabel to fit the field's type; a null
            // theme stays null.
            this.themeLabel = (ThemeLabel) labelThemeCell.themeLabel.copy();
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses the single field that equals compares. Two cells with null themes are therefore
        // equal and hash alike.
        return new HashCodeBuilder(43, 45)
                   .append(this.themeLabel)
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

        if (!(object instanceof LabelThemeCell)) {
            return false;
        }

        LabelThemeCell rhs = (LabelThemeCell) object;

        return new EqualsBuilder()
                   .append(this.themeLabel, rhs.themeLabel)
                   .isEquals();
    }
}
