/*
 * Reuses the JSON encoder with indentation turned on and labels the output as plain text, so the
 * JSON reads well in a browser. On the JAX-RS side it answers text/plain writes. On the Restlet
 * side it accepts the registered application/rjson type or text/plain.
 */
package com.torrerio.services.rest.encoders;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

/**
 * rjson 编码器：以 text/plain 输出缩进的 JSON，便于在浏览器中直接阅读（请求后缀 .rjson）。
 */
@Provider
@Produces("text/plain")
public class RJsonEncoder extends JsonEncoder {
    /**
     * Registering this type when the class loads makes application/rjson known to Restlet's media
     * type lookup.
     */
    public static final org.restlet.data.MediaType APPLICATION_RJSON = org.restlet.data.MediaType.register("application/rjson", "Readable JSON");

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Any media type compatible with text/plain, wildcards included, is accepted whatever the
        // entity class.
        return MediaType.TEXT_PLAIN_TYPE.isCompatible(mediaType);
    }

    @Override
    protected List<org.restlet.data.MediaType> createSupportedMediaTypes() {
        List<org.restlet.data.MediaType> supportedMediaTypes = new ArrayList<org.restlet.data.MediaType>();
        supportedMediaTypes.add(APPLICATION_RJSON);
        supportedMediaTypes.add(org.restlet.data.MediaType.TEXT_PLAIN);
        return supportedMediaTypes;
    }

    @Override
    protected boolean isindent() {
        // Switches the inherited JSON output to indented form.
        return true;
    }
}
