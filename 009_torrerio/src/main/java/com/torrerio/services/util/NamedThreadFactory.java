/*
 * ThreadFactory that numbers threads from 1 for each factory instance, so the name "io" yields
 * io-1, io-2 and so on; the daemon flag is fixed per factory.
 */
package com.torrerio.services.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread it makes "name-N", optionally as a daemon thread.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final boolean daemon;
    /**
     * An atomic counter keeps the numbers unique when several threads create threads at the same
     * time.
     */
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        // Threads are non-daemon by default, so they keep the JVM alive.
        this(name, false);
    }

    public NamedThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
        thread.setDaemon(daemon);
        return thread;
    }
}
