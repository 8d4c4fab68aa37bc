/*
 * Runs the plan's workflow each time a trigger fires, on a copy rather than on the plan's own
 * workflow object. execute() serializes the plan's workflow to XML with its owner cleared and
 * loads it back. An optional before-hook may then replace that copy, and the copy is wrapped as a
 * named process when the plan names one. The result runs through a custom or default executor
 * instance with the plan's tags merged in, and the instance is then handed to an optional
 * after-hook. setExecutionPlan must be called before execute, which reads the plan without a null
 * check.
 */
package com.torrerio.sps.executionplan.impls;

import cn.hutool.core.lang.UUID;

import com.alibaba.fastjson.annotation.JSONField;
import com.torrerio.sps.core.AbstractPropertyDescriptionSupport;
import com.torrerio.sps.core.IPropertyDescription;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.executor.DefaultWorkflowExecutor;
import com.torrerio.sps.core.executor.IExecutionInstance;
import com.torrerio.sps.core.executor.IRuntimeExecutionInstance;
import com.torrerio.sps.core.serializer.xml.XmlSerializerFactory;
import com.torrerio.sps.core.utils.XmlUtils;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.impls.Workflow;
import com.torrerio.sps.executionplan.ExecutionPlanManager;
import com.torrerio.sps.executionplan.IExecutionPlan;
import com.torrerio.sps.executionplan.ITrigger;
import com.torrerio.sps.processes.WorkflowProcess;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * 触发器抽象类
 */
public abstract class AbstractTrigger extends AbstractPropertyDescriptionSupport<IPropertyDescription> implements ITrigger {

    /**
     * Each new trigger gets a random UUID string as its id, which setID can replace; the plan keys
     * its trigger map by this value, so ids must be unique within one plan.
     */
    private String                                            triggerId          = UUID.randomUUID().toString();

    /**
     * Triggers start out enabled, and a started plan only starts triggers whose flag is true.
     */
    private boolean                                           enable             = true;

    /**
     * Left out of JSON so that serializing a trigger does not pull in its plan, which itself holds
     * the trigger.
     */
    @JSONField(serialize = false)
    private IExecutionPlan                                    executionPlan;

    /**
     * Optional hook that receives this trigger and the copied workflow and returns the workflow to
     * run; when null the copy runs as loaded.
     */
    private BiFunction<ITrigger, IWorkflow, IWorkflow> beforeExecuteFunc;

    /**
     * Holds the consumer set through setAfterExecuteFunc and returned by getAfterExecuteFunc; it
     * is called with the executed instance.
     */
    private Consumer<IExecutionInstance>                beforeExecuteInstance;

    @Override
    public void setID(String id) {
        triggerId = id;
    }

    @Override
    public String getID() {
        return triggerId;
    }

    @Override
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public void setExecutionPlan(IExecutionPlan executionPlan) {
        this.executionPlan = executionPlan;
    }

    @Override
    public IExecutionPlan getExecutionPlan() {
        return executionPlan;
    }

    @Override
    public void execute() {
        // Without a workflow there is nothing to run, so execute returns silently.
        IWorkflow workflow = executionPlan.getWorkflow();
        if (workflow == null) {
            return;
        }
        // 创建一个工作流副本
        String owner = workflow.getOwner();
        // The owner is cleared only while serializing, so the copy carries no owner; it is put
        // back on the original right after the copy is loaded.
        workflow.setOwner(null);
        String xmlContent = XmlSerializerFactory.getWorkflowXML(workflow);

        // Loading the XML back yields a separate workflow object, so hooks and the run change the
        // copy rather than the plan's workflow.
        IWorkflow copywf = XmlSerializerFactory.loadWorkflow(XmlUtils.stringToDocument(xmlContent));
        workflow.setOwner(owner);

        BiFunction<ITrigger, IWorkflow, IWorkflow> beforeExecuteFunc = getBeforeExecuteFunc();
        if (beforeExecuteFunc != null) {
            // 在执行前对副本工作流进行修改
            copywf = beforeExecuteFunc.apply(this, copywf);
        }

        // When the plan names no workflow process, the copy is used directly.
        IWorkflow preparedWorkflow = wrapWorkflowProcess(copywf);

        IRuntimeExecutionInstance executor = null;

        // A custom instance factory registered on the manager takes precedence; if it returns
        // null, the default executor creates the instance.
        Function<IWorkflow, IRuntimeExecutionInstance> func = ExecutionPlanManager.instance().getCustomExecutionInstance();
        if (func != null) {
            executor = func.apply(preparedWorkflow);
        }

        if (executor == null) {
            executor = new DefaultWorkflowExecutor(preparedWorkflow).createInstance();
        }

        // Tags already on the instance are kept and the plan's tags are added on top, replacing
        // any colliding keys; a null tag map starts out empty.
        Map<String, String> workflowTags = executor.getTags();
        if (workflowTags == null) {
            workflowTags = new HashMap<>();
        }
        workflowTags.putAll(executionPlan.initExecutorTag());
        executor.setTags(workflowTags);
        executor.execute();

        // The after-hook is called only after executor.execute() has returned.
        Consumer<IExecutionInstance> consumer = getAfterExecuteFunc();
        if (consumer != null) {
            consumer.accept(executor);
        }
    }

    /**
     * Wraps the copy as a process with the plan's process name inside a new workflow that has the
     * copy's name and meta info; without a process name the copy is returned as is.
     */
    private IWorkflow wrapWorkflowProcess(IWorkflow copiedWorkflow) {
        Name processName = executionPlan.getWorkflowProcessName();
        if (processName == null) {
            return copiedWorkflow;
        }
        WorkflowProcess process = new WorkflowProcess(copiedWorkflow, processName, false);
        Workflow wfWrapper = new Workflow(copiedWorkflow.getName(), copiedWorkflow.getMetaInfo());
        wfWrapper.addProcess(process);
        return wfWrapper;
    }

    @Override
    public boolean getEnable() {
        return this.enable;
    }

    /**
     * The unchecked cast means T must match the stored value's type, or a ClassCastException
     * surfaces where the caller uses the result; a null property yields defaultValue.
     */
    protected <T> T getPropertyOrDefault(String propertyName, T defaultValue) {
        T result = (T) getProperty(propertyName);
        if (result == null) {
            result = defaultValue;
        }
        return result;
    }

    @Override
    public void setBeforeExecuteFunc(BiFunction<ITrigger, IWorkflow, IWorkflow> beforeExecuteFunc) {
        this.beforeExecuteFunc = beforeExecuteFunc;
    }

    @Override
    public void setAfterExecuteFunc(Consumer<IExecutionInstance> afterExecuteFunc) {
        this.beforeExecuteInstance = afterExecuteFunc;
    }

    @Override
    public BiFunction<ITrigger, IWorkflow, IWorkflow> getBeforeExecuteFunc() {
        return this.beforeExecuteFunc;
    }

    @Override
    public Consumer<IExecutionInstance> getAfterExecuteFunc() {
        return this.beforeExecuteInstance;
    }

}
