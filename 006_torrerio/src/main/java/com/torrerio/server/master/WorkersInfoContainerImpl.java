package com.torrerio.server.master;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.commontypes.CheckedWorkerStartParam;
import com.torrerio.server.commontypes.WorkerInfo;

import java.util.List;

/**
 * Keeps the information of the workers started from the current start parameters. setWorkerStartParams
 * takes new parameters; prepare builds the worker list from them, which getWorkers then returns.
 */
public class WorkersInfoContainerImpl implements WorkersInfoContainer {
	private volatile CheckedWorkerStartParam[] workerStartParams = new CheckedWorkerStartParam[0];
	private volatile List<WorkerInfo> workers = Lists.newArrayList();

	public void setWorkerStartParams(CheckedWorkerStartParam[] value) {
		this.workerStartParams = value == null ? new CheckedWorkerStartParam[0] : value.clone();
	}

	/**
	 * One WorkerInfo per start parameter, in the same order: id, ip and port of the worker and the
	 * base URI it serves at.
	 */
	public void prepare() {
		List<WorkerInfo> newWorkers = Lists.newArrayList();
		for (CheckedWorkerStartParam param : workerStartParams) {
			newWorkers.add(new WorkerInfo(param.workerId, param.localIp, Integer.parseInt(param.port), param.baseUri));
		}
		this.workers = newWorkers;
	}

	/**
	 * Copies, so callers may change the list and the WorkerInfo objects without touching this
	 * container.
	 */
	@Override
	public List<WorkerInfo> getWorkers() {
		List<WorkerInfo> result = Lists.newArrayList();
		for (WorkerInfo worker : workers) {
			result.add(new WorkerInfo(worker.getId(), worker.getIp(), worker.getPort(), worker.getBaseURL()));
		}
		return result;
	}

	public List<WorkerInfo> getWorkers(Predicate<WorkerInfo> predicate) {
		List<WorkerInfo> result = Lists.newArrayList();
		for (WorkerInfo worker : getWorkers()) {
			if (predicate.apply(worker)) {
				result.add(worker);
			}
		}
		return result;
	}
}
