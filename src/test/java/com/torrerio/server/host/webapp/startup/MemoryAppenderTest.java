/*
 * Tests the in-memory Log4j appender that keeps recent events. It caps ordinary events at 15,
 * keeps ERROR events past that cap, stays consistent under concurrent appends, and, once attached
 * with init, receives logged events without Log4j reporting status errors. Each test builds its
 * own appender with createAppender, and only the last one attaches it to the logging system.
 */
package com.torrerio.server.host.webapp.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.SimpleMessage;
import org.apache.logging.log4j.status.StatusData;
import org.apache.logging.log4j.status.StatusListener;
import org.apache.logging.log4j.status.StatusLogger;
import org.junit.Test;

public class MemoryAppenderTest {

    /**
     * Builds a bare event carrying only a level and a message, which is all the appender is tested
     * on here.
     */
    private static LogEvent event(Level level, String message) {
        return Log4jLogEvent.newBuilder().setLevel(level).setMessage(new SimpleMessage(message)).build();
    }

    @Test
    public void errorEventsAreKeptWhenNonErrorEventsAreTrimmed() {
        // Only the name is given; the other two factory arguments are null.
        MemoryAppender appender = MemoryAppender.createAppender("memory", null, null);
        for (int i = 0; i < 10; i++) {
            appender.append(event(Level.INFO, "info " + i));
        }
        // The error arrives after 10 INFO events and is followed by 10 more, 21 in all. Trimming
        // ordinary events would drop the oldest, and the error must still be among those kept.
        appender.append(event(Level.ERROR, "failed to start"));
        for (int i = 10; i < 20; i++) {
            appender.append(event(Level.INFO, "info " + i));
        }

        int errors = 0;
        for (LogEvent e : appender.getList()) {
            if (e.getLevel() == Level.ERROR) {
                errors++;
            }
        }
        assertEquals(1, errors);
    }

    @Test
    public void nonErrorEventsStayTrimmedWhenLogIsNotPolled() {
        MemoryAppender appender = MemoryAppender.createAppender("memory", null, null);
        for (int i = 0; i < 40; i++) {
            appender.append(event(Level.INFO, "info " + i));
        }
        // 40 INFO events are appended and only 15 remain, so trimming happens on append and does
        // not wait for a reader of the list.
        assertEquals(15, appender.getList().size());
    }

    @Test
    public void concurrentAppendsKeepTheEventListIntact() throws Exception {
        final MemoryAppender appender = MemoryAppender.createAppender("memory", null, null);
        // Holds a throwable thrown by any worker thread, since an exception in another thread
        // would not fail the test by itself.
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread(() -> {
                try {
                    // 4 threads each append 2000 events, 8000 in total. The list must still end at
                    // exactly 15 with no exception.
                    for (int i = 0; i < 2000; i++) {
                        appender.append(event(Level.INFO, "info " + i));
                    }
                } catch (Throwable e) {
                    failure.set(e);
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertNull(failure.get());
        assertEquals(15, appender.getList().size());
    }

    @Test
    public void initializedAppenderTakesEventsWithoutLifecycleError() {
        MemoryAppender appender = MemoryAppender.createAppender("memory", null, null);
        final List<String> errors = new ArrayList<>();
        // Captures ERROR-level messages from Log4j's internal status logger, which is where
        // appender lifecycle errors are reported.
        StatusListener listener = new StatusListener() {
            public void log(StatusData data) { errors.add(data.getFormattedStatus()); }
            public Level getStatusLevel() { return Level.ERROR; }
            public void close() { }
        };
        StatusLogger.getLogger().registerListener(listener);
        // After init the appender receives events logged through LogManager, which the size check
        // below relies on.
        appender.init();
        try {
            LogManager.getLogger(MemoryAppenderTest.class).error("failed to start");
        } finally {
            // destroy and removing the listener run in finally, so neither the appender nor the
            // listener stays registered for other tests if logging throws.
            appender.destroy();
            StatusLogger.getLogger().removeListener(listener);
        }
        assertEquals(1, appender.getList().size());
        assertEquals(Collections.emptyList(), errors);
    }
}
