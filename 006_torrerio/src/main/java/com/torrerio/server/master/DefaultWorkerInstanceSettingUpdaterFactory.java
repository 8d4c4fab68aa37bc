/*
 * Hands out per-worker InstancesSettingUpdater objects by asking the WorkerBeanFactory for the one
 * matching the worker id; setWorkerBeanFactory must run before get.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.api.WorkerInstanceSettingUpdaterFactory;
import com.torrerio.server.commontypes.WorkerId;

public class DefaultWorkerInstanceSettingUpdaterFactory implements
		WorkerInstanceSettingUpdaterFactory {

	private WorkerBeanFactory workerBeanFactory;

	@Override
	public InstancesSettingUpdater get(WorkerId workerId) {
		return workerBeanFactory.getInstancesSettingUpdater(workerId);
	}

	public void setWorkerBeanFactory(WorkerBeanFactory value) {
		this.workerBeanFactory = value;
	}
}
