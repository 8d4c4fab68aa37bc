/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.opengis.filter.Filter;

public abstract class LogicFilterImpl implements Filter {

    private final List<Filter> children;

    protected LogicFilterImpl(List<Filter> children) {
        this.children = new ArrayList<Filter>(children);
    }

    public List<Filter> getChildren() {
        return children;
    }

    public Iterator<Filter> getFilterIterator() {
        return children.iterator();
    }
}
