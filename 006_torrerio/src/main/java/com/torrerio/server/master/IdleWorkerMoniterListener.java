/*
 * A callback that tells a listener whether the worker with the given id is idle.
 */
package com.torrerio.server.master;

public interface IdleWorkerMoniterListener {

	public void reportedIdle(String id, boolean atIdle);
}
