package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): loft parameter.
 */
public class LoftParameter {
    private boolean createTexCoord;

    public void setCreateTexCoord(boolean arg0) {
        this.createTexCoord = arg0;
    }
    private int chamfer;

    public void setChamfer(int arg0) {
        this.chamfer = arg0;
    }
    private boolean group;

    public void setGroup(boolean arg0) {
        this.group = arg0;
    }
    private boolean hasStartFace;

    public void setHasStartFace(boolean arg0) {
        this.hasStartFace = arg0;
    }
    private boolean hasEndFace;

    public void setHasEndFace(boolean arg0) {
        this.hasEndFace = arg0;
    }
    private com.torrerio.realspace.threeddesigner.ChamferStyle chamferStyle;

    public void setChamferStyle(com.torrerio.realspace.threeddesigner.ChamferStyle arg0) {
        this.chamferStyle = arg0;
    }
}
