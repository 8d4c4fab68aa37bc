/*
 * 3D terrain layer built on Layer3D. It adds a grid dataset, a float flag, a cache type, a tile
 * size and a hypsometric setting. copy() goes through the copy constructor, and equals combines
 * Layer3D's equals with these fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TerrainLayer extends Layer3D {
    private static final long serialVersionUID = 1L;
    public DatasetGridInfo datasetGrid;
    public boolean isDatasetGridFloat;

    public TerrainCacheType cacheType;
    public int tileSize;
    public HypsometricSetting hypsometricSetting;

    public TerrainLayer() {
        super();
    }

    public TerrainLayer(TerrainLayer terrainLayer) {
        super(terrainLayer);
        // datasetGrid is copied as a reference, so the copy and the source share one
        // DatasetGridInfo. Of the two object fields, only hypsometricSetting is duplicated,
        // through its own copy method.
        this.datasetGrid = terrainLayer.datasetGrid;
        this.isDatasetGridFloat = terrainLayer.isDatasetGridFloat;
        this.cacheType = terrainLayer.cacheType;
        this.tileSize = terrainLayer.tileSize;

        if (terrainLayer.hypsometricSetting != null) {
            this.hypsometricSetting = terrainLayer.hypsometricSetting.copy();
        }
    }

    @Override
    public TerrainLayer copy() {
        // The covariant return type lets callers get a TerrainLayer back without a cast.
        return new TerrainLayer(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The check needs the exact class, so a subclass of TerrainLayer never equals a plain
        // TerrainLayer.
        if (obj.getClass() != getClass()) {
            return false;
        }
        TerrainLayer rhs = (TerrainLayer) obj;
        return new EqualsBuilder().appendSuper(super.equals(rhs))
                                  .append(this.datasetGrid, rhs.datasetGrid)
                                  .append(this.isDatasetGridFloat, rhs.isDatasetGridFloat)
                                  .append(this.cacheType, rhs.cacheType)
                                  .append(this.tileSize, rhs.tileSize)
                                  .append(this.hypsometricSetting, rhs.hypsometricSetting)
                                  .isEquals();
    }

    @Override
    public int hashCode() {
        // Only the fields declared here feed the hash. Objects that equals accepts agree on all of
        // them, so those objects still hash the same.
        return new HashCodeBuilder(1055, 1057).append(this.datasetGrid)
                                              .append(this.isDatasetGridFloat)
                                              .append(this.cacheType)
                                              .append(this.tileSize)
                                              .append(this.hypsometricSetting)
                                              .toHashCode();
    }

}
