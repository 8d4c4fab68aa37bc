/*
 * Enum singleton that maps each service-discovered handler's type() to its class and creates a
 * fresh handler per lookup.
 */
package com.torrerio.sps.config;

import com.torrerio.iobjects.common.utils.SPIUtils;

import java.util.HashMap;
import java.util.Map;

public enum IHistoryHandlerFactory {
	instance;

	private final Map<String, Class<? extends IHistoryHandler>> handlerClasses = new HashMap<>();

	IHistoryHandlerFactory() {
		// If two handlers share a type, the one seen last wins.
		SPIUtils.foreachRemaining(IHistoryHandler.class, historyHandler -> handlerClasses.put(historyHandler.type(), historyHandler.getClass()));
	}

	public IHistoryHandler getHistoryHandler(String name) {
		final Class<? extends IHistoryHandler> aClass = handlerClasses.get(name);
		try {
			// An unknown name or a failed instantiation yields null.
			return aClass.newInstance();
		} catch (Exception e) {
			return null;
		}
	}
}
