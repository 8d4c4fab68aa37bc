/*
 * Setters only store texture mapping options in fields that no getter exposes.
 */
package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): texture map parameter.
 */
public class TextureMapParameter {
    private boolean isRealTexMapSize;

    public void setIsRealTexMapSize(boolean isRealTexMapSize) {
        this.isRealTexMapSize = isRealTexMapSize;
    }
    private double uTiling;

    public void setUTiling(double uTiling) {
        this.uTiling = uTiling;
    }
    private double vTiling;

    public void setVTiling(double vTiling) {
        this.vTiling = vTiling;
    }
    private boolean isRealWorldMapSize;

    public void setIsRealWorldMapSize(boolean isRealWorldMapSize) {
        this.isRealWorldMapSize = isRealWorldMapSize;
    }
    private com.torrerio.realspace.threeddesigner.TextureMappingMode mappingMode;

    public void setMappingMode(com.torrerio.realspace.threeddesigner.TextureMappingMode mappingMode) {
        this.mappingMode = mappingMode;
    }
}
