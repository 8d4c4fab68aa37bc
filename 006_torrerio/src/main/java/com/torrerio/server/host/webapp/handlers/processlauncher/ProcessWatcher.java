package com.torrerio.server.host.webapp.handlers.processlauncher;

import java.io.Closeable;

/**
 * Waits for a child process to end and tells its handler the exit code; closing it stops the
 * watching without telling.
 */
public class ProcessWatcher extends Thread implements Closeable {
    private final Process process;
    private final ProcessExitHandler handler;
    private volatile boolean closed;

    public ProcessWatcher(Process process, ProcessExitHandler handler) {
        this.process = process;
        this.handler = handler;
        setDaemon(true);
        setName("ProcessWatcher");
    }

    @Override
    public void run() {
        try {
            int code = process.waitFor();
            if (!closed) {
                handler.exited(code);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() {
        closed = true;
        interrupt();
    }
}
