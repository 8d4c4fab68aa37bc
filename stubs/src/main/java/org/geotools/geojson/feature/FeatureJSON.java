// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.geojson.feature;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.commons.io.IOUtils;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.geotools.geojson.geom.GeometryJSON;
import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.GeometryDescriptor;

/**
 * Reads and writes GeoJSON features and feature collections. A read feature has the attribute
 * "geometry" (when the feature has one) followed by its properties in document order.
 */
public class FeatureJSON {
    private static final String GEOMETRY = "geometry";
    private final GeometryJSON geometryJSON;

    public FeatureJSON() {
        this(new GeometryJSON());
    }

    public FeatureJSON(GeometryJSON geometryJSON) {
        this.geometryJSON = geometryJSON;
    }

    /** Reads a FeatureCollection given as a String, Reader or InputStream. */
    @SuppressWarnings("rawtypes")
    public FeatureCollection readFeatureCollection(Object input) throws IOException {
        JSONObject json;
        try {
            json = JSON.parseObject(toText(input), Feature.OrderedField);
        } catch (RuntimeException e) {
            throw new IOException("invalid GeoJSON: " + e.getMessage(), e);
        }
        if (json == null || !"FeatureCollection".equals(json.getString("type"))) {
            throw new IOException("not a GeoJSON FeatureCollection");
        }
        JSONArray features = json.getJSONArray("features");
        SimpleFeatureTypeImpl type = null;
        List<SimpleFeature> list = new ArrayList<SimpleFeature>();
        for (int i = 0; features != null && i < features.size(); i++) {
            JSONObject feature = features.getJSONObject(i);
            List<String> names = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            if (feature.get(GEOMETRY) != null) {
                names.add(GEOMETRY);
                values.add(geometryJSON.parse(feature.getJSONObject(GEOMETRY)));
            }
            JSONObject properties = feature.getJSONObject("properties");
            if (properties != null) {
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    names.add(entry.getKey());
                    values.add(entry.getValue());
                }
            }
            SimpleFeatureTypeImpl featureType = new SimpleFeatureTypeImpl("features", names,
                    names.contains(GEOMETRY) ? GEOMETRY : null,
                    names.contains(GEOMETRY) && values.get(0) != null ? values.get(0).getClass() : Geometry.class);
            if (type == null) {
                type = featureType;
            }
            String id = feature.getString("id");
            list.add(new SimpleFeatureImpl(values, featureType, id == null ? "fid-" + i : id));
        }
        if (type == null) {
            type = new SimpleFeatureTypeImpl("features", new ArrayList<String>(), null);
        }
        return new ListFeatureCollection(type, list);
    }

    /**
     * Only a String, Reader or InputStream is accepted here, and it is read whole into memory,
     * whereas GeoTools' FeatureJSON also reads from a File.
     */
    private static String toText(Object input) throws IOException {
        if (input instanceof String) {
            return (String) input;
        } else if (input instanceof Reader) {
            return IOUtils.toString((Reader) input);
        } else if (input instanceof InputStream) {
            return IOUtils.toString((InputStream) input, StandardCharsets.UTF_8);
        }
        throw new IOException("unsupported GeoJSON input: " + input);
    }

    /** Writes the feature as a GeoJSON Feature to a Writer or OutputStream. */
    public void writeFeature(SimpleFeature feature, Object output) throws IOException {
        StringBuilder builder = new StringBuilder();
        appendFeature(builder, feature);
        write(builder.toString(), output);
    }

    /** Writes the collection as a GeoJSON FeatureCollection to a Writer or OutputStream. */
    @SuppressWarnings("rawtypes")
    public void writeFeatureCollection(FeatureCollection collection, Object output) throws IOException {
        StringBuilder builder = new StringBuilder("{\"type\":\"FeatureCollection\",\"features\":[");
        try (FeatureIterator iterator = collection.features()) {
            boolean first = true;
            while (iterator.hasNext()) {
                if (!first) {
                    builder.append(',');
                }
                appendFeature(builder, (SimpleFeature) iterator.next());
                first = false;
            }
        }
        builder.append("]}");
        write(builder.toString(), output);
    }

    private void appendFeature(StringBuilder builder, SimpleFeature feature) {
        SimpleFeatureType type = feature.getFeatureType();
        GeometryDescriptor geometry = type == null ? null : type.getGeometryDescriptor();
        String geometryName = geometry == null ? null : geometry.getLocalName();
        builder.append("{\"type\":\"Feature\",\"geometry\":");
        Object value = feature.getDefaultGeometry();
        geometryJSON.append(builder, value instanceof Geometry ? (Geometry) value : null);
        builder.append(",\"properties\":{");
        boolean first = true;
        for (org.opengis.feature.Property property : feature.getProperties()) {
            String name = property.getName().getLocalPart();
            if (name.equals(geometryName)) {
                continue;
            }
            if (!first) {
                builder.append(',');
            }
            // A property whose value is null is written here as a JSON null, whereas GeoTools'
            // FeatureJSON leaves null properties out unless encoding of null values is switched
            // on.
            builder.append(JSON.toJSONString(name)).append(':').append(JSON.toJSONString(property.getValue()));
            first = false;
        }
        builder.append('}');
        if (feature.getID() != null) {
            builder.append(",\"id\":").append(JSON.toJSONString(feature.getID()));
        }
        builder.append('}');
    }

    /**
     * Only a Writer or OutputStream is accepted here, whereas GeoTools' FeatureJSON also writes to
     * a File.
     */
    private static void write(String text, Object output) throws IOException {
        if (output instanceof Writer) {
            ((Writer) output).write(text);
            ((Writer) output).flush();
        } else if (output instanceof java.io.OutputStream) {
            ((java.io.OutputStream) output).write(text.getBytes(StandardCharsets.UTF_8));
            ((java.io.OutputStream) output).flush();
        } else {
            throw new IOException("unsupported GeoJSON output: " + output);
        }
    }
}
