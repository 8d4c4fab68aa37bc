package com.torrerio.server.impl;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Tries deactive multi lazy service instances.
 * If shared by a lazy deactive task, the deactive task will be interrupt if one service instance says it's active:
 * The subsequent service instances won't be called in most case to try a deactive on them.
 */
public class MultiLazyServiceInstanceDeactivator {
	private List<LazyServiceInstance> instances;
	private LazyServiceInstance.DoDeactive finalAction;

	public MultiLazyServiceInstanceDeactivator(List<LazyServiceInstance> paramServices, LazyServiceInstance.DoDeactive paramDo) {
		this.instances = Collections.unmodifiableList(paramServices);
		this.finalAction = paramDo;
	}

	/**
	 * If all inner instances agree to deactive, the action given in the constructor will be executed.
	 *
	 * @return true if accepted deactive and executed the final action successfully.
	 */
	public boolean deactive() {
		// A fresh iterator per call, so separate deactive calls never share position.
		DoDeactiveImpl instance = new DoDeactiveImpl();
		instance.remaining = instances.iterator();
		return instance.execute();
	}

	private class DoDeactiveImpl implements LazyServiceInstance.DoDeactive {
		private Iterator<LazyServiceInstance> remaining;

		@Override
		public boolean execute() {
			if (remaining.hasNext()) {
				// Each tryDeactive calls back into execute while holding its own lock. Every
				// instance is therefore locked and marked when finalAction runs, and a refusal
				// unwinds with each instance rolling back. Recursion depth equals the number of
				// instances.
				return remaining.next().tryDeactive(this);
			} else {
				// With an empty list, finalAction runs at once.
				return finalAction.execute();
			}
		}
	}
}
