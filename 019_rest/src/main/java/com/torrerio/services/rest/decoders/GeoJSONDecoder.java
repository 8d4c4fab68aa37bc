/*
 * Decodes GeoJSON text into server objects by passing single-object conversion to the geojson
 * Converter. Map, list and set decoding always throw NotSupportedException.
 * createSupportedMediaTypes advertises application/geojson, which matches the @Consumes value. The
 * converter can be replaced through a package-private setter.
 */
package com.torrerio.services.rest.decoders;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.ietf.geojson.Converter;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.ext.Provider;

import org.json.JSONException;
import org.restlet.data.MediaType;

/**
 * Geojson 解码器
 *
* */
@Provider
@Consumes("application/geojson")
public class GeoJSONDecoder extends Decoder {
    /**
     * Not final so setConverter can swap in another Converter instance.
     */
    private Converter converter = new Converter();
    private ResourceManager resourceManager = ResourceManager.getCommontypesResource();

    @Override
    public <T> T toObject(String jsonStr, Class<T> targetClass) throws JSONException {
        if (targetClass == null) {
            // Only the target class is checked. A null or empty jsonStr is passed on unchanged, so
            // how it is handled depends on Converter.
            throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.toObject.argument.targetClass.null"));
        }
        return converter.toIserverObject(jsonStr, targetClass);
    }

    @Override
    public Map<String, Object> toMap(String str, Map<String, Class> nameClassMapping) {
        throw new NotSupportedException();
    }

    @Override
    public <T> List<T> toList(String text, Class<T> elementClass) throws Exception {
        throw new NotSupportedException();
    }

    @Override
    public Set toSet(String text, Class elementClass) throws Exception {
        throw new NotSupportedException();
    }

    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        List<MediaType> list = new ArrayList<MediaType>();
        list.add(new MediaType("application/geojson"));
        return list;
    }

    @VisibleForTesting
    void setConverter(Converter converter) {
        this.converter = converter;
    }
}
