/*
 * Carries the source and operate geometry arrays for a clear-distance computation. The copy
 * constructor deep-copies both arrays element by element through Geometry's copy constructor.
 * equals and hashCode compare and hash the array contents rather than the array references.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @brief 几何对象抽稀距离计算参数类。 通过该类具体设置几何对象抽稀距离计算需要的参数信息。
 */
public class ClearDistanceParameter implements Serializable {
    /**
     * Supplies the localized message text, used only when the copy constructor is given null.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    private static final long serialVersionUID = 1L;

    /**
     * @brief 要参与几何对象抽稀距离计算的源几何对象数组。
     */
    public Geometry[] sourceGeometries;

    /**
     * @brief 要参与几何对象抽稀距离计算的目标几何对象数组。
     */
    public Geometry[] operateGeometries;

    /**
     * @brief 几何对象抽稀距离计算参数类的无参构造函数。
     */
    public ClearDistanceParameter() {
    }

    /**
     * @brief 几何对象抽稀距离计算参数类的拷贝构造函数。
     */
    public ClearDistanceParameter(ClearDistanceParameter parameter) {
        if (parameter == null) {
            // Fails fast with IllegalArgumentException before any field of the argument is read.
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    ClearDistanceParameter.class.getName()));
        }
        // A null array stays null, and an empty array yields a new empty one. Each element is
        // rebuilt with new Geometry(...), so the copy shares no Geometry object with the source.
        if (parameter.sourceGeometries != null) {
        	this.sourceGeometries = new Geometry[parameter.sourceGeometries.length];
            for(int i = 0; i < parameter.sourceGeometries.length; i++){
            	this.sourceGeometries[i] = new Geometry(parameter.sourceGeometries[i]);
            }
        }
        if (parameter.operateGeometries != null) {
        	this.operateGeometries = new Geometry[parameter.operateGeometries.length];
            for(int i = 0; i < parameter.operateGeometries.length; i++){
            	this.operateGeometries[i] = new Geometry(parameter.operateGeometries[i]);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        // Uses instanceof rather than an exact class check, so a subclass instance with equal
        // arrays compares equal.
        if (!(obj instanceof ClearDistanceParameter)) {
            return false;
        }
        ClearDistanceParameter objRef = (ClearDistanceParameter) obj;

        return new EqualsBuilder().append(this.sourceGeometries, objRef.sourceGeometries).append(
        		this.operateGeometries, objRef.operateGeometries).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.sourceGeometries).append(this.operateGeometries).toHashCode();
    }
}
