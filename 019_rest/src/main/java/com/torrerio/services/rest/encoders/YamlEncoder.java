/*
 * Writes any non-null object as pretty-printed YAML in UTF-8 for the JAX-RS runtime, using
 * swagger-core's Yaml helper. Only the subtype is checked, so any type ending in /yaml, such as
 * application/yaml or text/yaml, is accepted.
 */
package com.torrerio.services.rest.encoders;

import io.swagger.v3.core.util.Yaml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * YAML 编码器：把 OpenAPI 文档等对象写为 YAML（请求后缀 .yaml）。
 */
@Provider
@Produces({"application/yaml", "text/yaml"})
public class YamlEncoder implements MessageBodyWriter<Object> {

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Null and wildcard media types are refused, because a "*" subtype does not equal "yaml".
        return mediaType != null && "yaml".equalsIgnoreCase(mediaType.getSubtype());
    }

    @Override
    public long getSize(Object t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // The length is unknown until the YAML has been produced.
        return -1;
    }

    @Override
    public void writeTo(Object object, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        if (object == null) {
            return;
        }
        httpHeaders.putSingle("Content-Type", mediaType.toString() + ";charset=UTF-8");
        Writer writer = new OutputStreamWriter(entityStream, StandardCharsets.UTF_8);
        // Yaml.pretty can throw Jackson's JsonProcessingException, which is an IOException and
        // propagates to the caller.
        writer.write(Yaml.pretty(object));
        writer.flush();
    }
}
