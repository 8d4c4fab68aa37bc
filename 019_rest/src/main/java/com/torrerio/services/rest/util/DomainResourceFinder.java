/*
 * Publishes each public method of a set of component objects as its own domain arithmetic resource
 * config. The components come either from a map given directly or from domainComponent elements of
 * an XML file. For the XML source, bean names are looked up in a bean map, and each component's
 * bean name and encoder and decoder names are recorded too. loadResource walks the components in
 * insertion order and lists their methods through publicMethods. It creates one
 * DomainResourceConfig per method, marking overloaded names and methods whose parameters are all
 * simple. All state is filled in the constructors and only read afterwards.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.rest.commontypes.DomainResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 领域资源查找器：把组件（领域对象）的公共方法发布为领域运算资源，地址为 /{领域资源路径}/{方法名}。
 * 组件来自接口框架传入的组件（以类的简单名为路径），或来自资源配置文件中的 domainComponent 元素
 * （domainResourceID 为路径，domainInstanceBeanName 指向 AppContext 中的 bean，可选 extensionEncoderBeanNames、
 * extensionDecoderBeanNames）。
 */
public class DomainResourceFinder implements ResourceFinder {
    private static final LocLogger logger = LogUtil.getLocLogger(DomainResourceFinder.class);
    /**
     * Keys are resource paths; insertion order decides the order of the published configs.
     */
    private final Map<String, Object> components = new LinkedHashMap<String, Object>();
    /**
     * Per path, index 0 holds encoder names and index 1 decoder names, and either may be null;
     * only the XML constructor fills this.
     */
    private final Map<String, String[][]> codecs = new HashMap<String, String[][]>();
    /**
     * Paths from the map constructor have no entry here, so their configs get a null bean name.
     */
    private final Map<String, String> beanNames = new HashMap<String, String>();

    /** Publishes the given components, keyed by their resource path. */
    public DomainResourceFinder(Map<String, Object> componentMap) {
        if (componentMap != null) {
            // Copying the entries means later changes to the caller's map do not alter what is
            // published.
            components.putAll(componentMap);
        }
    }

    /** Publishes the domain components named in the resource config file, taken from the bean map. */
    public DomainResourceFinder(String resourceConfigPath, Map beanMap) {
        Document doc = parse(resourceConfigPath);
        // A missing file, a null document or a null bean map publishes nothing.
        if (doc == null || beanMap == null) {
            return;
        }
        for (Node node : XMLTool.getChildNodes(doc.getDocumentElement(), "domainComponent")) {
            String id = text(node, "domainResourceID");
            String beanName = text(node, "domainInstanceBeanName");
            Object bean = beanName == null ? null : beanMap.get(beanName);
            // Elements lacking an id, or whose bean is not in the map, are skipped with a debug
            // log; a repeated id replaces the earlier entry in all three maps.
            if (id == null || bean == null) {
                logger.debug("domain component " + id + " has no bean " + beanName);
                continue;
            }
            components.put(id, bean);
            beanNames.put(id, beanName);
            codecs.put(id, new String[][]{names(text(node, "extensionEncoderBeanNames")), names(text(node, "extensionDecoderBeanNames"))});
        }
    }

    private static Document parse(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = open(path)) {
            // Any IOException, including one on close, is logged and gives null.
            return in == null ? null : XMLTool.parse(in);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
            return null;
        }
    }

    private static InputStream open(String path) throws IOException {
        File file = new File(path);
        // The file system is tried first and the class path second, the reverse of
        // DefaultResourceFinder.
        if (file.isFile()) {
            return new FileInputStream(file);
        }
        return Thread.currentThread().getContextClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
    }

    private static String text(Node parent, String name) {
        Node child = XMLTool.getChildNode(parent, name);
        String value = child == null ? null : child.getTextContent();
        return StringUtils.isBlank(value) ? null : value.trim();
    }

    private static String[] names(String value) {
        // stripAll trims each part, so "a , b" gives a and b.
        return value == null ? null : StringUtils.stripAll(value.split(","));
    }

    @Override
    public ResourceConfigList loadResource() {
        ResourceConfigList list = new ResourceConfigList();
        for (Map.Entry<String, Object> entry : components.entrySet()) {
            String path = entry.getKey();
            String[][] codec = codecs.get(path);
            // Overloads are counted per component, so the same method name on two components does
            // not count as an overload.
            Map<String, Integer> overloads = new HashMap<String, Integer>();
            List<Method> methods = publicMethods(entry.getValue().getClass());
            for (Method method : methods) {
                // Counting first lets each config know whether its name is shared: two methods
                // named add give a count of 2, and both are marked overloaded.
                overloads.merge(method.getName(), 1, Integer::sum);
            }
            for (Method method : methods) {
                String name = method.getName();
                boolean simple = true;
                for (Class<?> type : method.getParameterTypes()) {
                    // simple stays true only if every parameter is a primitive, a wrapper or
                    // String, so a method without parameters is simple.
                    simple &= ClassUtils.isPrimitiveOrWrapper(type) || type == String.class;
                }
                // The id is path.name and the single template is /path/name, so overloaded methods
                // share both.
                DomainResourceConfig config = new DomainResourceConfig(path + "." + name, ResourceType.DomainArithmeticResource,
                        new ArrayList<String>(Collections.singletonList("/" + path + "/" + name)), null,
                        codec == null ? null : codec[0], codec == null ? null : codec[1], null, beanNames.get(path), path,
                        method, simple, name, overloads.get(name) > 1);
                list.add(config);
            }
        }
        return list;
    }

    /** The public methods the component's interfaces declare (all public methods without interfaces). */
    private static List<Method> publicMethods(Class<?> clz) {
        List<Method> result = new ArrayList<Method>();
        // getAllInterfaces also returns the interfaces of superclasses and the superinterfaces.
        List<Class<?>> interfaces = ClassUtils.getAllInterfaces(clz);
        if (interfaces.isEmpty()) {
            for (Method m : clz.getMethods()) {
                // Without interfaces, every public instance method not declared by Object is
                // published, inherited ones included.
                if (m.getDeclaringClass() != Object.class && !Modifier.isStatic(m.getModifiers())) {
                    result.add(m);
                }
            }
            return result;
        }
        for (Class<?> itf : interfaces) {
            for (Method m : itf.getMethods()) {
                // Static interface methods are skipped; contains keeps the same Method from being
                // added twice when getMethods returns it again through a later interface in the
                // list.
                if (!Modifier.isStatic(m.getModifiers()) && !result.contains(m)) {
                    result.add(m);
                }
            }
        }
        return result;
    }
}
