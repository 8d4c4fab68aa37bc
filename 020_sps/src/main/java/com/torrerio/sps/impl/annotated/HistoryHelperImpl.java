/*
 * Holds the process history given at construction and returns it unchanged; the no-argument
 * constructor leaves it null.
 */
package com.torrerio.sps.impl.annotated;

import com.torrerio.sps.core.history.IHistoryHelper;
import com.torrerio.sps.core.history.IProcessHistory;

public class HistoryHelperImpl implements IHistoryHelper {

    private IProcessHistory processHistory;

    public HistoryHelperImpl() {
    }

    public HistoryHelperImpl(IProcessHistory processHistory) {
        this.processHistory = processHistory;
    }

    @Override
    public IProcessHistory getProcessHistory() {
        return processHistory;
    }
}
