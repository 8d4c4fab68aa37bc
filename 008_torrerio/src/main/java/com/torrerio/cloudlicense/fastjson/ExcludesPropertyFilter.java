/*
 * fastjson property filter that omits named properties while serializing, because apply returns
 * false for them. setExcludes adds to the set on each call, and names match exactly.
 */
package com.torrerio.cloudlicense.fastjson;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;

public class ExcludesPropertyFilter implements PropertyFilter {

	private Set<String> excludes = Sets.newHashSet();
	
	public void setExcludes(String... propertyNames) {
		this.excludes.addAll(Arrays.asList(propertyNames));
	}
	
	@Override
	public boolean apply(Object object, String name, Object value) {
		return !this.excludes.contains(name);
	}

}
