/*
 * Stands in for a ServiceBeanBuilder without building anything: both overridden methods ignore
 * their arguments and return one placeholder object.
 */
package com.torrerio.server.master;

import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;

import java.util.List;

public class DoNothingBuilder extends ServiceBeanBuilder {

	/**
	 * One per builder, so every provider and component from one builder is the identical object.
	 */
	private Object sentinel = new Object();

	@Override
	public Object buildProvider(ProviderSetting providerSetting,
			List<Object> innerProviders, boolean returnProviderOnly) {
		return sentinel;
	}

	@Override
	public Object buildComponent(ComponentSetting componentSetting,
			List<Object> tmpProviders, ClusterSetting clusterSetting) {
		return sentinel;
	}

}
