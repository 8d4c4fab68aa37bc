package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): adds and removes the listeners of the engine's long operations.
 */
public class SteppedHelper {

    private static final java.util.List<SteppedListener> LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final SteppedListener[] listeners;

    private volatile boolean cancelled;

    private SteppedHelper(SteppedListener[] listeners) {
        this.listeners = listeners;
    }

    /** Registers listeners for the engine's long operations; the returned helper removes them again. */
    public static SteppedHelper addListeners(SteppedListener... listeners) {
        if (listeners != null) {
            for (SteppedListener listener : listeners) {
                if (listener != null) {
                    LISTENERS.add(listener);
                }
            }
        }
        return new SteppedHelper(listeners);
    }

    public static void removeListeners(SteppedListener... listeners) {
        if (listeners != null) {
            for (SteppedListener listener : listeners) {
                LISTENERS.remove(listener);
            }
        }
    }

    public void removeListeners() {
        removeListeners(listeners);
    }

    /** Tells each of the listeners (SteppedListener objects) of the event. */
    public static void fire(java.util.Collection<?> listeners, SteppedEvent event) {
        if (listeners != null) {
            fire(listeners.toArray(new SteppedListener[0]), event);
        }
    }

    /** Tells each of the listeners of the event. */
    public static void fire(SteppedListener[] listeners, SteppedEvent event) {
        if (listeners != null) {
            for (SteppedListener listener : listeners) {
                if (listener != null) {
                    listener.stepped(event);
                }
            }
        }
    }

    /** Asks the operation these listeners follow to stop. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
