/*
 * fastjson deserializer that reads a comma-separated string and turns it into a Module array,
 * converting each token with Module.valueOf.
 */
package com.torrerio.cloudlicense.fastjson;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.license.commontypes.Module;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

class ModuleDeserializer implements ObjectDeserializer {

	@Override
	public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
		String value = parser.parseObject(String.class);
		
		// StringUtils.split treats adjacent commas as one separator, so "a,,b" yields two tokens
		// and no empty one.
		String[] values = StringUtils.split(value, ",");
		
		// 去重并保持原有顺序
		Set<Module> moduleSet = Sets.newHashSetWithExpectedSize(values.length);
		List<Module> list = Lists.newArrayListWithExpectedSize(values.length);
		for (int i = 0; i < values.length; i++) {
			
			Module module = Module.valueOf(values[i]);
			// The set drops repeats while the list keeps first-seen order, so "a,b,a" gives the
			// modules for a and then b.
			if (moduleSet.add(module)) {
				list.add(module);
			}
			
		}
		
		Module[] modules = new Module[list.size()];
		list.toArray(modules);
		
		return (T) modules;
	}

	@Override
	public int getFastMatchToken() {
		return 0;
	}

}
