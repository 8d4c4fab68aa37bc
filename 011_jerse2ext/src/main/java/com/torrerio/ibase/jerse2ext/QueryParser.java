/*
 * Builds an instance of a given class from a URL query string. parseQuery splits on '&',
 * upper-cases each key and URL-decodes each value as UTF-8; parse lays these over the defaults,
 * then for each public field whose upper-cased name is a key converts the text with parseValue and
 * fastjson and assigns it. Field names thus match keys regardless of case.
 */
package com.torrerio.ibase.jerse2ext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;

class QueryParser {
	
	public static <T> T parse(final String query, final Class<T> type, final Map<String, String> defaultValues) {
		Map<String, String> map = parseQuery(query);
		Map<String, String> mergedMap = new HashMap<>();
		// 将默认值于map中进行合并
		mergedMap.putAll(defaultValues);
		// Put second so query values win, e.g. default PAGE=1 with query page=3 gives PAGE=3.
		mergedMap.putAll(map);
		
		T result = null;
		try {
			// Needs an accessible no-argument constructor; reflection failures become
			// IllegalArgumentException.
			result = type.newInstance();
			// Public fields only, including inherited ones; other fields stay untouched.
			Field[] declaredFields = type.getFields();
			for (Field field : declaredFields) {
				// 将键转换为大写
				String name = field.getName().trim().toUpperCase();
				if (mergedMap.containsKey(name)) {
					Object value = parseValue(mergedMap.get(name), field.getType(), field);
					if (value != null) {
						// 这里主要是为了区分有没有默认值的情况
						field.set(result, value);
					}
				}
				
			}
		} catch (InstantiationException e) {
			throw new IllegalArgumentException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
		
		return result;
	}

	private static Object parseValue(final String value, final Class<?> type, final Field field) {
		String v = value;
		if (type.isEnum() || String.class.equals(type)) {
			// Strings and enums are quoted so fastjson reads the raw text, e.g. abc becomes "abc".
			v = JSON.toJSONString(v);
		} else if (type.isArray()) {
			v = toJsonArray(value, type.getComponentType());
		} else if (List.class.isAssignableFrom(type)) {
			// 处理泛型
			Type t = field.getGenericType();
			if (t instanceof ParameterizedType) {
				ParameterizedType pt = (ParameterizedType) t;
				Type[] typeArguments = pt.getActualTypeArguments();
				// Only the first type argument is used and it must be a Class, e.g. Integer for
				// List<Integer>.
				Class<?> c = (Class<?>) typeArguments[0];	
				return QueryParser.parseList(toJsonArray(value, c), c);
			}
			v = toJsonArray(value, type.getComponentType());
		}
		return parseJson(v, type);
	}

	public static <T> T parseJson(final String json, Class<T> type) {
		return JSON.parseObject(json, type, Feature.DisableSpecialKeyDetect);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> List<T> parseList(final String json, Class<T> elementType) {
		if (elementType.isEnum()) {
			JSONArray parseArray = (JSONArray) JSON.parse(json, Feature.DisableSpecialKeyDetect);
			List<T> result = new ArrayList<>();
			for (int i = 0; i < parseArray.size(); i++) {
				// Elements must be exact constant names; Enum.valueOf throws
				// IllegalArgumentException otherwise.
				result.add((T) Enum.valueOf((Class) elementType, parseArray.get(i).toString()));
			}
			return result;
		} else {
			
			return JSON.parseObject(json, new TypeReference<List<T>>(elementType) {}.getType(), Feature.DisableSpecialKeyDetect);
		}
	}

	private static String toJsonArray(final String value, final Class<?> componentType) {
		// Text starting with '[' after trimming is passed through as a JSON array.
		if (!isNotArray(value)) {
			// json数组
			return value;
		}
		if (ClassUtils.isPrimitiveOrWrapper(componentType)) {
			// Primitive and wrapper elements are only bracketed, e.g. 1,2,3 becomes [1,2,3].
			return String.format("[%s]", value);
		}
		String[] values = value.split(",");
		for (int i = 0; i < values.length; i++) {
			// 不是用引号包含起来的则进行包含
			if (!values[i].startsWith("\"") && !values[i].startsWith("'")) {
				values[i] = JSON.toJSONString(values[i]);				
			}
		}
		return String.format("[%s]", StringUtils.join(values, ","));
	}

	private static boolean isNotArray(final String value) {
		return !StringUtils.trim(value).startsWith("[");
	}

	public static Map<String, String> parseQuery(final String query) {
		Map<String, String> map = new HashMap<>();
		if (StringUtils.isBlank(query)) return map;
		
		String[] params = query.split("&");
		for (int i = 0; i < params.length; i++) {
			String param = params[i];
			int pos = param.indexOf('=');
			// Pieces without '=' are skipped; a repeated key keeps its last value.
			if (pos >= 0) {
				try {
					// 将键变换为大写，然后与field的名字进行比对
					map.put(param.substring(0, pos).trim().toUpperCase(), URLDecoder.decode(param.substring(pos + 1), "utf-8"));
				} catch (UnsupportedEncodingException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
		return map;
	}
	

}
