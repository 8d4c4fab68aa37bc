/*
 * Filter that ignores the value it is given and instead checks the result held by a parent task
 * node, which is set through setParentTaskNode. It passes when that result's exact class is
 * TaskFailed or TaskException. If no parent has been set it passes unconditionally, so
 * setParentTaskNode must be called before filter for the check to apply.
 */
package com.torrerio.sps.core.filters;

import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.executor.TaskException;
import com.torrerio.sps.core.executor.TaskFailed;
import com.torrerio.sps.core.executor.TaskNode;
import com.torrerio.sps.core.executor.TaskResult;
import com.torrerio.sps.core.workflow.IFilterPropertyDescription;
import com.torrerio.sps.core.workflow.impls.AbstractFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 判断当前执行节点执行状态的过滤器
 * 当父节点的执行结果类型为“TaskFailed”或“TaskException”时，过滤结果为“true”
 */
public class ExecuteFailedFilter extends AbstractFilter<Object> {
    public static final String IS_FAILED = "IsFailed";
    /**
     * Matching uses List.contains on the exact class, so subclasses of these result types do not
     * count.
     */
    public final List<Class<? extends TaskResult>> supportTaskResultTypes = Arrays.asList(TaskFailed.class, TaskException.class);
    private TaskNode parentTaskNode;

    @Override
    protected void initPropertyDescriptions(List<IFilterPropertyDescription> propertyDescriptions) {
    }

    @Override
    public Class<Object> getSupportedType() {
        return Object.class;
    }

    @Override
    public String getName() {
        return IS_FAILED;
    }

    @Override
    public String getTitle() {
        return CoreProperties.getString("Title_ExecuteFailedFilter");
    }

    @Override
    public String getDescription() {
        return CoreProperties.getString("Title_ExecuteFailedFilter");
    }

    @Override
    public boolean filter(Object node) {
        //判断父节点的执行状态，如果“TaskFailed“或”TaskException“，则判断为true
        if (parentTaskNode != null) {
            TaskResult parentTaskResult = parentTaskNode.getTaskResult();
            // A null result maps to null, which is not in the list, so a parent with no result yet
            // makes the filter return false.
            return supportTaskResultTypes.contains(parentTaskResult == null ? null : parentTaskResult.getClass());
        }
        return true;
    }

    public void setParentTaskNode(TaskNode taskNode) {
        this.parentTaskNode = taskNode;
    }

    /**
     * Returns a copy, so callers cannot change which result types this filter matches.
     */
    @Override
    public List<Class<? extends TaskResult>> supportTaskResultType() {
        return new ArrayList<>(this.supportTaskResultTypes);
    }
}
