package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): model convertor.
 */
public class ModelConvertor {

    public static void fromFile(com.torrerio.data.Model arg0, com.torrerio.realspace.threeddesigner.ModelFileSetting arg1) {
    }
}
