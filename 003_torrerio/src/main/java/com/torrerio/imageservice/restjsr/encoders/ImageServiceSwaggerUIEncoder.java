/*
 * Renders an OpenAPI model as a custom HTML page through a FreeMarker template. The JAX-RS runtime
 * asks isWriteable first, which accepts only the OpenAPI class itself. writeTo then builds a small
 * template model from the first server entry, picks the template through the base encoder's
 * computeTemplateName, sets the response Content-Type and streams the rendered page as UTF-8. A
 * null object produces no output.
 */
package com.torrerio.imageservice.restjsr.encoders;

import com.google.common.base.Charsets;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.encoders.TemplateEncoder;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.servers.Server;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

import org.restlet.data.Status;

/**
 * 将 <code>io.swagger.v3.oas.models.OpenAPI</code> 类的对象转换成定制的 html 格式的文档。
 */
@Provider
@Produces({MediaType.TEXT_HTML})
public class ImageServiceSwaggerUIEncoder extends TemplateEncoder {
    @Override
    public void writeTo(Object object, Class aClass, Type type, Annotation[] annotations, MediaType mediaType, MultivaluedMap multivaluedMap, OutputStream outputStream) throws IOException, WebApplicationException {
        // The locale is fixed, so getConfiguration always receives the en-us configuration
        // whatever the request says.
        String locale = "en-us";

        if (object != null) {
            Map<String, Object> map = new HashMap<>();
            if (object instanceof OpenAPI) {
                OpenAPI openAPI = (OpenAPI) object;
                // Only the first server entry is read; with no servers, or a null first server or
                // URL, the model stays empty and the template renders without "url" or "rootPath".
                if (openAPI.getServers() != null && !openAPI.getServers().isEmpty()) {
                    Server server = openAPI.getServers().get(0);
                    if (server != null && server.getUrl() != null) {
                        String serverURL = server.getUrl();
                        // "api" is appended with no separator, so for a server URL ending in
                        // "restjsr/" the value ends in "restjsr/api".
                        map.put("url", serverURL + "api");
                        int iserverIndex = serverURL.indexOf("iserver/");
                        if (iserverIndex >= 0) {
                            // Cuts the URL just after "iserver" and drops the trailing slash: for
                            // P + "iserver/" + Q the result is P + "iserver". The key is absent
                            // when the URL has no "iserver/" segment.
                            map.put("rootPath", serverURL.substring(0, iserverIndex + "iserver/".length() - 1));
                        }
                    }
                }
            }
            final String templateName = this.computeTemplateName(object, annotations, mediaType, multivaluedMap);
            // The header is put into the outgoing header map before the template writes any body
            // bytes, so the charset declared matches the UTF-8 writer below.
            multivaluedMap.putSingle("Content-Type", mediaType.toString() + ";charset=UTF-8");
            Template template = this.createTemplate(this.getConfiguration(locale), templateName);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, Charsets.UTF_8));

            try {
                template.process(map, writer);
            } catch (TemplateException e) {
                // Template failures become an internal-server-error HttpException; an IOException
                // from writing is passed on to the caller as declared.
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
            }

        }
    }

    @Override
    public boolean isWriteable(Class aClass, Type type, Annotation[] annotations, MediaType mediaType) {

        // Compares the canonical name as a string, so subclasses of OpenAPI and other types are
        // not written by this encoder.
        if (aClass.getCanonicalName().equals("io.swagger.v3.oas.models.OpenAPI")) {
            return true;
        }
        return false;
    }
}
