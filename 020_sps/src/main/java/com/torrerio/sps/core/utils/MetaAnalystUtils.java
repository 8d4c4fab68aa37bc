/*
 * Converts between comma-separated strings, optionally wrapped in braces or square brackets, and
 * string arrays or lists, and compares meta objects, meta arrays and their values structurally.
 * The equality methods recurse into each other through metaValueEquals, so nested objects and
 * arrays are compared to any depth.
 */
package com.torrerio.sps.core.utils;

import com.torrerio.iobjects.common.utils.JavaEnumUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.IMetaArray;
import com.torrerio.sps.core.parameters.IMetaObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public class MetaAnalystUtils {

	public static final String ARRAY_PREFIX = "{";
	public static final String JSON_PREFIX = "[";
	public static final String ARRAY_SUFFIX = "}";
	public static final String JSON_SUFFIX = "]";
	public static final String ARRAY_SEPERATOR = ",";

	private MetaAnalystUtils() {
	}
	
	/**
	 * Both shared functions wrap the methods below: parsing yields a mutable ArrayList, and a null
	 * list formats as an empty string.
	 */
	private static Function<String, List<String>> stringToListFunction = str -> new ArrayList<String>(Arrays.asList(stringToArray(str)));
	private static Function<List<String>, String> listToStringFunction = (list) -> 
				Optional.ofNullable(list).map(strList -> 
					arrayToString(strList.toArray(new String[0])
				)).orElse("");		
	public static Function<String, List<String>> getStringToList() {
		return stringToListFunction;
	}
	public static Function<List<String>, String> getListToString() {
		return listToStringFunction;
	}
	
	/**
	 * Unlike stringToArray, commas inside parentheses do not split, since the depth counter only
	 * counts round brackets. Example: "{a(b,c),d}" skips the leading brace, adds "a(b,c)" at the
	 * comma at depth zero, and drops the final brace, giving ["a(b,c)", "d"].
	 */
	public static String[] stringToArrayRetainBrackets(String collectionStr) {
		char ARRAY_SEPERATOR = ',';
		List<String> list = new ArrayList<>();

		if (StringUtils.isNotNullOrEmpty(collectionStr)) {
			int count = 0;
			int length = collectionStr.length();
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < length; i++) {
				char c = collectionStr.charAt(i);
				// 忽略开头的'{'或者'['
				if (i == 0 && (c == '{' || c == '[')) {
					// The opening bracket is skipped only at index 0; later brackets are kept as
					// ordinary characters.
					continue;
				}
				// 如果是逗号，并且没有括号
				if (count == 0 && c == ARRAY_SEPERATOR) {// 如果没有括号
					list.add(buf.toString());
					buf = new StringBuilder();
				} else {
					if (c == '(') {
						count++;
					}
					if (count > 0) {
						// 至少有一个括号，则记录所有字符
						if (c == ')') {
							count--;
						}

					}
					if (i < length - 1) {
						// 不是最后一个字符
						buf.append(c);
					} else {
						// 如果是最后一个字符
						if (c != '}' && c != ']') {
							buf.append(c);
						}
						list.add(buf.toString());
					}
				}
			}
		}
		// Segments are trimmed and empty ones dropped, so "a,,b" gives ["a", "b"].
		return list.stream()
								.map(String::trim)
								.filter(StringUtils::isNotNullOrEmpty)
								.toArray(String[]::new);
	}

	/**
	 * 将一个字符串，以逗号形式分割成数组。支持两端带{}或者[]。
	 * 分割后的各段去除前后空格，忽略空值
	 * @param collectionStr 被分割成数组的原始字符
	 * @return 结果数组
	 */
	public static String[] stringToArray(String collectionStr) {
		if (StringUtils.isNullOrEmpty(collectionStr)) {
			return new String[0];
		}
		collectionStr = removeBoundary(collectionStr);
		// Splits on every comma, including ones inside parentheses; String.split drops trailing
		// empty pieces and the loop drops the rest. Example: "[ a, ,b ]" becomes "a, ,b" and then
		// ["a", "b"].
		String[] array = collectionStr.split(ARRAY_SEPERATOR);
		List<String> arrayList = new ArrayList<>();
		for (String temp : array) {
			// 忽略空值
			if (!StringUtils.isNullOrEmpty(temp.trim())) {
				arrayList.add(temp.trim());
			}
		}
		return arrayList.toArray(new String[0]);
	}

	/**
	 * Strips at most one opening and one closing bracket after trimming, and the two need not
	 * match: "{a]" becomes "a". Null or empty input is returned unchanged.
	 */
	public static String removeBoundary(String content) {
		if (StringUtils.isNullOrEmpty(content)) {
			return content;
		}
		content = Optional.of(content).map(String::trim)// 去前后空格
										.filter(temp -> temp.startsWith(ARRAY_PREFIX) || temp.startsWith(JSON_PREFIX))// 判断'{'或者[开头
										.map(str -> str.substring(1))// 去掉'{'或[
										.orElse(content);// 否则默认原来数据
		// 去除结束位置
		content = Optional.of(content).map(String::trim)// 去前后空格
										.filter(temp -> temp.endsWith(ARRAY_SUFFIX) || temp.endsWith(JSON_SUFFIX))// 判断'}'或者']'结尾
										.map(str -> str.substring(0, str.length() - 1))
										.orElse(content);
		return content.trim();
	}

	/**
	 * 用大括号{}将一个对象数组转变为字符串
	 *
	 * @param objects
	 * @return
	 */
	public static String arrayToStringWitBraces(Object[] objects) {
		// Null or empty arrays give an empty string, not "{}".
		if (objects == null || objects.length == 0) {
			return "";
		}
		return new StringBuilder().append(ARRAY_PREFIX)
									                    .append(arrayToString(objects))
									                    .append(ARRAY_SUFFIX)
									                    .toString();
	}

	/**
	 * 用[]将一个对象数组转变为字符串
	 *
	 * @param objects
	 * @return
	 */
	public static String arrayToStringWitBracket(Object[] objects) {
		if (objects == null || objects.length == 0) {
			return "";
		}
		return new StringBuilder().append(JSON_PREFIX)
									                    .append(arrayToString(objects))
									                    .append(JSON_SUFFIX)
									                    .toString();
	}

	/**
	 * 将一个对象数组转变为字符串
	 *
	 * @param objects
	 * @return
	 */
    public static String arrayToString(Object[] objects) {
        if (objects == null || objects.length == 0) {
            return "";
        }
        // Elements are joined by commas with no spaces, using toString, so each element must be
        // non-null; {1, "x"} gives "1,x".
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < objects.length; i++) {
            buf.append(objects[i].toString());
            // 最后一个不添加
            if (i < objects.length - 1) {
                buf.append(ARRAY_SEPERATOR);
            }
        }
        return buf.toString();
    }

	/**
	 * 将一个枚举类的所有值及其title转化为DescribeSupportValue列表
	 * @param cls
	 * @return
	 */
	public static List<DescribeSupportValue> getDescribeSupportValueByEnum(Class<? extends Enum<?>> cls) {
		List<DescribeSupportValue> list = new ArrayList<>();
		// A class that is not an enum yields an empty list; otherwise there is one entry per
		// constant, pairing its name with the title JavaEnumUtils gives.
		if (!cls.isEnum()) {
			return list;
		}
		//获取每个枚举值
		for (Enum<?> enu : JavaEnumUtils.getEnumItems(cls)) {
			list.add(new DescribeSupportValue(enu.name(), JavaEnumUtils.getEnumTitle(enu)));
		}
		return list;
	}
	
	/**
	 * 比较MetaObject是否相等
	 * @param meta1
	 * @param meta2
	 * @return true如果metaobject中的内容都相等
	 */
    public static boolean metaObjectEquals(IMetaObject meta1, IMetaObject meta2) {
		if (meta1 == null && meta2 == null) {
			return true;
		}
		if (meta1 == null || meta2 == null) {
			return false;
		}

		//空的相等
		if (meta1.isEmpty() && meta2.isEmpty()) {
			return true;
		}
		if (meta1.isEmpty()|| meta2.isEmpty()) {
			return false;
		}
		
		if (meta1.size() != meta2.size()) {
			return false;
		}
		
		// With equal sizes, each key of meta1 must also be in meta2 and map to a value equal under
		// metaValueEquals.
		for (String key : meta1.getKeys()) {
			if (!meta2.containsKey(key)) {
				return false;
			}
			if (!metaValueEquals(meta1.get(key), meta2.get(key))) {
				return false;
			}
		}
		return true;
    }
    
	/**
	 * 比较MetaArray是否相等
	 * @param array1
	 * @param array2
	 * @return true如果Array中的内容都相等
	 */
    public static boolean metaArrayEquals(IMetaArray array1, IMetaArray array2) {
		if (array1 == null && array2 == null) {
			return true;
		}
		if (array1 == null || array2 == null) {
			return false;
		}
		
		//空的相等
		if (array1.isEmpty() && array2.isEmpty()) {
			return true;
		}
		if (array1.isEmpty()|| array2.isEmpty()) {
			return false;
		}
		
		int length = array1.length();
		if (length != array2.length()) {
			return false;
		}
		// Elements are compared position by position, so the same elements in another order are
		// unequal.
		for (int i = 0; i < length; i++) {
			if (!metaValueEquals(array1.get(i), array2.get(i))) {
				return false;
			}
		}
		return true;
    }
    
    public static boolean metaValueEquals(Object value1, Object value2) {
		if (value1 == null && value2 == null) {
			return true;
		}
		if (value1 == null || value2 == null) {
			return false;
		}
		
		// Classes must match exactly, so an Integer 1 and a Long 1 are unequal even though both
		// are numbers.
		if (value1.getClass() != value2.getClass()) {
			return false;
		}
		if (value1 instanceof String) {
			return StringUtils.stringEquals((String) value1, (String) value2, false);
		}
		// Nested meta objects and arrays recurse back into the structural comparisons above.
		if (value1 instanceof IMetaObject) {
			return metaObjectEquals((IMetaObject) value1, (IMetaObject) value2);
		}
		if (value1 instanceof IMetaArray) {
			return metaArrayEquals((IMetaArray) value1, (IMetaArray) value2);
		}
		// Any other type, such as numbers or booleans, is compared with equals.
		return value1.equals(value2);
    }
    
}
