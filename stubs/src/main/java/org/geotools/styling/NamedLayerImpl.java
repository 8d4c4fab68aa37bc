/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.styling;

import java.util.ArrayList;
import java.util.List;

public class NamedLayerImpl implements StyledLayer {

    private final String name;

    private final List<Style> styles;

    public NamedLayerImpl(String name, List<Style> styles) {
        this.name = name;
        this.styles = new ArrayList<Style>(styles);
    }

    @Override
    public String getName() {
        return name;
    }

    public Style[] getStyles() {
        return styles.toArray(new Style[0]);
    }
}
