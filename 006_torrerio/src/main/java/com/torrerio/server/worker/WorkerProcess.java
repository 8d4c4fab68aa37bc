package com.torrerio.server.worker;

import com.torrerio.services.event.SimpleEventHelper;

/**
 * Watches a started worker process and tells its listeners how it ended: exit code 0 is a normal
 * exit, any other code an abnormal one.
 */
public class WorkerProcess {

    /** Told how the watched worker process ended. */
    public interface Listener {
        void processExited();

        void processExitedAbnormal(String reason);

        void lostControl();
    }

    private final Listener listenerDelegate = SimpleEventHelper.createDelegate(Listener.class);
    private Process process;

    public void addListener(Listener listener) {
        SimpleEventHelper.addListener(listenerDelegate, listener);
    }

    public void setProcess(Process process) {
        this.process = process;
    }

    public void start() {
        Thread watcher = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int code = process.waitFor();
                    if (code == 0) {
                        listenerDelegate.processExited();
                    } else {
                        listenerDelegate.processExitedAbnormal("worker process exit code " + code);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    listenerDelegate.lostControl();
                }
            }
        }, "WorkerProcessWatcher");
        watcher.setDaemon(true);
        watcher.start();
    }
}
