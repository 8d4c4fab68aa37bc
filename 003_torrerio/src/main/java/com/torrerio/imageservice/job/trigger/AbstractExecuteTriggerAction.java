/*
 * Adds start and stop to the mosaic collection trigger. start receives the parsed workflow and
 * returns false when it cannot run it, and stop halts whatever start set running. The identity
 * fields and callback are set through the base constructor.
 */
package com.torrerio.imageservice.job.trigger;

import com.torrerio.sps.core.executor.IExecutionInstance;
import com.torrerio.sps.core.workflow.IWorkflow;

import java.util.function.Consumer;

/**
 * 可启动/停止的镶嵌采集器观测者
 *
 */

public abstract class AbstractExecuteTriggerAction extends AbstractExecuteTrigger {

    protected AbstractExecuteTriggerAction(String providerName,
            String collectionName,
            String collectionID,
            Consumer<IExecutionInstance> callback) {
        super(providerName, collectionName, collectionID, callback);
        this.providerName = providerName;
        this.collectionName = collectionName;
        this.callback = callback;
    }

    /**
     * 开启当前镶嵌采集器观测者
     */
    public abstract boolean start(IWorkflow workflow);

    /**
     * 停止当前镶嵌采集器观测者
     */
    public abstract boolean stop();

}
