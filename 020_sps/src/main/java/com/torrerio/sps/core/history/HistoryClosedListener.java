/*
 * Callback receiving a HistoryClosedEvent once a workflow history has closed.
 */
package com.torrerio.sps.core.history;

import java.util.EventListener;

public interface HistoryClosedListener extends EventListener {

    void closed(HistoryClosedEvent e);
}
