/*
 * Converts between Java objects and org.json values by reflection over public instance fields.
 * Encoding recurses through encode, turning nulls, primitives, enums, dates, arrays, collections,
 * maps and beans into JSON values. Decoding goes from decode, which parses the text, to convert,
 * which dispatches on the target type, and decodeBean, which fills fields one by one and can merge
 * into a reference object from DecoderSetting. The resolver lists are static and shared by every
 * instance, and two thread-local guards record the object or text a resolver is handling, so a
 * resolver that calls back here on the same input gets the built-in conversion.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.rest.util.JsonConverter.FieldInfo;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 以反射在 JavaBean（公有字段）与 org.json 对象之间转换。已注册的编码、解码器优先处理它们接受的类型；
 * 编解码器对同一对象再次调用转换时（如按 JavaBean 编码后再补充），不再交给它自己。
 */
public class JavaBeanJsonUtils {

    /**
     * Shared by all instances and threads; the first resolver that accepts a class, in
     * registration order, handles it.
     */
    private static final List<JsonEncoderResolver> encoderResolvers = new CopyOnWriteArrayList<JsonEncoderResolver>();

    private static final List<JsonDecoderResolver> decoderResolvers = new CopyOnWriteArrayList<JsonDecoderResolver>();

    /** 当前线程中正在由编码器处理的对象。 */
    private static final ThreadLocal<Map<Object, Boolean>> encoding = ThreadLocal
            .withInitial(IdentityHashMap::new);

    /** 当前线程中正在由解码器处理的 JSON 文本与类型。 */
    private static final ThreadLocal<Set<String>> decoding = ThreadLocal.withInitial(LinkedHashSet::new);

    public JavaBeanJsonUtils() {
    }

    /**
     * Only the map values are registered; the keys are not used.
     */
    public JavaBeanJsonUtils(Map<String, JsonEncoderResolver> encoders, Map<String, JsonDecoderResolver> decoders) {
        if (encoders != null) {
            for (JsonEncoderResolver resolver : encoders.values()) {
                addEncoderResolver(resolver);
            }
        }
        if (decoders != null) {
            for (JsonDecoderResolver resolver : decoders.values()) {
                addDecoderResolver(resolver);
            }
        }
    }

    public static void addEncoderResolver(JsonEncoderResolver encoderResolver) {
        if (!encoderResolvers.contains(encoderResolver)) {
            encoderResolvers.add(encoderResolver);
        }
    }

    public static void addDecoderResolver(JsonDecoderResolver decoderResolver) {
        if (!decoderResolvers.contains(decoderResolver)) {
            decoderResolvers.add(decoderResolver);
        }
    }

    // ------------------------------------------------------------------ 编码

    /**
     * @return JavaBean、Map 为 JSONObject，数组、集合为 JSONArray；字符串为带引号的 JSON 文本，null 为 JSONObject.NULL。
     */
    public Object toFormatedObject(Object obj) {
        // Plain strings, and therefore also characters, enum names and non-finite numbers, come
        // back as quoted JSON text, e.g. a becomes "a"; other results are org.json values or
        // numbers.
        Object value = encode(obj);
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        return value;
    }

    private Object encode(Object obj) {
        if (obj == null) {
            return JSONObject.NULL;
        }
        Class<?> clz = obj.getClass();
        // A resolver is consulted before every built-in case, so it can even take over strings and
        // numbers.
        JsonEncoderResolver resolver = findEncoder(obj);
        if (resolver != null) {
            Map<Object, Boolean> inProgress = encoding.get();
            // Marks the object so that a callback from the resolver into this class encodes it
            // with the built-in rules; the finally block clears the mark even when the resolver
            // throws.
            inProgress.put(obj, Boolean.TRUE);
            try {
                return fromResolverResult(resolver.toFormatedObject(obj));
            } finally {
                inProgress.remove(obj);
            }
        }
        if (obj instanceof String || obj instanceof Boolean || obj instanceof JSONObject || obj instanceof JSONArray) {
            return obj;
        }
        if (obj instanceof Character) {
            return obj.toString();
        }
        if (obj instanceof Number) {
            // NaN and the infinities are written as text such as "NaN" or "Infinity", since JSON
            // has no literal for them.
            if ((obj instanceof Double && !Double.isFinite((Double) obj))
                    || (obj instanceof Float && !Float.isFinite((Float) obj))) {
                return obj.toString();
            }
            return obj;
        }
        if (obj instanceof Enum) {
            return ((Enum<?>) obj).name();
        }
        if (obj instanceof Date) {
            // Epoch milliseconds, the same form decode reads back with Long.parseLong.
            return ((Date) obj).getTime();
        }
        // Reflection handles primitive arrays such as int[] as well as object arrays.
        if (clz.isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0, n = Array.getLength(obj); i < n; i++) {
                array.put(encode(Array.get(obj, i)));
            }
            return array;
        }
        if (obj instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) obj) {
                array.put(encode(item));
            }
            return array;
        }
        if (obj instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                // Keys are converted with String.valueOf, so a null key becomes "null", and keys
                // with equal text overwrite each other, the last one winning.
                json.put(String.valueOf(entry.getKey()), encode(entry.getValue()));
            }
            return json;
        }
        // An object that matches none of its class's constants falls through to bean encoding.
        if (JsonConverter.isCustomEnum(obj)) {
            String name = customEnumName(obj);
            if (name != null) {
                return name;
            }
        }
        JSONObject json = new JSONObject();
        // A null field is written as JSONObject.NULL, so its key still appears in the output.
        for (Field field : beanFields(clz)) {
            try {
                json.put(field.getName(), encode(field.get(obj)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return json;
    }

    private JsonEncoderResolver findEncoder(Object obj) {
        // Returns null for an object that a resolver is already encoding on this thread, which
        // ends the recursion.
        if (encoding.get().containsKey(obj)) {
            return null;
        }
        for (JsonEncoderResolver resolver : encoderResolvers) {
            if (resolver.canEncoder(obj.getClass())) {
                return resolver;
            }
        }
        return null;
    }

    /**
     * 编码器可能返回 JSON 文本，转为 org.json 对象后嵌入。
     */
    private static Object fromResolverResult(Object result) {
        if (result == null) {
            return JSONObject.NULL;
        }
        if (result instanceof String) {
            String text = ((String) result).trim();
            // Only text that starts with a brace or bracket is parsed; any other string is kept as
            // a plain string value.
            if (text.startsWith("{") || text.startsWith("[")) {
                return new JSONTokener(text).nextValue();
            }
        }
        return result;
    }

    private static String customEnumName(Object obj) {
        for (Field field : obj.getClass().getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && field.getType().equals(obj.getClass())) {
                try {
                    // Compared by identity, so only the constant instances themselves resolve to a
                    // name; the first matching field wins.
                    if (field.get(null) == obj) {
                        return field.getName();
                    }
                } catch (IllegalAccessException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static List<Field> beanFields(Class<?> clz) {
        List<Field> fields = new ArrayList<Field>();
        // getFields returns only public fields, including inherited ones; static and transient
        // fields are left out on both the encode and decode side.
        for (Field field : clz.getFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                fields.add(field);
            }
        }
        return fields;
    }

    // ------------------------------------------------------------------ 解码

    public <T> T toObject(String jsonStr, Class<T> targetClass) throws JSONException {
        // Class.cast always fails on a primitive class, because isInstance is false for it, so a
        // primitive target uses an unchecked cast on the boxed result.
        return targetClass.isPrimitive() ? (T) toObject(jsonStr, targetClass, null, null)
                : targetClass.cast(toObject(jsonStr, targetClass, null, null));
    }

    @SuppressWarnings("rawtypes")
    public Object toObject(String jsonStr, Class targetClass, DecoderSetting decoderSetting,
            Map<Class<?>, Map<String, FieldInfo>> typeRestrictions) throws JSONException {
        return decode(jsonStr, targetClass, null, decoderSetting, typeRestrictions);
    }

    /**
     * Skips the resolver lookup for the target class itself and decodes the text straight as a
     * bean, so it works from inside a resolver. The text must be a JSON object, and a literal null
     * gives null.
     */
    public <T> T commonObjectDecoder(String jsonStr, Class<T> targetClass, Set<String> notDecoderedFieldSet,
            DecoderSetting decoderSetting, Map<Class<?>, Map<String, FieldInfo>> typeRestrictions)
            throws JSONException {
        if (jsonStr == null || "null".equals(jsonStr.trim())) {
            return null;
        }
        return decodeBean(new JSONObject(jsonStr), targetClass, notDecoderedFieldSet, decoderSetting,
                typeRestrictions);
    }

    private Object decode(String jsonStr, Class<?> targetClass, Class<?>[] elementTypes, DecoderSetting setting,
            Map<Class<?>, Map<String, FieldInfo>> typeRestrictions) throws JSONException {
        if (jsonStr == null) {
            return null;
        }
        JsonDecoderResolver resolver = findDecoder(jsonStr, targetClass);
        if (resolver != null) {
            // While the resolver runs, the same class and text decode with the built-in rules; the
            // token is removed in finally, even when the resolver fails.
            String token = targetClass.getName() + ":" + jsonStr;
            decoding.get().add(token);
            try {
                // A non-null setting selects the resolver's three-argument form, so the resolver
                // can apply the reference and the field settings.
                return setting == null ? resolver.toObject(jsonStr, targetClass)
                        : resolver.toObject(jsonStr, targetClass, setting);
            } finally {
                decoding.get().remove(token);
            }
        }
        String text = jsonStr.trim();
        if ("null".equals(text)) {
            return null;
        }
        if (JsonConverter.isEncapsulation(targetClass)) {
            // Scalar types are read from unquoted text, so both 5 and "5" are accepted.
            return JsonConverter.getEncapsulation(unquote(text), targetClass);
        }
        if (targetClass.isEnum()) {
            // Needs the exact constant name; Enum.valueOf throws IllegalArgumentException for any
            // other name.
            return enumValue(targetClass, unquote(text));
        }
        if (Date.class.isAssignableFrom(targetClass)) {
            // Example: 0 or "0" gives the epoch; text that is not a number throws
            // NumberFormatException.
            return new Date(Long.parseLong(unquote(text)));
        }
        // Blank text decodes to null rather than failing in the tokener.
        Object value = text.isEmpty() ? null : new JSONTokener(text).nextValue();
        return convert(value, targetClass, elementTypes, setting, typeRestrictions);
    }

    private JsonDecoderResolver findDecoder(String jsonStr, Class<?> targetClass) {
        if (decoding.get().contains(targetClass.getName() + ":" + jsonStr)) {
            return null;
        }
        for (JsonDecoderResolver resolver : decoderResolvers) {
            if (resolver.canDecoder(targetClass)) {
                return resolver;
            }
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> enumClass, String name) {
        return Enum.valueOf((Class) enumClass, name);
    }

    private static String unquote(String text) {
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            // Parsing through the tokener also resolves escapes, so a quoted a\nb comes back with
            // a real newline.
            return (String) new JSONTokener(text).nextValue();
        }
        return text;
    }

    /**
     * 把 org.json 解析出的值转为目标类型。
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object convert(Object value, Class<?> targetClass, Class<?>[] elementTypes, DecoderSetting setting,
            Map<Class<?>, Map<String, FieldInfo>> typeRestrictions) throws JSONException {
        if (value == null || JSONObject.NULL.equals(value)) {
            return null;
        }
        // With no type information the value becomes plain Maps, Lists and scalars.
        if (targetClass == null || targetClass == Object.class) {
            return plain(value);
        }
        if (targetClass.isArray()) {
            JSONArray jsonArray = asArray(value);
            Class<?> componentType = targetClass.getComponentType();
            Object array = Array.newInstance(componentType, jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                // Array elements get no element types or settings. A null for a primitive
                // component is not set, since Array.set would throw, and the slot keeps its
                // default of zero or false.
                Object item = convert(jsonArray.get(i), componentType, null, null, typeRestrictions);
                if (item != null || !componentType.isPrimitive()) {
                    Array.set(array, i, item);
                }
            }
            return array;
        }
        if (Collection.class.isAssignableFrom(targetClass)) {
            JSONArray jsonArray = asArray(value);
            Collection collection = newCollection(targetClass);
            // The first generic argument gives the element type; when there is none, elements
            // decode to plain values.
            Class<?> elementType = elementTypes != null && elementTypes.length > 0 ? elementTypes[0] : null;
            for (int i = 0; i < jsonArray.length(); i++) {
                collection.add(convert(jsonArray.get(i), elementType, null, null, typeRestrictions));
            }
            return collection;
        }
        if (Map.class.isAssignableFrom(targetClass)) {
            // Keys always stay strings; the value type is the second generic argument or, when
            // only one is given, that one. The value is cast to JSONObject without a check.
            JSONObject jsonObject = (JSONObject) value;
            Map map = newMap(targetClass);
            Class<?> valueType = elementTypes != null && elementTypes.length > 1 ? elementTypes[1]
                    : (elementTypes != null && elementTypes.length == 1 ? elementTypes[0] : null);
            for (String key : jsonObject.keySet()) {
                map.put(key, convert(jsonObject.get(key), valueType, null, null, typeRestrictions));
            }
            return map;
        }
        // Scalars, enums, dates and resolver-handled types are turned back into text and sent
        // through decode again. Strings are quoted first, so that unquote restores exactly the
        // original string.
        if (targetClass.isPrimitive() || JsonConverter.isEncapsulation(targetClass) || targetClass.isEnum()
                || Date.class.isAssignableFrom(targetClass) || findDecoder(value.toString(), targetClass) != null) {
            String text = value instanceof String ? JSONObject.quote((String) value) : value.toString();
            return decode(text, targetClass, elementTypes, setting, typeRestrictions);
        }
        if (value instanceof String) {
            // A string may name a public static final constant of a class that is not a Java enum.
            Object customEnum = customEnumValue(targetClass, (String) value);
            if (customEnum != null) {
                return customEnum;
            }
        }
        if (!(value instanceof JSONObject)) {
            throw new JSONException("Cannot convert " + value + " to " + targetClass.getName());
        }
        return decodeBean((JSONObject) value, targetClass, null, setting, typeRestrictions);
    }

    private static JSONArray asArray(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("A JSON array is expected: " + value);
    }

    private static Object customEnumValue(Class<?> targetClass, String name) {
        try {
            Field field = targetClass.getField(name);
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && field.getType().equals(targetClass)) {
                return field.get(null);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    private static Collection newCollection(Class<?> targetClass) {
        // Concrete classes are built with their no-arg constructor; an abstract or interface Set
        // type gets a LinkedHashSet, and any other gets an ArrayList.
        if (!targetClass.isInterface() && !Modifier.isAbstract(targetClass.getModifiers())) {
            return (Collection) newInstance(targetClass);
        }
        return Set.class.isAssignableFrom(targetClass) ? new LinkedHashSet<Object>() : new ArrayList<Object>();
    }

    @SuppressWarnings("rawtypes")
    private static Map newMap(Class<?> targetClass) {
        if (!targetClass.isInterface() && !Modifier.isAbstract(targetClass.getModifiers())) {
            return (Map) newInstance(targetClass);
        }
        return new LinkedHashMap<Object, Object>();
    }

    private static Object newInstance(Class<?> clz) {
        try {
            Constructor<?> constructor = clz.getDeclaredConstructor();
            // Reaches a non-public no-arg constructor as well; a missing constructor or a failing
            // one becomes a JSONException with the cause kept.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new JSONException("Cannot create an instance of " + clz.getName(), e);
        }
    }

    /**
     * 没有类型信息时，JSON 对象为 Map，数组为 List，其余为字符串、数字或布尔值。
     */
    private static Object plain(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            JSONObject jsonObject = (JSONObject) value;
            for (String key : jsonObject.keySet()) {
                Object item = jsonObject.get(key);
                // JSONObject.NULL entries become Java null, both in maps and in lists.
                map.put(key, JSONObject.NULL.equals(item) ? null : plain(item));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (JSONArray) value) {
                list.add(JSONObject.NULL.equals(item) ? null : plain(item));
            }
            return list;
        }
        return value;
    }

    private <T> T decodeBean(JSONObject jsonObject, Class<T> targetClass, Set<String> notDecoderedFieldSet,
            DecoderSetting setting, Map<Class<?>, Map<String, FieldInfo>> typeRestrictions) throws JSONException {
        T bean;
        // Merging into the reference keeps every field the JSON does not mention; without one, a
        // new instance is built.
        if (setting != null && targetClass.isInstance(setting.reference)) {
            bean = targetClass.cast(setting.reference);
        } else {
            bean = targetClass.cast(newInstance(targetClass));
        }
        Map<String, FieldInfo> restrictions = typeRestrictions == null ? null : typeRestrictions.get(targetClass);
        for (Field field : beanFields(targetClass)) {
            String name = field.getName();
            // Fields missing from the JSON, final fields and fields named in notDecoderedFieldSet
            // keep their current values.
            if (!jsonObject.has(name) || Modifier.isFinal(field.getModifiers())
                    || (notDecoderedFieldSet != null && notDecoderedFieldSet.contains(name))) {
                continue;
            }
            Class<?> fieldType = field.getType();
            Class<?>[] elementTypes = genericTypes(field.getGenericType());
            FieldInfo restriction = restrictions == null ? null : restrictions.get(name);
            // A restriction registered for this class and field name replaces the declared type
            // and generic element types, e.g. to pick a concrete subclass.
            if (restriction != null) {
                if (restriction.type != null) {
                    fieldType = restriction.type;
                }
                if (restriction.elementTypes != null) {
                    elementTypes = restriction.elementTypes;
                }
            }
            DecoderSetting fieldSetting = setting == null || setting.fieldSettingMap == null ? null
                    : setting.fieldSettingMap.get(name);
            try {
                // When merging with no explicit field setting, an existing nested bean becomes the
                // reference for its own field, so it is updated in place. Arrays, collections,
                // maps, enums and encapsulation values are replaced whole.
                if (fieldSetting == null && setting != null && setting.reference == bean) {
                    Object current = field.get(bean);
                    if (current != null && !JsonConverter.isEncapsulation(current.getClass())
                            && !current.getClass().isArray() && !(current instanceof Collection)
                            && !(current instanceof Map) && !(current instanceof Enum)) {
                        fieldSetting = new DecoderSetting();
                        fieldSetting.reference = current;
                    }
                }
                Object value = convert(jsonObject.get(name), fieldType, elementTypes, fieldSetting, typeRestrictions);
                // A null for a primitive field is skipped, leaving the field's existing value.
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(bean, value);
                }
            } catch (IllegalAccessException e) {
                throw new JSONException(e.getMessage(), e);
            } catch (IllegalArgumentException e) {
                throw new JSONException("Field " + name + " of " + targetClass.getName() + ": " + e.getMessage(), e);
            }
        }
        return bean;
    }

    /**
     * Example: List<String> gives [String], and Map<String, List<Integer>> gives [String, List],
     * since nested parameters keep only their raw type. Wildcards and type variables become
     * Object, and a field that is not parameterized gives null.
     */
    private static Class<?>[] genericTypes(Type genericType) {
        if (!(genericType instanceof ParameterizedType)) {
            return null;
        }
        Type[] arguments = ((ParameterizedType) genericType).getActualTypeArguments();
        Class<?>[] classes = new Class<?>[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            Type argument = arguments[i];
            if (argument instanceof ParameterizedType) {
                argument = ((ParameterizedType) argument).getRawType();
            }
            classes[i] = argument instanceof Class ? (Class<?>) argument : Object.class;
        }
        return classes;
    }

}
