/*
 * Log4j 2 appender that keeps logged events in an in-memory list for the startup page, which reads
 * them incrementally by offset through getLogInfos. Each append trims the list: ERROR events are
 * never removed by trimming, while non-error events are cut back once there are more than
 * maxLoggingEventNumWithoutLevelError of them, and removedCount records how many went so a
 * caller's offset can be shifted back. init attaches it to the root logger, and it also listens to
 * Log4j 1.x hierarchy events to attach itself again while it is not marked started.
 */
package com.torrerio.server.host.webapp.startup;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.spi.HierarchyEventListener;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;

@Plugin(name = "MemoryAppender", category = "Core", elementType = "appender",
        printObject = true)
public class MemoryAppender extends AbstractAppender implements HierarchyEventListener {
    /**
     * Guards against attaching to the root logger twice; init and addAppenderEvent set it,
     * removeAppenderEvent clears it.
     */
    private boolean started = false;
    /**
     * 记录的日志事件队列中暂时不是错误(ERROR)级别的日志事件的最大数目.如果日志事件对象数目超出此数量,则删除些非错误日志事件对象
     * 这样可以保证错误日志事件对象不会被误删除
     */
    private int maxLoggingEventNumWithoutLevelError = 15;
    /**
     * 删除时从头扫描并保留的非错误日志事件数目，超出此数目的非错误日志事件才会被删除
     */
    private int notDeleteNum = 5;
    //已删除的日志事件数目
    private int removedCount = 0;


    /**
     * append and getLogInfos are synchronized on this appender, so list changes and reads through
     * them do not interleave.
     */
    private List<LogEvent> events = Lists.newLinkedList();

    public MemoryAppender(String name, Filter filter, Layout<? extends Serializable> layout) {
        super(name, filter, layout);
    }

    @PluginFactory
    public static MemoryAppender createAppender(
            @PluginAttribute("name") String name,
            @PluginElement("Filter") final Filter filter,
            @PluginElement("Layout") Layout<? extends Serializable> layout) {

        // A configuration without a name gets no appender; a missing layout falls back to the
        // default pattern layout.
        if (name == null) {
            LOGGER.error("no name defined");
            return null;
        }

        if (layout == null) {
            layout = PatternLayout.createDefaultLayout();
        }

        return new MemoryAppender(name, filter, layout);
    }

    public void setMaxLoggingEventNumWithoutLevelError(int maxLoggingEventNumWithoutLevelError) {
        this.maxLoggingEventNumWithoutLevelError = maxLoggingEventNumWithoutLevelError;
    }

    public void setNotDeleteNum(int notDeleteNum) {
        this.notDeleteNum = notDeleteNum;
    }

    private int countNonErrorEvents() {
        int result = 0;
        int size = events.size();
        for (int i = 0; i < size; i++) {
            if (!Level.ERROR.equals(events.get(i).getLevel())) {
                result++;
            }
        }

        return result;
    }

    private void trimEvents() {
        int badEventNum = 0;
        for (int i = 0; i < events.size(); i++) {
            LogEvent lEvent = events.get(i);
            if(Level.ERROR.equals(lEvent.getLevel())){
                continue;
            }else if (countNonErrorEvents() > maxLoggingEventNumWithoutLevelError) {
                badEventNum++;
                if (badEventNum > notDeleteNum) {
                    events.remove(i);
                    // Step back so the element that moved into this index is examined next.
                    i--;
                    removedCount++;
                }
            }
        }
    }

    public void init() {
        started = true;
        start();
        LoggerContext log4jContext = (LoggerContext) LogManager.getContext(false);
        // Attached at level ALL, so every event reaching the root logger is offered to this
        // appender, subject to its filters.
        log4jContext.getConfiguration().getRootLogger().addAppender(this, org.apache.logging.log4j.Level.ALL, null);
        // Registering with the Log4j 1.x repository makes addAppenderEvent and removeAppenderEvent
        // run when appenders change there.
        org.apache.log4j.LogManager.getLoggerRepository().addHierarchyEventListener(this);
    }

    @Override
    public synchronized void append(LogEvent event) {
        events.add(event);
        trimEvents();
    }

    @Override
    public void addAppenderEvent(Category category, Appender appender) {
        // Repeats the attachment done in init only while this appender is not marked started.
        if(!started) {
            started = true;
            start();
            LoggerContext log4jContext = (LoggerContext) LogManager.getContext(false);
            log4jContext.getConfiguration().getRootLogger().addAppender(this, org.apache.logging.log4j.Level.ALL, null);
        }
    }

    @Override
    public void removeAppenderEvent(Category category, Appender appender) {
        // Only removal of this very object clears the flag.
        if(appender == this) {
            started = false;
        }
    }


    public List<LogEvent> getList() {
        return events;
    }

    public void setList(List<LogEvent> events) {
        this.events = events;
    }


    /**
     * Detaches from the root logger by name; the started flag is left unchanged.
     */
    public void destroy() {
        ((LoggerContext) (LogManager.getContext(false))).getConfiguration().getRootLogger().
                removeAppender(this.getName());
    }


    public synchronized StartingLogInfos getLogInfos(int offset) {
        StartingLogInfos logInfos = new StartingLogInfos();
        logInfos.content = Lists.newLinkedList();
        int size = events.size();
        // Lookup is by reference identity, so only these three constant levels map; DEBUG, TRACE,
        // FATAL or custom levels give a null level.
        Map<org.apache.logging.log4j.Level, LogInfo.Level> levelMap = new IdentityHashMap<>(8);
        levelMap.put(org.apache.logging.log4j.Level.INFO, LogInfo.Level.INFO);
        levelMap.put(org.apache.logging.log4j.Level.WARN, LogInfo.Level.WARN);
        levelMap.put(org.apache.logging.log4j.Level.ERROR, LogInfo.Level.ERROR);
        // Example: a client whose last nextOffset was 20, with 3 events trimmed since, resumes at
        // index 17; a result below zero is clamped to 0.
        offset =  (offset - removedCount) > 0 ? (offset - removedCount) : 0;
        for (int i = offset; i < size; i++) {
            LogEvent logEvent = events.get(i);
            LogInfo logInfo = new LogInfo();
            logInfo.message = logEvent.getMessage().getFormattedMessage();
            logInfo.level = levelMap.get(logEvent.getLevel());
            logInfos.content.add(logInfo);
        }

        // The count is reset on every call, whoever the caller is, and nextOffset tells that
        // caller where to resume next time.
        removedCount = 0;
        logInfos.nextOffset = size;

        return logInfos;
    }
}
