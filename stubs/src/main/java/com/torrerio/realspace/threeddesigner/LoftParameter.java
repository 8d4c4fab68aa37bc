/*
 * Setters only store values; nothing in this stub reads them back.
 */
package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): loft parameter.
 */
public class LoftParameter {
    private boolean createTexCoord;

    public void setCreateTexCoord(boolean createTexCoord) {
        this.createTexCoord = createTexCoord;
    }
    private int chamfer;

    public void setChamfer(int chamfer) {
        this.chamfer = chamfer;
    }
    private boolean group;

    public void setGroup(boolean group) {
        this.group = group;
    }
    private boolean hasStartFace;

    public void setHasStartFace(boolean hasStartFace) {
        this.hasStartFace = hasStartFace;
    }
    private boolean hasEndFace;

    public void setHasEndFace(boolean hasEndFace) {
        this.hasEndFace = hasEndFace;
    }
    private com.torrerio.realspace.threeddesigner.ChamferStyle chamferStyle;

    public void setChamferStyle(com.torrerio.realspace.threeddesigner.ChamferStyle chamferStyle) {
        this.chamferStyle = chamferStyle;
    }
}
