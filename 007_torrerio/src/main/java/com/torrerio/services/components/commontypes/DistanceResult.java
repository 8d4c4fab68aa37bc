/*
 * Holds one distance analysis result: a source geometry ID, the IDs of the reference geometries
 * and the distance. equals is split in two steps. preEqual defers to the parent's equals only when
 * the parent class is not Object, and equalTo compares the three fields. hashCode hashes those
 * same three fields, so the two methods stay consistent.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 距离分析结果类
 */
public class DistanceResult implements Serializable {

    private static final ResourceManager RESOURCE      = ResourceManager.getCommontypesResource();

    private static final long            serialVersionUID = -4550258568390529883L;

    /**表示距离分析的源几何对象ID*/
    public int                    sourceGeometryID;

    /**表示距离分析的结果几何对象ID数组*/
    public int[]                  referenceGeometryIDs;

    /**表示距离分析的距离结果*/
    public double                 distance;

    /**默认构造函数*/
    public DistanceResult() {
    }

    /**拷贝构造*/
    public DistanceResult(DistanceResult result) {
        if(result == null) {
            // A null source fails fast with an IllegalArgumentException that names this class.
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", DistanceResult.class.getName()));
        }
        this.sourceGeometryID = result.sourceGeometryID;
        // The ID array is shared, not cloned, so writing to an element through either object is
        // visible in both.
        this.referenceGeometryIDs = result.referenceGeometryIDs;
        this.distance = result.distance;

    }

    public boolean equals(Object obj) {
        return (obj == this || (preEqual(obj) && equalTo(obj)));
    }

    public int hashCode() {
        int hashCodeNumOne = 1413;
        int hashCodeNumTwo = 1415;
        HashCodeBuilder hasCodeBuilder = new HashCodeBuilder(hashCodeNumOne, hashCodeNumTwo);
        hasCodeBuilder.append(this.sourceGeometryID);
        // HashCodeBuilder hashes an int array element by element, so arrays with equal contents
        // give equal hashes, matching the array comparison in equalTo.
        hasCodeBuilder.append(this.referenceGeometryIDs);
        hasCodeBuilder.append(this.distance);
        return hasCodeBuilder.toHashCode();
    }

    private boolean preEqual(Object obj) {
        // The parent class here is Object, so this returns true, and super.equals, which would
        // test identity, is not called.
        return DistanceResult.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        DistanceResult objEntity = null;
        // Also covers null, since instanceof is false for null.
        if(!(objToEqual instanceof DistanceResult)) {
            return false;
        } else {
            objEntity = (DistanceResult) objToEqual;
        }
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.sourceGeometryID, objEntity.sourceGeometryID);
        equalsBuilder.append(this.referenceGeometryIDs, objEntity.referenceGeometryIDs);
        // Doubles are compared through their long bit patterns, so NaN equals NaN, while 0.0 and
        // -0.0 are unequal.
        equalsBuilder.append(this.distance, objEntity.distance);
        return equalsBuilder.isEquals();
    }

}
