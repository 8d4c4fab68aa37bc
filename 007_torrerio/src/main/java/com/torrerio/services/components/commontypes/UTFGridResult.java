/*
 * Holds one UTFGrid answer as three plain values set through setters: the grid rows, the key
 * array, and a map from each key to its name/value attributes. Equality and hashing cover all
 * three.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import java.util.Map;

/**
 * UTFGrid 结果：字符网格、键数组与各键对应的属性
 */
public class UTFGridResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String[] grid;

    private String[] keys;

    private Map<String, Map<String, String>> data;

    public UTFGridResult() {
        super();
    }

    public String[] getGrid() {
        return grid;
    }

    public void setGrid(String[] grid) {
        this.grid = grid;
    }

    public String[] getKeys() {
        return keys;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    public Map<String, Map<String, String>> getData() {
        return data;
    }

    public void setData(Map<String, Map<String, String>> data) {
        this.data = data;
    }

    public UTFGridResult(UTFGridResult other) {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        UTFGridResult rhs = (UTFGridResult) obj;
        // EqualsBuilder compares the two arrays element by element rather than by reference, and
        // compares the map through Map.equals, so two results built separately from the same rows
        // are equal.
        return new EqualsBuilder().append(grid, rhs.grid).append(keys, rhs.keys).append(data, rhs.data).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder also hashes array contents, which keeps the hash in step with equals. It
        // accepts only odd seeds, and both seeds here are odd.
        return new HashCodeBuilder(2535, 2537).append(grid).append(keys).append(data).toHashCode();
    }
}
