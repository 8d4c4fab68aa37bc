/*
 * Extends a feature with an EPSG code string. The two-argument constructor copies the feature
 * through the parent copy constructor and then sets the code. equals and hashCode both use
 * getID(), the geometry, the field values, the field names and the code. Neither method calls the
 * parent's equals or hashCode.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 带有EPSG代码的Feature扩展。
 *
 */
public class FeatureWithEPSGCode extends Feature {

    private static final long serialVersionUID = -1718747312873295148L;

    /**
     * EPSG代码
     */
    public String             epsgCode;

    /**
     * 默认构造函数
     */
    public FeatureWithEPSGCode() {
    }

    /**
     * 构造函数
     * @param feature Feature对象
     * @param epsgCode EPSG代码
     */
    public FeatureWithEPSGCode(Feature feature, String epsgCode) {
        // A null feature is passed straight to the parent copy constructor, so that constructor
        // decides how to handle it.
        super(feature);
        this.epsgCode = epsgCode;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // Appends the same five values that equals compares, so equal objects hash alike; the
        // order differs from equals, which only changes the resulting number.
        builder.append(this.geometry).append(this.fieldValues).append(this.fieldNames).append(this.epsgCode)
                .append(this.getID());
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        if(obj == this) {
            return true;
        }
        // instanceof means an object that is only a Feature never equals an instance of this
        // class.
        if(!(obj instanceof FeatureWithEPSGCode)) {
            return false;
        }

        FeatureWithEPSGCode result = (FeatureWithEPSGCode) obj;
        return new EqualsBuilder().append(this.getID(), result.getID()).append(this.geometry, result.geometry)
                .append(this.fieldValues, result.fieldValues).append(this.fieldNames, result.fieldNames)
                .append(this.epsgCode, result.epsgCode).isEquals();
    }

}
