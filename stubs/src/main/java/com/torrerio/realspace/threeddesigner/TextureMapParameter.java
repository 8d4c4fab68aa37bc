package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): texture map parameter.
 */
public class TextureMapParameter {
    private boolean isRealTexMapSize;

    public void setIsRealTexMapSize(boolean arg0) {
        this.isRealTexMapSize = arg0;
    }
    private double uTiling;

    public void setUTiling(double arg0) {
        this.uTiling = arg0;
    }
    private double vTiling;

    public void setVTiling(double arg0) {
        this.vTiling = arg0;
    }
    private boolean isRealWorldMapSize;

    public void setIsRealWorldMapSize(boolean arg0) {
        this.isRealWorldMapSize = arg0;
    }
    private com.torrerio.realspace.threeddesigner.TextureMappingMode mappingMode;

    public void setMappingMode(com.torrerio.realspace.threeddesigner.TextureMappingMode arg0) {
        this.mappingMode = arg0;
    }
}
