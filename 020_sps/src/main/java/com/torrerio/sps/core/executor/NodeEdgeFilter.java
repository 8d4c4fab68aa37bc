package com.torrerio.sps.core.executor;

import cn.hutool.core.collection.ListUtil;

import com.torrerio.sps.core.workflow.IFilter;

/**
 * <pre>
 *  连接 {@link TaskNode} 输入边过滤器
 * </pre>
 */
public interface NodeEdgeFilter {


    /**
     * 过滤器操作
     *
     * @return 是否成功
     */
    boolean filter();


    /**
     * 判断过滤器是否可使用
     *
     * @param taskResult 上游任务执行的结果
     * @return 是否可用
     */
    default boolean canFilter(TaskResult taskResult) {
        // Without a filter, the edge is usable only after the upstream succeeded, was ignored or
        // was unreachable. Failed, exception and cancelled results block it. The class must match
        // exactly, so subclasses do not count.
        IFilter filter = getFilter();
        if (filter == null) {
            return ListUtil.toList(new Class[]{TaskSucceeded.class, TaskIgnored.class, TaskUnreachable.class})
                    .contains(taskResult.getClass());
        }
        return filter.supportTaskResultType().contains(taskResult.getClass());
    }

    /**
     * 获取过滤器
     *
     * @return 过滤器
     */
    default IFilter getFilter() {
        return null;
    }

    /**
     * 设置输入边过滤器
     *
     * @param filter 过滤器
     */
    default void setFilter(IFilter filter) {
    }

    /**
     * 获取缓存的过滤结果
     *
     * @return 是否可用
     */
    default Boolean getCachedFilter() {
        // The default is false, not null.
        return false;
    }

    /**
     * Both endpoints are null unless an implementation overrides them.
     */
    default TaskNode getFrom() {
        return null;
    }

    default TaskNode getTo() {
        return null;
    }

}
