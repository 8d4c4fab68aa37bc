/*
 * Gathers the inputs for building models from geometries by rules: source and operator geometries,
 * texture-mapping and normal options, splitting and chamfer settings, height and scale values, a
 * material, and attribute field names and values. The no-argument constructor sets the defaults,
 * the copy constructor and copy() produce a copy, and equals and hashCode both cover all
 * twenty-two fields. A field added to the class has to be handled in all four places, or copies
 * stop equalling their source.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ModelingByRulesPostParameter implements Serializable {

    private final static long serialVersionUID = 1L;

    public String name;

    public Geometry[] sourceGeometries;

    public Geometry[] operatorGeometries;

    public boolean createTexCoord;

    public boolean generateNormal;

    public boolean group;

    public boolean realTexMapSize;

    public int mappingMode;

    public double uTiling;

    public double vTiling;

    public int att;

    public boolean splitSegment;

    public boolean splitSide;

    public int chamferFactor;

    public boolean segmentClosed;

    public double height;

    public double scaleX;

    public double scaleY;

    public MaterialParameter materialParam;

    public int id;

    public String[] fieldNames;

    public String[] fieldValues;

    /**
     * Turns on texture coordinates, normals, grouping, real texture map size and closed segments,
     * and turns splitting off. Tiling and scale start at 1.0, and mapping mode, chamfer factor and
     * id at 0. Fields not set here keep the Java defaults, so name, the geometry arrays,
     * materialParam and the field arrays start as null, and att and height start at 0.
     */
    public ModelingByRulesPostParameter() {
        super();
        this.createTexCoord = true;
        this.generateNormal = true;
        this.group = true;
        this.realTexMapSize = true;
        this.mappingMode = 0;
        this.uTiling = 1.0;
        this.vTiling = 1.0;
        this.splitSegment = false;
        this.splitSide = false;
        this.chamferFactor = 0;
        this.segmentClosed = true;
        this.scaleX = 1.0;
        this.scaleY = 1.0;
        this.id = 0;
    }

    /**
     * A null argument throws NullPointerException on the first read. Arrays are cloned shallowly,
     * so the Geometry elements stay shared with the source. materialParam gets a new
     * MaterialParameter built from the source's one. Null arrays and a null material stay null.
     */
    public ModelingByRulesPostParameter(ModelingByRulesPostParameter other) {
        super();
        this.name = other.name;
        if (other.sourceGeometries != null) {
            this.sourceGeometries = other.sourceGeometries.clone();
        }
        if (other.operatorGeometries != null) {
            this.operatorGeometries = other.operatorGeometries.clone();
        }
        this.createTexCoord = other.createTexCoord;
        this.generateNormal = other.generateNormal;
        this.group = other.group;
        this.realTexMapSize = other.realTexMapSize;
        this.mappingMode = other.mappingMode;
        this.uTiling = other.uTiling;
        this.vTiling = other.vTiling;
        this.att = other.att;
        this.splitSegment = other.splitSegment;
        this.splitSide = other.splitSide;
        this.chamferFactor = other.chamferFactor;
        this.segmentClosed = other.segmentClosed;
        this.height = other.height;
        this.scaleX = other.scaleX;
        this.scaleY = other.scaleY;
        if (other.materialParam != null) {
            this.materialParam = new MaterialParameter(other.materialParam);
        }
        this.id = other.id;
        if (other.fieldNames != null) {
            this.fieldNames = other.fieldNames.clone();
        }
        if (other.fieldValues != null) {
            this.fieldValues = other.fieldValues.clone();
        }
    }

    public ModelingByRulesPostParameter copy() {
        return new ModelingByRulesPostParameter(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The getClass comparison means a subclass instance is never equal to this type. Double
        // fields such as uTiling and height are compared by EqualsBuilder through their bit
        // patterns, so NaN equals NaN but 0.0 and -0.0 differ.
        if (obj.getClass() != getClass()) {
            return false;
        }
        ModelingByRulesPostParameter rhs = (ModelingByRulesPostParameter) obj;
        return new EqualsBuilder().append(rhs.name, this.name)
                .append(rhs.sourceGeometries, this.sourceGeometries)
                .append(rhs.operatorGeometries, this.operatorGeometries)
                .append(rhs.createTexCoord, this.createTexCoord)
                .append(rhs.generateNormal, this.generateNormal)
                .append(rhs.group, this.group)
                .append(rhs.realTexMapSize, this.realTexMapSize)
                .append(rhs.mappingMode, this.mappingMode)
                .append(rhs.uTiling, this.uTiling)
                .append(rhs.vTiling, this.vTiling)
                .append(rhs.att, this.att)
                .append(rhs.splitSegment, this.splitSegment)
                .append(rhs.splitSide, this.splitSide)
                .append(rhs.chamferFactor, this.chamferFactor)
                .append(rhs.segmentClosed, this.segmentClosed)
                .append(rhs.height, this.height)
                .append(rhs.scaleX, this.scaleX)
                .append(rhs.scaleY, this.scaleY)
                .append(rhs.materialParam, this.materialParam)
                .append(rhs.id, this.id)
                .append(rhs.fieldNames, this.fieldNames)
                .append(rhs.fieldValues, this.fieldValues)
                .isEquals();
    }

    /**
     * 返回由该{@link ModelingByRulesPostParameter}的各属性生成的hashCode
     */
    @Override
    public int hashCode() {
        // Appends the same twenty-two fields as equals, though createTexCoord comes later in the
        // order; the order changes the value but not the agreement with equals. Both seeds are
        // odd, as HashCodeBuilder requires.
        return new HashCodeBuilder(1057, 1059).append(this.name).append(this.sourceGeometries)
                .append(this.operatorGeometries).append(this.generateNormal).append(this.group)
                .append(this.realTexMapSize).append(this.mappingMode).append(this.uTiling).append(this.vTiling)
                .append(this.att).append(this.splitSegment).append(this.splitSide).append(this.chamferFactor)
                .append(this.segmentClosed).append(this.height).append(this.scaleX).append(this.scaleY)
                .append(this.materialParam).append(this.id).append(this.createTexCoord)
                .append(this.fieldNames).append(this.fieldValues).toHashCode();
    }
}
