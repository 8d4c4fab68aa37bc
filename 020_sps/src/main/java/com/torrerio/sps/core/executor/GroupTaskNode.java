/*
 * Runs a group item as a task in the scheduler's DAG and turns the outcome of a switch-case group
 * into a task result. The constructor registers a status listener on the group, so it is in place
 * before execution starts. When the group finishes with a non-zero status, the listener walks the
 * tasks of a switch-case group, starting at its input item. Each reached task is finished as
 * unreachable when the group status is 8 and as cancelled otherwise. Groups that are not
 * switch-case succeed at once in executeTask.
 */
package com.torrerio.sps.core.executor;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.exeptions.ExecutionInterruptedException;
import com.torrerio.sps.core.workflow.IGroupItem;
import com.torrerio.sps.core.workflow.ISwitchCaseGroupItem;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

public class GroupTaskNode extends AbstractTaskNode {
    private final IGroupItem groupItem;
    private final ISchedulerHelper schedulerHelper;

    public GroupTaskNode(IGroupItem groupItem, ISchedulerHelper executorHelper) {
        super(groupItem);
        this.groupItem = groupItem;
        this.schedulerHelper = executorHelper;
        executorHelper.getExecutor()
                      .addWorkflowItemStatusChangedListener(groupItem, e -> {
                          TaskResult finishedResult = e.getFinishedResult();
                          // A missing result or status 0 leaves the inner tasks untouched.
                          if (finishedResult != null && finishedResult.getStatus() != 0) {
                              if (this.groupItem instanceof ISwitchCaseGroupItem) {
                                  // finish the tasks of the switch-case group from its input item up to its output item
                                  AtomicReference<Consumer<TaskNode>> ref = new AtomicReference<>();
                                  ISwitchCaseGroupItem item = (ISwitchCaseGroupItem) this.groupItem;
                                  ref.set(reachedTask -> {
                                      TaskResult result = finishedResult.getStatus() == 8 ?
                                              new TaskUnreachable(reachedTask) :
                                              new TaskCancelled(reachedTask);
                                      executorHelper.finishedTask(result,
                                              reachedTask.getWorkflowItem() == item.getGroupOutputItem() ?
                                                      null :
                                                      ref.get());
                                  });
                                  // The walk starts at the DAG node of the group input item.
                                  ref.get()
                                     .accept(executorHelper.getExecutor()
                                                           .getTaskDAG()
                                                           .getNode(item.getGroupInputItem()));
                              }
                          }
                      });
    }

    @Override
    TaskResult executeTask() {
        try {
            if (groupItem instanceof ISwitchCaseGroupItem) {
                ISwitchCaseGroupItem switchCaseGroupItem = (ISwitchCaseGroupItem) this.groupItem;
                // A false return from execute is looked at further. If every inner item's finished
                // result is a success or unreachable, the whole group is unreachable. Otherwise,
                // including when an inner item has no finished result, the group fails and the
                // failure is logged.
                if (!switchCaseGroupItem.execute(schedulerHelper)) {
                    if (Arrays.stream(switchCaseGroupItem.getItems())
                              .map(schedulerHelper.getExecutor()
                                                  .getTaskDAG()::getNode)
                              .map(schedulerHelper.getExecutor()
                                                  .getTaskManager()::getFinishedResult)
                              .allMatch(task -> (task instanceof TaskSucceeded) || (task instanceof TaskUnreachable))) {
                        return new TaskUnreachable(this);
                    } else {
                        LoggerUtils.getLogger(getClass())
                                   .error(MessageFormat.format("{0} execute failed.",
                                           this.groupItem.getTitle()));
                        return new TaskFailed(this);
                    }
                }
            }
            return new TaskSucceeded(this);
        } catch (ExecutionInterruptedException e) {
            LoggerUtils.getLogger(getClass())
                       .error(MessageFormat.format("{0} execute exception: {1}",
                               this.groupItem.getTitle(),
                               e.getMessage()), e);
            return new TaskException(this, e);
        }
    }
}
