package com.torrerio.data.processing.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): runs a worker main of the
 * engine's data library in several child processes. The worker mains live in the engine's library,
 * so running them needs the native GIS engine.
 */
public class MultiProcessManager {

    private static final String NO_ENGINE = "the native GIS engine is not available";

    private final Object processMain;
    private final int processCount;
    private final String libraryPath;
    private final List<ProcessBuildingListener> buildingListeners = new ArrayList<>();
    private final List<ProcessFinishedListener> finishedListeners = new ArrayList<>();
    private volatile boolean cancel;

    public MultiProcessManager(Object processMain, int processCount, String libraryPath) {
        this.processMain = processMain;
        this.processCount = processCount;
        this.libraryPath = libraryPath;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void addProcessBuildingListener(ProcessBuildingListener listener) {
        buildingListeners.add(listener);
    }

    public void addProcessFinishedListener(ProcessFinishedListener listener) {
        finishedListeners.add(listener);
    }

    /** Registers the task run while the child processes report progress. */
    public void send(Runnable task) {
    }

    /** Registers the receiver of the child processes' messages. */
    public void getMessage(Consumer<String> receiver) {
    }

    public void Run() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
