package com.torrerio.sps.core.history;

/**
 * addtional history entry
 * <p>
 * its additional message is restored by {@link #loadAdditionalMessage(String)}
 * </p>
 *
 */
public interface IAdditionalHistoryEntry extends IHistoryEntry {

    /**
     * use to identify entry type
     *
     * @return
     */
    String getEntryType();

    /**
     * Rebuilds the entry's extra state from the stored history message text.
     */
    void loadAdditionalMessage(String historyMessage);
}
