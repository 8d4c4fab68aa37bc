package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a map of a workspace.
 */
public class Map {

    public void close() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void dispose() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public com.torrerio.data.Rectangle2D getBounds() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public double getDPI() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public String getDescription() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public String getName() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public com.torrerio.data.PrjCoordSys getPrjCoordSys() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public boolean open(String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
    private com.torrerio.mapping.Layers layers;

    public com.torrerio.mapping.Layers getLayers() {
        return layers;
    }
    private boolean overlapDisplayed;

    public boolean isOverlapDisplayed() {
        return overlapDisplayed;
    }
    private boolean disableAutoAvoidEffect;

    public boolean isDisableAutoAvoidEffect() {
        return disableAutoAvoidEffect;
    }

    public Map(com.torrerio.data.Workspace arg0) {
    }

    public Map() {
    }
    private com.torrerio.data.Workspace workspace;

    public com.torrerio.data.Workspace getWorkspace() {
        return workspace;
    }

    public Object toXML() {
        return null;
    }

    public void setName(String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void setPrjCoordSys(com.torrerio.data.PrjCoordSys prjCoordSys) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void viewEntire() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void refresh() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void setVisibleScalesEnabled(boolean enabled) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public java.awt.image.BufferedImage outputMapToBitmap() {
        return null;
    }
}
