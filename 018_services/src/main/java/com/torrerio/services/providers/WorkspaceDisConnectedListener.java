package com.torrerio.services.providers;

import java.util.List;

/**
 * Interface of Workspace DisConnected Listener.
 *
 */
public interface WorkspaceDisConnectedListener {

	/**
	 * DisConnected event.
	 * @param unPingProviders unPing providers
	 * @param <T>
	 */
	public <T> void onDisConnected(List<T> unPingProviders);
}
