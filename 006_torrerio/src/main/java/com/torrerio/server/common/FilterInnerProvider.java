/*
 * Accepts a provider setting only when its name is among the names given at construction, and
 * looks up a setting by name in a list.
 */
package com.torrerio.server.common;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.control.MemoryConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterInnerProvider implements MemoryConfig.ElementFilter<ProviderSetting> {
	private final Set<String> providerNames;

	public FilterInnerProvider(String[] allInnerProviderNames) {
		providerNames = new HashSet<String>(Arrays.asList(allInnerProviderNames));
	}

	@Override
	public boolean accept(ProviderSetting element) {
		return providerNames.contains(element.name);
	}
	
	/**
	 * Returns the first setting whose name matches, or null; every setting in the list needs a
	 * non-null name.
	 */
	public ProviderSetting getInnerProviderSetting(List<ProviderSetting> innerProviders, String innerProviderName){
		for(ProviderSetting setting : innerProviders){
			if(setting.name.equals(innerProviderName)){
				return setting;
			}
		}
		return null;
	}

}
