// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.GeometryDescriptor;

/** A feature type: its name, its attribute names in order, and which of them is the geometry. */
public class SimpleFeatureTypeImpl implements SimpleFeatureType {
    private final String typeName;
    private final List<String> attributeNames;
    private final String geometryName;

    private final Class<?> geometryBinding;

    public SimpleFeatureTypeImpl(String typeName, List<String> attributeNames, String geometryName) {
        this(typeName, attributeNames, geometryName, org.locationtech.jts.geom.Geometry.class);
    }

    /** @param geometryBinding the class of the geometries of the geometry attribute. */
    public SimpleFeatureTypeImpl(String typeName, List<String> attributeNames, String geometryName,
            Class<?> geometryBinding) {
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
