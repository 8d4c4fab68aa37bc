/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.styling;

import java.util.ArrayList;
import java.util.List;

public class UserLayerImpl implements StyledLayer {

    private final String name;

    private final List<Style> userStyles;

    public UserLayerImpl(String name, List<Style> userStyles) {
        this.name = name;
        this.userStyles = new ArrayList<Style>(userStyles);
    }

    @Override
    public String getName() {
        return name;
    }

    public Style[] getUserStyles() {
        return userStyles.toArray(new Style[0]);
    }
}
