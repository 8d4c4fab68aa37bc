/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.styling;

import java.util.ArrayList;
import java.util.List;

public class StyleImpl implements Style {

    private String name;

    private final List<FeatureTypeStyle> featureTypeStyles;

    public StyleImpl(List<FeatureTypeStyle> featureTypeStyles) {
        this.featureTypeStyles = new ArrayList<FeatureTypeStyle>(featureTypeStyles);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public List<FeatureTypeStyle> featureTypeStyles() {
        return featureTypeStyles;
    }

    public FeatureTypeStyle[] getFeatureTypeStyles() {
        return featureTypeStyles.toArray(new FeatureTypeStyle[0]);
    }
}
