/*
 * Lifecycle contract for tasks: init first, then start, then stop.
 */
package com.torrerio.iportal.web.components.task;

public interface Task {
	public void init();

	public void start();

	public void stop();
}
