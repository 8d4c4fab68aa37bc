/*
 * Implements a log4j2 appender that builds a LogEventInfo from each event and passes it to
 * GPLogUtil.appendLogEventInfo. The LogEventInfo holds the thread name, timestamp, converted
 * level, formatted message and stack trace text. createAppender builds instances, and the name,
 * filter and layout go unchanged to AbstractAppender.
 */
package com.torrerio.sps.core.log;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

/**
 * 把 log4j2 的日志事件转交 {@link GPLogUtil}，记入当前线程上正在运行的流程的历史。
 */
public class GPLog4j2Appender extends AbstractAppender {

    protected GPLog4j2Appender(String name, Filter filter, Layout<? extends Serializable> layout) {
        super(name, filter, layout);
    }

    public static GPLog4j2Appender createAppender(String name, Filter filter, Layout<? extends Serializable> layout) {
        return new GPLog4j2Appender(name, filter, layout);
    }

    @Override
    public void append(LogEvent event) {
        if (event == null) {
            return;
        }
        // An event without a message is passed on with a null message.
        String message = event.getMessage() == null ? null : event.getMessage().getFormattedMessage();
        String throwableStr = null;
        if (event.getThrown() != null) {
            StringWriter writer = new StringWriter();
            // printStackTrace into a StringWriter turns the whole trace, causes included, into a
            // single string.
            event.getThrown().printStackTrace(new PrintWriter(writer));
            throwableStr = writer.toString();
        }
        GPLogUtil.appendLogEventInfo(new LogEventInfo(event.getThreadName(), event.getTimeMillis(),
                toLevel(event.getLevel()), message, throwableStr));
    }

    /**
     * A null level becomes INFO, ALL is grouped with TRACE, and INFO and any level not listed fall
     * to the default INFO.
     */
    private static Level toLevel(org.apache.logging.log4j.Level level) {
        if (level == null) {
            return Level.INFO;
        }
        switch (level.getStandardLevel()) {
            case TRACE:
            case ALL:
                return Level.TRACE;
            case DEBUG:
                return Level.DEBUG;
            case WARN:
                return Level.WARN;
            case ERROR:
                return Level.ERROR;
            case FATAL:
                return Level.FATAL;
            case OFF:
                return Level.OFF;
            default:
                return Level.INFO;
        }
    }
}
