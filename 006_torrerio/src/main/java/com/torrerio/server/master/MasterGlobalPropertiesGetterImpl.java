/*
 * Exposes the service beans manager's global properties with placeholders replaced, working on a
 * HashMap copy so that the manager's own map is not handed to the replacement.
 */
package com.torrerio.server.master;

import com.google.common.collect.Maps;
import com.torrerio.server.api.MasterGlobalPropertiesGetter;
import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.impl.DefaultServiceBeansManager;

import java.util.Map;

public class MasterGlobalPropertiesGetterImpl implements
		MasterGlobalPropertiesGetter {

	private ServiceBeansManager beansManager;

	@Override
	public Map<String, String> getGlobalProperties() {
		// beansManager must be set through setBeansManager before this is called.
		Map<String, String> globalProperties = beansManager.getGlobalProperties();
		return DefaultServiceBeansManager.replacePlaceholder(Maps.newHashMap(globalProperties));
	}
	
	public void setBeansManager(ServiceBeansManager beansManager){
		this.beansManager = beansManager;
	}

}
