package com.torrerio.sps.core.history;

import java.util.EventListener;

/**
 * Callback notified with a HistoryOpenedEvent each time a history opens.
 */
public interface HistoryOpenedListener extends EventListener {
    void opened(HistoryOpenedEvent e);
}
