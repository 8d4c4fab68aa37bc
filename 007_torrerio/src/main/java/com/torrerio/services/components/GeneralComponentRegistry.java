/*
 * Discovers component implementations once, when the class is loaded, and answers lookups about
 * them. The static initializer creates the shared set and map and the singleton, then scans class
 * files under the impl package for classes carrying the GeneralComponent annotation. It then turns
 * each class's annotation into a GeneralComponentInfo keyed by capability. After that, callers
 * resolve a capability either from a pair of class names (findComponentCapability) or to its
 * implementing class (findImplements). If the resource listing throws IOException, both stay empty
 * and every lookup returns null.
 */
package com.torrerio.services.components;

import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class GeneralComponentRegistry {
    private static final String componentPackage = "com.torrerio.services.components.impl";
    /**
     * Filled only by scanComponentClasses with annotated classes; a set, so a class listed twice
     * is kept once, and iteration follows insertion order.
     */
    private static Set<Class<?>> componentClasses;
    /**
     * Keyed by the annotation's capability; when two classes declare the same capability, the one
     * built later replaces the earlier.
     */
    private static java.util.Map<String, GeneralComponentInfo> componentInfos;
    private static GeneralComponentRegistry instance;

    public static GeneralComponentRegistry getInstance() {
        return instance;
    }

    private GeneralComponentRegistry() {
    }

    /**
     * Returns null if either name is null, or if no component lists both a supertype of
     * bizComponentClass and a supertype of interfaceClass.
     */
    public String findComponentCapability(String bizComponentClass, String interfaceClass) {
        if (bizComponentClass == null || interfaceClass == null) {
            return null;
        }
        String capbility = null;
        // HashMap iteration order is unspecified, so if several components match, which capability
        // is returned is not determined by scan order.
        for (java.util.Map.Entry<String, GeneralComponentInfo> componentInfo : componentInfos.entrySet()) {
            GeneralComponentInfo info = componentInfo.getValue();
            if (info.bizComponentClasses == null || info.interfaceClasses == null) {
                continue;
            }
            boolean isOK = GeneralComponentRegistry.isAssignableToAny(bizComponentClass, info.bizComponentClasses)
                    && GeneralComponentRegistry.isAssignableToAny(interfaceClass, info.interfaceClasses);
            if (isOK) {
                capbility = info.capability;
                break;
            }
        }
        return capbility;
    }

    public boolean isGeneralComponent(Object componentInstance) {
        // A null instance throws NullPointerException from getClass.
        return isGeneralComponent(componentInstance.getClass());
    }

    public boolean isGeneralComponent(Class<?> composentClz) {
        return GeneralComponentRegistry.isGeneralComponentClass(composentClz);
    }

    /**
     * Returns null for an unknown capability.
     */
    public Class<?> findImplements(String capblity) {
        GeneralComponentInfo info = componentInfos.get(capblity);
        return info == null ? null : info.generalComponentClz;
    }

    static {
        // These must exist before the scan and build below run, since both write into them.
        componentClasses = new CopyOnWriteArraySet<Class<?>>();
        componentInfos = new HashMap<String, GeneralComponentInfo>();
        instance = new GeneralComponentRegistry();
        GeneralComponentRegistry.scanComponentClasses();
        GeneralComponentRegistry.buildComponentInfos();
    }

    private static void registerComponentClass(Class<?> componentClz) {
        componentClasses.add(componentClz);
    }

    private static void scanComponentClasses() {
        // componentPackage to path
        String path = componentPackage.replace(".", "/");
        String resourcePath = path+"/";
        List<URL> resources = null;
        try {
            // Lists every resource under the package directory, e.g.
            // "com/torrerio/services/components/impl/".
            resources = Tool.listResource(resourcePath);
        } catch (IOException e) {
            return;
        }
        for (URL resource : resources) {
            String resourceStr = resource.getPath();
            // Keeps the last path segment, e.g. ".../impl/FooComponent.class" becomes
            // "FooComponent.class".
            String tmpString = resourceStr.substring(resourceStr.lastIndexOf('/') + 1);
            if (!tmpString.endsWith(".class")) {
                continue;
            }
            // Skips any name ending in "Test", ignoring case, such as "MapTest.class".
            if (tmpString.toUpperCase().endsWith("TEST.CLASS")) {
                continue;
            }
            // Drops the six characters of ".class": "FooComponent.class" becomes "FooComponent".
            String cls = tmpString.substring(0, tmpString.length() - 6);
            // A class that cannot be loaded comes back null and is skipped.
            Class<?> clz = Tool.safeClassForName(componentPackage + '.' + cls);
            if (clz != null && isGeneralComponentClass(clz)) {
                GeneralComponentRegistry.registerComponentClass(clz);
            }
        }
    }

    private static void buildComponentInfos() {
        for (Class<?> clz : componentClasses) {
            if (clz == null) {
                continue;
            }
            GeneralComponentInfo info = createComponentInfo(clz);
            if (info != null) {
                // put overwrites, so for a duplicated capability the class scanned later wins.
                componentInfos.put(info.capability, info);
            }
        }
    }

    /**
     * Returns null for a class without the annotation. Otherwise it wraps the annotation's arrays
     * in fixed-size lists.
     */
    private static GeneralComponentInfo createComponentInfo(Class<?> clz) {
        GeneralComponent annotation = clz.getAnnotation(GeneralComponent.class);
        if (annotation == null) {
            return null;
        }
        GeneralComponentInfo info = new GeneralComponentInfo();
        info.capability = annotation.capability();
        if (annotation.bizComponentClasses() == null) {
            info.bizComponentClasses = new ArrayList<String>();
        } else {
            info.bizComponentClasses = Arrays.asList(annotation.bizComponentClasses());
        }
        if (annotation.interfaceClasses() == null) {
            info.interfaceClasses = new ArrayList<String>();
        } else {
            info.interfaceClasses = Arrays.asList(annotation.interfaceClasses());
        }
        info.generalComponentClz = clz;
        return info;
    }

    /**
     * True when some listed class is the same as, or a supertype of, className. For example
     * "java.util.ArrayList" against ["java.util.List"] is true. Null or unloadable entries are
     * skipped, and an unloadable className gives false.
     */
    private static boolean isAssignableToAny(String className, List<String> config2Class) {
        if (className == null) {
            return false;
        }
        Class<?> combinationClz = Tool.safeClassForName(className);
        if (combinationClz == null) {
            return false;
        }
        for (String clsName : config2Class) {
            if (clsName == null) {
                continue;
            }
            Class<?> clz = Tool.safeClassForName(clsName);
            if (clz == null) {
                continue;
            }
            if (clz.isAssignableFrom(combinationClz)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isGeneralComponentClass(Class<?> clz) {
        if (clz.getAnnotation(GeneralComponent.class) != null) {
            return true;
        }
        return false;
    }
}
