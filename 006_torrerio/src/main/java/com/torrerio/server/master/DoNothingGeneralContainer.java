/*
 * A container that keeps nothing: disposal ignores the objects passed in, and the component lookup
 * always returns an empty list.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.GeneralComponentContainer;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DoNothingGeneralContainer implements GeneralComponentContainer {

	@Override
	public void disposeUnusedGeneralProviders(Collection<Object> providerObjects) {

	}

	@Override
	public List<Object> getCommonsComponent(ComponentSetting componentSetting,
			List<ProviderSetting> providerSettings,
			InterfaceSetting interfaceSetting) {
		// The shared immutable empty list, so a caller that tries to add to it gets
		// UnsupportedOperationException.
		return Collections.emptyList();
	}

}
