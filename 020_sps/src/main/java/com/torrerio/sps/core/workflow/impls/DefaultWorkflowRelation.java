/*
 * Workflow relation whose connect and disconnect results come from optional callbacks, defaulting
 * to success. It also carries a serializable flag, which the three-argument constructor sets to
 * true.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.util.function.Supplier;

/**
 * 工作流项之间的默认关系，连接与断开时可执行设置的回调
 *
 */
public class DefaultWorkflowRelation extends AbstractWorkflowRelation {

    /**
     * 是否可序列化
     */
    private boolean           serializable;

    private Supplier<Boolean> onConnect;

    private Supplier<Boolean> onDisConnect;

    public DefaultWorkflowRelation(IWorkflow workflow, IWorkflowItem from, IWorkflowItem to) {
        // Relations are serializable unless the four-argument constructor says otherwise.
        this(workflow, from, to, true);
    }

    public DefaultWorkflowRelation(IWorkflow workflow, IWorkflowItem from, IWorkflowItem to, boolean serializable) {
        super(workflow, from, to);
        this.serializable = serializable;
    }

    public void setOnConnect(Supplier<Boolean> onConnect) {
        this.onConnect = onConnect;
    }

    public void setOnDisConnect(Supplier<Boolean> onDisConnect) {
        this.onDisConnect = onDisConnect;
    }

    public boolean isSerializable() {
        return serializable;
    }

    public void setSerializable(boolean serializable) {
        this.serializable = serializable;
    }

    @Override
    public boolean connect() {
        if (onConnect != null) {
            // The callback's result is returned as the connect result; with no callback,
            // connecting succeeds.
            return onConnect.get();
        }
        return true;
    }

    @Override
    public boolean disconnect() {
        if (onDisConnect != null) {
            // Same rule as connect: the callback decides, otherwise true.
            return onDisConnect.get();
        }
        return true;
    }
}
