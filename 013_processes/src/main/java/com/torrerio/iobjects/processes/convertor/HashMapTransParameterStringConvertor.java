/*
 * Converts a map from string keys to lists of strings into one delimited string and back. Each
 * entry becomes its key followed by its values, each value prefixed by a comma, and the entry ends
 * with a semicolon. For example, {a=[x, y]} becomes "a,x,y;". The round trip keeps the data only
 * when no key or value contains a comma or a semicolon.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.iobjects.common.convertor.TargetStringConvertor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/***
 *  HashMap<String, ArrayList<String>>分词信息 String 转换器
 *
 */
public class HashMapTransParameterStringConvertor extends TargetStringConvertor<HashMap> {
	@Override
	protected String internalValueTo(HashMap HashMapTransParameter) {
		//分词用,隔开
		//分词与分词信息用;隔开
		String strPerlTransParameters = "";
		// Entries are written in the map's iteration order, and HashMap does not fix that order.
		Set<String> keys = HashMapTransParameter.keySet();
		for (String s : keys) {
			String strKey = s;
			String strVal = "";

			// Each value must be an ArrayList of strings, or this cast throws ClassCastException.
			ArrayList<String> list = (ArrayList<String>)(HashMapTransParameter.get(s));
			//获取Value值
			for (int i = 0; i < list.size(); i++) {
				strVal += "," + list.get(i);
			}

			String strPerlTransParameter = strKey + strVal;
			strPerlTransParameters += strPerlTransParameter + ";";
		}

		return strPerlTransParameters;
	}

	@Override
	protected HashMap<String, ArrayList<String>> internalValueOf(String text) {
		// Empty text yields null, not an empty map.
		if (text.isEmpty()){
			return null;
		}
		HashMap<String, ArrayList<String>> HashMapTransParameter = new HashMap<>();
		//分词信息
		String[] strPerlTransParameters = text.split(";");
		for (int i = 0; i < strPerlTransParameters.length; i++) {
			String strItem = strPerlTransParameters[i];
			//获取分词
			String[] strPerlTransParameter = strItem.split(",");
			//分词写表
			ArrayList<String> strVal = new ArrayList<>();
			// Index 0 is the key, so values start at index 1; "a;" yields key a with an empty
			// list.
			for (int j = 1; j < strPerlTransParameter.length; j++) {
				strVal.add(strPerlTransParameter[j]);
			}
			// When a key is repeated in the text, the list from its last occurrence wins.
			HashMapTransParameter.put(strPerlTransParameter[0], strVal);
		}
		return HashMapTransParameter;
	}

	@Override
	public Class<HashMap> getSourceType() {
		return HashMap.class;
	}
}
