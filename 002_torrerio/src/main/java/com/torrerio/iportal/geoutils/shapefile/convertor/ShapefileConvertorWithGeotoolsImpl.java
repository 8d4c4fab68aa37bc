/*
 * Converts a shapefile into a GeoJSON FeatureCollection string. parseSHP opens a GeoTools data
 * store for the file, sets the attribute charset and serializes all features with coordinates kept
 * to 15 decimals. If GeoTools cannot resolve the coordinate system, it falls back to
 * parseSHPFailBack, which writes the features one by one without a crs member. The fallback runs
 * before the store is disposed, so the features can still be read.
 */
package com.torrerio.iportal.geoutils.shapefile.convertor;

import com.torrerio.iportal.geoutils.geojson.geom.ShapefileConvertorWithGeotools;

import org.apache.commons.lang3.StringUtils;
import org.geotools.data.FileDataStore;
import org.geotools.data.FileDataStoreFinder;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.geojson.feature.FeatureJSON;
import org.geotools.geojson.geom.GeometryJSON;
import org.opengis.feature.simple.SimpleFeature;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class ShapefileConvertorWithGeotoolsImpl implements ShapefileConvertorWithGeotools {

    /**
     * 解析 shapefile 为 geoJson 字符串
     *
     * @param shapefile 入参文件
     * @param encoding 字符集类型，如 uft-8
     *
     * @return 上传文件对应的 geoJson 字符串
     *
     * @throws IOException IO 相关异常
     */
    @Override
    public String parseSHP(File shapefile, String encoding) throws IOException {
        FileDataStore store = FileDataStoreFinder.getDataStore(shapefile);
        StringWriter writer = new StringWriter();
        // Number of decimal places GeometryJSON keeps for coordinates.
        int accuracy = 15;
        GeometryJSON gjson = new GeometryJSON(accuracy);
        FeatureJSON fjson = new FeatureJSON(gjson);

        // With no store the file could not be opened as a data source, and null is returned rather
        // than an error.
        if (store == null) {
            return null;
        }
        // A blank encoding falls back to UTF-8; an unknown charset name makes Charset.forName
        // throw.
        if (StringUtils.isBlank(encoding)) {
            encoding = "UTF-8";
        }
        // The cast assumes FileDataStoreFinder returned a shapefile store; the charset controls
        // how attribute text is decoded.
        try {
            ((ShapefileDataStore) store).setCharset(Charset.forName(encoding));
            SimpleFeatureSource featureSource = store.getFeatureSource();
            if (featureSource == null) {
                return null;
            }
            SimpleFeatureCollection sfc = featureSource.getFeatures();
            try {
                fjson.writeFeatureCollection(sfc, writer);
            } catch (IOException e) {
                // Only this exact GeoTools message triggers the fallback; any other IOException is
                // rethrown.
                if ("Error looking up crs identifier".equals(e.getMessage())) {
                    return parseSHPFailBack(sfc, fjson, e);
                }
                throw e;
            }
        } finally {
            // Runs on every path inside the try, including both early returns, so the store is
            // released exactly once.
            store.dispose();
        }
        return writer.toString();
    }

    // 坐标系无法识别时，逐个要素输出并拼接为不含 crs 的 FeatureCollection
    protected String parseSHPFailBack(SimpleFeatureCollection sfc, FeatureJSON fjson, IOException e) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"type\": \"FeatureCollection\",\"features\": ");
        List<String> features = new ArrayList<>();
        // A null iterator rethrows the original crs lookup exception; the iterator is closed after
        // the loop.
        try (SimpleFeatureIterator iterator = Optional.ofNullable(sfc.features()).orElseThrow(() -> e)){
            while (iterator.hasNext()) {
                SimpleFeature feature = iterator.next();
                StringWriter featureWriter = new StringWriter();
                fjson.writeFeature(feature, featureWriter);
                // Features that serialize to an empty string are dropped.
                if (StringUtils.isNotEmpty(featureWriter.toString())) {
                    features.add(featureWriter.toString());
                }
            }
        }
        // List.toString yields "[a, b]", a valid JSON array of the feature objects; with no
        // features the result is {"type": "FeatureCollection","features": []}.
        sb.append(features.toString());
        sb.append("}");
        return sb.toString();
    }
}
