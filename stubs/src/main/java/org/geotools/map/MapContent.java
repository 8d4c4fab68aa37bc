// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The layers of a map and its viewport. */
public class MapContent {

    private final List<Layer> layers = new CopyOnWriteArrayList<Layer>();

    private MapViewport viewport;

    public boolean addLayer(Layer layer) {
        return layer != null && !layers.contains(layer) && layers.add(layer);
    }

    public List<Layer> layers() {
        return layers;
    }

    public synchronized MapViewport getViewport() {
        if (viewport == null) {
            viewport = new MapViewport();
        }
        return viewport;
    }

    /** Disposes and removes the layers. */
    public void dispose() {
        for (Layer layer : layers) {
            layer.dispose();
        }
        layers.clear();
    }
}
