/*
 * Describes one export scale: a scale denominator, its resolution and a tile matrix. Both
 * value-taking constructors route through initFields, which builds a fresh TileMatrix so the
 * config never shares the caller's object. equals runs preEqual and then a field comparison, and
 * hashCode mixes the same three fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Scale export job config
 *
 */
public class ScaleExportJobConfig implements Serializable {
    private static final long serialVersionUID = -6421994658596570345L;
    
    public double scaleDenominator;
    
    public double resolution;
    
    public TileMatrix tileMatrix;

    public ScaleExportJobConfig() {

    }

    public ScaleExportJobConfig(double scaleDenominator, double resolution, TileMatrix tileMatrix) {
        initFields(scaleDenominator, resolution, tileMatrix);
    }

    /**
     * config must not be null, since its fields are read directly.
     */
    public ScaleExportJobConfig(ScaleExportJobConfig config) {
        initFields(config.scaleDenominator, config.resolution, config.tileMatrix);
    }

    void initFields(double scaleDenominator, double resolution, TileMatrix tileMatrix) {
        this.scaleDenominator = scaleDenominator;
        this.resolution = resolution;
        // A null matrix stays null. Otherwise a new TileMatrix is built, so later changes to the
        // caller's matrix do not reach this config.
        this.tileMatrix = tileMatrix == null ? null : new TileMatrix(tileMatrix);
    }

    @Override
    public boolean equals(Object obj) {
     // 检查是否为同一个引用
        if (obj == this) {
            return true;
        }
        return preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The superclass is Object, so this returns true and never reaches super.equals, which
        // would compare identity.
        Class<?> superClass = ScaleExportJobConfig.class.getSuperclass();
        if (superClass.equals(Object.class)) {
            return true;
        }
        return super.equals(obj);
    }
    
    private boolean equalTo(Object objToEqual) {
        ScaleExportJobConfig rhs;
        if (!(objToEqual instanceof ScaleExportJobConfig)) {
            return false;
        }
        rhs = (ScaleExportJobConfig) objToEqual;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.scaleDenominator, rhs.scaleDenominator);
        equalsBuilder.append(this.resolution, rhs.resolution);
        equalsBuilder.append(this.tileMatrix, rhs.tileMatrix);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(120000027, 120000029);
        hashCodeBuilder.append(this.scaleDenominator);
        hashCodeBuilder.append(this.resolution);
        // Skipping a null matrix keeps the hash consistent with equals, because configs that are
        // equal either both hold null here or hold equal matrices.
        if (this.tileMatrix != null) {
            hashCodeBuilder.append(this.tileMatrix);
        }
        return hashCodeBuilder.toHashCode();
    }

}
