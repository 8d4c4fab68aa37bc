/*
 * Abstract TimerTask for reporting this node to a cluster. run comes from the subclass, and the
 * setters configure identity, role flags, tokens, the report address, the URI root and the
 * reporting targets, while getStatus exposes the reporter status.
 */
package com.torrerio.server.api;

import com.torrerio.server.config.ReporterInfo;

import java.util.TimerTask;

/**
 * As a TimerTask, an instance can be scheduled on a java.util.Timer only once; scheduling the same
 * instance again throws IllegalStateException.
 */
public abstract class ClusterReportTasker extends TimerTask {

    public abstract void setId(String id);

    public abstract void setIsControllable(boolean isControllable);

    public abstract void setIsTileWorker(boolean isTileWorker);

    public abstract void setIsSparkWorker(boolean isSparkWorker);

    public abstract void setToken(String token);

    public abstract void setControlToken(String controlToken);

    public abstract void setServiceToken(String serviceToken);

    public abstract void setReportAddress(String reportAddress);

    public abstract void setURIRoot(String uriRoot);

    public abstract void setIsReporterRemoved(boolean isReporterRemoved);

    public abstract void setLocalAddressSetted(boolean isSetted);

    public abstract boolean isLocalAddressSetted();

    public abstract void setReportToUsingCluster(boolean reportToUsingCluster);

    public abstract void setReportToLocal(boolean reportToLocal);

    public abstract ReporterInfo.Status getStatus();

    public abstract void setApplyRepositorySettingOfMaster(boolean applyRepositorySettingOfMaster);

}
