/*
 * Wraps fastjson so objects are written as JSON that embeds their class names and read back as a
 * requested class, and turns a List or object array into an array of a given element type. The
 * static block runs before any method here, so every parse already accepts the class names that
 * toFastJson writes.
 */
package com.torrerio.services.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * fastjson 工具类
 */
public class FastJSONUtils {

    static {
        // Lets fastjson resolve "@type" names that start with "com.torrerio." when parsing the
        // output of toFastJson.
        ParserConfig.getGlobalInstance().addAccept("com.torrerio.");
    }

    public static String toFastJson(Object object) {
        return toFastJson(object, false);
    }

    /**
     * Both feature sets write class names, write enums through toString and skip getters that have
     * no backing field; prettyFormat only adds indentation.
     */
    public static String toFastJson(Object object, boolean prettyFormat) {
        SerializerFeature[] features;
        if (prettyFormat) {
            features = new SerializerFeature[]{SerializerFeature.WriteClassName,
                    SerializerFeature.WriteEnumUsingToString,
                    SerializerFeature.IgnoreNonFieldGetter,
                    SerializerFeature.PrettyFormat};
        } else {
            features = new SerializerFeature[]{SerializerFeature.WriteClassName,
                    SerializerFeature.WriteEnumUsingToString,
                    SerializerFeature.IgnoreNonFieldGetter};
        }
        return JSON.toJSONString(object, features);
    }

    public static <T> T parse(String fastjson, Class<T> clz) {
        if (fastjson == null) {
            return null;
        }

        // IgnoreNotMatch lets parsing continue past JSON keys that match no field of the target
        // class.
        Object object = JSON.parseObject(fastjson, clz, Feature.IgnoreNotMatch);

        // An embedded type name can yield an object of another class; anything not assignable to
        // clz comes back as null instead of failing with a ClassCastException.
        if (object != null && clz.isAssignableFrom(object.getClass())) {
            return (T) object;
        }
        return null;
    }

    /**
     * 将列表对象或数组对象转成类型的数组
     *
     * @param type 要转换成的类型
     */
    public static <T> T[] listOrObjectArrayToArray(Object listOrObject, Class<T> type) {
        if (listOrObject == null || type == null) {
            return null;
        }
        // The empty array serves both as the runtime-type probe for isSameType and as the toArray
        // template, from which toArray allocates a correctly sized array.
        T[] array = (T[]) Array.newInstance(type, 0);
        if (ArrayUtils.isSameType(listOrObject, array)) {
            return (T[]) listOrObject;
        } else if (listOrObject instanceof List) {
            return ((List<T>) listOrObject).toArray(array);
        } else if (listOrObject instanceof Object[]) {
            Object[] source = (Object[]) listOrObject;
            T[] result = (T[]) Array.newInstance(type, source.length);
            for (int i = 0; i < source.length; i++) {
                // The cast is unchecked, but the store is checked: copying {"a", 1} into a
                // String[] throws ArrayStoreException at index 1.
                result[i] = (T) source[i];
            }
            return result;

        }
        // Reached for any other input, such as a Set or a single non-array object.
        throw new ClassCastException(StringUtils.join(new Serializable[]{"Cast error from '", listOrObject.getClass(), "' to ", type, " array."}));

    }

}
