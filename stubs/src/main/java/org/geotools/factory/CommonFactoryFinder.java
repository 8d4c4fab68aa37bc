// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.factory;

import org.geotools.filter.FilterFactoryImpl;
import org.geotools.styling.StyleFactory;
import org.geotools.styling.StyleFactoryImpl;
import org.opengis.filter.FilterFactory2;

/** The factories of expressions and styles. */
public final class CommonFactoryFinder {

    private static final FilterFactory2 FILTER_FACTORY = new FilterFactoryImpl();

    private static final StyleFactory STYLE_FACTORY = new StyleFactoryImpl();

    private CommonFactoryFinder() {
    }

    public static FilterFactory2 getFilterFactory2() {
        return FILTER_FACTORY;
    }

    public static StyleFactory getStyleFactory() {
        return STYLE_FACTORY;
    }
}
