/*
 * Holds a string map as two parallel arrays for serialization and rebuilds a HashMap from them.
 */
package com.torrerio.server.impl;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class SystemProperties implements Serializable {

	private static final long serialVersionUID = 4028580826085997268L;
	
	private String[] keys = ArrayUtils.EMPTY_STRING_ARRAY;
	private String[] values = ArrayUtils.EMPTY_STRING_ARRAY;
	
	/**
	 * Entry i of keys pairs with entry i of values, in the map's iteration order.
	 */
	public static SystemProperties from(Map<String, String> hashMap) {
		SystemProperties toReturn = new SystemProperties();
		toReturn.keys = new String[hashMap.size()];
		toReturn.values = new String[hashMap.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : hashMap.entrySet()) {
			toReturn.keys[i] = entry.getKey();
			toReturn.values[i] = entry.getValue();
			i++;
		}
		return toReturn;
	}
	
	/**
	 * Returns an empty map for an instance that never went through from().
	 */
	public  Map<String, String>toHashMap() {
		Map<String, String> map = Maps.newHashMap();
		for (int i=0; i<keys.length; i++) {
			map.put(keys[i], values[i]);
		}
		return map;
	}

}
