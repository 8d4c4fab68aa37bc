/*
 * Turns a URL-encoded form body into an instance of the requested class. It splits the body on
 * '&', then on the first '=', decodes the name and value as UTF-8, and sets the public non-static
 * String field of that name. isReadable limits it to form media types and to non-primitive classes
 * whose package name does not start with java. readFrom also needs a no-argument constructor on
 * the class.
 */
package com.torrerio.iportal.oidc.rest.decoders;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import javax.ws.rs.Consumes;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Reads an application/x-www-form-urlencoded body (as OAuth 2.0 endpoints receive) into an object
 * whose public String fields are named like the form parameters.
 */
@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
public class FormToObjectDecoder implements MessageBodyReader<Object> {

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // A class in the default package has a null package, so it is refused.
        return MediaType.APPLICATION_FORM_URLENCODED_TYPE.isCompatible(mediaType) && !type.isPrimitive()
                && type.getPackage() != null && !type.getPackage().getName().startsWith("java");
    }

    @Override
    public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException {
        Object result;
        try {
            // A missing or failing no-argument constructor is rethrown as IllegalArgumentException
            // naming the class.
            result = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + type.getName(), e);
        }
        String body = IOUtils.toString(entityStream, StandardCharsets.UTF_8);
        // StringUtils.split drops empty tokens, so 'a=1&&b=2' gives two pairs and an empty body
        // sets no field; a pair without '=' gets an empty value, e.g. 'x' sets x to ''.
        for (String pair : StringUtils.split(body, '&')) {
            // URLDecoder turns '+' into a space, e.g. 'scope=openid+profile' sets scope to 'openid
            // profile'.
            String name = URLDecoder.decode(StringUtils.substringBefore(pair, "="), StandardCharsets.UTF_8.name());
            String value = URLDecoder.decode(StringUtils.substringAfter(pair, "="), StandardCharsets.UTF_8.name());
            try {
                // getField also finds inherited public fields; a name given twice keeps the last
                // value.
                Field field = type.getField(name);
                // Fields of other types or static fields are skipped silently, leaving their
                // defaults.
                if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                    field.set(result, value);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // Parameters without a matching field are not part of the object.
            }
        }
        return result;
    }
}
