/*
 * Notifies ProcessRunningListener instances of process-running events. Where possible, it also
 * records each event as a TRACE step in the running process's history. Listeners are kept in a
 * Swing EventListenerList keyed by listener class.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.events.ProcessRunningEvent;
import com.torrerio.sps.core.events.ProcessRunningListener;
import com.torrerio.sps.core.history.IProcessHistory;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.workflow.ProcessManager;

import java.util.Arrays;

import javax.swing.event.EventListenerList;

/**
 <p>运行的事件支持器。</p>
 */
public class ProcessEventHandler {

    protected EventListenerList listenerList = new EventListenerList();

    public void addProcessRunningListener(ProcessRunningListener listener) {

        listenerList.add(ProcessRunningListener.class, listener);
    }

    public void removeProcessRunningListener(ProcessRunningListener listener) {

        listenerList.remove(ProcessRunningListener.class, listener);
    }

    public void fireProcessRunningChanged(ProcessRunningEvent e) {
        fireProcessRunningChanged(e, false);
    }

    /**
     * 触发进程运行变更。
     *
     * @param e                          进程运行事件
     * @param findParentThreadProcessHistory 尝试寻找父线程的流程记录。适用情形:  线程池，<b>子线程</b>执行一个耗时任务，在<b>主线程</b>同步等待结果，fork-join 亦适用。<br>
     *                                   {@code true  }在父线程的流程记录中记录当前日志；<br>
     *                                   {@code false }在当前日志的流程记录中记录当前日志。
     */
    public void fireProcessRunningChanged(ProcessRunningEvent e, boolean findParentThreadProcessHistory) {
        // The history is looked up by the current thread's name. The flag lets an event from a
        // worker thread be logged under the history of the thread that is waiting on it.
        IProcessHistory history =
                ProcessManager.getHistoryManager().tryFindRunningProcessHistory(Thread.currentThread().getName(), findParentThreadProcessHistory);
        // The event is recorded only if a history, its parent workflow history and that parent's
        // lazy operation all exist. Otherwise nothing is recorded, but listeners are still called.
        Optional.ofNullable(history).map(IProcessHistory::getParent)
                .map(IWorkflowHistory::getLazyOperation)
                .ifPresent(operation -> operation.addProcessStepContent(history.getId(), e, Level.TRACE, Level.TRACE,
                        System.currentTimeMillis()));

        // Listeners are notified after recording, on the calling thread, including when no history
        // was found.
        Arrays.stream(listenerList.getListeners(ProcessRunningListener.class)).forEach(listener -> listener.running(e));
    }
}
