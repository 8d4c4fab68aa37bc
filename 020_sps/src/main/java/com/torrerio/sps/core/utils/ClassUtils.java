/*
 * Provides class-level helpers: mapping between primitive and wrapper types, type predicates,
 * class descriptions, subclass scanning and building a class path from the jars that hold given
 * classes. The description table is filled from every ClassInfoProvider found through SPIUtils
 * when the class initialises, and is rebuilt by reloadClassDescribeInfos; getClassDescribe reads
 * it and falls back to the class's own names. Subclass scanning goes from findSubClasses through
 * scanPackageBySuper to hutool's ClassScanner, with isSubclassAccepted as the predicate.
 * getClassPath joins the locations found by getClassJarResource, which resolves each class file
 * through the system class loader.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.lang.ClassScanner;
import cn.hutool.core.lang.Filter;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.system.SystemUtil;

import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.utils.classdescribes.ClassInfoProvider;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 类工具类
 *
 */
public class ClassUtils {
    /**
     * Keys are the primitive types (char and void are not among them); the values are their
     * wrappers. Every wrapper/primitive lookup in this class reads this table.
     */
    private static final Map<Class, Class> primitiveToWrapperMap = new HashMap<>();
    /**
     * Maps a class to the description supplied by SPI providers; it is read by getClassDescribe
     * and cleared and refilled by reloadClassDescribeInfos.
     */
    private static final Map<Class, DescribeInfo> classDescribeInfos = new HashMap<>();

    static {
        //主要数据类型
        primitiveToWrapperMap.put(byte.class, Byte.class);
        primitiveToWrapperMap.put(short.class, Short.class);
        primitiveToWrapperMap.put(int.class, Integer.class);
        primitiveToWrapperMap.put(long.class, Long.class);
        primitiveToWrapperMap.put(float.class, Float.class);
        primitiveToWrapperMap.put(double.class, Double.class);
        primitiveToWrapperMap.put(boolean.class, Boolean.class);
        //将类描述信息类转换到Map中
        SPIUtils.foreachRemaining(ClassInfoProvider.class, classInfoProvider -> {
            if (classInfoProvider.getClassInfos() != null) {
                classDescribeInfos.putAll(classInfoProvider.getClassInfos());
            }
        });
    }

    private ClassUtils() {

    }

    /**
     * 获取某一类型的包装类型
     *
     * @param src
     * @return
     */
    public static Class getWrapperClass(Class src) {
        // A null src gives an empty Optional and returns null; a class not in the table misses the
        // lookup and is returned as is, e.g. int.class gives Integer.class while String.class
        // stays String.class.
        return Optional.ofNullable(src)
                .map(primitiveToWrapperMap::get)
                .orElse(src);
    }

    /**
     * 获取某一类型的基本类型（原始类型）
     *
     * @param src
     * @return
     */
    public static Class getPrimitiveClass(Class src) {
        // Reverse lookup by a linear scan of the table's values, e.g. Integer.class gives
        // int.class; anything else, including null, is returned unchanged.
        for (Map.Entry<Class, Class> entry : primitiveToWrapperMap.entrySet()) {
            if (entry.getValue().equals(src)) {
                return entry.getKey();
            }
        }
        return src;
    }

    /**
     * 两种类型判断是不是同一种类型
     *
     * @param src
     * @param target
     * @return
     */
    public static boolean isSameClass(Class src, Class target) {
        if (src == null || target == null) {
            return false;
        }
        // Both sides are widened to their wrappers first, so int.class and Integer.class count as
        // the same class.
        Class srcClass = getWrapperClass(src);
        Class targetClass = getWrapperClass(target);
        return srcClass.equals(targetClass);
    }

    /**
     * 判断是否是集合类型
     *
     * @param clazz
     * @return
     */
    public static boolean isCollection(Class<?> clazz) {
        if (clazz == null) {
            return false;
        }
        // Arrays count as collections here; Map types do not, because Map does not extend
        // Collection.
        if (clazz.isArray()) {
            return true;
        }
        return Collection.class.isAssignableFrom(clazz);
    }

    /**
     * 判断该类是否是原始类型
     *
     * @param src
     * @return
     */
    public static boolean isPrimitiveClass(Class src) {
        // True only for the primitive keys of the table, so char.class returns false.
        return primitiveToWrapperMap.containsKey(src);
    }

    /**
     * 判断该类是否是包装原始类型
     *
     * @param src
     * @return
     */
    public static boolean isWrappedPrimitiveClass(Class src) {
        return primitiveToWrapperMap.entrySet()
                .stream()
                .anyMatch(entry -> entry.getValue().equals(src));
    }

    /**
     * 判断一个函数是不是静态函数
     *
     * @param method
     * @return
     */
    public static boolean isStatic(Method method) {
        return ClassUtil.isStatic(method);
    }

    /**
     * 判断一个函数是不是公开的函数
     *
     * @param method
     * @return
     */
    public static boolean isPublic(Method method) {
        return ClassUtil.isPublic(method);
    }

    /**
     * 判断一个类是不是公开的类
     *
     * @param clazz
     * @return
     */
    public static boolean isPublic(Class<?> clazz) {
        return ClassUtil.isPublic(clazz);
    }

    /**
     * 判断一个类是不是非公开的类
     *
     * @param clazz
     * @return
     */
    public static boolean isNotPublic(Class<?> clazz) {
        return !isPublic(clazz);
    }

    /**
     * 判断一个类是不是抽象类
     *
     * @param clazz
     * @return
     */
    public static boolean isAbstract(Class<?> clazz) {
        return ClassUtil.isAbstract(clazz);
    }

    /**
     * 判断一个类是不是非抽象类
     *
     * @param clazz
     * @return
     */
    public static boolean isNotAbstract(Class<?> clazz) {
        return !isAbstract(clazz);
    }

    /**
     * 获取某一类的描述
     *
     * @param clazz 需要描述的参数类
     * @return 描述信息，类为null时返回null
     */
    public static DescribeInfo getClassDescribe(Class<?> clazz) {
        // A known class gets a copy of its registered description, which keeps only name, title
        // and description; any other class gets its simple name as name and title and its fully
        // qualified name as description.
        if (clazz==null){
            return null;
        }
        if (classDescribeInfos.containsKey(clazz)) {
            return new DescribleInfoImpl(classDescribeInfos.get(clazz));
        } else {
            return new DescribleInfoImpl(clazz.getSimpleName(), clazz.getSimpleName(), clazz.getName());
        }
    }

    /**
     * 扫描包路径下所有指定类型的类
     *
     * @param packageName 包路径
     * @param superClass  父类型
     * @return 类集合
     */
    public static Set<Class<?>> scanPackageBySuper(String packageName, Class<?> superClass) {
        return scanPackageBySuper(packageName, superClass, null);
    }

    /**
     * 扫描包路径下所有指定类型的类
     *
     * @param packageName 包路径
     * @param superClass  父类型
     * @param classFilter 类过滤器，过滤掉不需要的类
     * @return 类集合
     */
    public static Set<Class<?>> scanPackageBySuper(String packageName, Class<?> superClass, Filter<Class<?>> classFilter) {
        // The filter runs inside the scan, so only classes passing isSubclassAccepted end up in
        // the returned set.
        return ClassScanner.scanPackage(packageName, clz -> isSubclassAccepted(superClass, classFilter, clz));
    }

    /**
     * 获取某一父类型，某一类型过滤器接受的所有子类
     *
     * @param superClass  父类型
     * @param classFilter 类过滤器，过滤掉不需要的类
     * @return 类集合
     */
    public static Class<?>[] findSubClasses(Class<?> superClass, Filter<Class<?>> classFilter) {
        // Only packages already defined for the calling class loader are reported, so packages
        // whose classes have not yet been loaded are not scanned.
        Package[] packages = Package.getPackages();
        if (ArrayUtil.isEmpty(packages)) {
            return new Class[0];
        }
        // Insertion-ordered set: a class reached from more than one package scan is kept once, at
        // its first position.
        Set<Class<?>> classes = new LinkedHashSet<>();
        for (Package aPackage : packages) {
            //提高容错率
            com.torrerio.sps.core.Optional.ofNullable(scanPackageBySuper(aPackage.getName(), superClass, classFilter))
                    .ifPresent(classes::addAll);
        }
        return classes.toArray(new Class[0]);
    }


    /**
     * 重新加载所有类型描述
     */
    public static void reloadClassDescribeInfos() {
        // The table is emptied before the providers are consulted again, so descriptions from
        // providers that are no longer found do not survive.
        classDescribeInfos.clear();
        SPIUtils.foreachRemaining(ClassInfoProvider.class, classInfoProvider -> {
            if (classInfoProvider.getClassInfos() != null) {
                classDescribeInfos.putAll(classInfoProvider.getClassInfos());
            }
        });
    }

    /**
     * 用某些类对象（一般是算法执行所需的类，包括自定义类）来组成算法执行的类路径
     *
     * @param dependents
     * @return
     */
    public static String getClassPath(List<Class<?>> dependents) {
        // Each path is followed by the platform path separator, the trailing one included; e.g.
        // two jars on Unix give "/a.jar:/b.jar:", and an empty list gives "".
        String separator = SystemUtil.getOsInfo().getPathSeparator();
        StringBuilder builder = new StringBuilder();
        List<String> jarResources = getClassJarResource(dependents);
        for (String jarPath : jarResources) {
            builder.append(jarPath)
                    .append(separator);
        }
        return builder.toString();
    }

    /**
     * 获取类对象所属jar集合（已去重）
     *
     * @param classList
     * @return
     */
    public static List<String> getClassJarResource(List<Class<?>> classList) {
        // Classes the system class loader cannot locate resolve to "" and are dropped; distinct
        // keeps the first occurrence of each path, so classes sharing a jar add that jar once.
        return classList.stream()
                .map(ClassUtils::getClassJarResource)
                .filter(StringUtils::isNotNullOrEmpty)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * 获取class所在jar包地址
     *
     * @param aClass
     * @return
     */
    public static String getClassJarResource(Class<?> aClass) {
        // Class.toString prefixes the name with "interface " (10 characters) or "class " (6
        // characters), and this strips that prefix; then the dots become slashes, e.g. "class
        // com.a.B" becomes "com/a/B.class".
        String classStr = aClass.toString().substring(aClass.isInterface() ? 10 : 6);
        classStr = classStr.replace(".", "/");
        String midStr = classStr + ".class";
        // Resolved through the system class loader only; when it cannot see the class file, the
        // method returns "".
        URL url = ClassLoader.getSystemResource(midStr);
        if (url != null) {
            String realPath = url.toString();
            try {
                // A literal plus is escaped first because URLDecoder turns "+" into a space;
                // decoding then turns escapes such as "%20" back into their characters.
                realPath = URLDecoder.decode(realPath.replace("+", "%2B"), "utf-8");
            } catch (UnsupportedEncodingException e) {
                //解码失败时使用原始路径
            }
            if (realPath.startsWith("jar")) {
                // For "jar:file:/opt/lib/x.jar!/com/a/B.class", this cuts the 9-character
                // "jar:file:" prefix and the "!/" plus class path suffix, leaving
                // "/opt/lib/x.jar"; on Windows one more character is cut, so
                // "jar:file:/C:/x.jar!/..." gives "C:/x.jar".
                return realPath.substring(SystemUtil.getOsInfo().isWindows() ? 10 : 9, realPath.length() - midStr.length() - 2);
            }
            // Classes loaded from a directory give, for "file:/opt/classes/com/a/B.class", the
            // directory "/opt/classes/" after dropping "file:" and the class path; on Windows the
            // leading slash before the drive letter is dropped too.
            return realPath.substring(SystemUtil.getOsInfo().isWindows() ? 6 : 5, realPath.length() - midStr.length());
        }
        return "";
    }

    private static boolean isSubclassAccepted(Class superClass, Filter filter, Class clz) {
        // Rejects everything when superClass is null, and excludes superClass itself, so only true
        // subtypes and implementations pass; without a filter, every such subtype is accepted.
        if (superClass == null || !superClass.isAssignableFrom(clz) || superClass.equals(clz)) {
            return false;
        }
        if (filter != null) {
            return filter.accept(clz);
        } else {
            return true;
        }
    }
}
