package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a datasource engine loaded by
 * the engine.
 */
public class EngineInfo {

    private final EngineType type;
    private final EngineFamilyType engineFamily;
    private final String[] supportExtensions;

    public EngineInfo(EngineType type, EngineFamilyType engineFamily, String[] supportExtensions) {
        this.type = type;
        this.engineFamily = engineFamily;
        this.supportExtensions = supportExtensions;
    }

    public EngineType getType() {
        return type;
    }

    public EngineFamilyType getEngineFamily() {
        return engineFamily;
    }

    public String[] getSupportExtensions() {
        return supportExtensions;
    }
}
