package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): model file setting.
 */
public class ModelFileSetting {

    public String FilePath;

}
