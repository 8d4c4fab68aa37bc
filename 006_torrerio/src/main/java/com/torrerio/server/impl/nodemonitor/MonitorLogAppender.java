/*
 * A Log4j 2 appender that turns each accepted log event into a MonitorLogMessage holding the
 * formatted text, level name and timestamp. The message is handed to the MonitorMQHelper singleton
 * for sending. Null events, events raised by this class or logged under its name, and anything at
 * INFO or below are dropped.
 */
package com.torrerio.server.impl.nodemonitor;

import com.torrerio.services.monitor.commontypes.MonitorLogMessage;

import java.io.Serializable;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

/**
 * 将日志事件作为监控日志消息发送出去
 */
public class MonitorLogAppender extends AbstractAppender {

    public static final String LOG4J_APPENDER_MONITOR_LOG_NAME = "Supermap_Iserver_Monitor_Log";

    protected MonitorLogAppender(String name, Filter filter,
                                 Layout<? extends Serializable> layout) {
        super(name, filter, layout);
    }

    @Override
    public void append(LogEvent event) {
        if (shouldIgnore(event)) {
            return;
        }
        MonitorLogMessage msg = new MonitorLogMessage();
        msg.content = event.getMessage().getFormattedMessage();
        msg.level = event.getLevel().toString();
        msg.time = event.getTimeMillis();
        MonitorMQHelper.getInstance().sendMonitorLogMessage(msg);

    }

    /**
     * 过滤不需要处理的 LogEvent 的情况
     *
     * @param event :当前处理的消息
     * @return :true：忽略；false：下一步处理
     */
    boolean shouldIgnore(LogEvent event) {
        if (event == null) {
            return true;
        }

        // 本类产生的日志不处理
        if (this.getClass().getCanonicalName()
                .equals(event.getSource().getClassName())) {
            return true;
        }

        //过滤来自本类 Logger 的消息
        if (this.getClass().getCanonicalName()
                .equals(event.getLoggerName())) {
            return true;
        }

        //忽略 INFO 及更低级别的消息
        if (Level.INFO.isMoreSpecificThan(event.getLevel())) {
            return true;
        }

        return false;
    }
}
