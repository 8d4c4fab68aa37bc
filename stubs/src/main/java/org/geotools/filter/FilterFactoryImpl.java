// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.filter;

import java.util.Arrays;

import org.geotools.filter.function.FilterFunction_buffer;
import org.geotools.filter.function.JenksNaturalBreaksFunction;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Function;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.expression.PropertyName;

/** Knows the functions buffer and Jenks. */
public class FilterFactoryImpl implements FilterFactory2 {

    @Override
    public Literal literal(Object value) {
        return new LiteralExpressionImpl(value);
    }

    @Override
    public PropertyName property(String name) {
        return new AttributeExpressionImpl(name);
    }

    @Override
    public Function function(String name, Expression... args) {
        if ("buffer".equalsIgnoreCase(name)) {
            return new FilterFunction_buffer(Arrays.asList(args));
        }
        if ("Jenks".equalsIgnoreCase(name)) {
            return new JenksNaturalBreaksFunction(Arrays.asList(args));
        }
        return null;
    }
}
