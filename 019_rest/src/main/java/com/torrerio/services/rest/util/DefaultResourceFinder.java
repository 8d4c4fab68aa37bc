/*
 * Builds a ResourceConfigList from an XML resource configuration read from a file or a class path
 * name, or delegates to JarResourceFinder when neither was given. loadResource opens the source
 * through open, parses it with XMLTool, and converts each resource element with toConfig. toConfig
 * reads child element texts through text and names. A missing source or a null document yields an
 * empty list; an IOException yields whatever configs were gathered before it. setIgnoreTemplates
 * takes effect only if called before loadResource.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 从资源配置文件（Resources.xml）中加载资源配置。文件的根元素下每个 resource 元素描述一个资源：
 * configID、urlTemplate（可有多个）、resourceType、resourceImplName，以及可选的 extensionEncoderBeanNames、
 * extensionDecoderBeanNames（逗号分隔）、extensionHttpMethodBeanName、getMethodAsForm、parent。
 * 文件可以来自文件系统或类路径。没有指定文件时，加载类路径上各包 META-INF/Resources.xml 中列出的注解资源。
 */
public class DefaultResourceFinder implements ResourceFinder {
    private static final LocLogger logger = LogUtil.getLocLogger(DefaultResourceFinder.class);
    /**
     * The constructors set at most one of resourceFile and resourceName; leaving both null selects
     * the class path listing.
     */
    private File resourceFile;
    private String resourceName;
    /**
     * False by default, so URL templates are read unless disabled.
     */
    private boolean ignoreTemplates;

    /** Loads the annotated resources listed in the class path's META-INF/Resources.xml files. */
    public DefaultResourceFinder() {
    }

    public DefaultResourceFinder(File resourceFile) {
        this.resourceFile = resourceFile;
    }

    /**
     * @param resourceName the file's name on the class path, or its path when isFile is true
     * @param isFile whether the name is a file system path
     */
    public DefaultResourceFinder(String resourceName, boolean isFile) {
        if (isFile) {
            this.resourceFile = new File(resourceName);
        } else {
            this.resourceName = resourceName;
        }
    }

    /** When set, the configs carry no URL templates (the resources are bound by their own paths). */
    public void setIgnoreTemplates(boolean ignoreTemplates) {
        this.ignoreTemplates = ignoreTemplates;
    }

    @Override
    public ResourceConfigList loadResource() {
        // Only the no-argument constructor leaves both sources null.
        if (resourceFile == null && resourceName == null) {
            return new JarResourceFinder().loadResource();
        }
        ResourceConfigList list = new ResourceConfigList();
        // try-with-resources closes the stream, and a null stream is allowed.
        try (InputStream in = open()) {
            if (in == null) {
                logger.debug("resource config file not found: " + (resourceFile != null ? resourceFile : resourceName));
                return list;
            }
            Document doc = XMLTool.parse(in);
            if (doc == null) {
                return list;
            }
            // toConfig drops elements that have neither resourceImplName nor configID.
            for (Node node : XMLTool.getChildNodes(doc.getDocumentElement(), "resource")) {
                ResourceConfig config = toConfig(node);
                if (config != null) {
                    list.add(config);
                }
            }
        } catch (IOException e) {
            // The failure is only logged, and the list collected so far is returned.
            logger.warn(e.getMessage(), e);
        }
        return list;
    }

    private InputStream open() throws IOException {
        if (resourceFile != null) {
            return resourceFile.isFile() ? new FileInputStream(resourceFile) : null;
        }
        // Class loader names take no leading slash, so /conf/Resources.xml is looked up as
        // conf/Resources.xml.
        String name = resourceName.startsWith("/") ? resourceName.substring(1) : resourceName;
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
        // The unstripped name, slash included, is also tried as a file path.
        if (in == null && new File(resourceName).isFile()) {
            in = new FileInputStream(resourceName);
        }
        return in;
    }

    private static String text(Node parent, String name) {
        Node child = XMLTool.getChildNode(parent, name);
        String value = child == null ? null : child.getTextContent();
        // Blank text counts as absent, so an element holding only spaces gives null.
        return StringUtils.isBlank(value) ? null : value.trim();
    }

    private static String[] names(String value) {
        if (value == null) {
            return null;
        }
        // Example: "a, b," gives a and b, because split drops trailing empty parts; "a,,b" keeps
        // an empty name in the middle.
        String[] names = value.split(",");
        for (int i = 0; i < names.length; i++) {
            names[i] = names[i].trim();
        }
        return names;
    }

    private ResourceConfig toConfig(Node node) {
        String implName = text(node, "resourceImplName");
        String configID = text(node, "configID");
        // Either identifier is enough, so a config may carry a null configID or a null implName.
        if (implName == null && configID == null) {
            return null;
        }
        ResourceType resourceType = null;
        String type = text(node, "resourceType");
        if (type != null) {
            try {
                // The text must match a ResourceType constant exactly, case included; otherwise
                // the type stays null and only a warning is logged.
                resourceType = ResourceType.valueOf(type);
            } catch (IllegalArgumentException e) {
                logger.warn("unknown resource type " + type + " of " + configID);
            }
        }
        List<String> urlTemplates = new ArrayList<String>();
        if (!ignoreTemplates) {
            for (Node templateNode : XMLTool.getChildNodes(node, "urlTemplate")) {
                // A null or empty template is skipped, and so is a repeated one.
                String template = templateNode.getTextContent() == null ? "" : templateNode.getTextContent().trim();
                if (!template.isEmpty() && !urlTemplates.contains(template)) {
                    urlTemplates.add(template);
                    // A template not ending with a variable also answers with a format postfix.
                    String withPostfix = template + ".{postfix}";
                    // Example: /users also yields /users.{postfix}, while /users/{id} yields
                    // nothing more because it ends with a variable.
                    if (!template.endsWith("}") && !urlTemplates.contains(withPostfix)) {
                        urlTemplates.add(withPostfix);
                    }
                }
            }
        }
        ResourceConfig config = new ResourceConfig(configID, resourceType, urlTemplates, implName,
                names(text(node, "extensionEncoderBeanNames")), names(text(node, "extensionDecoderBeanNames")),
                text(node, "extensionHttpMethodBeanName"));
        // parseBoolean gives false for a missing element and for any text other than true,
        // ignoring case.
        config.setGetMethodAsForm(Boolean.parseBoolean(text(node, "getMethodAsForm")));
        config.setParent(text(node, "parent"));
        return config;
    }
}
