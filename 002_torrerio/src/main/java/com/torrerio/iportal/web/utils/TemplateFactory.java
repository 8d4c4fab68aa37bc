/*
 * Renders FreeMarker templates from the classpath "/templates" folder into strings. A single
 * static Configuration is set up once in the static initializer, before any call.
 */
package com.torrerio.iportal.web.utils;

import com.google.common.base.Charsets;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import freemarker.cache.ClassTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;

/**
 * 模板工厂
 *
 */
public class TemplateFactory {
	private static final ResourceManager resourceManager = new ResourceManager(
			IPortalResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(
			TemplateFactory.class, resourceManager);

	private static Configuration freemarkerConfig = new Configuration();
	private static Map<String, Template> templateCache = new HashMap<String, Template>();
	static {
		ClassTemplateLoader classTemplateLoader = new ClassTemplateLoader(
				TemplateFactory.class, "/templates");
		freemarkerConfig.setDefaultEncoding(Charsets.UTF_8.name());
		freemarkerConfig.setOutputEncoding(Charsets.UTF_8.name());
		// The template locale follows the JVM default language as mapped by HttpUtil and is fixed
		// once at class load.
		freemarkerConfig.setLocale(HttpUtil.getLocaleByLanguage(Locale
				.getDefault().getLanguage()));
		// Pattern # prints numbers without grouping separators or fraction digits, so 12345.6
		// renders as 12346.
		freemarkerConfig.setNumberFormat("#");
		freemarkerConfig.setObjectWrapper(new DefaultObjectWrapper());
		freemarkerConfig.setTemplateLoader(classTemplateLoader);
	}

	private TemplateFactory() {
	}

	private static Template getTemplate(String name) throws IOException {
		return freemarkerConfig.getTemplate(name);
	}

	/**
	 * Returns the rendered text. If the template cannot be loaded or processing throws, it logs a
	 * warning and returns null; try-with-resources closes the writer either way.
	 */
	public static String generateHtmlFromFtl(String name,
			Map<String, Object> model) {
		try (Writer writer = new StringWriter(2048)) {
			Template ftl = getTemplate(name);
			ftl.process(model, writer);
			return writer.toString();
		} catch (Exception e) { 
			logger.warn(e.getMessage(),e);
		}

		return null;
	}
}
