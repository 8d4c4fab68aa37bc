// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.map;

import org.geotools.feature.FeatureCollection;
import org.geotools.styling.Style;

/** Features drawn with a style. */
@SuppressWarnings("rawtypes")
public class FeatureLayer extends Layer {

    private FeatureCollection features;

    private final Style style;

    public FeatureLayer(FeatureCollection features, Style style) {
        this.features = features;
        this.style = style;
    }

    public FeatureCollection getFeatures() {
        return features;
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public void dispose() {
        features = null;
    }
}
