/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.filter;

import java.util.List;

import org.opengis.filter.Filter;

public class AndImpl extends LogicFilterImpl {

    public AndImpl(List<Filter> children) {
        super(children);
    }

    @Override
    public boolean evaluate(Object object) {
        for (Filter child : getChildren()) {
            if (!child.evaluate(object)) {
                return false;
            }
        }
        return true;
    }
}
