/*
 * JAX-RS writer that turns an HtmlInfo response entity into text/html by running a FreeMarker
 * template. The constructor builds one configuration that loads templates from /templates on the
 * context class loader and exposes public fields of the model; writeTo looks up the named template
 * for the given locale and writes the output as UTF-8.
 */
package com.torrerio.server.host.webapp.startup;

import com.google.common.base.Charsets;
import com.torrerio.services.util.ClassUtils;

import freemarker.cache.ClassTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Locale;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.apache.commons.io.IOUtils;

@Provider
@Produces(MediaType.TEXT_HTML)
public class HtmlWriter implements MessageBodyWriter<HtmlInfo<?>> {
    private Configuration configuration;

    public HtmlWriter() {
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_23);
        DefaultObjectWrapper objectWrapper = new DefaultObjectWrapper(Configuration.VERSION_2_3_23);
        // Exposing fields lets templates read public fields of model objects, not only getter
        // methods.
        objectWrapper.setExposeFields(true);
        configuration.setObjectWrapper(objectWrapper);
        // Template files looked up for English locales are read as UTF-8.
        configuration.setEncoding(Locale.ENGLISH, Charsets.UTF_8.name());
        // Example: template "startup/starting.html" is read as the resource
        // /templates/startup/starting.html.
        configuration.setTemplateLoader(new ClassTemplateLoader(ClassUtils.contextLoader(), "/templates"));
        this.configuration = configuration;
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Only the exact HtmlInfo class qualifies; a subclass is not written by this provider.
        return HtmlInfo.class.equals(type);
    }

    @Override
    public long getSize(HtmlInfo<?> o, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Returning -1 leaves the content length unknown to the runtime.
        return -1;
    }

    @Override
    public void writeTo(HtmlInfo<?> o, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        Writer writer = new OutputStreamWriter(entityStream, Charsets.UTF_8);
        try {
            // FreeMarker tries locale-specific names first, for example starting_zh_CN.html,
            // before the plain template name.
            Template template = configuration.getTemplate(o.template, o.locale);
            template.process(o.content, writer);
            writer.flush();
        } catch (TemplateException e) {
            // Template errors surface as IOException so they fit the exceptions this method
            // declares.
            throw new IOException(e);
        } finally {
            // Closing the writer also closes the entity stream beneath it.
            IOUtils.closeQuietly(writer);
        }
    }
}
