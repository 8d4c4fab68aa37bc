/*
 * Statistical graph theme layered on Theme: axis, text and size settings, graph type and
 * graduation mode, offsets, rose and start angles, an int array of memory keys, an array of graph
 * items, and a leader-line style. The copy constructor shares most object references but clones
 * both arrays. isHavingValidItems scans items for any non-null entry. equals and hashCode cover
 * Theme's state plus all twenty-seven fields, comparing the arrays element by element.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ThemeGraph extends Theme implements Serializable {

    private static final long serialVersionUID = 1L;

    public Color axesColor;

    public TextStyle axesTextStyle;

    public double barWidth;

    public GraduatedMode graduatedMode;

    public GraphAxesTextDisplayMode graphAxesTextDisplayMode;

    public GraphTextFormat graphTextFormat;

    public TextStyle graphTextStyle;

    public ThemeGraphType graphType;

    public boolean axesDisplayed;

    public boolean axesGridDisplayed;

    public boolean axesTextDisplayed;

    public boolean flowEnabled;

    public boolean graphTextDisplayed;

    public boolean leaderLineDisplayed;

    public boolean negativeDisplayed;

    public double maxGraphSize;

    public double minGraphSize;

    /**
     * Offsets are kept as strings and compared as text.
     */
    public String offsetX;

    public String offsetY;

    public boolean offsetFixed;

    public boolean overlapAvoided;

    public boolean graphSizeFixed;

    public double roseAngle;

    public double startAngle;

    /**
     * Cloned by the copy constructor, so a copy can change entries without affecting the source.
     */
    public int[] memoryKeys;

    /**
     * May hold null entries, which isHavingValidItems skips.
     */
    public ThemeGraphItem[] items;

    public Style leaderLineStyle;

    public ThemeGraph() {
        super();
    }

    public ThemeGraph(ThemeGraph other) {
        // Theme's copy constructor runs first. After it, the styles, color and text formats are
        // shared references, while the two arrays are duplicated.
        super(other);
        this.axesColor = other.axesColor;
        this.axesTextStyle = other.axesTextStyle;
        this.barWidth = other.barWidth;
        this.graduatedMode = other.graduatedMode;
        this.graphAxesTextDisplayMode = other.graphAxesTextDisplayMode;
        this.graphTextFormat = other.graphTextFormat;
        this.graphTextStyle = other.graphTextStyle;
        this.graphType = other.graphType;
        this.axesDisplayed = other.axesDisplayed;
        this.axesGridDisplayed = other.axesGridDisplayed;
        this.axesTextDisplayed = other.axesTextDisplayed;
        this.flowEnabled = other.flowEnabled;
        this.graphTextDisplayed = other.graphTextDisplayed;
        this.leaderLineDisplayed = other.leaderLineDisplayed;
        this.negativeDisplayed = other.negativeDisplayed;
        this.maxGraphSize = other.maxGraphSize;
        this.minGraphSize = other.minGraphSize;
        this.offsetX = other.offsetX;
        this.offsetY = other.offsetY;
        this.offsetFixed = other.offsetFixed;
        this.overlapAvoided = other.overlapAvoided;
        this.graphSizeFixed = other.graphSizeFixed;
        this.roseAngle = other.roseAngle;
        this.startAngle = other.startAngle;
        // Cloning an int[] copies its values, so the copy owns its key array.
        this.memoryKeys = other.memoryKeys == null ? null : other.memoryKeys.clone();
        // Cloning gives a new array holding the same ThemeGraphItem objects. Replacing an entry is
        // independent, but editing an item is seen by both themes.
        this.items = other.items == null ? null : other.items.clone();
        this.leaderLineStyle = other.leaderLineStyle;
    }

    /**
     * 是否有可用的统计专题图子项：items 非空且至少有一个非空子项。
     */
    public boolean isHavingValidItems() {
        // A null array counts as having no items.
        if (this.items == null) {
            return false;
        }
        // Returns at the first non-null entry. An empty array, or one holding only nulls such as
        // {null, null}, falls through to false.
        for (ThemeGraphItem item : this.items) {
            if (item != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Theme copy() {
        // Returns the result as Theme, so a cast is needed to reach the graph fields.
        return new ThemeGraph(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ThemeGraph rhs = (ThemeGraph) obj;
        // EqualsBuilder compares arrays element by element, not by reference, so a copy with
        // cloned arrays still equals its source when the items match.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.axesColor, rhs.axesColor)
                .append(this.axesTextStyle, rhs.axesTextStyle)
                .append(this.barWidth, rhs.barWidth)
                .append(this.graduatedMode, rhs.graduatedMode)
                .append(this.graphAxesTextDisplayMode, rhs.graphAxesTextDisplayMode)
                .append(this.graphTextFormat, rhs.graphTextFormat)
                .append(this.graphTextStyle, rhs.graphTextStyle)
                .append(this.graphType, rhs.graphType)
                .append(this.axesDisplayed, rhs.axesDisplayed)
                .append(this.axesGridDisplayed, rhs.axesGridDisplayed)
                .append(this.axesTextDisplayed, rhs.axesTextDisplayed)
                .append(this.flowEnabled, rhs.flowEnabled)
                .append(this.graphTextDisplayed, rhs.graphTextDisplayed)
                .append(this.leaderLineDisplayed, rhs.leaderLineDisplayed)
                .append(this.negativeDisplayed, rhs.negativeDisplayed)
                .append(this.maxGraphSize, rhs.maxGraphSize)
                .append(this.minGraphSize, rhs.minGraphSize)
                .append(this.offsetX, rhs.offsetX)
                .append(this.offsetY, rhs.offsetY)
                .append(this.offsetFixed, rhs.offsetFixed)
                .append(this.overlapAvoided, rhs.overlapAvoided)
                .append(this.graphSizeFixed, rhs.graphSizeFixed)
                .append(this.roseAngle, rhs.roseAngle)
                .append(this.startAngle, rhs.startAngle)
                .append(this.memoryKeys, rhs.memoryKeys)
                .append(this.items, rhs.items)
                .append(this.leaderLineStyle, rhs.leaderLineStyle).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder also walks array contents, so cloned arrays hash the same as the
        // originals. Fields follow the order of equals, and both seeds must stay odd.
        return new HashCodeBuilder(2007, 2009).appendSuper(super.hashCode())
                .append(this.axesColor)
                .append(this.axesTextStyle)
                .append(this.barWidth)
                .append(this.graduatedMode)
                .append(this.graphAxesTextDisplayMode)
                .append(this.graphTextFormat)
                .append(this.graphTextStyle)
                .append(this.graphType)
                .append(this.axesDisplayed)
                .append(this.axesGridDisplayed)
                .append(this.axesTextDisplayed)
                .append(this.flowEnabled)
                .append(this.graphTextDisplayed)
                .append(this.leaderLineDisplayed)
                .append(this.negativeDisplayed)
                .append(this.maxGraphSize)
                .append(this.minGraphSize)
                .append(this.offsetX)
                .append(this.offsetY)
                .append(this.offsetFixed)
                .append(this.overlapAvoided)
                .append(this.graphSizeFixed)
                .append(this.roseAngle)
                .append(this.startAngle)
                .append(this.memoryKeys)
                .append(this.items)
                .append(this.leaderLineStyle).toHashCode();
    }
}
