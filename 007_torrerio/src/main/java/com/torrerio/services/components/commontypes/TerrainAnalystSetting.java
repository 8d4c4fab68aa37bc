/*
 * Serializable settings for terrain analysis: bounds with their bounds type, and a cell size with
 * its cell-size type. The copy constructor rejects null and builds a separate Rectangle2D for the
 * bounds. equals and hashCode both use the same four fields, so equal settings always hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TerrainAnalystSetting implements Serializable {
    private static final long serialVersionUID = 1789068534366809667L;

    public Rectangle2D bounds;
    public BoundsType boundsType;
    public double cellSize;
    public CellSizeType cellSizeType;

    public TerrainAnalystSetting() {
        super();
    }

    public TerrainAnalystSetting(TerrainAnalystSetting terrainAnalystSetting) {
        super();
        // The error message is looked up under key "constructor.argument.null", with this class's
        // name as its argument, before any field of the source is read.
        if (terrainAnalystSetting == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    TerrainAnalystSetting.class.getName()));
        }
        // Null bounds stay null. Otherwise a new Rectangle2D is built from the source's bounds, so
        // the two settings do not share that object.
        if (terrainAnalystSetting.bounds != null) {
            this.bounds = new Rectangle2D(terrainAnalystSetting.bounds);
        }
        this.boundsType = terrainAnalystSetting.boundsType;
        this.cellSize = terrainAnalystSetting.cellSize;
        this.cellSizeType = terrainAnalystSetting.cellSizeType;
    }

    /**
     * Static fields are initialised when the class loads, before any constructor runs, so
     * declaring this after the constructors still works.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(this.preEqual(obj) && this.equalTo(obj))) {
            return false;
        }
        return true;
    }

    private boolean preEqual(Object obj) {
        // TerrainAnalystSetting extends Object directly, so the first test holds and preEqual
        // returns true without ever calling super.equals.
        if (!(TerrainAnalystSetting.class.getSuperclass().equals(Object.class) || super.equals(obj))) {
            return false;
        }

        return true;
    }

    private boolean equalTo(Object objToEqual) {
        // A null argument fails this instanceof test, so equals(null) returns false.
        if (!(objToEqual instanceof TerrainAnalystSetting)) {
            return false;
        }

        TerrainAnalystSetting objMap = (TerrainAnalystSetting) objToEqual;

        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.bounds, objMap.bounds);
        builder.append(this.boundsType, objMap.boundsType);
        // EqualsBuilder compares doubles by their bit patterns, so NaN equals NaN while 0.0 and
        // -0.0 count as different.
        builder.append(this.cellSize, objMap.cellSize);
        builder.append(this.cellSizeType, objMap.cellSizeType);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // The constants are odd, as HashCodeBuilder requires. Each append multiplies the running
        // total by 201255, starting from 201253.
        HashCodeBuilder hashBuilder = new HashCodeBuilder(201253, 201255);
        hashBuilder.append(this.bounds);
        hashBuilder.append(this.boundsType);
        hashBuilder.append(this.cellSize);
        hashBuilder.append(this.cellSizeType);

        return hashBuilder.toHashCode();
    }

}
