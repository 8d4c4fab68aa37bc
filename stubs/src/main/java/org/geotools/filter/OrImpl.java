// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.filter;

import java.util.List;

import org.opengis.filter.Filter;

public class OrImpl extends LogicFilterImpl {

    public OrImpl(List<Filter> children) {
        super(children);
    }

    @Override
    public boolean evaluate(Object object) {
        for (Filter child : getChildren()) {
            if (child.evaluate(object)) {
                return true;
            }
        }
        return false;
    }
}
