package com.torrerio.services.providers;

import com.torrerio.data.Workspace;

/**
 * Interface of Workspace Observer.
 *
 */
public interface WorkspaceObserver {

	/**
	 * Set the workspace that this observer observes.
	 */
	public void setWorkspace(Workspace workspace);

	/**
	 * Get the workspace that this observer observes.
	 */
	public Workspace getWorkspace();

	/**
	 * Start to observe.
	 */
	public void start();

	/**
	 * Add workspace listener
	 */
	public void addListener(WorkspaceChangeListener listener);

	/**
	 * Dispose
	 */
	public void dispose();

	/**
	 * pause
	 */
	public void pause();

	/**
	 * resume
	 */
	public void resume();

	/**
	 * workspace changed
	 */
	public void workspaceChanged();
}
