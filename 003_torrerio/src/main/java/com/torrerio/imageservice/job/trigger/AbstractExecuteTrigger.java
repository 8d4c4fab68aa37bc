/*
 * Holds the identity and callback shared by mosaic collection triggers, and declares what each
 * concrete trigger must supply: the workflow model file, the parameters passed to that model, and
 * an ID used as the execution plan key. Subclasses build the ITrigger in their constructors and
 * store it in the trigger field. The callback receives each finished execution instance.
 */
package com.torrerio.imageservice.job.trigger;

import com.torrerio.sps.core.executor.IExecutionInstance;
import com.torrerio.sps.executionplan.ITrigger;

import java.util.Map;
import java.util.function.Consumer;

/**
 * 镶嵌采集器观测者
 *
 */
public abstract class AbstractExecuteTrigger {
    /**
     * 采集器所在的工作组名称
     */
    protected String providerName;

    /**
     * 采集器名称
     */
    protected String collectionName;

    /**
     * 采集器ID
     */
    protected String collectionID;

    /**
     * 触发器
     */
    protected ITrigger trigger;

    /**
     * 任务执行实例回调函数
     */
    protected Consumer<IExecutionInstance> callback;

    public AbstractExecuteTrigger(String providerName, String collectionName, String collectionID, Consumer<IExecutionInstance> callback) {
        this.providerName = providerName;
        this.collectionName = collectionName;
        this.collectionID = collectionID;
        this.callback = callback;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getCollectionName() {
        return collectionName;
    }


    /**
     * Null until a subclass constructor assigns the trigger.
     */
    public ITrigger getTrigger() {
        return trigger;
    }

    public Consumer<IExecutionInstance> getCallback() {
        return callback;
    }

    /**
     * 模型路径
     *
     * @return java.lang.String
     */
    public abstract String getModelFilePath();

    /**
     * 参数集合
     */
    public abstract Map<String, Object> getParams();

    /**
     * 计算出每个镶嵌采集器观测者ID
     */
    public abstract String computeTriggerID();
}
