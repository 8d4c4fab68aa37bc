/*
 * Routes a log event into the history of the workflow process running on the event's thread.
 * appendLogEventInfo looks up the history manager and then the running process history by thread
 * name. It hands the message and the throwable text separately to appendProcessContent, which
 * files each non-empty one with the parent workflow history under the process id. Nothing is
 * recorded without a thread name, a history manager, a running process or a parent history.
 */
package com.torrerio.sps.core.log;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.history.IProcessHistory;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.history.WorkflowHistoryManager;
import com.torrerio.sps.core.history.impl.GPAppenderContent;
import com.torrerio.sps.core.workflow.ProcessManager;

public class GPLogUtil {

    public static void appendLogEventInfo(LogEventInfo logEventInfo) {
        try {
            if (logEventInfo == null) {
                return;
            }
            String threadName = logEventInfo.getThreadName();
            if (StringUtils.isNullOrEmpty(threadName)) {
                return;
            }

            WorkflowHistoryManager historyManager = ProcessManager.getHistoryManager(false);
            if (historyManager == null) {
                return;
            }
            // The second argument is true for WARN, ERROR, FATAL and OFF, whose values are 4 or
            // above; a null level throws here and is caught below.
            IProcessHistory processHistory = historyManager.tryFindRunningProcessHistory(threadName, logEventInfo.getLevel().getValue() >= Level.WARN.getValue());
            // Events stamped before the process started are dropped.
            if (processHistory != null && processHistory.getStartTime() <= logEventInfo.getTimeStamp()) {
                appendProcessContent(logEventInfo.getTimeStamp(), logEventInfo.getLevel(), logEventInfo.getMessage(), processHistory);
                appendProcessContent(logEventInfo.getTimeStamp(), logEventInfo.getLevel(), logEventInfo.getThrowableStr(), processHistory);
            }
        } catch (Exception e) {
            // Failures are logged rather than thrown, so logging never breaks the caller.
            LoggerUtils.error(GPLogUtil.class, e);
        }
    }

    private static void appendProcessContent(long timeStamp, Level level, String content, IProcessHistory processHistory) {
        if (processHistory == null) {
            return;
        }
        IWorkflowHistory parentHistory = processHistory.getParent();
        if (parentHistory == null) {
            return;
        }

        if (StringUtils.isNotNullOrEmpty(content)) {
            // A supplier is passed rather than a built object, so the GPAppenderContent is only
            // created when the supplier is invoked.
            parentHistory.getLazyOperation().addProcessContent(processHistory.getId(),
                    () -> {
                        return new GPAppenderContent(content);
                    },
                    level,
                    timeStamp);
        }
    }
}
