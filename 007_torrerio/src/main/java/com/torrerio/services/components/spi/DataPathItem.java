package com.torrerio.services.components.spi;

import com.google.common.collect.Iterables;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A DataPathItem describe a string value in a template object to be overwrote or referenced.
 */
public class DataPathItem implements Serializable {
    private static final long serialVersionUID = 7573080760013810981L;
    private ReferencePath[] path;
    private ReferencePath last;
    private String pathString;

    /**
     * JavaBeans constructor.
     */
    public DataPathItem() {
    }

    /**
     * Construct a DataPathItem from an reference path. The reference path should point
     * to a string item in an object(template).
     *
     * @param path The path to reference a string item.
     */
    public DataPathItem(List<ReferencePath> path) {
        // The path must be non-empty, because the last element is taken below.
        this.path = Iterables.toArray(path, ReferencePath.class);
        String[] pathPartitions = new String[path.size()];

        for (int i = 0; i < pathPartitions.length; ++i) {
            pathPartitions[i] = path.get(i).toString();
        }

        // Elements are joined with '/'. For example, three elements "a", "b" and "c" give "a/b/c".
        this.pathString = StringUtils.join(pathPartitions, '/');

        // The last element names the String member itself. All earlier elements only lead to the
        // object that holds it.
        this.last = this.path[this.path.length - 1];
    }

    /**
     * Get the value of target item from a(template) object.
     */
    public String getValue(Object obj) {
        // Returns null when the template or any intermediate value on the path is null.
        obj = getObject(obj);
        if (obj == null) {
            return null;
        }

        return last.readStringValue(obj);
    }

    /**
     * Set value of a(template) object's target item.
     *
     * @param obj   Template object.
     * @param value New string value to be set to the target item in the template object.
     * @return false if the template is a null object.
     */
    public boolean setValue(Object obj, String value) {
        obj = getObject(obj);
        if (obj == null) {
            return false;
        }

        // A true result only means the holder object was reached. It does not report anything
        // about the write itself.
        last.writeValue(obj, value);
        return true;
    }

    private Object getObject(Object obj) {
        int i = 0;
        // Walks every element except the last, stopping early at the first null.
        while (i < this.path.length - 1 && obj != null) {
            obj = this.path[i].readValue(obj);
            i++;
        }

        return obj;
    }

    @Override
    public String toString() {
        return this.pathString;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DataPathItem)) {
            return false;
        }

        DataPathItem right = (DataPathItem) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // Only the path array takes part. pathString and last are derived from it.
        builder.append(this.path, right.path);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both numbers to be odd and non-zero.
        HashCodeBuilder builder = new HashCodeBuilder(1506051529, 1506051531);
        builder.append(path);
        return builder.toHashCode();
    }
}
