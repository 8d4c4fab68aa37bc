/*
 * Two static JSON helpers built on fastjson, with no shared state. One tests whether text parses
 * at all. The other walks a parsed object tree and rewrites string values chosen by a predicate.
 * The public walker and the private updateValue call each other to descend through nested objects
 * and arrays.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

public class JsonUtil {
	private JsonUtil() {}

	/**
	 * True only when the text is non-blank and JSON.parse throws nothing, so null or blank input
	 * is rejected before any parsing.
	 */
	public static boolean isJsonString(String itenvInfo) {
		if (StringUtils.isNotBlank(itenvInfo)) {
			try {
				JSON.parse(itenvInfo);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

    /**
     * 递归遍历更新json中的字符串，字符串满足了predicate中条件就更新，predicate中的条件内容可以自定义
     * <p>
     * 该方法递归遍历json中的键值对，如果是字符串类型的value，则判定是否符合predicate，判定成功就用processFunc的处理结果替换原来的内容
     *
     * @param json   被更新的json对象
     * @param predicate  筛选判定条件
     * @param processFunc 对符合条件的字符串进行处理，返回替换上去的字符串
     */

    public static void updateStringValuesInJsonStrAsNeeded(JSONObject json , Predicate<String> predicate,Function<String, String> processFunc) {
        // Changes are made in place through each entry's setValue. Nested objects are handled
        // inside updateValue, which returns null for them so the entry is left as is.
        json.entrySet()
            .forEach(e -> {
                String strValue = updateValue(e.getValue(), predicate, processFunc);
                if (strValue != null) {
                    e.setValue(strValue);
                }
        });
    }

    /**
     * Returns the replacement only for a String that passes the predicate. Objects and arrays are
     * updated in place and yield null. For example, ["a", {"k":"a"}] with a predicate matching "a"
     * rewrites both strings, the second through the recursive object call.
     */
    private static String updateValue(Object o, Predicate<String> predicate, Function<String, String> function){
        if (o instanceof JSONObject) {
            updateStringValuesInJsonStrAsNeeded((JSONObject) o, predicate,
                    function);
        } else {
            if (o instanceof JSONArray) {
                JSONArray a = (JSONArray) o;
                for (int i = 0; i < a.size(); i ++) {
                    String strValue = updateValue(a.get(i), predicate, function);
                    // The instanceof check means only string elements are replaced. Nested arrays
                    // or objects already changed themselves during the recursive call.
                    if ((a.get(i) instanceof String) && (strValue != null)) {
                        a.set(i, strValue);
                    }
                }
            } else {
                if (o instanceof String) {//string类型再处理，其它的都不处理
                    String strValue = (String) o;
                    if (predicate.test(strValue)) {
                        return function.apply(strValue);
                    }
                }
            }
        }
        return null;
    }
}
