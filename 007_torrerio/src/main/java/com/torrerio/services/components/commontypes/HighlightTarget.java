/*
 * Describes a set of geometries to highlight on a layer, with an optional shared style, layer name
 * and geometry IDs. The copy constructor duplicates the arrays and the style so a copy can be
 * edited apart from its source. getBounds merges each geometry's extent into one rectangle, and
 * equals and hashCode compare the four public fields with arrays taken by content.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 高亮显示对象类。
 *
 */
public class HighlightTarget implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 要高亮显示的对象几何集合
     */
    public Geometry[] geometries;
    /**
     * 使用统一样式显示。
     */
    public Style style;
    /**
     * 高亮显示的图层名称。
     */
    public String name;
    /**
     * 目标几何对象 ID 集合
     */
    public int[] geometryIDs;

    /**
     * 构造函数。
     */
    public HighlightTarget() {
        // Starting with an empty array rather than null means getBounds on a fresh instance
        // returns null through the empty-array branch.
        this.geometries = new Geometry[0];
    }
    
    /**
     * 复制构造函数。
     */
    public HighlightTarget(HighlightTarget highlightTarget) {
    	if (null == highlightTarget) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", HighlightTarget.class.getName()));
        }
    	if(highlightTarget.geometries != null){
            // Only the array is new; the Geometry elements are the same objects, so changing a
            // geometry through either target shows in both.
            this.geometries = new Geometry[highlightTarget.geometries.length];
            System.arraycopy(highlightTarget.geometries, 0, this.geometries, 0, this.geometries.length);
        }
        if(highlightTarget.geometryIDs != null){
            // IDs are primitives, so this copy is fully independent of the source.
            this.geometryIDs = new int[highlightTarget.geometryIDs.length];
            System.arraycopy(highlightTarget.geometryIDs, 0, this.geometryIDs, 0, highlightTarget.geometryIDs.length);
        }
        if(highlightTarget.style != null){
            // The style is duplicated through its copy constructor, so restyling the copy does not
            // touch the source.
            this.style = new Style(highlightTarget.style);
        }
        if(highlightTarget.name != null){
            this.name = highlightTarget.name;
        }
    }

    /**
     * 获取当前高亮显示对象范围。
     *
     * @return 当前高亮显示对象范围。
     */
    public Rectangle2D getBounds() {
        // No geometries means no extent, so null is returned instead of an empty rectangle.
        if ((this.geometries == null) || (this.geometries.length == 0)) {
            return null;
        }

        Rectangle2D[] boundsList = new Rectangle2D[this.geometries.length];
        Geometry geometry;
        for (int i = 0; i < this.geometries.length; i++) {
            geometry = this.geometries[i];
            // A null geometry leaves its slot null in boundsList, and the union receives the
            // full-length array including those slots.
            if (geometry != null) {
                boundsList[i] = geometry.getBounds();
            }
        }
        return Rectangle2D.union(boundsList);
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof HighlightTarget)) {
            return false;
        }

        HighlightTarget rhs = (HighlightTarget) obj;
        // EqualsBuilder compares arrays element by element, so two targets holding separate arrays
        // with the same geometries and IDs are equal.
        return new EqualsBuilder().append(this.geometries, rhs.geometries)
                .append(this.geometryIDs, rhs.geometryIDs)
                .append(this.style, rhs.style).append(this.name, rhs.name).isEquals();
    }

    @Override
    public int hashCode() {
        // Arrays are hashed by content as well, which keeps the hash consistent with equals.
        return new HashCodeBuilder(25, 27).append(this.geometries)
                .append(this.geometryIDs)
                .append(this.style).append(this.name).toHashCode();
    }


}
