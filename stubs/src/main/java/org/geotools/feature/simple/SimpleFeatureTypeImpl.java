// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.AttributeType;
import org.opengis.feature.type.GeometryDescriptor;

/** A feature type: its name, its attribute names in order, and which of them is the geometry. */
public class SimpleFeatureTypeImpl implements SimpleFeatureType {
    private final String typeName;
    private final List<String> attributeNames;
    private final String geometryName;

    private final Class<?> geometryBinding;

    private final List<Class<?>> bindings;

    public SimpleFeatureTypeImpl(String typeName, List<String> attributeNames, String geometryName) {
        this(typeName, attributeNames, geometryName, org.locationtech.jts.geom.Geometry.class);
    }

    /** @param geometryBinding the class of the geometries of the geometry attribute. */
    public SimpleFeatureTypeImpl(String typeName, List<String> attributeNames, String geometryName,
            Class<?> geometryBinding) {
        this(typeName, attributeNames, geometryName, geometryBinding, null);
    }

    /**
     * @param bindings the class of the values of each attribute, in the order of the names; null (or a
     *        null element) for Object, the geometry attribute's being the geometry binding.
     */
    public SimpleFeatureTypeImpl(String typeName, List<String> attributeNames, String geometryName,
            Class<?> geometryBinding, List<Class<?>> bindings) {
        this.bindings = bindings == null ? Collections.<Class<?>>emptyList() : new ArrayList<Class<?>>(bindings);
        this.geometryBinding = geometryBinding;
        this.typeName = typeName;
        this.attributeNames = Collections.unmodifiableList(new ArrayList<String>(attributeNames));
        this.geometryName = geometryName;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    public List<String> getAttributeNames() {
        return attributeNames;
    }

    public int indexOf(String attributeName) {
        return attributeNames.indexOf(attributeName);
    }

    @Override
    public List<AttributeDescriptor> getAttributeDescriptors() {
        List<AttributeDescriptor> result = new ArrayList<AttributeDescriptor>();
        for (int i = 0; i < attributeNames.size(); i++) {
            final String name = attributeNames.get(i);
            Class<?> binding = name.equals(geometryName) ? geometryBinding
                    : i < bindings.size() && bindings.get(i) != null ? bindings.get(i) : Object.class;
            final AttributeType type = () -> binding;
            result.add(new AttributeDescriptor() {
                @Override
                public String getLocalName() {
                    return name;
                }

                @Override
                public AttributeType getType() {
                    return type;
                }
            });
        }
        return result;
    }

    @Override
    public GeometryDescriptor getGeometryDescriptor() {
        if (geometryName == null) {
            return null;
        }
        return new GeometryDescriptor() {
            @Override
            public String getLocalName() {
                return geometryName;
            }

            @Override
            public Class<?> getBinding() {
                return geometryBinding;
            }
        };
    }
}
