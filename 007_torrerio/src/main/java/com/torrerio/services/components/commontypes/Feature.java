/*
 * Holds one feature: a geometry, parallel name and value arrays, and an id kept both as a private
 * int behind getID and setID and as an optional string. The copy constructor tolerates null,
 * clones both arrays and rebuilds the geometry. equals and hashCode cover all five pieces of
 * state.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 地物要素：几何对象加属性字段名与字段值。
 */
public class Feature implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 要素的字段值，与 fieldNames 一一对应
     */
    public String[] fieldValues;

    /**
     * 要素的字段名
     */
    public String[] fieldNames;

    /**
     * 要素的几何对象
     */
    public Geometry geometry;

    /**
     * 字符串形式的要素ID（ID 不是整数时使用）
     */
    public String stringID;

    /**
     * The numeric id stays 0 unless set and takes part in equality.
     */
    private int ID;

    public Feature() {
    }

    public Feature(Feature feature) {
        // A null source leaves every field at its default instead of throwing.
        if (feature == null) {
            return;
        }
        this.ID = feature.ID;
        this.stringID = feature.stringID;
        if (feature.fieldNames != null) {
            // clone() gives the copy new arrays; because String elements are immutable, the copy
            // is independent of the source arrays.
            this.fieldNames = feature.fieldNames.clone();
        }
        if (feature.fieldValues != null) {
            this.fieldValues = feature.fieldValues.clone();
        }
        if (feature.geometry != null) {
            // The geometry is rebuilt through Geometry's copy constructor rather than shared.
            this.geometry = new Geometry(feature.geometry);
        }
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Uses instanceof rather than an exact class match, so a subclass instance can compare
        // equal to a Feature.
        if (!(obj instanceof Feature)) {
            return false;
        }
        Feature rhs = (Feature) obj;
        // The name and value arrays are compared by content and position, so swapping two fields
        // changes equality.
        return new EqualsBuilder().append(this.ID, rhs.ID).append(this.stringID, rhs.stringID)
                .append(this.fieldNames, rhs.fieldNames).append(this.fieldValues, rhs.fieldValues)
                .append(this.geometry, rhs.geometry).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1133, 1135).append(this.ID).append(this.stringID).append(this.fieldNames)
                .append(this.fieldValues).append(this.geometry).toHashCode();
    }
}
