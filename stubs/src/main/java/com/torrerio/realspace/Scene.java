/*
 * Getters return fields that are never set, so null, zero or false, not the engine's scene state.
 */
package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): scene.
 */
public class Scene {
    private String name;

    public String getName() {
        return name;
    }
    private com.torrerio.realspace.Atmosphere atmosphere;

    public com.torrerio.realspace.Atmosphere getAtmosphere() {
        return atmosphere;
    }
    private com.torrerio.realspace.SceneType sceneType;

    public com.torrerio.realspace.SceneType getSceneType() {
        return sceneType;
    }
    private com.torrerio.realspace.Camera firstPersonCamera;

    public com.torrerio.realspace.Camera getFirstPersonCamera() {
        return firstPersonCamera;
    }
    private com.torrerio.realspace.Camera camera;

    public com.torrerio.realspace.Camera getCamera() {
        return camera;
    }
    private double cameraFOV;

    public double getCameraFOV() {
        return cameraFOV;
    }
    private com.torrerio.realspace.Fog fog;

    public com.torrerio.realspace.Fog getFog() {
        return fog;
    }
    private double fogVisibleAltitude;

    public double getFogVisibleAltitude() {
        return fogVisibleAltitude;
    }
    private com.torrerio.realspace.LatLonGrid latLonGrid;

    public com.torrerio.realspace.LatLonGrid getLatLonGrid() {
        return latLonGrid;
    }
    private double maxCameraDistance;

    public double getMaxCameraDistance() {
        return maxCameraDistance;
    }
    private double minCameraDistance;

    public double getMinCameraDistance() {
        return minCameraDistance;
    }
    private boolean scaleLegendVisible;

    public boolean isScaleLegendVisible() {
        return scaleLegendVisible;
    }
    private double terrainExaggeration;

    public double getTerrainExaggeration() {
        return terrainExaggeration;
    }
    private com.torrerio.realspace.Layer3Ds layers;

    public com.torrerio.realspace.Layer3Ds getLayers() {
        return layers;
    }
    private com.torrerio.data.Dataset clipRegionDataset;

    public com.torrerio.data.Dataset getClipRegionDataset() {
        return clipRegionDataset;
    }
    private String regionClipType;

    public String getRegionClipType() {
        return regionClipType;
    }
    private com.torrerio.realspace.TerrainLayers terrainLayers;

    public com.torrerio.realspace.TerrainLayers getTerrainLayers() {
        return terrainLayers;
    }

    /**
     * Fixed null in this stub, where the engine serializes the scene to XML.
     */
    public String toXML() {
        return null;
    }

    /**
     * This throws here, as do open and dispose, where the engine binds the scene to a workspace.
     */
    public void setWorkspace(com.torrerio.data.Workspace workspace) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public boolean open(String sceneName) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void dispose() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
