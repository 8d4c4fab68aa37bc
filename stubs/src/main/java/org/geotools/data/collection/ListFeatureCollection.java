// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.data.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/** A feature collection held in a list. */
public class ListFeatureCollection implements SimpleFeatureCollection {
    private final SimpleFeatureType schema;
    private final List<SimpleFeature> list;

    public ListFeatureCollection(SimpleFeatureType schema) {
        this(schema, new ArrayList<SimpleFeature>());
    }

    public ListFeatureCollection(SimpleFeatureType schema, List<SimpleFeature> list) {
        this.schema = schema;
        this.list = list;
    }

    public boolean add(SimpleFeature feature) {
        return list.add(feature);
    }

    @Override
    public SimpleFeatureType getSchema() {
        return schema;
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public SimpleFeatureIterator features() {
        final Iterator<SimpleFeature> iterator = list.iterator();
        return new SimpleFeatureIterator() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public SimpleFeature next() {
                return iterator.next();
            }

            @Override
            public void close() {
            }
        };
    }
}
