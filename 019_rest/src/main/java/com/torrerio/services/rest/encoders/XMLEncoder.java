/*
 * Serializes objects to UTF-8 XML with XStream, prefixed by an XML declaration, on both the JAX-RS
 * writer path and the Restlet representation path. Before serializing, a non-array class with no
 * entry in the shared alias mapping is aliased to its simple name. The root element then reads,
 * for example, DatasetsContent instead of the fully qualified name. Strings pass through unchanged
 * as ready-made XML.
 */
package com.torrerio.services.rest.encoders;

import com.thoughtworks.xstream.XStream;
import com.torrerio.services.rest.util.XStreamFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.restlet.data.CharacterSet;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

/**
 * XML 编码器：用 XStream 把 Java 对象编码为 XML，根元素名为对象的类名（简单名）。
 */
@Provider
@Produces({"application/xml", "text/xml"})
public class XMLEncoder extends Encoder implements MessageBodyWriter<Object> {
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    @Override
    protected List<org.restlet.data.MediaType> createSupportedMediaTypes() {
        List<org.restlet.data.MediaType> supportedMediaTypes = new ArrayList<org.restlet.data.MediaType>();
        supportedMediaTypes.add(org.restlet.data.MediaType.APPLICATION_XML);
        supportedMediaTypes.add(org.restlet.data.MediaType.TEXT_XML);
        return supportedMediaTypes;
    }

    /** The object as an XML document; a string is taken to be XML already. */
    public String toXML(Object resourceObj) {
        if (resourceObj instanceof String) {
            // Strings are returned as they are, without the XML declaration.
            return (String) resourceObj;
        }
        XStream xstream = XStreamFactory.getXStreamInstance();
        Class<?> clz = resourceObj.getClass();
        // Arrays are skipped, since a simple name such as "String[]" is not a usable element name.
        // Classes already in the alias mapping keep that alias.
        if (!clz.isArray() && XStreamFactory.getAliasClassMapping().get(clz.getSimpleName()) == null) {
            xstream.alias(clz.getSimpleName(), clz);
        }
        // Example: a DatasetsContent with datasetCount 3 yields the declaration line, then a
        // DatasetsContent element containing a datasetCount element with the text 3.
        return XML_HEADER + xstream.toXML(resourceObj);
    }

    @Override
    public Representation toRepresentation(org.restlet.data.MediaType mediaType, Object resourceObj) {
        // Returns null for a null object and for media types other than application/xml or
        // text/xml; parameters such as charset are ignored.
        if (resourceObj == null || !isEncodeAllow(mediaType)) {
            return null;
        }
        StringRepresentation representation = new StringRepresentation(toXML(resourceObj), mediaType, CharacterSet.UTF_8);
        return representation;
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Either XML type, or a wildcard compatible with one, is accepted for any entity class.
        return MediaType.APPLICATION_XML_TYPE.isCompatible(mediaType) || MediaType.TEXT_XML_TYPE.isCompatible(mediaType);
    }

    @Override
    public long getSize(Object t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return -1;
    }

    @Override
    public void writeTo(Object object, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        if (object == null) {
            return;
        }
        // Set before the body is written. The charset matches the UTF-8 writer below.
        httpHeaders.putSingle("Content-Type", mediaType.toString() + ";charset=UTF-8");
        Writer writer = new OutputStreamWriter(entityStream, StandardCharsets.UTF_8);
        writer.write(toXML(object));
        // Flushed but not closed, because the runtime owns the response stream.
        writer.flush();
    }
}
