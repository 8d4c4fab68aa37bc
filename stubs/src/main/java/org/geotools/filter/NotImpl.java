// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.filter;

import java.util.Collections;

import org.opengis.filter.Filter;

/** The negation of its one child. */
public class NotImpl extends LogicFilterImpl {

    public NotImpl(Filter filter) {
        super(Collections.singletonList(filter));
    }

    public Filter getFilter() {
        return getChildren().get(0);
    }

    @Override
    public boolean evaluate(Object object) {
        return !getFilter().evaluate(object);
    }
}
