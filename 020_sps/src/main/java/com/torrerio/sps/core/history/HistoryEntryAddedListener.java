/*
 * Listener called through entryAdded when an entry joins a history; getFilter returns null unless
 * an implementation overrides it.
 */
package com.torrerio.sps.core.history;

import java.util.EventListener;
import java.util.function.Function;

public interface HistoryEntryAddedListener extends EventListener {

    default Function<IHistoryEntry,Boolean> getFilter(){
        return null;
    }

    void entryAdded(HistoryEntryAddedEvent e);
}
