/*
 * Reads and writes the casRealm.attributeRuleMapping value of an INI section, stored as text of
 * the form attName={key=[v1,v2],key2=[v3]}. Reading takes the attribute name from before the first
 * "={" and parses the bracketed pairs into a map from each key to its list of values. Writing
 * keeps the section's current attribute name and rebuilds the braces with toRepresentation, so
 * parseAttributeRuleMap and toRepresentation round-trip a map.
 */
package com.torrerio.services.security;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.ini4j.Profile;

/**
 * CAS 工具类
 */
class CasConfigUtils {

	private static final String attributeSeparator = ":";
	static final String attributeRuleMappingKey = "casRealm.attributeRuleMapping";

	/**
	 * Trace: role={admin=[a,b],user=[c]} contains no "}," and so stays whole. It then splits at
	 * "={" into role and admin=[a,b],user=[c]}, loses its '}', and parses to admin→[a,b],
	 * user→[c]. A blank value, or one without "={", yields an empty map.
	 */
	Map<String, List<String>> getAttributeRuleMapping(Profile.Section section) {
		Map<String, List<String>> result = new HashMap<>();
		String attributeRuleMappingString = section.get(attributeRuleMappingKey);
		if (StringUtils.isNotBlank(attributeRuleMappingString)) {
			// 值形如 attName={key=[v1,v2],key2=[v3]}，只取第一段
			String[] attributeRuleMappingArray = StringUtils.splitByWholeSeparator(attributeRuleMappingString, "},");
			attributeRuleMappingString = attributeRuleMappingArray[0];
			if (!attributeRuleMappingArray[0].endsWith("}")) {
				attributeRuleMappingString = attributeRuleMappingArray[0] + "}";
			}
			String[] attRuleMapp = StringUtils.splitByWholeSeparator(attributeRuleMappingString, "={");
			if (attRuleMapp.length > 1) {
				String ruleMapperWithOutAtt = attRuleMapp[1];
				// Removes every '}', not just the closing one, so keys and values cannot contain
				// that character.
				ruleMapperWithOutAtt = StringUtils.remove(ruleMapperWithOutAtt, '}');
				result = parseAttributeRuleMap(ruleMapperWithOutAtt);
			}
		}
		return result;
	}

	String getAttributeName(Profile.Section section) {
		String attributeRuleMappingString = section.get(attributeRuleMappingKey);
		if (StringUtils.isNotBlank(attributeRuleMappingString)) {
			String[] attributeRuleMappingArray = StringUtils.splitByWholeSeparator(attributeRuleMappingString, "},");
			String[] attRuleMapp = StringUtils.splitByWholeSeparator(attributeRuleMappingArray[0], "={");
			// When the value has no "={", the whole first segment comes back as the name.
			return attRuleMapp[0];
		}
		return null;
	}
	
	void replaceAttributeName(Profile.Section section, String attributeName) {
		String attributeRuleMappingString = section.get(attributeRuleMappingKey);
		if (StringUtils.isNotBlank(attributeRuleMappingString)) {
			// The value must contain "={"; otherwise indexOf gives -1 and substring throws
			// StringIndexOutOfBoundsException.
			int index = attributeRuleMappingString.indexOf("={");
			String newValue = attributeName + attributeRuleMappingString.substring(index);
			section.put(attributeRuleMappingKey, newValue);
		}
	}

	void setAttributeRuleMapping(Profile.Section section, Map<String, List<String>> attributeRuleMapping) {
		StringBuilder mapStringBuilder = new StringBuilder();
		// The name is taken from the value already stored, so the section must hold one before the
		// mapping is replaced.
		mapStringBuilder.append(getAttributeName(section));
		mapStringBuilder.append("=").append(toRepresentation(attributeRuleMapping));
		section.put(attributeRuleMappingKey, mapStringBuilder.toString());
	}
	
	/**
	 * Examples: {admin=[a,b]} gives {admin=[a,b]}, a key with an empty list gives key=[], and a
	 * null or empty map gives {}. Entries follow the map's iteration order, and no attribute name
	 * is written here.
	 */
	public static String toRepresentation(Map<String, List<String>> attributeRuleMapping) {
		StringBuilder mapStringBuilder = new StringBuilder();
		mapStringBuilder.append("{");
		if (attributeRuleMapping != null && attributeRuleMapping.size() > 0) {
			for (Map.Entry<String, List<String>> entry : attributeRuleMapping.entrySet()) {
				// 每项输出形如 key=[v1,v2]
				mapStringBuilder.append(entry.getKey()).append("=[");
				List<String> attributeValues = entry.getValue();
				if (attributeValues.size() == 1) {
					mapStringBuilder.append(attributeValues.get(0));
				} else if (attributeValues.size() > 1) {
					for (String value : attributeValues) {
						mapStringBuilder.append(value);
						mapStringBuilder.append(",");
					}
					// Drops the trailing comma after the last value; the later deleteCharAt drops
					// the comma after the last pair.
					mapStringBuilder.deleteCharAt(mapStringBuilder.length() - 1);
				}
				mapStringBuilder.append("],");
			}
			mapStringBuilder.deleteCharAt(mapStringBuilder.length() - 1);
		}
		mapStringBuilder.append("}");
		return mapStringBuilder.toString();
	}
	
	public static Map<String, List<String>> parseAttributeRuleMap(String ruleMapWithOutAttName) {
		Map<String, List<String>> result = new HashMap<>();
		if (StringUtils.isBlank(ruleMapWithOutAttName)) {
			return result;
		}
		String[] mapPairs = StringUtils.splitByWholeSeparator(ruleMapWithOutAttName, "],");
		// After splitting on "],", only the last pair still has its closing ']', so it is removed
		// here; for example, user=[c] becomes user=[c.
		mapPairs[mapPairs.length - 1] = StringUtils.remove(mapPairs[mapPairs.length - 1], ']');
		for (String mapPair : mapPairs) {
			mapPair = mapPair.trim();
			// Keys are trimmed but values are not. StringUtils.split drops empty tokens, so
			// a=[x,,y] gives [x,y], and a pair without "=[" maps its key to an empty list. A
			// repeated key keeps its last list.
			String[] keyAndValue = StringUtils.splitByWholeSeparator(mapPair, "=[");
			String[] attributeValue = keyAndValue.length > 1 ? StringUtils.split(keyAndValue[1], ',') : new String[0];
			result.put(keyAndValue[0].trim(), Arrays.asList(attributeValue));
		}
		return result;
	}

	public static Map<String, List<String>> parseAttributeRuleMap(String attName, String ruleMapWithOutAttName) {
		if( StringUtils.isBlank(attName) ){
			throw new IllegalArgumentException("CasConfigUtils.parseAttributeRuleMap.attName.isBlank");
		}
		Map<String, List<String>> result = new HashMap<>();
		Map<String, List<String>> ruleMapWithOutAttNameMap = parseAttributeRuleMap(ruleMapWithOutAttName);
		Iterator<Map.Entry<String, List<String>>> iter = ruleMapWithOutAttNameMap.entrySet().iterator();
		// Example: attName role with admin=[a] yields role:admin→[a].
		String attNameWithSeparator = attName + attributeSeparator;
		while( iter.hasNext() ){
			Map.Entry<String, List<String>> nodeToRule = iter.next();
			result.put(attNameWithSeparator + nodeToRule.getKey(), nodeToRule.getValue());
		}
		return result;
	}

}
