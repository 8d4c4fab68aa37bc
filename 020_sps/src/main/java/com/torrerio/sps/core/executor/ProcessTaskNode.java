/*
 * Task node that runs one process item and turns the outcome into a TaskResult. The TaskResult
 * constructor also stores the result on this node.
 */
package com.torrerio.sps.core.executor;

import com.torrerio.sps.core.exeptions.ExecutionInterruptedException;
import com.torrerio.sps.core.workflow.IProcessItem;

/**
 * 计算可执行处理的执行
 */
public class ProcessTaskNode extends AbstractTaskNode {

    private final IProcessItem processItem;

    public ProcessTaskNode(IProcessItem processItem) {
        super(processItem);
        this.processItem = processItem;
    }

    @Override
    public void cancel() {
        // 取消当前执行的任务
        processItem.cancel();
    }

    @Override
    TaskResult executeTask() {
        // The success check comes first. A false return then counts as cancelled only when the
        // item reports isCancel, and otherwise as failed. Only ExecutionInterruptedException
        // becomes a TaskException; other exceptions leave this method.
        TaskResult taskResult;
        try {
            if (processItem.execute()) {
                taskResult = new TaskSucceeded(this);
            } else if (processItem.isCancel()) {
                taskResult = new TaskCancelled(this);
            } else {
                taskResult = new TaskFailed(this);
            }
        } catch (ExecutionInterruptedException e) {
            taskResult = new TaskException(this, e);
        }
        return taskResult;
    }

}
