package com.torrerio.services.rest.util;

import com.thoughtworks.xstream.XStream;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 创建 XML 编解码所用的 XStream，并保存 XML 元素名（别名）与类的对应关系。
 */
public final class XStreamFactory {
    private static final Map<String, List<Class>> ALIAS_CLASS_MAPPING = new ConcurrentHashMap<String, List<Class>>();

    private XStreamFactory() {
    }

    /**
     * A new XStream that knows the registered aliases and may read the project's own types,
     * the JDK's collections and the primitives.
     */
    public static XStream getXStreamInstance() {
        XStream xstream = new XStream();
        xstream.allowTypesByWildcard(new String[]{"com.torrerio.**", "java.util.**", "java.lang.**"});
        for (Map.Entry<String, List<Class>> entry : ALIAS_CLASS_MAPPING.entrySet()) {
            for (Class clz : entry.getValue()) {
                xstream.alias(entry.getKey(), clz);
            }
        }
        return xstream;
    }

    /** Element name to the classes written under it. */
    public static Map<String, List<Class>> getAliasClassMapping() {
        return ALIAS_CLASS_MAPPING;
    }

    /** Registers the element name under which objects of the class are written and read. */
    public static void alias(String name, Class clz) {
        List<Class> classes = ALIAS_CLASS_MAPPING.computeIfAbsent(name, k -> new CopyOnWriteArrayList<Class>());
        if (!classes.contains(clz)) {
            classes.add(clz);
        }
    }
}
