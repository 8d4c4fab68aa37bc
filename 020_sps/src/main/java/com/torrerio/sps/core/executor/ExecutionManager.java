package com.torrerio.sps.core.executor;

import cn.hutool.cache.Cache;
import cn.hutool.core.collection.CollUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.utils.HistoryUtils;
import com.torrerio.sps.core.utils.SoftLRUCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Running instances live in a map keyed by name. Finished ones move to an LRU cache bounded at 100
 * entries. Lookups try the cache first, then the running map, and can fall back to stored workflow
 * history.
 */
public class ExecutionManager {
    private static volatile ExecutionManager instance;

    /**
     * Holds only finished instances, capped at 100. Once an entry is evicted, it can be found only
     * through history.
     */
    private final Cache<String, IExecutionInstance> cache = new SoftLRUCache<>(100);
    private final Map<String, IExecutionInstance> instances = new ConcurrentHashMap<>();
    private boolean cleanExecutorAfterExecute = false;

    /**
     * get execution instance
     *
     * @param id the identification of instance
     * @return if not found, null will return.
     */
    public IExecutionInstance getExecutionInstance(String id) {
        return getExecutionInstance(id, false);
    }

    /**
     * get execution instance
     *
     * @param id              the identification of instance
     * @param tryFindHistory  whether to attempt to restore the terminated execution instance if the instance is not be
     *                        found.
     * @return if not found, null will return.
     */
    public IExecutionInstance getExecutionInstance(String id, boolean tryFindHistory) {
        // The cache is checked first, so an id present in both stores resolves to the finished
        // instance.
        IExecutionInstance instance = cache.get(id);
        if (instance == null) {
            instance = instances.get(id);
        }
        // The history fallback builds a new TerminatedInstance on every call and never stores it
        // in either collection.
        if (instance == null && tryFindHistory) {
            IWorkflowHistory history = HistoryUtils.getWorkflowHistoryByID(id);
            if (history != null) {
                instance = new TerminatedInstance(id, history);
            }

        }
        return instance;
    }

    /**
     * remove the identification of instance which bind to the
     * execution instance when executed.
     *
     * @param id the identification of instance
     */
    public void removeExecutionInstance(String id) {
        cache.remove(id);
        instances.remove(id);
    }

    /**
     * get execution instance list.
     *
     * @param tags user defined labels
     * @return if not found, an empty list will return
     */
    public List<IExecutionInstance> getExecutionInstance(Map<String, String> tags) {
        return getExecutionInstance(tags, false);
    }

    /**
     * get execution instance list.
     *
     * @param tags                  user defined labels
     * @param tryFindHistory        whether to attempt to restore the terminated execution instance if the instance is not be
     *                              found.
     * @return if not found, an empty list will return
     */
    public List<IExecutionInstance> getExecutionInstance(Map<String, String> tags, boolean tryFindHistory) {
        List<IExecutionInstance> result = new ArrayList<>();
        instances.values()
                 .stream()
                 .filter(instance -> matchesTags(tags, instance))
                 .forEach(result::add);

        Iterator<IExecutionInstance> iterator = cache.iterator();
        while (iterator.hasNext()) {
            IExecutionInstance instance = iterator.next();
            if (matchesTags(tags, instance)) {
                result.add(instance);
            }
        }

        if (tryFindHistory) {
            // The history predicate skips ids that are still cached, so those finished instances
            // are not listed twice.
            List<IWorkflowHistory> histories = HistoryUtils.getWorkflowHistoriesBy(
                    (history) -> !cache.containsKey(history.getId()) && HistoryUtils.isTagsMatch(history, tags),
                    Integer.MAX_VALUE);

            for (IWorkflowHistory history : histories) {
                // Checked again because the cache can change between the history query and this
                // loop.
                if (!cache.containsKey(history.getId())) {
                    result.add(new TerminatedInstance(history.getId(), history));
                }
            }
        }

        return result;
    }

    /**
     * An instance with no tags never matches, not even an empty filter. An empty filter matches
     * every instance that has at least one tag.
     */
    private static boolean matchesTags(Map<String, String> tags, IExecutionInstance instance) {
        Map<String, String> instanceTags = instance.getTags();
        if (CollUtil.isEmpty(instanceTags)) {
            return false;
        }
        return tags.entrySet().stream().allMatch(e -> instanceTags.containsKey(e.getKey()) &&
                StringUtils.stringEquals(e.getValue(), instanceTags.get(e.getKey())));
    }

    IRuntimeExecutionInstance createInstance(String name, IWorkflowExecutor executor) {
        ExecutionInstanceImpl executionInstance = new ExecutionInstanceImpl(name, executor);
        add(executionInstance);
        return executionInstance;
    }

    /**
     * add an execution instance.
     *
     * @param instance execution instance
     */
    public void add(IExecutionInstance instance) {
        if (instance != null) {
            // Keyed by name, so a later instance with the same name replaces the earlier one.
            instances.put(instance.getName(), instance);
        }
    }

    /**
     * when an instance finished, it can transform the instance's status in running
     * instance cache to finished instance cache.
     *
     * @param instance The instance has finished.
     */
    public void finishedInstance(IExecutionInstance instance) {
        // Removed from the running map before the cache put, so for a moment a lookup by this name
        // finds neither.
        if (instance != null) {
            instances.remove(instance.getName());
            cache.put(instance.getName(), instance);
        }
    }

    public boolean isCleanExecutorAfterExecute() {
        return cleanExecutorAfterExecute;
    }

    public void setCleanExecutorAfterExecute(boolean cleanExecutorAfterExecute) {
        this.cleanExecutorAfterExecute = cleanExecutorAfterExecute;
    }

    /**
     * Double-checked locking. It relies on the field being volatile so that other threads see a
     * fully built instance.
     */
    public static ExecutionManager getInstance() {
        if (instance == null) {
            synchronized (ExecutionManager.class) {
                if (instance == null) {
                    instance = new ExecutionManager();
                }
            }
        }
        return instance;
    }
}
