/*
 * Adapts one workflow runtime instance to the SchedulableGroup contract, reading its task DAG and
 * status manager. Maximum concurrency is the number of distinct leaf nodes reachable from
 * unfinished nodes, capped by the instance's own limit. The group reports pending work until
 * finished plus running tasks cover every node including the root. Priority comes from the
 * instance's execution priority.
 */
package com.torrerio.sps.core.executor.schedule;

import cn.hutool.core.collection.CollUtil;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.executor.IRuntimeExecutionInstance;
import com.torrerio.sps.core.executor.TaskDAG;
import com.torrerio.sps.core.executor.TaskNode;
import com.torrerio.sps.core.executor.TaskStatusManager;
import com.torrerio.sps.core.utils.DAGUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * @className: WorkflowExecutorScheduleGroup
 * @description: 工作流执行调度组
 */
public class WorkflowExecutorScheduleGroup implements SchedulableGroup {

    private final IRuntimeExecutionInstance runtimeInstance;

    public WorkflowExecutorScheduleGroup(IRuntimeExecutionInstance runtimeInstance) {
        this.runtimeInstance = runtimeInstance;
    }

    /**
     * 最大并发数；指的是当前分组任务的最大并发数，当前分组中并发最大的任务，例如并行流程中的每个子流程中的完整过程最大的是哪个子流程。
     *
     * @return 最大并发数
     */
    @Override
    public int getMaxConcurrency() {
        //获取任务分布图
        TaskDAG dag = runtimeInstance.getTaskDAG();
        //获取任务状态管理器
        TaskStatusManager statusManager = runtimeInstance.getStatusManager();
        if (dag != null && statusManager != null) {
            //基于未完成的叶子节点进行计算，按树形结构的话，最大的不可执行数就是最大并发度
            Stream<TaskNode> stream = Arrays.stream(dag.getNodes())
                    .filter(node -> !statusManager.isFinished(node))
                    .map(node -> DAGUtils.getLeafNodes(node, n -> CollUtil.toList(n.getChildren())))
                    //汇总所有的叶子节点
                    .reduce((list1, list2) -> Stream.concat(list1.stream(), list2.stream()).collect(Collectors.toList()))
                    //以防为空
                    .orElse(new ArrayList<>())
                    .stream()
                    //进行去重
                    .distinct();

            int maxConcurrency = (int) stream.count();
            // A count of zero, or a missing DAG or status manager, falls through to the instance
            // limit alone.
            if (maxConcurrency > 0) {
                //与最大并发取最小值
                if (runtimeInstance.getMaxConcurrencyNumber() > 0) {
                    // For example, 3 leaves with an instance limit of 2 gives 2. With a limit of
                    // zero or below, the leaf count of 3 is used.
                    return Math.min(maxConcurrency, runtimeInstance.getMaxConcurrencyNumber());
                }
                return maxConcurrency;
            }
        }
        return runtimeInstance.getMaxConcurrencyNumber();
    }

    /**
     * 获取当前是否有待执行的任务，由于工作流是有多个任务构成的，不能过快的移除改流程，否则GPAClient采集不到
     * 执行实例和任务实例的运行状态信息，所以需要进行判断，如果未执行的任务数量+正在执行中的任务不等于所有任务的总数，
     * 那么认为任务未执行完。
     *
     * @return 是否有待执行的任务
     */
    @Override
    public boolean hasNext() {
        //获取任务分布图
        TaskDAG dag = runtimeInstance.getTaskDAG();
        //获取任务状态管理器
        TaskStatusManager statusManager = runtimeInstance.getStatusManager();
        if (dag != null && statusManager != null) {
            //如果任务的总数+1（加的是根节点）大于 已经完成的任务的数量+正在执行的任务的数量 ，代表着有任务的尚未结束或者未被提交，所以有下一次执行
            if (dag.getSizeWithRootNode() > statusManager.getFinishedCount() + statusManager.getRunningTasks().length) {
                return true;
            }
            return false;
        }
        // Without a DAG or status manager, the group is treated as unfinished and is not pruned.
        return true;
    }

    @Override
    public int getPriority() {
        // Falls back to Priorities.NORMAL when no priority is available.
        return Optional.ofNullable(runtimeInstance).map(IRuntimeExecutionInstance::getExecutionPriority).orElse(Priorities.NORMAL);
    }
}
