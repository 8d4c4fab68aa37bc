/*
 * Finds by reflection the settings of a configuration class that can be set from a string. These
 * are String fields marked with Property, in the class or any superclass, and public Property
 * getters that have a matching public setXxx(String). The resolved list is built per class and
 * shared through a static cache by every instance made for that class. The no-argument constructor
 * leaves the list empty.
 */
package com.torrerio.server.common;

import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.spi.Property;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.cal10n.LocLogger;

/**
 * 配置类中可替换的属性：标有 {@link Property} 的 String 字段，以及标有 {@link Property} 的 getter
 * （通过对应的 setXxx(String) 设置）。每个配置类只解析一次。
 */
public class ConfigClass {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static final LocLogger logger = LogUtil.getLocLogger(ConfigClass.class, resourceManager);
    /**
     * Keyed by class. The values are unmodifiable lists, so every instance for a class can share
     * one list.
     */
    private static final Map<Class<?>, List<ReplaceableSetting>> CACHE = new ConcurrentHashMap<Class<?>, List<ReplaceableSetting>>();

    private List<ReplaceableSetting> replaceableFields = Collections.emptyList();

    public ConfigClass() {
    }

    public ConfigClass(Class cls) {
        List<ReplaceableSetting> settings = CACHE.get(cls);
        // This get-then-put takes no lock, so two threads can each resolve the same class. The
        // later put wins, and both lists hold equivalent settings.
        if (settings == null) {
            settings = resolve(cls);
            CACHE.put(cls, settings);
        }
        this.replaceableFields = settings;
    }

    private static List<ReplaceableSetting> resolve(Class<?> cls) {
        List<ReplaceableSetting> result = new ArrayList<ReplaceableSetting>();
        // Stops before Object and uses declared fields, so private fields of superclasses are
        // found too. Fields of the subclass come first, and each setting is made with the leaf
        // class cls.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Property property = field.getAnnotation(Property.class);
                if (property != null && field.getType() == String.class) {
                    result.add(ReplaceableSetting.newInstance(cls, field, property.propertyName()));
                }
            }
        }
        // getMethods returns only public methods, inherited ones included, so a Property getter
        // that is not public is never seen.
        for (Method method : cls.getMethods()) {
            Property property = method.getAnnotation(Property.class);
            if (property == null) {
                continue;
            }
            Method setter = findSetter(cls, method);
            if (setter == null) {
                // A Property method with no matching setter is logged and skipped, and the rest of
                // the class is still resolved.
                logger.warn(resourceManager.getMessage(Resource.MethodReplaceableSetting_InvalidGetterMethod.name(), method.getName()));
                continue;
            }
            result.add(ReplaceableSetting.newInstance(cls, setter, property.propertyName()));
        }
        return Collections.unmodifiableList(result);
    }

    private static Method findSetter(Class<?> cls, Method getter) {
        String name = getter.getName();
        // Only a no-argument getXxx qualifies. For example, getUrl maps to setUrl(String), while
        // get, isUrl and getUrl(int) all yield null.
        if (!name.startsWith("get") || name.length() <= 3 || getter.getParameterTypes().length != 0) {
            return null;
        }
        try {
            return cls.getMethod("set" + name.substring(3), String.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public List<ReplaceableSetting> getReplaceableFields() {
        return replaceableFields;
    }
}
