/*
 * Writes any entity as JSON whatever media type was negotiated: isWriteable accepts every class
 * and type, and writeTo hands JsonEncoder the JSON media type in place of the requested one.
 */
package com.torrerio.iportal.oidc.rest.encoders;

import com.torrerio.services.rest.encoders.JsonEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

@Provider
@Consumes("*/*")
@Produces("*/*")
public class DefaultToJsonEncoder extends JsonEncoder {
    @Override
    public void writeTo(Object t, Class type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap httpHeaders,
            OutputStream entityStream) throws IOException, WebApplicationException {
        super.writeTo(t, type, genericType, annotations, MediaType.APPLICATION_JSON_TYPE, httpHeaders, entityStream);
    }

    @Override
    public boolean isWriteable(Class type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Returning true for every class and media type makes this a catch-all writer for entities
        // that no other writer claims.
        return true;
    }
}
