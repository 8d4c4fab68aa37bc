/*
 * Converts between JSON text and Java values for the REST layer, mostly through a shared
 * singleton. A static initializer fills encoder and decoder resolver maps from classpath resource
 * lists via LoadResolversHelper and hands them to JavaBeanJsonUtils and FastJsonUtils. Only then
 * does it create the singleton that the static toJson, parseJson and parseJsonToList delegate to.
 * Decoding funnels through the three-argument toObject. With no DecoderSetting and no type
 * restrictions, it parses enums by name and other types through parseString; otherwise it hands
 * the job to JavaBeanJsonUtils along with typeRestrictions. The list, set, map and array helpers
 * decode each element by calling back into toObject.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;

/**
 * 功能说明：与json转换相关的一些方法
 */
public class JsonConverter {
    /**
     * 参数为空时的提示信息键
     */
    private static final String                             checkArgumentNullKey           = "CommonUtil.checkArgument.null";
    /**
     * 资源管理类
     */
    private static ResourceManager                          resourceManager                = new ResourceManager(
                                                                                                   "com.torrerio.services.commons");
    /**
     * Built from resourceManager, so that field must stay declared above this one, because static
     * fields are initialized in text order.
     */
    private static LocLogger                                logger                         = LogUtil
                                                                                                   .getLocLogger(
                                                                                                           JsonConverter.class,
                                                                                                           resourceManager);
    /**
     * Shared encoder used by toFormatedObject; it and fastJsonUtils are assigned once, in the
     * static block, from the same resolver maps.
     */
    private static JavaBeanJsonUtils                        javaBeanJsonUtils;
    /**
     * FastJson工具类
     */
    private static FastJsonUtils                            fastJsonUtils;
    /**
     * Singleton behind the static convenience methods, created last in the static block so both
     * utility fields are already set. Type restrictions live per instance, so restrictions added
     * to another JsonConverter built with new do not reach this one.
     */
    private static JsonConverter                            instance;
    /**
     * 设置每一个继承类JavaBean的属性的逻辑限定条件。 如FieldInfo是Map类型，则type设置为Map.class ， 然后在elementTypes
     * 设置为FieldInfo的泛型。
     */
    private Map<Class<?>, Map<String, FieldInfo>>           typeRestrictions               = new ConcurrentHashMap<Class<?>, Map<String, FieldInfo>>();

    static {

        // Keyed by the resolver class name as read from the resource lists, so a class listed
        // twice ends up as a single resolver.
        Map<String, JsonEncoderResolver> encoderResolverMap = new HashMap<String, JsonEncoderResolver>();
        Map<String, JsonDecoderResolver> decoderResolverMap = new HashMap<String, JsonDecoderResolver>();
        LoadResolversHelper loadResolversHelper = new LoadResolversHelper();
        // Fills both maps in place; a listed class that cannot be loaded or instantiated is logged
        // and skipped rather than failing class initialization.
        loadResolversHelper.loadResolvers(encoderResolverMap, decoderResolverMap);
        javaBeanJsonUtils = new JavaBeanJsonUtils(encoderResolverMap, decoderResolverMap);
        // FastJsonUtils receives only the resolver instances, not their names.
        fastJsonUtils = new FastJsonUtils(encoderResolverMap.values(),
                decoderResolverMap.values());
        instance = new JsonConverter();
    }

    /**
     * 提供基本数据类型以及CommonObject的基本子类之外的类型的的封装 提供的基本数据类型的封装有 Integer,Boolean, Short,Byte,
     * Long,Float, Double, Character, String
     * 
     * @param str
     *            封装对应的字符串
     * @param cls
     *            类的Class对象
     * @return 对应基本数据或者CommonObject的基本子类的封装
     */
    public static Object getEncapsulation(String str, @SuppressWarnings("rawtypes") Class cls) {
        Object object = null;
        // A null string and the literal text null both give null, whatever cls is.
        if (str != null && !str.equals("null")) {
            // Number parsing throws NumberFormatException on bad text, e.g. "1.5" for Integer,
            // while Boolean.valueOf never throws and gives false for anything but a
            // case-insensitive true.
            if ((cls.equals(Integer.class) || cls.equals(int.class))) {
                object = Integer.valueOf(str);
            } else if ((cls.equals(Boolean.class) || cls.equals(boolean.class))) {
                object = Boolean.valueOf(str);
            } else if ((cls.equals(Short.class) || cls.equals(short.class))) {
                object = Short.valueOf(str);
            } else if ((cls.equals(Byte.class) || cls.equals(byte.class))) {
                object = Byte.valueOf(str);
            } else if ((cls.equals(Long.class) || cls.equals(long.class))) {
                object = Long.valueOf(str);
            } else if ((cls.equals(Float.class) || cls.equals(float.class))) {
                object = Float.valueOf(str);
            } else if ((cls.equals(Double.class) || cls.equals(double.class))) {
                object = Double.valueOf(str);
            } else if ((cls.equals(Character.class) || cls.equals(char.class))) {
                // Only the first character survives trimming: " xyz" gives 'x', and blank text
                // leaves the result null.
                str = str.trim();
                if (!str.equals("")) {
                    object = Character.valueOf(str.charAt(0));
                }
            } else if (cls.equals(String.class)) {
                object = str;
            } else if (cls.equals(BigDecimal.class)) {
                object = new BigDecimal(str);
            }
        }
        // A class outside the listed types also returns null; the list mirrors isEncapsulation,
        // which parseString uses to route values here, so the two must change together.
        return object;
    }

    /**
     * 判断某个Class是否属于基本类型的封装
     * 
     * @param cls
     *            类的Class对象
     * @return 是否基本类型
     */
    @SuppressWarnings("rawtypes")
    public static boolean isEncapsulation(Class cls) {
        // Both the primitive and the boxed form of each type count, so one check serves int fields
        // and Integer fields alike; String and BigDecimal complete the list.
        boolean flag = false;
        if ((cls.equals(Integer.class) || cls.equals(int.class))) {
            flag = true;
        } else if ((cls.equals(Boolean.class) || cls.equals(boolean.class))) {
            flag = true;
        } else if ((cls.equals(Short.class) || cls.equals(short.class))) {
            flag = true;
        } else if ((cls.equals(Byte.class) || cls.equals(byte.class))) {
            flag = true;
        } else if ((cls.equals(Long.class) || cls.equals(long.class))) {
            flag = true;
        } else if ((cls.equals(Float.class) || cls.equals(float.class))) {
            flag = true;
        } else if ((cls.equals(Double.class) || cls.equals(double.class))) {
            flag = true;
        } else if ((cls.equals(Character.class) || cls.equals(char.class))) {
            flag = true;
        } else if (cls.equals(String.class)) {
            flag = true;
        } else if (cls.equals(BigDecimal.class)) {
            flag = true;
        }
        return flag;
    }

    /**
     * 方便use引用 <hr/>
     * 
     * @param obj
     * @return json字符串
     */
    public static String toJson(Object obj) {
        // Encoding runs through JavaBeanJsonUtils with the resolvers loaded at class
        // initialization, and the JSON text is the toString of its result.
        return instance.toFormatedObject(obj).toString();
    }

    /**
     * 方便use引用 <hr/>
     * 
     * @param <T>
     *            泛型
     * @param json
     *            json字符串
     * @param desClass
     *            解析json后的对象类型
     * @return json解析后的对象
     * @throws JSONException
     */
    public static <T> T parseJson(String json, Class<T> desClass) throws JSONException {
        // Goes through to and toObject with no DecoderSetting, so the fast path applies while the
        // singleton has no type restrictions.
        return instance.to(json, desClass);
    }

    /**
     * 方便use引用 <hr/>
     * 
     * @param <T>
     *            泛型
     * @param json
     *            json字符串
     * @param tClass
     *            用于解析json的对象类型
     * @return json解析后的对象
     * @throws JSONException
     */
    public static <T> List<T> parseJsonToList(String json, Class<T> tClass) throws JSONException {
        // Null or blank json is rejected by toList before any parsing.
        return instance.toList(json, tClass);
    }

    public static void addEncoderResolver(JsonEncoderResolver encoderResolver) {
        // The resolver is registered with both JavaBeanJsonUtils and FastJsonUtils, so the
        // encoding path and the FastJson decoding path can both use it; null is refused with a
        // localized message before either is touched.
        if (encoderResolver != null) {
            JavaBeanJsonUtils.addEncoderResolver(encoderResolver);
            FastJsonUtils.addEncoderResolver(encoderResolver);
        } else {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(checkArgumentNullKey,
                            "resolver"));
        }
    }

    public static void addDecoderResolver(JsonDecoderResolver decoderResolver) {
        // Same contract as addEncoderResolver, applied to decoders.
        if (decoderResolver != null) {
            JavaBeanJsonUtils.addDecoderResolver(decoderResolver);
            FastJsonUtils.addDecoderResolver(decoderResolver);
        } else {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(checkArgumentNullKey,
                            "resolver"));
        }
    }

    /**
     * 判断是否为自定义枚举类 . <br/>
     * 
     * @param obj
     *            构建的对象
     * @return 是否为自定义枚举类
     */
    public static boolean isCustomEnum(Object obj) {
        // True when the object's class has a public static final field whose type is exactly that
        // class, as in public static final Color RED = new Color(). getFields also sees inherited
        // public fields. Java enum constants without their own bodies match too.
        boolean flag = false;
        if (obj != null) {
            Field[] fields = obj.getClass().getFields();
            if (fields != null && fields.length > 0) {
                // 遍历fields属性值.
                for (Field field : fields) {
                    // 属性的类型
                    Class cls = field.getType();
                    // 获取属性的修饰符
                    int modify = field.getModifiers();

                    if (obj.getClass().equals(cls)) {
                        if (Modifier.isStatic(modify) && Modifier.isFinal(modify)) {
                            flag = true;
                        }
                    }
                }
            }
        }
        return flag;
    }

    public Object toFormatedObject(Object obj) {
        return javaBeanJsonUtils.toFormatedObject(obj);
    }

    public <T> T to(String jsonStr, Class<T> targetClass) throws JSONException {
        return toObject(jsonStr, targetClass);
    }

    public <T> T toObject(String jsonStr, Class<T> targetClass) throws JSONException {
        Object object = toObject(jsonStr, targetClass, null);
        // int.class.cast would throw for the boxed Integer that decoding returns, so primitives
        // skip the cast and the unchecked cast hands back the box; e.g. to("5", int.class) yields
        // Integer 5.
        if (targetClass.isPrimitive()) {// 当 targetClass 为 基本类型
                                        // 时，Class.cast 不能用在基本类型上
            return (T) object;
        } else {
            // For reference types, a result of the wrong class fails here with ClassCastException
            // rather than later at the caller.
            return targetClass.cast(object);
        }
    }

    public <T> List<T> toList(String jsonStr, Class<T> elementClass) throws JSONException {
        // notBlank throws NullPointerException for null and IllegalArgumentException for empty or
        // whitespace-only text.
        Validate
                .notBlank(
                        jsonStr,
                        ResourceManager.getCommontypesResource().getMessage(checkArgumentNullKey,
                                "jsonStr"));
        Validate
                .notNull(
                        elementClass,
                        ResourceManager.getCommontypesResource().getMessage(checkArgumentNullKey,
                                "elementClass"));
        List<T> list = new ArrayList<T>();
        // Text that is not a JSON array fails here with JSONException.
        JSONArray jsonArray = new JSONArray(jsonStr);
        for (int i = 0; i < jsonArray.length(); i++) {

            // A JSON null becomes a null element, so the list keeps the array's length and order.
            if (JSONObject.NULL.equals(jsonArray.get(i))) {
                list.add(null);
            } else {
                // Every other element is fetched as a string and decoded again by toObject with
                // elementClass, so elements follow the same type rules as a top-level call.
                list.add(toObject(Tool.safeGetString(jsonArray, i), elementClass));
            }
        }
        return list;
    }
    
    public <T> Set<T> toSet(String jsonStr, Class<T> elementClass)
            throws IllegalArgumentException, JSONException {
        // TreeSet uses natural ordering, so elementClass must be Comparable or add throws
        // ClassCastException. Elements that compare equal collapse into one: ["b","a","b"] yields
        // {a, b}. A JSON null entry is kept as one null element ordered first.
        Set<T> set = new TreeSet<T>(Comparator.nullsFirst((Comparator<T>) Comparator.naturalOrder()));
        // Unlike toList, only null is refused here; empty or blank text reaches JSONArray and
        // fails there with JSONException.
        if (jsonStr == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(checkArgumentNullKey,
                            "jsonStr"));
        }
        if (elementClass == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(checkArgumentNullKey,
                            "elementClass"));
        }
        JSONArray jsonArray = new JSONArray(jsonStr);
        for (int i = 0; i < jsonArray.length(); i++) {

            if (JSONObject.NULL.equals(jsonArray.get(i))) {
                set.add(null);
            } else {
                set.add(toObject(Tool.safeGetString(jsonArray, i), elementClass));
            }

        }
        return set;
    }

    @SuppressWarnings({"rawtypes"})
    public Map<String, Object> toMap(String jsonStr, Map<String, Class> nameClassMapping) {
        // Only keys named in nameClassMapping are decoded: mapping {a: Integer.class} over
        // {"a":5,"b":1} gives {a=5}. A key missing from the JSON, or mapped to a null class, is
        // left out, and a JSON null gives an explicit null value.
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // With a null or empty mapping the JSON is still parsed, so malformed text still
            // produces the error entry; otherwise the map comes back empty.
            if (nameClassMapping != null && nameClassMapping.size() > 0) {
                Iterator<Map.Entry<String, Class>> iterator = nameClassMapping.entrySet().iterator();
                if (iterator != null && iterator.hasNext()) {
                    Map.Entry<String, Class> temp = null;
                    while (iterator.hasNext()) {
                        temp = iterator.next();
                        String key = temp.getKey();
                        Class cls = temp.getValue();
                        if (cls != null && jsonObject.has(key)) {
                            Object object = jsonObject.get(key);
                            if (JSONObject.NULL.equals(object)) {
                                map.put(key, null);
                            } else {
                                // object.toString() drops the quotes of a JSON string, so "x"
                                // arrives as x, which is the form the fast path of toObject
                                // expects for String and enum values.
                                map.put(key, toObject(object.toString(), cls));
                            }
                        }
                    }

                }
            }
        } catch (JSONException e) {
            // No exception leaves this method: a failure is logged and marked by an errormessage
            // entry of JSONException or OTHERException, next to any entries put before the
            // failure.
            logger.warn(e.getMessage(), e.getCause());
            map.put("errormessage", "JSONException");
        } catch (Exception e) {
            logger.warn(e.getMessage(), e.getCause());
            map.put("errormessage", "OTHERException");
        }
        return map;
    }

    /**
     * 将jsonArray中的对象解析并设置到返回集合的一个元素中
     * 
     * @param jsonArray
     *            转换对象的jsonArray
     * @param arrayElementType
     *            arrayElementType 数组元素的类型
     * @return 返回集合的一个元素
     * @throws JSONException
     */
    public Object toArray(JSONArray jsonArray, @SuppressWarnings("rawtypes") Class arrayElementType)
            throws JSONException {
        Object result = null;
        try {
            // A null jsonArray or a null element type gives null rather than an array.
            if (jsonArray != null && arrayElementType != null) {

                if (jsonArray.length() > 0) {

                    // Array.newInstance builds a primitive array for a primitive type, e.g. int[]
                    // for int.class, and a typed object array otherwise, such as Integer[] for
                    // Integer.class.
                    result = Array.newInstance(arrayElementType, jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (JSONObject.NULL.equals(jsonArray.get(i))) {
                            continue;
                        }

                        if (arrayElementType.equals(int.class)) {
                            Array.setInt(result, i, jsonArray.getInt(i));
                        } else if (arrayElementType.equals(short.class)) {
                            // Values are narrowed by cast without a range check: 70000 becomes
                            // (short) 4464 and 300 becomes (byte) 44.
                            Array.setShort(result, i, (short) jsonArray.getInt(i));
                        } else if (arrayElementType.equals(byte.class)) {
                            Array.setByte(result, i, (byte) jsonArray.getInt(i));
                        } else if (arrayElementType.equals(char.class)) {
                            String temp = Tool.safeGetString(jsonArray, i);
                            if (temp != null && !temp.trim().equals("")) {
                                Array.setChar(result, i, temp.trim().charAt(0));
                            }
                        } else if (arrayElementType.equals(boolean.class)) {
                            Array.setBoolean(result, i, jsonArray.getBoolean(i));
                        } else if (arrayElementType.equals(long.class)) {
                            Array.setLong(result, i, jsonArray.getLong(i));
                        } else if (arrayElementType.equals(float.class)) {
                            // The double read from JSON is narrowed to float and may lose
                            // precision.
                            Array.setFloat(result, i, (float) jsonArray.getDouble(i));
                        } else if (arrayElementType.equals(double.class)) {
                            Array.setDouble(result, i, jsonArray.getDouble(i));
                        } else if (arrayElementType.equals(String.class)) {
                            String temp = "";
                            if (jsonArray.isNull(i)) {
                                temp = null;
                            } else {
                                temp = Tool.safeGetString(jsonArray, i);
                            }
                            Array.set(result, i, temp);
                        } else if (arrayElementType.isEnum()) {

                            Object tempObject = jsonArray.get(i);
                            if (JSONObject.NULL.equals(tempObject)) {
                                Array.set(result, i, null);
                            } else {
                                // Enum.valueOf needs the exact constant name and throws
                                // IllegalArgumentException for any other text.
                                Array.set(
                                        result,
                                        i,
                                        Enum.valueOf(arrayElementType, jsonArray.getString(i)));
                            }
                        } else {
                            // Every other type, boxed types such as Integer included, is decoded
                            // element by element through toObject. With no type restrictions, 7
                            // with Integer.class goes as "7" to getEncapsulation.
                            Array.set(result, i, toObject(jsonArray.get(i).toString(),
                                    arrayElementType));
                        }
                    }
                } else {
                    // An empty JSON array still yields a zero-length array of the element type,
                    // not null.
                    result = Array.newInstance(arrayElementType, 0);
                }
            }
        } catch (JSONException e) {
            // JSONException is logged and rethrown; other failures, such as a
            // NumberFormatException from an element, propagate without logging.
            logger.warn(e.getMessage(), e.getCause());
            throw e;
        }
        return result;
    }

    /**
     * 实现基本JavaBean解析
     * 
     * @param jsonStr
     *            jsonObject字符串
     * @param targetClass
     *            声明为除基本数据类型和
     *            {@link #isEncapsulation isEncapsulation} 方法包含意外的类型的Class对象
     * @param decoderSetting
     *            编码设置
     * @return T 构建的JSONObject的声明的对象类型
     * @throws JSONException
     */
    public <T> T commonObjectDecoder(String jsonStr, Class<T> targetClass, DecoderSetting decoderSetting)
            throws JSONException {
        return commonObjectDecoder(jsonStr, targetClass, null, decoderSetting);
    }

    /**
     * 实现基本JavaBean解析
     * 
     * @param jsonStr
     *            jsonObject字符串
     * @param targetClass
     *            声明为除基本数据类型和
     *            {@link #isEncapsulation isEncapsulation} 方法包含意外的类型的Class对象
     * @param notDecoderedFieldSet
     *            在解析的过程中想排除的属性的集合(可以自定义实现的属性)
     * @param decoderSetting
     *            编码设置
     * @return T 构建的JSONObject的声明的对象类型
     * @throws JSONException
     */
    public <T> T commonObjectDecoder(String jsonStr, Class<T> targetClass,
            Set<String> notDecoderedFieldSet, DecoderSetting decoderSetting) throws JSONException {
        // Null text gives null before the class is checked, so a call with null text and a null
        // class returns null instead of throwing.
        if (jsonStr == null) {
            return null;
        }
        if (targetClass == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(checkArgumentNullKey,
                            "targetClass"));
        }
        // A fresh JavaBeanJsonUtils does the work with this instance's typeRestrictions.
        // notDecoderedFieldSet names the fields the caller handles itself, as
        // MTSPPathJsonDecoderResolver does for center and nodesVisited.
        return new JavaBeanJsonUtils().commonObjectDecoder(jsonStr, targetClass,
                notDecoderedFieldSet, decoderSetting, typeRestrictions);
    }

    /**
     * 主要作用是提供泛型信息 在哪个类的哪个属性专用使用什么额外的信息，用在解析过程中
     * 
     * @param type
     *            设置type的FieldInfo
     * @param field
     *            设置的域
     * @param fieldinfo
     *            额外信息
     */
    public void addTypeRestrict(Class<?> type, String field, FieldInfo fieldinfo) {
        if (type == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(checkArgumentNullKey,
                            "type"));
        }
        if (field == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(checkArgumentNullKey,
                            "fieldName"));
        }
        if (fieldinfo == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(checkArgumentNullKey,
                            "restrict"));
        }
        // computeIfAbsent creates the per-type map atomically, and a second restriction for the
        // same type and field replaces the first. Once any restriction exists, every toObject call
        // on this instance takes the JavaBeanJsonUtils path, even for enums and classes that have
        // no restriction.
        typeRestrictions.computeIfAbsent(type, k -> new ConcurrentHashMap<String, FieldInfo>()).put(field, fieldinfo);
    }

    @SuppressWarnings("rawtypes")
    public Object toObject(String jsonStr, Class targetClass, DecoderSetting decoderSetting)
            throws JSONException {
        // As in commonObjectDecoder, null text returns null before targetClass is checked.
        if (jsonStr == null) {
            return null;
        }
        if (targetClass == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(checkArgumentNullKey,
                            "targetClass"));
        }
        Object object = null;

        // The fast path needs both a null DecoderSetting and an empty typeRestrictions map;
        // failing either sends every type, enums included, to JavaBeanJsonUtils.
        if (decoderSetting == null && typeRestrictions.size() <= 0) {
            // Literal null and empty text give null; whitespace-only text is not empty and goes on
            // to parsing.
            if (jsonStr.equals("null") || StringUtils.isEmpty(jsonStr)) {
                return null;
            }
            // 枚举类型直接按名称解析
            if (Enum.class.isAssignableFrom(targetClass)) {
                // Enum text must be the bare constant name after specialCharConverter, e.g. RED; a
                // quoted "RED" is not a constant name, so Enum.valueOf throws
                // IllegalArgumentException.
                object = Enum.valueOf(targetClass, specialCharConverter(jsonStr));
            } else {
                object = parseString(jsonStr, targetClass);
            }
        } else {
            object = new JavaBeanJsonUtils().toObject(jsonStr, targetClass, decoderSetting,
                    typeRestrictions);
        }
        return object;
    }

    /**
     * 在开始解析前，还原字符串中被转义的特殊字符。
     * 
     * @param copyJsonStr
     * @return
     */
    protected String specialCharConverter(String copyJsonStr) {
        // The order is part of the rule: %26gt; and %26lt; are replaced before %25 becomes %, so
        // "%2526gt;" ends as the literal "%26gt;" rather than ">".
        copyJsonStr = copyJsonStr.replace("%26gt;", ">");
        copyJsonStr = copyJsonStr.replace("%26lt;", "<");
        copyJsonStr = copyJsonStr.replace("%25", "%");
        // The entity forms are replaced anywhere in the text, including inside JSON string values.
        copyJsonStr = copyJsonStr.replace("&gt;", ">");
        copyJsonStr = copyJsonStr.replace("&lt;", "<");
        return copyJsonStr;
    }

    /**
     * 复合CommonObject对象中每一个属性的逻辑或者结构的限定信息的封装<br/>
     * 主要是由于泛型中的类型信息只存活于类中，而不存活于实例中而造成的类型擦除
     */
    public static class FieldInfo {
        /**
         * 字段的实际类型
         */
        public Class<?>   type;

        /**
         * 如果字段是集合或者数组，那么elementType表示集合或数组的单个元素的类型
         */
        public Class<?>[] elementTypes;
    }

    /**
     * 解析字符串 ，如果要解析的存在通过{@code FastJson}
     * 无法解析，需要另外实现转换字符串的方法还以Java默认的为准
     * 
     * @param copyJsonStr
     * @param declareClass
     * @return
     * @throws JSONException
     */
    private <T> T parseString(String copyJsonStr, Class<T> declareClass) throws JSONException {
        T copyObject = null;
        String tmp = specialCharConverter(copyJsonStr);
        // Primitives, their boxes, String and BigDecimal bypass FastJson and are built from the
        // converted text by getEncapsulation; e.g. "12" with Long.class gives 12L.
        if (isEncapsulation(declareClass)) {
            copyObject = (T) getEncapsulation(tmp, declareClass);
        } else {
            try {
                copyObject = fastJsonUtils.fromJson(tmp, declareClass);
            } catch (JSONException e) {
                logger.debug("FastJson cause an Exception when parse String : " + copyJsonStr
                        + " , the exception is " + e.getMessage() + " .", e);
                // Only a JSONException from FastJsonUtils reaches this fallback. It decodes the
                // original text, not tmp, with a fresh JavaBeanJsonUtils; any other exception
                // propagates to the caller.
                copyObject = new JavaBeanJsonUtils().toObject(copyJsonStr, declareClass);
            }

        }

        return copyObject;
    }
}
