// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.Name;

/** A feature whose values follow the attribute order of its type. */
public class SimpleFeatureImpl implements SimpleFeature {
    private final String id;
    private final SimpleFeatureTypeImpl featureType;
    private final List<Object> values;

    /**
     * Takes a plain String id, where the GeoTools constructor takes a FeatureId.
     */
    public SimpleFeatureImpl(List<Object> values, SimpleFeatureTypeImpl featureType, String id) {
        this.values = new ArrayList<Object>(values);
        this.featureType = featureType;
        this.id = id;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public SimpleFeatureTypeImpl getFeatureType() {
        return featureType;
    }

    @Override
    public Object getAttribute(String name) {
        int index = featureType.indexOf(name);
        return index < 0 ? null : values.get(index);
    }

    /**
     * Gives a read-only view, while GeoTools returns a new modifiable list.
     */
    @Override
    public List<Object> getAttributes() {
        return Collections.unmodifiableList(values);
    }

    @Override
    public Object getDefaultGeometry() {
        GeometryDescriptor geometry = featureType.getGeometryDescriptor();
        return geometry == null ? null : getAttribute(geometry.getLocalName());
    }

    @Override
    public Collection<Property> getProperties() {
        List<Property> result = new ArrayList<Property>();
        List<String> names = featureType.getAttributeNames();
        for (int i = 0; i < names.size(); i++) {
            final String name = names.get(i);
            final Object value = values.get(i);
            // Each property has only a name and a value, with no descriptor or type as GeoTools
            // attributes have.
            result.add(new Property() {
                @Override
                public Name getName() {
                    return new Name() {
                        @Override
                        public String getLocalPart() {
                            return name;
                        }

                        @Override
                        public String toString() {
                            return name;
                        }
                    };
                }

                @Override
                public Object getValue() {
                    return value;
                }
            });
        }
        return result;
    }
}
