// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.filter.function;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Geometry;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Function;

/** buffer(geometry, distance): the geometry grown by the distance, in its own units. */
public class FilterFunction_buffer implements Function {

    private final List<Expression> parameters;

    public FilterFunction_buffer(List<Expression> parameters) {
        this.parameters = new ArrayList<Expression>(parameters);
    }

    @Override
    public String getName() {
        return "buffer";
    }

    @Override
    public List<Expression> getParameters() {
        return parameters;
    }

    @Override
    public Object evaluate(Object object) {
        Object geometry = parameters.get(0).evaluate(object);
        Object distance = parameters.get(1).evaluate(object);
        if (!(geometry instanceof Geometry) || distance == null) {
            return null;
        }
        return ((Geometry) geometry).buffer(Double.parseDouble(distance.toString()));
    }

    @Override
    public String toString() {
        return "buffer(" + parameters.get(0) + ", " + parameters.get(1) + ")";
    }
}
