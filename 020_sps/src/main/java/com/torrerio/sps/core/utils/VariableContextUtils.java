/*
 * Refreshes the variable context of workflow items in an order that follows their links.
 * updateVariableContext walks forward breadth first from the leading items, or from the given
 * items, asking each item for its context and telling process items to refresh.
 * updateVariablePreContext works backward instead, using a stack so that each unfinished
 * predecessor is refreshed before the item that depends on it.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class VariableContextUtils {
    private VariableContextUtils() {
    }

    public static void updateVariableContext(IWorkflow workflow){
        // Starts from the model's leading items. If there are none, the overload below returns
        // without doing anything.
        updateVariableContext(workflow, workflow.getModel().getLeadingItems());
    }

    public static void updateVariableContext(IWorkflow workflow, IWorkflowItem... startItem) {

        /*
         * 从入口项开始，采用广度优先遍历策略，更新工作流中所有可达项的变量上下文。
         */
        if (ArrayUtil.isEmpty(startItem)) {
            return;
        }

        // Only finished items are filtered when successors are offered. An item reachable by two
        // paths, such as C after both A and B, can therefore be queued twice and refreshed twice.
        // An item finished earlier is never queued again, so cycles end.
        LinkedList<IWorkflowItem> queue = new LinkedList<>(Arrays.asList(startItem));
        Set<IWorkflowItem> finished = new HashSet<>();
        IWorkflowItem item;

        while (!queue.isEmpty()) {
            item = queue.poll();

            if (item instanceof IProcessItem) {
                // 更新自身上下文，此时也会更新上游的上下文
                ((IProcessItem) item).getVariableContext(true);
            } else {
                item.getVariableContext();
            }

            // 将已经更新完成的项目进行添加
            finished.add(item);
            // 将下游项加入队列
            Arrays.stream(workflow.getModel().getNextItems(item))
                    // 过滤掉已经处理好了的
                    .filter(o -> !finished.contains(o))
                    .forEach(queue::offer);
        }
    }

    /**
     * 更新流程中传递进来的上游数据节点的变量的上下文
     */
    public static void updateVariablePreContext(IWorkflow workflow, IWorkflowItem... startItem) {

        if (ArrayUtil.isEmpty(startItem)) {
            return;
        }

        // LinkedList push and pop both act on the head, so this is a LIFO stack. An item is only
        // updated once none of its predecessors are unfinished, apart from ones already waiting
        // beneath it on the stack. Otherwise it is pushed back beneath them.
        LinkedList<IWorkflowItem> stack = new LinkedList<>(Arrays.asList(startItem));
        Set<IWorkflowItem> finished = new HashSet<>();
        Set<IWorkflowItem> waiting = new HashSet<>();
        IWorkflowItem item;

        while (!stack.isEmpty()) {
            item = stack.pop();

            // Example: for C with unfinished predecessors A and B, the stack becomes B, A, C from
            // the top. B and A are refreshed first, then C pops with no pending predecessors and
            // is refreshed last.
            IWorkflowItem[] workflowItems = workflow.getModel().getPreItems(item);
            List<IWorkflowItem> preItems = Arrays.stream(workflowItems)
                    // 过滤掉处理过的项来避免死循环
                    .filter(o -> !finished.contains(o) && !waiting.contains(o)).collect(Collectors.toList());

            // Waiting items count as resolved, which stops a cycle from pushing forever. Example:
            // with A feeding B and B feeding A, starting at B, A is refreshed while B waits, and
            // then B is refreshed.
            if (CollUtil.isEmpty(preItems)) {
                if (item instanceof IProcessItem) {
                    // 更新自身上下文，此时也会更新上游的上下文
                    ((IProcessItem) item).getVariableContext(true);
                } else {
                    item.getVariableContext();
                }

                // 在更新完以后，该项目已经是最新值了。
                finished.add(item);
            } else {
                // 采用入栈出栈的深度优先遍历策略，先处理所有上游项，而后再处理下游项。

                // 回收当前项
                stack.push(item);
                waiting.add(item);
                // 将其依赖的上游先回收
                preItems.forEach(stack::push);
            }
        }
    }
}
