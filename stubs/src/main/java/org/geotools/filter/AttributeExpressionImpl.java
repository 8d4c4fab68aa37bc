// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.filter;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.expression.PropertyName;

/** The value of the named attribute of a feature. */
public class AttributeExpressionImpl implements PropertyName {

    private String propertyName;

    public AttributeExpressionImpl(String propertyName) {
        this.propertyName = propertyName;
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    @Override
    public Object evaluate(Object object) {
        return object instanceof SimpleFeature ? ((SimpleFeature) object).getAttribute(propertyName) : null;
    }

    @Override
    public String toString() {
        return propertyName;
    }
}
