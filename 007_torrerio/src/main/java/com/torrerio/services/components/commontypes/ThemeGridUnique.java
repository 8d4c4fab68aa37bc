/*
 * Holds a grid unique-value theme: items that each map one grid value to a color, a default color,
 * and whether the integer special value is drawn transparent. The copy constructor, used by
 * copy(), rebuilds the item array and each item, while the default color is shared. equals and
 * hashCode combine the Theme state from super with every field declared here.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 栅格单值专题图类
 * <p>
 * 栅格单值专题图是根据栅格图层中不同数据值，来对栅格数据进行着色表示。
 * </p>
 * <p>
 * 栅格单值专题图在 UI 界面中的标识如下图所示：
 * <center><div><img src ="../../../image/ThemeGridUnique.jpg"/></div></center>
 * </p>
 * 
 */
public class ThemeGridUnique extends Theme {
    private static final long serialVersionUID = 4666314987503437125L;

    /**
     * 专题图项数组。
     */
    public ThemeGridUniqueItem[] items;

    /**
     * 专题图默认色。
     */
    public Color defaultcolor;

    /**
     * 设置特殊值是否透明显示。
     */
    public boolean specialValueTransparent = true;

    /**
     * 栅格专题图的特殊值。
     */
    public int specialValue;

    /**
     * 构造函数。
     */
    public ThemeGridUnique() {
        this.type = ThemeType.GRIDUNIQUE;
    }
    /**
     * 栅格单值专题图拷贝构造函数。
     * @param themeGridUnique 用于复制的栅格单值专题图。
     */
	public ThemeGridUnique(ThemeGridUnique themeGridUnique) {
		super(themeGridUnique);
		// defaultcolor is shared by reference with the source; only the items are rebuilt.
		this.defaultcolor = themeGridUnique.defaultcolor;
		// A null array and null entries are kept as null, and the new array has the source's
		// length.
		if (themeGridUnique.items != null) {
			this.items = new ThemeGridUniqueItem[themeGridUnique.items.length];
			for (int i = 0; i < this.items.length; i++) {
				if (themeGridUnique.items[i] != null) {
					this.items[i] = new ThemeGridUniqueItem(themeGridUnique.items[i]);
				}
			}
		}
		this.specialValueTransparent = themeGridUnique.specialValueTransparent;
		this.specialValue = themeGridUnique.specialValue;
	}
    
    
    /**
     * 返回该栅格单值专题图的拷贝。
     * @return 返回该栅格单值专题图的拷贝。
     */
    @Override
    public Theme copy() {
        return new ThemeGridUnique(this);
    }
    
    @Override
    public int hashCode() {
        // The items array is hashed by content, and every field appended here is also compared in
        // equals, so equal themes hash equally.
        HashCodeBuilder builder =
                new HashCodeBuilder(221, 223).append(super.hashCode()).append(this.items)
                        .append(this.defaultcolor).append(this.specialValueTransparent)
                        .append(this.specialValue);

        return builder.toHashCode();
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThemeGridUnique)) {
            return false;
        }

        ThemeGridUnique gridUnique = (ThemeGridUnique) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // specialValue is an int here and is compared exactly, while the grid range theme stores a
        // double.
        builder.appendSuper(super.equals(obj)).append(this.items, gridUnique.items)
                .append(this.defaultcolor, gridUnique.defaultcolor)
                .append(this.specialValueTransparent, gridUnique.specialValueTransparent)
                .append(this.specialValue, gridUnique.specialValue);
        return builder.isEquals();
    }

}
