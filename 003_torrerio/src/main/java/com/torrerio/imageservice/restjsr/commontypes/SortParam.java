/*
 * Holds one sort key of a query, a field and an ASC or DESC direction, and turns it into an
 * order-by fragment in toString. A field given with the "properties." prefix is written without
 * it.
 */
package com.torrerio.imageservice.restjsr.commontypes;

import java.io.Serializable;
import java.util.Objects;

/**
 * 排序参数：排序字段及方向
 */
public class SortParam implements Serializable {

    private static final long serialVersionUID = -4213466406624917385L;

    private static final String PROPERTIES_PREFIX = "properties.";

    private String field;

    /**
     * Defaults to ASC, so a bean filled only through setField sorts ascending; the two-argument
     * constructor and the setter can still store null.
     */
    private SortDirection direction = SortDirection.ASC;

    public SortParam() {
    }

    public SortParam(String field, SortDirection direction) {
        this.field = field;
        this.direction = direction;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public SortDirection getDirection() {
        return direction;
    }

    public void setDirection(SortDirection direction) {
        this.direction = direction;
    }

    /**
     * The order-by clause of this sort: the field (an item property is sorted by its own field) and
     * the direction.
     */
    @Override
    public String toString() {
        // Removes the prefix only at the start, so "properties.datetime" becomes "datetime", while
        // a null field stays null.
        String name = field != null && field.startsWith(PROPERTIES_PREFIX) ? field.substring(PROPERTIES_PREFIX.length()) : field;
        // A null direction is written as ASC. For "properties.cloud" with DESC the result is
        // "cloud DESC", and a null field gives "null ASC".
        return name + " " + (direction == null ? SortDirection.ASC : direction).name();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SortParam that = (SortParam) o;
        // Compares the raw field, so "properties.x" and "x" are unequal even though both render as
        // "x ASC".
        return Objects.equals(field, that.field) && direction == that.direction;
    }

    @Override
    public int hashCode() {
        return Objects.hash(field, direction);
    }

    public enum SortDirection {
        ASC, DESC
    }
}
