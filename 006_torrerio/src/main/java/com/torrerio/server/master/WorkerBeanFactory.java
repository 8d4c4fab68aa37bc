/*
 * Looks up worker-side service proxies in the RPC Registry by a worker's external id string, with
 * one getter per service interface. setRegistry must be called first. The WorkerId overload
 * converts through toExternalForm, so both overloads of getInstancesSettingUpdater query the same
 * key.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.Log4JConfigurator;
import com.torrerio.server.api.WorkerInstanceSettingUpdater;
import com.torrerio.server.api.WorkerTerminator;
import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.rpc.Registry;
import com.torrerio.services.util.MethodInvokingHelper;

/**
 * 获取worker端的一些服务。
 */
public class WorkerBeanFactory {
    private Registry registry;

    public WorkerInstanceSettingUpdater getInstancesSettingUpdater(WorkerId workerId) {
        return registry.get(workerId.toExternalForm(), WorkerInstanceSettingUpdater.class);

    }

    public WorkerInstanceSettingUpdater getInstancesSettingUpdater(String id) {
        return registry.get(id, WorkerInstanceSettingUpdater.class);

    }

    public void setRegistry(Registry value) {
        registry = value;
    }

    public Log4JConfigurator getLog4JConfigurator(String id) {
        return registry.get(id, Log4JConfigurator.class);

    }

    public WorkerTerminator getWorkerTerminator(String id) {
        WorkerTerminator workerTerminator = registry.get(id, WorkerTerminator.class);
        // The registry's terminator is handed out only after wrapping by
        // MethodInvokingHelper.ignoreException; WorkerLifecycleManager calls terminate on it in a
        // loop over workers.
        return MethodInvokingHelper.ignoreException(workerTerminator,
                WorkerTerminator.class);
    }

    public WorkspaceInfoGetter getWorkspaceInfoGetter(String id) {
        return registry.get(id, WorkspaceInfoGetter.class);
    }
}
