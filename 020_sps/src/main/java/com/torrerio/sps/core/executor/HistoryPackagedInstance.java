/*
 * Presents a stored workflow history as an execution instance, with progress derived from the
 * recorded process statuses. The number of processes is counted once by XPath over the history's
 * model XML and cached. Processes that succeeded or were ignored each count as a full share. Every
 * other process adds its latest step progress divided by the process count. For example, with 4
 * processes, 2 finished and one at step progress 50: 50/4 = 12.5, plus 2/4*100 = 50, gives 62.5,
 * returned as 62.
 */
package com.torrerio.sps.core.executor;

import cn.hutool.core.util.XmlUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.history.IProcessHistory;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.history.impl.ProcessEntry;
import com.torrerio.sps.core.history.impl.ProcessStepContent;

public class HistoryPackagedInstance implements IExecutionInstance {
    protected final String name;
    protected final IWorkflowHistory history;
    /**
     * Zero means not yet counted, so a model with no processes is counted again on every call.
     */
    private int processCount;

    public HistoryPackagedInstance(String name, IWorkflowHistory history) {
        this.name = name;
        this.history = history;
    }

    @Override
    public String getName() {
        return name;
    }


    @Override
    public int getProgress() {
        if (processCount == 0) {
            processCount = XmlUtil.getNodeListByXPath("processflow/processes/process",
                    XmlUtil.readXML(history.getModel()))
                                  .getLength();

            // With no processes there is nothing to divide by, so progress is 0.
            if (processCount == 0) {
                return 0;
            }
        }
        double result = 0;
        int finished = 0;
        for (IProcessHistory processHistory : history.getProcesses()) {
            String status = processHistory.getStatus();

            if (StringUtils.stringEquals(status, "succeeded") ||
                    StringUtils.stringEquals(status, "ignored")) {
                finished++;
            } else {
                double current = 0;
                ProcessEntry[] entries = processHistory.getEntries();
                // Entries are scanned from the end, so the latest step content supplies the
                // progress. A process with no step content adds 0.
                for (int i = entries.length - 1; i >= 0; i--) {
                    ProcessEntry entry = entries[i];

                    if (entry != null &&
                            entry.getContent() instanceof ProcessStepContent) {
                        ProcessStepContent content = (ProcessStepContent) entry.getContent();

                        current = content.getProgress();
                        break;
                    }
                }

                result += current / processCount;
            }
        }

        result += finished / (double) processCount * 100;

        return (int) result;
    }

    /**
     * Per-process progress is only 100, for succeeded or ignored processes, or 0 for any other
     * status or an unknown id.
     */
    @Override
    public int getProgress(String processId) {
        IProcessHistory processHistory = history.getProcessHistory(processId);

        if (processHistory == null) {
            return 0;
        }

        String status = processHistory.getStatus();

        if (StringUtils.stringEquals(status, "succeeded") ||
                StringUtils.stringEquals(status, "ignored")) {
            return 100;
        }

        return 0;
    }

    @Override
    public IWorkflowHistory getHistory() {
        return history;
    }
}
