/*
 * Forwards log events raised through LogFile into the workflow history while a process item runs.
 * preHandle points the single shared listener at the run's history and the current item, then
 * registers it with LogFile, and postHandle unregisters it. Each event's LogLevel is mapped to a
 * history Level, and its message is queued as process content under the item's id.
 */
package com.torrerio.iobjects.processes;

import com.torrerio.data.LogFile;
import com.torrerio.data.LogFileEvent;
import com.torrerio.data.LogFileListener;
import com.torrerio.data.LogLevel;
import com.torrerio.sps.core.executor.IRuntimeExecutionInstance;
import com.torrerio.sps.core.executor.extension.IExecutePlugin;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.history.impl.GPAppenderContent;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IWorkflowItem;

/**
 * 在处理项执行期间，将 UGO 日志转入工作流历史
 */
public class UGOLogPlugin implements IExecutePlugin {

    /**
     * One listener is reused for every item, so preHandle overwrites its history and item before
     * each registration.
     */
    private final GPALogFileListener logListener;

    public UGOLogPlugin() {
        logListener = new GPALogFileListener();
    }

    @Override
    public void preHandle(IRuntimeExecutionInstance instance, IWorkflowItem item) {
        // Items that are not process items get no listener; postHandle has no such check and
        // removes the listener for every item.
        if (!(item instanceof IProcessItem)) {
            return;
        }
        logListener.setHistory(instance.getHistory());
        logListener.setItem(item);
        LogFile.addLogListener(logListener);
    }

    @Override
    public void postHandle(IRuntimeExecutionInstance instance, IWorkflowItem item) {
        LogFile.removeLogListener(logListener);
    }


    public static class GPALogFileListener implements LogFileListener {
        private IWorkflowHistory history;
        private IWorkflowItem   item;

        @Override
        public void log(LogFileEvent event) {
            LogLevel level = event.getLevel();
            Level level1;
            if (level == LogLevel.OFF) {
                level1 = Level.OFF;
            } else {
                // Other levels map by hundreds plus one: a value of 200 gives 2 + 1 = 3, which
                // findLevel matches against Level.getValue().
                level1 = findLevel(level.value() / 100 + 1);
            }
            history.getLazyOperation().addProcessContent(item.getId(), () -> (new GPAppenderContent(event.getMessage())),
                    level1);
        }

        private Level findLevel(int i) {
            for (Level level : Level.values()) {
                if (level.getValue() == i) {
                    return level;
                }
            }
            // Any computed number that matches no Level falls back to TRACE.
            return Level.TRACE;
        }

        /**
         * 设置 history
         * @param history history
         */
        public void setHistory(IWorkflowHistory history) {
            this.history = history;
        }

        /**
         * 设置 item
         * @param item item
         */
        public void setItem(IWorkflowItem item) {
            this.item = item;
        }
    }


}
