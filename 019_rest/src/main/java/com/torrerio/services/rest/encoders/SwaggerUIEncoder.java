/*
 * Renders a Swagger UI HTML page for an OpenAPI document through a FreeMarker template from
 * TemplateEncoder. writeTo derives the template parameters url and rootPath from the document's
 * first server. It then picks the template with computeTemplateName and processes it into the
 * entity stream as UTF-8.
 */
package com.torrerio.services.rest.encoders;

import com.google.common.base.Charsets;
import com.torrerio.services.rest.HttpException;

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
 * 将 OpenAPI 文档输出为 Swagger UI 页面的编码器。
 *
 */
@Provider
@Produces("text/html")
public class SwaggerUIEncoder extends TemplateEncoder  {
	
	@Override
	public void writeTo(Object entity, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
					throws IOException, WebApplicationException {
		// The template configuration is always fetched for the en-us locale, whatever the request.
		String localeName = "en-us";
		if (entity != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			if (entity instanceof OpenAPI) {
				OpenAPI api = (OpenAPI) entity;
				// Only the first server is used. With no servers the params map stays empty and
				// the template still renders.
				if (api.getServers() != null && !api.getServers().isEmpty()) {
					Server server = api.getServers().get(0);
					if (server != null && server.getUrl() != null) {
						String url = server.getUrl();
						// The x-yaml-filename extension overrides the spec file name; otherwise
						// the page points at openapi.yaml under the server URL.
						if(api.getInfo().getExtensions() != null && 
								api.getInfo().getExtensions().containsKey("x-yaml-filename")) {
							params.put("url", url + "/" + (api.getInfo().getExtensions().get("x-yaml-filename")));
						}else {
							params.put("url", url + "/openapi.yaml");
						}
						int iserverIndex = url.indexOf("iserver/");
						if (iserverIndex >= 0) {
							params.put("rootPath", url.substring(0, iserverIndex + "iserver/".length() - 1));
						}
					}
				}
			}
			
			String templateName = computeTemplateName(entity, annotations, mediaType, httpHeaders);
			httpHeaders.putSingle("Content-Type", mediaType.toString() + ";charset=UTF-8");
			
			Template template = createTemplate(getConfiguration(localeName), templateName);
			BufferedWriter writer = null;
			writer = new BufferedWriter(new OutputStreamWriter(entityStream, Charsets.UTF_8));
			
			try {
				template.process(params, writer);
			} catch (TemplateException e) {
				// Template errors become an HttpException with status 500.
				throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
			}
			
		}
		
	}
	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Matches by canonical class name, so only OpenAPI itself is accepted, not its subclasses.
		if(type.getCanonicalName().equals("io.swagger.v3.oas.models.OpenAPI")) {
			return true;
		}
		return false;
	}
}
