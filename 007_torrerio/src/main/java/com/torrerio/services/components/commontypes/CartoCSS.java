/*
 * Builds a CartoCSS style string from an ordered list of filters and style entries, and collects
 * the symbol resources the style refers to. Filters and styles are appended through the add
 * methods. toString, which toStyleString reuses, then emits every filter in square brackets
 * followed by one brace block holding the styles in insertion order. Style entries may be
 * key/split/value Pairs, raw strings or nested VectorStyle objects, and nested styles are rendered
 * recursively. The symbol set, the key and punctuation constants, and toJsonObject serve callers
 * that pass the style on.
 */
package com.torrerio.services.components.commontypes;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CartoCSS implements VectorStyle, Serializable {
    private static final long serialVersionUID = 3693482653830258873L;
    /**
     * Filters render in insertion order ahead of the brace block. Duplicates are kept, and each
     * one is emitted.
     */
    protected List<Pair> filters = Lists.newArrayList();
    /**
     * Holds mixed entries of type Pair, String or VectorStyle. toString skips any other type,
     * including null.
     */
    protected List<Object> styles = Lists.newArrayList();
    /**
     * A HashSet, so equal ResourceParameter entries are stored once and getSymbols returns them in
     * no fixed order.
     */
    private Set<ResourceParameter> symbolInfos = Sets.newHashSet();

    /**
     * The value is passed before split, while Pair takes key, split, value. For key "level", value
     * "3" and split ">", the filter renders as "[level>3]".
     */
    public void addFileter(String key, String value, String split) {
        this.filters.add(new Pair(key, split, value));
    }

    public void addStyle(String key, String value, String split) {
        this.styles.add(new Pair(key, split, value));
    }

    /**
     * Uses ":" as the separator, so addStyle("line-width", "2") renders as "line-width:2;" inside
     * the block.
     */
    public void addStyle(String key, String value) {
        this.styles.add(new Pair(key, CartoCSSStr.MAOHAO, value));
    }

    /**
     * The string is stored as is and toString appends ";" after it, so a string that already ends
     * in a semicolon produces two.
     */
    public void addStyle(String style) {
        this.styles.add(style);
    }

    /**
     * The nested style's toStyleString output is inserted with no separator, so a nested CartoCSS
     * appears as its own bracket-and-brace text inside this block.
     */
    public void addInnerStyle(VectorStyle Style) {
        styles.add(Style);
    }

    @Override
    public String toStyleString() {
        return this.toString();
    }

    /**
     * One filter Pair("zoom", ">", "5") with styles Pair("line-color", ":", "#ff0000") and the
     * string "line-width:2" renders as "[zoom>5]{line-color:#ff0000;line-width:2;}". With no
     * filters and no styles the result is "{}".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        for (Pair filter : this.filters) {
            builder.append(CartoCSSStr.LEFT_SQUARE_BRACKET);
            builder.append(pairToString(filter));
            builder.append(CartoCSSStr.RIGHT_SQUARE_BRACKET);
        }

        builder.append(CartoCSSStr.LEFT_BRACE);

        for (Object style : this.styles) {
            // Nested styles get no trailing semicolon, unlike Pair and String entries.
            if (style instanceof VectorStyle) {

                builder.append(((VectorStyle) style).toStyleString());

            } else if (style instanceof Pair) {
                builder.append(pairToString((Pair) style));
                builder.append(CartoCSSStr.FENHAO);
            } else if (style instanceof String) {
                builder.append((String) style);
                builder.append(CartoCSSStr.FENHAO);
            }
        }

        builder.append(CartoCSSStr.RIGHT_BRACE);
        return builder.toString();
    }

    /**
     * Concatenates without escaping or trimming. A null field becomes the text "null" through
     * StringBuilder.append.
     */
    static String pairToString(Pair pair) {
        StringBuilder builder = new StringBuilder();
        builder.append(pair.key);
        builder.append(pair.split);
        builder.append(pair.value);
        return builder.toString();
    }

    /**
     * Pair is an inner, non-static class, so each instance keeps a reference to the CartoCSS that
     * created it. Its equality covers key, split and value only.
     */
    public class Pair implements Serializable {
        private static final long serialVersionUID = -7656282649147859746L;
        public String key;
        public String split;
        public String value;

        Pair(String key, String split, String value) {
            this.key = key;
            this.split = split;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (obj == this) {
                return true;
            }

            if (!(obj instanceof Pair)) {
                return false;
            }

            Pair other = (Pair) obj;

            return new EqualsBuilder()
                    .append(this.key, other.key)
                    .append(this.split, other.split)
                    .append(this.value, other.value)
                    .build();
        }

        @Override
        public int hashCode() {
            // Uses the default builder seeds and hashes the same three fields that equals
            // compares, so equal Pairs land in the same hash bucket.
            return new HashCodeBuilder()
                    .append(this.key)
                    .append(this.split)
                    .append(this.value)
                    .toHashCode();
        }
    }

    @Override
    public VectorStyleType getVectorStyleType() {
        return VectorStyleType.cartoCSS;
    }

    /**
     * Property names meant as Pair keys in style entries, for example LINE_COLOR passed to
     * addStyle(key, value). They are constants only, and nothing here checks that keys come from
     * this list.
     */
    public static class CartoCSSStyleKeySet implements Serializable {
        private static final long serialVersionUID = 171116608123513023L;

        public static final String LINE_COLOR = "line-color";

        public static final String LINE_WIDTH = "line-width";

        public static final String LINE_OPACITY = "line-opacity";

        public static final String LINE_PATTERN_FILE = "line-pattern-file";

        public static final String LINE_GAMMA = "line-gamma";

        public static final String LINE_JOIN = "line-join";

        public static final String LINE_CAP = "line-cap";

        public static final String LINE_OFFSET = "line-offset";

        public static final String LINE_DASHARRAY = "line-dasharray";

        public static final String POLYGON_FILL = "polygon-fill";

        public static final String POLYGON_PATTERN_FILE = "polygon-pattern-file";

        public static final String POLYGON_OPACITY = "polygon-opacity";

        public static final String POLYGON_PATTERN_OPACITY = "polygon-pattern-opacity";

        public static final String POLYGON_GAMMA = "polygon-gamma";

        public static final String POLYGON_PATTERN_GAMMA = "polygon-pattern-gamma";

        public static final String POINT_FILE = "point-file";

        public static final String POINT_OPACITY = "point-opacity";

        public static final String POINT_ALLOW_OVERLAP = "point-allow-overlap";

        public static final String TEXT_NAME = "text-name";

        public static final String TEXT_FACE_NAME = "text-face-name";

        public static final String TEXT_SIZE = "text-size";

        public static final String TEXT_FILL = "text-fill";

        public static final String TEXT_OPACITY = "text-opacity";

        public static final String TEXT_HALO_FILL = "text-halo-fill";

        public static final String TEXT_HALO_RADIUS = "text-halo-radius";

        public static final String TEXT_HALO = "text-halo";

        public static final String TEXT_BOLD = "text-bold";

        public static final String TEXT_UNDERLINE = "text-underline";

        public static final String TEXT_CROSSLINE = "text-crossline";

        public static final String TEXT_ITALIC = "text-italic";

        public static final String TEXT_ITALIC_ANGLE = "text-italic-angle";

        public static final String TEXT_SHADOW = "text-shadow";

        public static final String TEXT_SIZE_FIXED = "text-size-fixed";

        public static final String TEXT_ALLOW_OVERLAP = "text-allow-overlap";

        public static final String TEXT_PLACEMENT_TYPE = "text-placement-type";

        public static final String TEXT_PLACEMENTS = "text-placements";

        public static final String TEXT_PLACEMENT = "text-placement";

        public static final String TEXT_DX = "text-dx";

        public static final String TEXT_DY = "text-dy";

        public static final String TEXT_ORIENTATION = "text-orientation";

        public static final String TEXT_VERTICAL_ALIGNMENT = "text-vertical-alignment";

        public static final String TEXT_HORIZONTAL_ALIGNMENT = "text-horizontal-alignment";

        public static final String TEXT_WRAP_WIDTH = "text-wrap-width";

        public static final String TEXT_WRAP_BEFORE = "text-wrap-before";

        public static final String TEXT_SPACING = "text-spacing";

        public static final String MARKER_WIDTH = "marker-width";

        public static final String MARKER_HEIGHT = "marker-height";

        public static final String MARKER_FILL = "marker-fill";

        public static final String MARKER_TYPE = "marker-type";

        public static final String MARKER_ALLOW_OVERLAP = "marker-allow-overlap";

        public static final String SHIELD_ALLOW_OVERLAP = "shield-allow-overlap";

    }

    /**
     * Punctuation tokens for assembling the text. toString uses the square brackets, braces and
     * FENHAO (";"), and the two-argument addStyle uses MAOHAO (":") as its separator.
     */
    public static class CartoCSSStr implements Serializable {

        private static final long serialVersionUID = -7344006371126818788L;

        public static final String JINGHAO = "#";

        public static final String JINGHAO_WITH_ESCAPE = "\\\\#";

        public static final String LEFT_SQUARE_BRACKET = "[";

        public static final String RIGHT_SQUARE_BRACKET = "]";

        public static final String LEFT_BRACKET = "(";

        public static final String RIGHT_BRACKET = ")";

        public static final String LEFT_BRACE = "{";

        public static final String RIGHT_BRACE = "}";

        public static final String FENHAO = ";";

        public static final String MAOHAO = ":";

        public static final String DOUHAO = ",";

        public static final String DOTSTR = ".";

        public static final String URLSTR = "url";

        public static final String PNGSTR = "png";

    }

    @Override
    public ResourceParameter[] getSymbols() {
        // Sizing the array to the set lets toArray fill it directly. An empty set yields an empty
        // array, not null.
        ResourceParameter[] symbols = new ResourceParameter[this.symbolInfos.size()];
        return this.symbolInfos.toArray(symbols);
    }

    /**
     * Returns the live set, so callers that add to it change what getSymbols reports.
     */
    public Set<ResourceParameter> getSymbolSet() {
        return this.symbolInfos;
    }


    /**
     * Returns the live list, so entries added through it render like entries added with addStyle.
     */
    public List<Object> getStyles() {
        return styles;
    }

    public void addSymbol(ResourceParameter param) {
        this.symbolInfos.add(param);
    }

    @Override
    public JSONObject toJsonObject() {

        // Converts this object's properties, filters included, to JSON; the CartoCSS text is not
        // JSON and is not parsed.
        JSONObject result = (JSONObject) JSON.toJSON(this);
        // filters is protected and has no getter, so it is written into the result explicitly
        // under the key "filters".
        result.put("filters", JSON.toJSON(filters));
        return result;
    }
}
