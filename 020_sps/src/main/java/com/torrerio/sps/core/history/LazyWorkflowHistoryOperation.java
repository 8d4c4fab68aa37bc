package com.torrerio.sps.core.history;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.events.ProcessRunningEvent;
import com.torrerio.sps.core.history.impl.ProcessStepContent;
import com.torrerio.sps.core.log.Level;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * 延迟构建的运行历史记录操作
 */
public class LazyWorkflowHistoryOperation {
    /**
     * Package-private, so instances come from within this package, for example through
     * IWorkflowHistory.getLazyOperation.
     */
    LazyWorkflowHistoryOperation(IWorkflowHistory history) {
        this.history = history;
    }

    /**
     * Each method checks this for EmptyWorkflowHistory before calling any supplier. When history
     * is empty, the supplier never runs and the content is never built.
     */
    private final IWorkflowHistory history;
    /**
     * Holds the last recorded step event per process id. Entries are replaced but never removed
     * here. This is a plain HashMap with no locking of its own.
     */
    private final Map<String, ProcessRunningEvent> pendingEvents = new HashMap<>();

    /**
     * 延迟设置模型
     *
     * @param modelSupplier
     */
    public void setModel(Supplier<String> modelSupplier) {
        // Returning before modelSupplier.get() is what makes the setter lazy: a disabled history
        // costs no model building.
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        // The supplier is invoked at most once, synchronously, on the calling thread.
        history.setModel(modelSupplier.get());
    }

    /**
     * 延迟设置流程名称
     *
     * @param workflowNameSupplier
     */
    public void setWorkflowName(Supplier<String> workflowNameSupplier) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.setWorkflowName(workflowNameSupplier.get());
    }

    /**
     * 延迟设置 ID
     *
     * @param idSupplier
     */
    public void setId(Supplier<String> idSupplier) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.setId(idSupplier.get());
    }

    /**
     * 延迟添加历史记录条目
     *
     * @param entrySupplier
     */
    public void add(Supplier<IHistoryEntry> entrySupplier) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.add(entrySupplier.get());
    }

    /**
     * 延迟添加
     *
     * @param contentSupplier
     * @param level
     */
    public void addContent(Supplier<IHistoryContent> contentSupplier, Level level) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.addContent(contentSupplier.get(), level);
    }

    /**
     * 延迟添加
     *
     * @param contentSupplier
     * @param level
     * @param entryTime
     */
    public void addContent(Supplier<IHistoryContent> contentSupplier, Level level, long entryTime) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.addContent(contentSupplier.get(), level, entryTime);
    }

    /**
     * 延迟添加
     *
     * @param contentSupplier
     * @param level
     * @param displayLevel
     */
    public void addContent(Supplier<IHistoryContent> contentSupplier, Level level, Level displayLevel) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.addContent(contentSupplier.get(), level, displayLevel);
    }

    public void addContent(Supplier<IHistoryContent> contentSupplier, Level level, Level displayLevel, long entryTime) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.addContent(contentSupplier.get(), level, displayLevel, entryTime);
    }

    /**
     * 延迟添加
     *
     * @param processId
     * @param contentSupplier
     * @param level
     */
    public void addProcessContent(String processId, Supplier<IHistoryContent> contentSupplier, Level level) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.addProcessContent(processId, contentSupplier.get(), level);
    }

    /**
     * 延迟添加
     *
     * @param processId
     * @param contentSupplier
     * @param level
     * @param entryTime
     */
    public void addProcessContent(String processId, Supplier<IHistoryContent> contentSupplier, Level level,
                                  long entryTime) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.addProcessContent(processId, contentSupplier.get(), level, entryTime);
    }

    /**
     * 延迟添加
     *
     * @param processId
     * @param contentSupplier
     * @param level
     * @param displayLevel
     */
    public void addProcessContent(String processId, Supplier<IHistoryContent> contentSupplier, Level level,
                                  Level displayLevel) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.addProcessContent(processId, contentSupplier.get(), level, displayLevel);
    }

    /**
     * 延迟添加
     *
     * @param processId
     * @param contentSupplier
     * @param level
     * @param displayLevel
     * @param entryTime
     */
    public void addProcessContent(String processId, Supplier<IHistoryContent> contentSupplier, Level level,
                                  Level displayLevel, long entryTime) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.addProcessContent(processId, contentSupplier.get(), level, displayLevel, entryTime);
    }

    /**
     * 添加流程步骤内容历史
     *
     * @param processId    进程 ID
     * @param event        进程事件
     * @param level        日志级别
     * @param displayLevel 显示级别
     * @param entryTime    事件时间
     */
    public void addProcessStepContent(String processId, ProcessRunningEvent event, Level level, Level displayLevel,
                                      long entryTime) {
        // Records progress events for a process while collapsing repeats against the last event
        // stored for that process id.
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }

        // A null event is ignored and leaves the stored baseline unchanged.
        if (event == null) {
            return;
        }

        // 进行事件去重处理
        if (pendingEvents.containsKey(processId)) {
            ProcessRunningEvent event1 = pendingEvents.get(processId);
            // With equal progress, no new entry is added whatever the message. Only an identical
            // message triggers the in-place update below.
            if (event1.getProgress() == event.getProgress()) {
                if (StringUtils.stringEquals(event1.getMessage(), event.getMessage())) {
                    // The search covers every entry at the given level that carries a
                    // ProcessStepContent, not only this process's entries. The last one found is
                    // taken.
                    List<IHistoryEntry> appendTo = Arrays.stream(history.getEntries(level)).filter(entry -> {
                        return entry.getContent() instanceof ProcessStepContent;
                    }).collect(Collectors.toList());
                    // If no such entry exists, nothing is changed and the event is still dropped.
                    if (CollUtil.isNotEmpty(appendTo)) {
                        IHistoryEntry entry = appendTo.get(appendTo.size() - 1);
                        ((ProcessStepContent) entry.getContent()).setContent(event.toString());
                        // The updated entry takes the newer time, so a repeated event moves the
                        // existing entry forward instead of adding a new one.
                        entry.setTime(entryTime);
                    }
                }
                return;
            }
        }
        // 消息为空时不记录
        if (StrUtil.isEmpty(event.getMessage())) {
            return;
        }
        // The baseline is stored before the entry is added. If adding throws, the event still
        // counts as the last one seen for this process.
        pendingEvents.put(processId, event);
        // event.toString() is evaluated inside this call, so the entry text reflects the event's
        // state at this moment.
        addProcessContent(processId, () -> {
            return new ProcessStepContent(event.toString());
        }, level, displayLevel, entryTime);
    }

    public void trace(Supplier<String> msgSupplier) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.trace(msgSupplier.get());
    }

    public void traceInProcess(String processId, Supplier<String> msgSupplier) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.traceInProcess(processId, msgSupplier.get());
    }

    public void debug(Supplier<String> msgSupplier) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.debug(msgSupplier.get());
    }

    public void debugInProcess(String processId, Supplier<String> msgSupplier) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.debugInProcess(processId, msgSupplier.get());
    }

    public void info(Supplier<String> msgSupplier) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.info(msgSupplier.get());
    }

    public void infoInProcess(String processId, Supplier<String> msgSupplier) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.infoInProcess(processId, msgSupplier.get());
    }

    public void warn(Supplier<String> msgSupplier) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.warn(msgSupplier.get());
    }

    public void warnInProcess(String processId, Supplier<String> msgSupplier) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.warnInProcess(processId, msgSupplier.get());
    }

    /**
     * A Throwable is passed as is; only String messages go through a supplier.
     */
    public void warn(Throwable throwable) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.warn(throwable);
    }

    public void warnInProcess(String processId, Throwable throwable) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.warnInProcess(processId, throwable);
    }

    public void error(Supplier<String> msgSupplier) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.error(msgSupplier.get());
    }

    public void errorInProcess(String processId, Supplier<String> msgSupplier) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.errorInProcess(processId, msgSupplier.get());
    }

    public void error(Throwable throwable) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.error(throwable);
    }

    public void errorInProcess(String processId, Throwable throwable) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.errorInProcess(processId, throwable);
    }

    public void fatal(Supplier<String> msgSupplier) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.fatal(msgSupplier.get());
    }

    public void fatalInProcess(String processId, Supplier<String> msgSupplier) {
        if (history instanceof EmptyWorkflowHistory) {
            return;
        }
        history.fatalInProcess(processId, msgSupplier.get());
    }
}
