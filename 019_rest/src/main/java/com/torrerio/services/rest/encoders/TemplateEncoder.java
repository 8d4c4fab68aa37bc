/*
 * Renders resource objects as HTML through FreeMarker, both on the JAX-RS writer path (writeTo)
 * and on the Restlet path (toRepresentation, getRepresentation). Each path picks a template name
 * and builds a model. The model holds the entity under "resource" plus the variables of the
 * current thread's TemplateEnabledResource. Rendering uses a FreeMarker configuration cached per
 * lowercase locale tag in a static map that all instances share. The locale comes from the
 * injected request, or else from the JVM default. Template errors become an HttpException with an
 * internal server error status.
 */
package com.torrerio.services.rest.encoders;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapperBuilder;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.restlet.data.CharacterSet;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

/**
 * 模板编码器：用 FreeMarker 模板把资源对象输出为 HTML。模板取自类路径 templates/ 目录，模板名由资源方法上的
 * {@link Template} 注解给出，没有注解时为资源类简单名（首字母小写）加 .ftl。数据模型中 resource 为资源对象，
 * 另含当前 TemplateEnabledResource 提供的变量。
 */
@Provider
@Produces("text/html")
public class TemplateEncoder extends Encoder implements MessageBodyWriter<Object> {
    /** Class path folder of the templates. */
    public static final String TEMPLATE_PATH = "/templates";
    /**
     * Shared across instances and threads. It is keyed by lowercase locale tag, and a null locale
     * uses the empty key.
     */
    private static final Map<String, Configuration> CONFIGURATIONS = new ConcurrentHashMap<String, Configuration>();
    private ServletConfig servletConfig;
    private HttpServletRequest request;

    public TemplateEncoder() {
    }

    /**
     * The JAX-RS runtime injects the servlet config and the current request. The no-argument
     * constructor leaves both null, so localeName then falls back to the default locale.
     */
    public TemplateEncoder(@Context ServletConfig config, @Context HttpServletRequest request) {
        this.servletConfig = config;
        this.request = request;
    }

    @Override
    protected List<org.restlet.data.MediaType> createSupportedMediaTypes() {
        List<org.restlet.data.MediaType> supportedMediaTypes = new ArrayList<org.restlet.data.MediaType>();
        supportedMediaTypes.add(org.restlet.data.MediaType.TEXT_HTML);
        return supportedMediaTypes;
    }

    /** The FreeMarker configuration for a locale such as "zh-cn" or "en-us", made once. */
    protected Configuration getConfiguration(String localeName) {
        // Lowercasing folds "zh-CN" and "zh-cn" into one cache entry.
        String key = localeName == null ? "" : localeName.toLowerCase(Locale.ENGLISH);
        // On a ConcurrentHashMap, computeIfAbsent builds each configuration at most once per key,
        // even under concurrent requests.
        return CONFIGURATIONS.computeIfAbsent(key, k -> {
            Configuration configuration = new Configuration(Configuration.VERSION_2_3_33);
            // Template names resolve under /templates on the class path, so "map.ftl" loads
            // /templates/map.ftl.
            configuration.setClassForTemplateLoading(TemplateEncoder.class, TEMPLATE_PATH);
            configuration.setDefaultEncoding(StandardCharsets.UTF_8.name());
            // The resource models are mostly classes with public fields.
            DefaultObjectWrapperBuilder wrapperBuilder = new DefaultObjectWrapperBuilder(Configuration.VERSION_2_3_33);
            // Without field exposure, templates would see only getters, and the public fields of
            // the models would be invisible to them.
            wrapperBuilder.setExposeFields(true);
            configuration.setObjectWrapper(wrapperBuilder.build());
            // For the empty key the configuration keeps FreeMarker's default locale.
            if (!k.isEmpty()) {
                // Language tags are case-insensitive, so the lowercased tag still parses; "en-us"
                // gives English, United States.
                configuration.setLocale(Locale.forLanguageTag(k));
            }
            return configuration;
        });
    }

    protected freemarker.template.Template createTemplate(Configuration configuration, String templateName) throws IOException {
        return configuration.getTemplate(templateName);
    }

    /** The name of the @Template annotation of the resource method, else the entity's class name. */
    protected String computeTemplateName(Object entity, Annotation[] annotations, MediaType mediaType, MultivaluedMap httpHeaders) {
        // Annotations are null on the Restlet path, so only the JAX-RS path can honour @Template.
        // The first Template annotation found wins.
        if (annotations != null) {
            for (Annotation annotation : annotations) {
                if (annotation instanceof Template) {
                    return ((Template) annotation).name();
                }
            }
        }
        // Example: a MapContent entity gives "mapContent.ftl".
        String simpleName = entity.getClass().getSimpleName();
        return Character.toLowerCase(simpleName.charAt(0)) + simpleName.substring(1) + ".ftl";
    }

    private String localeName() {
        // Uses the request's locale as a language tag such as "zh-CN". With no injected request,
        // the JVM default locale is used.
        if (request != null && request.getLocale() != null) {
            return request.getLocale().toLanguageTag();
        }
        return Locale.getDefault().toLanguageTag();
    }

    /** Renders the entity with the named template. */
    protected void render(Object entity, String templateName, String localeName, Writer writer) throws IOException {
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("resource", entity);
        TemplateEnabledResource current = TemplateEnabledResource.getCurrent();
        if (current != null) {
            // Custom variables are added after "resource", so a custom variable named "resource"
            // replaces the entity.
            model.putAll(current.getCustomVariables());
        }
        try {
            // A missing template surfaces as an IOException from getTemplate rather than as a
            // TemplateException, and it is left to the caller.
            createTemplate(getConfiguration(localeName), templateName).process(model, writer);
        } catch (TemplateException e) {
            // Errors raised while processing the template become an internal server error that
            // carries FreeMarker's message.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
        // Flushing matters on the writeTo path, where the OutputStreamWriter wrapping the response
        // stream would otherwise keep the buffered characters.
        writer.flush();
    }

    /** Renders the content with the named template, as the given media type. */
    protected Representation getRepresentation(org.restlet.data.MediaType mediaType, Object content, String templateName) {
        // Null content yields no representation rather than an empty page.
        if (content == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        try {
            render(content, templateName, localeName(), writer);
        } catch (IOException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
        // Unlike toRepresentation, this method lets the caller choose both the media type and the
        // template name.
        return new StringRepresentation(writer.toString(), mediaType, CharacterSet.UTF_8);
    }

    /** The template an encoder bound to one template renders; null for template-per-resource encoders. */
    public String getTemplateName() {
        // Returns null. Neither toRepresentation nor writeTo in this class consults it.
        return null;
    }

    @Override
    public Representation toRepresentation(org.restlet.data.MediaType mediaType, Object resourceObj) {
        if (resourceObj == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        try {
            // With no annotations, the name always comes from the entity's class, for example
            // "datasetsContent.ftl" for a DatasetsContent.
            render(resourceObj, computeTemplateName(resourceObj, null, null, null), localeName(), writer);
        } catch (IOException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
        // The media type argument is not used for the result, which is always text/html in UTF-8.
        return new StringRepresentation(writer.toString(), org.restlet.data.MediaType.TEXT_HTML, CharacterSet.UTF_8);
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Accepts any entity type when the requested media type is compatible with text/html.
        return MediaType.TEXT_HTML_TYPE.isCompatible(mediaType);
    }

    @Override
    public long getSize(Object t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // -1 tells JAX-RS the length is unknown, because the page is rendered while it is written.
        return -1;
    }

    @Override
    public void writeTo(Object entity, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        if (entity == null) {
            return;
        }
        String templateName = computeTemplateName(entity, annotations, mediaType, httpHeaders);
        // Set before rendering, since headers are committed once body bytes go out. The charset
        // matches the UTF-8 writer.
        httpHeaders.putSingle("Content-Type", mediaType.toString() + ";charset=UTF-8");
        // The writer is flushed but not closed, so the runtime still owns the response stream.
        render(entity, templateName, localeName(), new OutputStreamWriter(entityStream, StandardCharsets.UTF_8));
    }
}
