/*
 * Encodes result objects as GeoJSON: each object is first turned into a GeoJSON object by the
 * Converter, then passed to the JSON encoding inherited from JsonEncoder. JAX-RS selection is
 * limited to the application/geojson media type.
 */
package com.torrerio.services.rest.encoders;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.torrerio.services.ietf.geojson.Converter;
import com.torrerio.services.rest.commontypes.GetFeatureResultContent;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

import javax.ws.rs.Produces;
import javax.ws.rs.ext.Provider;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

/**
 * 输出为GeoJSON的编码器
 */
@Provider
@Produces("application/geojson")
public class GeoJSONEncoder extends JsonEncoder {

    // IServer Java 对象到 geojson 对象的转换器
    private Converter converter = new Converter();

    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        return Lists.newArrayList(new MediaType("application/geojson"));
    }

    /**
     * 把java对象编码为Representation对象的方法
     * 
     * @param mediaType 输出媒体类型
     * @param resourceObj 输出的java对象
     * @return 编码得到的Reprsentation对象
     */
    @Override
    public Representation toRepresentation(MediaType mediaType, Object resourceObj) {
        // A null resource gives a null representation, not an error.
        if (resourceObj == null) {
            return null;
        }
        // Feature query results are unwrapped so that only their features member is converted. The
        // other result fields are not written.
        if (resourceObj instanceof GetFeatureResultContent) {
            GetFeatureResultContent getDatasInfoResult = (GetFeatureResultContent) resourceObj;
            resourceObj = getDatasInfoResult.features;
        }
        resourceObj = converter.fromIserverObject(resourceObj);
        return super.toRepresentation(mediaType, resourceObj);
    }

    /**
     * 设置转换器，供测试使用
     * 
     * @param converter 新的转换器
     */
    @VisibleForTesting
    void setConverter(Converter converter) {
        // Replaces the converter used by every later toRepresentation call on this instance.
        this.converter = converter;
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType) {
        // Only a media type equal to application/geojson is accepted. The Java type of the entity
        // is not checked.
        if (new javax.ws.rs.core.MediaType("application", "geojson").equals(mediaType)) {
            return true;
        }
        return false;
    }

}
