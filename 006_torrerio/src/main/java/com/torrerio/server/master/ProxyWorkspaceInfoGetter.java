/*
 * Every query is routed afresh through target(), so a worker that appears or disappears between
 * calls changes where the next query goes. The delegating methods pass their arguments and results
 * through unchanged. The local WorkspaceInfoTool is built at most once, lazily, and kept after
 * workers appear, ready for when the worker list is empty again.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.commontypes.WorkerInfo;
import com.torrerio.server.worker.WorkspaceInfoTool;
import com.torrerio.services.components.commontypes.ValidateInfo;
import com.torrerio.services.components.commontypes.ValidateResult;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Answers workspace questions for the host. With worker processes (a WorkerBeanFactory given), it
 * asks the WorkspaceInfoGetter of the first worker; without them, or while no worker is known, it
 * reads the workspace in this process with a WorkspaceInfoTool.
 */
public class ProxyWorkspaceInfoGetter implements WorkspaceInfoGetter {
    /**
     * Null when built with the no-argument constructor; target() then never asks a worker and
     * always uses the local tool.
     */
    private final WorkerBeanFactory workerBeanFactory;
    /**
     * Set after construction; until it is set, target() uses the local tool even when a factory is
     * present.
     */
    private WorkersInfoContainer workersInfoContainer;
    /**
     * volatile so the double-checked creation in target() publishes a fully built tool to other
     * threads.
     */
    private volatile WorkspaceInfoGetter localGetter;

    public ProxyWorkspaceInfoGetter() {
        this(null);
    }

    public ProxyWorkspaceInfoGetter(WorkerBeanFactory workerBeanFactory) {
        this.workerBeanFactory = workerBeanFactory;
    }

    public void setWorkersInfoContainer(WorkersInfoContainer value) {
        this.workersInfoContainer = value;
    }

    /**
     * Chooses the delegate on each call and keeps no worker getter. Example: with workers [w1,
     * w2], queries go to the getter the factory returns for w1's id; with a null or empty list
     * they go to the local tool.
     */
    private WorkspaceInfoGetter target() {
        if (workerBeanFactory != null && workersInfoContainer != null) {
            List<WorkerInfo> workers = workersInfoContainer.getWorkers();
            if (workers != null && !workers.isEmpty()) {
                // Only the first worker in the container's order is asked; no other worker is
                // tried if that call fails.
                return workerBeanFactory.getWorkspaceInfoGetter(workers.get(0).getId());
            }
        }
        // Double-checked locking: the outer check avoids the lock once the tool exists, and the
        // inner one stops two threads that both saw null from each building a tool.
        if (localGetter == null) {
            synchronized (this) {
                if (localGetter == null) {
                    localGetter = new WorkspaceInfoTool();
                }
            }
        }
        return localGetter;
    }

    @Override
    public List<String> getDatasourceNames(String workspacePath) {
        return target().getDatasourceNames(workspacePath);
    }

    @Override
    public List<String> getVectorDatasetNames(String workspacePath, String datasourceName) {
        return target().getVectorDatasetNames(workspacePath, datasourceName);
    }

    @Override
    public List<String> getNetworkDatasetNames(String workspacePath, String datasourceName) {
        return target().getNetworkDatasetNames(workspacePath, datasourceName);
    }

    @Override
    public List<String> getNetwork3DDatasetNames(String workspacePath, String datasourceName) {
        return target().getNetwork3DDatasetNames(workspacePath, datasourceName);
    }

    @Override
    public List<String> getPointDatasetNames(String workspacePath, String datasourceName) {
        return target().getPointDatasetNames(workspacePath, datasourceName);
    }

    @Override
    public List<String> getLineDatasetNames(String workspacePath, String datasourceName) {
        return target().getLineDatasetNames(workspacePath, datasourceName);
    }

    @Override
    public Collection<String> getTabularDatasetNames(String workspacePath, String datasourceName) {
        return target().getTabularDatasetNames(workspacePath, datasourceName);
    }

    @Override
    public List<String> getFieldInfoNames(String workspacePath, String datasourceName, String datasetName) {
        return target().getFieldInfoNames(workspacePath, datasourceName, datasetName);
    }

    @Override
    public List<Map<String, List<String>>> getTextFieldInfoNames(String workspacePath, String datasourceName, String datasetName) {
        return target().getTextFieldInfoNames(workspacePath, datasourceName, datasetName);
    }

    @Override
    public List<String> getChildFieldNames(String workspacePath, String datasourceName, String datasetName) {
        return target().getChildFieldNames(workspacePath, datasourceName, datasetName);
    }

    @Override
    public List<String> getFieldInfoCaptions(String workspacePath, String datasourceName, String datasetName) {
        return target().getFieldInfoCaptions(workspacePath, datasourceName, datasetName);
    }

    @Override
    public List<String> getMapNames(String workspacePath) {
        return target().getMapNames(workspacePath);
    }

    @Override
    public boolean checkWorkspaceContainsScene(String workspacePath) {
        return target().checkWorkspaceContainsScene(workspacePath);
    }

    @Override
    public ValidateResult getValidateResult(ValidateInfo info) {
        return target().getValidateResult(info);
    }

    @Override
    public boolean isMultiInstanceSupport(String workspacePath) {
        return target().isMultiInstanceSupport(workspacePath);
    }

    @Override
    public boolean hasWorkspace(String workspacePath) {
        return target().hasWorkspace(workspacePath);
    }

    /**
     * Overload keyed by an int hash of connection information, forwarded the same way as the path
     * form.
     */
    @Override
    public boolean hasWorkspace(int workspaceConnectionInfoHashCode) {
        return target().hasWorkspace(workspaceConnectionInfoHashCode);
    }
}
