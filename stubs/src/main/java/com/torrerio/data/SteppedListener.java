package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a listener told of the progress of a long engine operation.
 */
public interface SteppedListener extends java.util.EventListener {

    void stepped(SteppedEvent event);
}
