/*
 * Parses GeoJSON into a table of field names and rows. The string entry point reads a
 * FeatureCollection with GeoTools and hands it to the collection overload, which walks the
 * features once. The result map holds "fieldNames" taken from the first feature's property names,
 * "records" as String arrays of trimmed property values for features whose zero-based index lies
 * in [startLine, endLine), and "totalRecordCount" for the whole collection.
 */
package com.torrerio.iportal.geoutils.geojson.geom;

import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.geotools.geojson.feature.FeatureJSON;
import org.opengis.feature.Property;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class GeojsonConverterWithGeotoolsImpl implements GeojsonConverterWithGeotools{

    /**
     * 解析 geojson，生成字段名称和记录列表
     *
     * @param geojson   geojson 字符串
     * @param startLine 开始解析的行
     * @param endLine   结束解析的行
     * @return Map 结果集
     */
    @Override
    public Map<String, Object> resolveGeojson(String geojson, int startLine, int endLine) {
        // Parse failures surface as IllegalArgumentException carrying the GeoTools message, so
        // callers need not handle IOException.
        try {
            FeatureCollection<SimpleFeatureTypeImpl, SimpleFeatureImpl> featureCollection = new FeatureJSON().readFeatureCollection(geojson);
            Map<String, Object> content = this.resolveGeojson(featureCollection, startLine, endLine);
            return content;
        } catch (IOException e) {
            throw new IllegalArgumentException("failed to resolve geojson file." + e.getMessage(), e);
        }
    }

    /**
     * 解析 geojson，生成字段名称和记录列表
     *
     * @param featureCollection geojson FeatureCollection
     * @param startLine 开始解析的行
     * @param endLine   结束解析的行
     * @return Map 结果集
     */
    public Map<String, Object> resolveGeojson(FeatureCollection<SimpleFeatureTypeImpl, SimpleFeatureImpl> featureCollection, int startLine, int endLine) {
        Map<String, Object> content = new HashMap<>();
        try (FeatureIterator<SimpleFeatureImpl> iterator = featureCollection.features()) {
            List<Object> records = new ArrayList<>();
            List<String> fieldNames = new ArrayList<>();
            // The lists are put into the map before they are filled, so the map sees every row
            // added later.
            content.put("records", records);
            content.put("fieldNames", fieldNames);
            //视第一行为字段名行
            SimpleFeatureImpl first = iterator.next();
            // The first feature must be consumed here to learn the field names; its values are
            // kept and only emitted if the requested range starts at index 0.
            Collection<Property> props = first.getProperties();
            List<String> firstRowValues = new ArrayList<>();
            for(Property p : props){
                fieldNames.add(p.getName().toString());
                if(p.getValue() == null){
                    firstRowValues.add(null);
                } else {
                    firstRowValues.add(p.getValue().toString().trim());
                }
            }
            // recordCount is the zero-based index of the next feature to read; once the first
            // feature is handled it becomes 1.
            int recordCount = 0;
            // 第一行为字段名行，startLine<=0 时，添加第一行到结果
            if (startLine <= 0) {
                records.add(firstRowValues.toArray(new String[0]));
            }
            recordCount++;
            // Reading stops at endLine, so the range is half-open: with startLine 2 and endLine 5,
            // features 2, 3 and 4 are returned and feature 5 is never read.
            while (iterator.hasNext() && recordCount < endLine) {
                SimpleFeatureImpl tmpFeature = iterator.next();
                // Features before startLine are still read to advance the iterator but are not
                // converted.
                if (startLine <= recordCount) {
                    props = tmpFeature.getProperties();
                    List<String> rowValues = new ArrayList<>();
                    // Each row follows that feature's own property order; null values stay null
                    // rather than becoming the text "null".
                    for(Property p : props){
                        if(p.getValue() == null){
                            rowValues.add(null);
                        } else {
                            rowValues.add(p.getValue().toString().trim());
                        }
                    }
                    records.add(rowValues.toArray(new String[0]));
                }
                recordCount++;
            }
            // The total counts every feature in the collection, not just the returned range, so
            // callers can page through it.
            content.put("totalRecordCount", featureCollection.size());
        }
        return content;
    }
}
