/*
 * Watches the SQL config store for changes and prunes its event log. The monitor hands a scanner
 * and a pre-processor to AbstractConfigMonitor. The scanner reads the database clock and queries
 * event rows newer than a given time, turning each row into a ServiceConfigEventLog whose setting
 * is parsed into the matching setting class. start adds a timer task that deletes event rows older
 * than two days through the write processer every 30 minutes. Timestamps are exchanged as text in
 * the shared dateFormat pattern, with millisecond precision.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.commontypes.SQLConfigEventType;
import com.torrerio.server.commontypes.ServiceConfigEventLog;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ServiceType;
import com.torrerio.services.util.Tool;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.function.Supplier;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;

public class SQLConfigMonitor extends AbstractConfigMonitor {

    /** 事件时间戳格式化标准 */
    protected final static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS");

    /** 事件日志表清理间隔，1800000毫秒 = 30分钟*/
    protected final static long cleanEventInterval = 1800000;

    /**事件日志表清理任务*/
    private CleanEventLogsTask cleanEventLogsTask;


    /**
     * The scanner is built from holdConfig's storage info and setting parser, so holdConfig must
     * already hold its storage config when the monitor is made.
     */
    public SQLConfigMonitor(final SQLConfigImpl holdConfig) {
        this(createRecentChangesScanner(holdConfig), new SQLConfigMonitor.ServiceConfigEventLogsPreProcessor(), holdConfig);
    }
    protected SQLConfigMonitor(RecentChangesScanner eventScanner, ServiceConfigEventLogsPreProcessor eventPreProcessor, SQLConfigImpl holdConfig) {
        super(eventScanner, eventPreProcessor, holdConfig);
    }

    @Override
    public void start() {
        // The clean task is scheduled only when eventLogMonitorTimer is non-null after the base
        // start.
        super.start();
        // 启动清理事件日志表任务
        if (null != eventLogMonitorTimer) {
            // A TimerTask runs on one timer only, so a restart needs a new task.
            cleanEventLogsTask = createCleanEventLogsTask(this.holdConfig);
            // The first clean runs 30 minutes after start and then every 30 minutes.
            eventLogMonitorTimer.schedule(cleanEventLogsTask, cleanEventInterval, cleanEventInterval);
        }
    }

    /**
     * Returns the task made by the latest start; it is null before the first start or when no
     * timer existed.
     */
    protected CleanEventLogsTask getCleanEventLogsTask() {
        return this.cleanEventLogsTask;
    }

    private static CleanEventLogsTask createCleanEventLogsTask(SQLConfigImpl holdConfig) {
        // Schema and table names are copied now, so a later change to the storage info reaches the
        // task only after the next start.
        final String schemaName= holdConfig.getServiceStorageConfigInfo().schemaName;
        final String eventLogTableName = holdConfig.getServiceStorageConfigInfo().eventLogTableName;
        // Read on each run, so the processer that a reconnect installs is used.
        return new CleanEventLogsTask(schemaName, eventLogTableName, holdConfig::getSQLConfigWriteProcesser);
    }

    private static RecentChangesScanner createRecentChangesScanner(SQLConfigImpl holdConfig) {
        // The lambda asks holdConfig for its session on every call instead of keeping one session
        // object.
        final SqlSessionHolder sqlSessionHolder = () -> holdConfig.getSqlSession();
        final String schemaName= holdConfig.getServiceStorageConfigInfo().schemaName;
        final String eventLogTableName = holdConfig.getServiceStorageConfigInfo().eventLogTableName;
        final SQLServiceSettingParser sqlServiceSettingParser = holdConfig.sqlServiceSettingParser();
        return new SQLRecentChangeScanner(sqlServiceSettingParser, schemaName, eventLogTableName, sqlSessionHolder);
    }


    /**
     * Reads change events straight from the event log table through MyBatis statements in the
     * Service namespace.
     */
    protected static class SQLRecentChangeScanner implements RecentChangesScanner {
        protected SQLServiceSettingParser settingParser;
        protected String schemaName;
        protected String eventLogTableName;
        protected SqlSessionHolder sqlSessionHolder;

        public SQLRecentChangeScanner(SQLServiceSettingParser settingParser, String schemaName, String eventLogTableName, SqlSessionHolder sqlSessionHolder) {
            this.settingParser = settingParser;
            this.schemaName = schemaName;
            this.eventLogTableName = eventLogTableName;
            this.sqlSessionHolder = sqlSessionHolder;
        }

        @Override
        public Date getLastModified() {
            // Asks the database for its current time, so change checks use the database clock
            // rather than this host's.
            List<Map<String, Object>> list = sqlSessionHolder.currentInstance().selectList("Service.selectCurrentTime", null);
            if (null != list && list.size() != 0) {
                // The time may come back under different column names, so timestamp,
                // localtimestamp and SYSDATE are tried in that order.
                Timestamp currentDateTimestamp = (Timestamp) list.get(0).get("timestamp");
                if (currentDateTimestamp == null) {
                    currentDateTimestamp = (Timestamp) list.get(0).get("localtimestamp");
                }
                if (currentDateTimestamp == null) {
                    currentDateTimestamp = (Timestamp) list.get(0).get("SYSDATE");
                }
                // None of the three columns is set, so the local clock is used.
                if (currentDateTimestamp == null) {
                    locLogger.debug("not localtimestamp");
                    return new Date();
                }
                try {
                    // Going through text keeps only milliseconds, the same precision
                    // queryRecentChangeEvents later formats back.
                    return dateFormat.parse(toPatternLength(currentDateTimestamp.toString()));
                } catch (ParseException e) {
                    locLogger.debug(
                            "com.torrerio.server.config.impl.SQLConfigImpl.getCurrentTime() SimpleDateFormat.parse failed",
                            e);
                }

            }
            // Reached on an empty result or a parse failure; the local clock is used here as well.
            return new Date();
        }

        /**
         * Returns events newer than lastModifyTime as the event log table holds them.
         */
        @Override
        public List<ServiceConfigEventLog> queryRecentChangeEvents(Date lastModifyTime) {
            Map<String, Object> map = new HashMap<>();
            map.put("schemaName", schemaName);
            map.put("tableName", eventLogTableName);
            // The last check time is sent as text in dateFormat's pattern, together with this
            // server's sign from Tool.getServerSign.
            map.put("timestamp", dateFormat.format(lastModifyTime));
            map.put("iserverid", Tool.getServerSign());
            List<Map<String, Object>> list = sqlSessionHolder.currentInstance().selectList("Service.selectEvents", map);
            // A null or empty result yields an empty mutable list, never null.
            if (null == list || list.size() == 0) {
                locLogger.debug("no Service configuration detected");
                return Lists.newArrayList();
            }

            List<ServiceConfigEventLog> events = new ArrayList<>();
            for (Map<String, Object> resultMap : list) {
                // Each row is parsed inside its own try, so a bad row is logged at debug level and
                // left out while the others are kept.
                try {
                    ServiceConfigEventLog event = new ServiceConfigEventLog();
                    if (resultMap.containsKey("name")) {
                        event.name = (String) resultMap.get("name");
                    }
                    if (resultMap.containsKey("type")) {
                        // valueOf throws for names outside the enum. The catch below then skips
                        // this row only.
                        event.type = ServiceType
                                .valueOf((String) resultMap.get("type"));
                    }
                    if (resultMap.containsKey("event_type")) {
                        event.eventType = SQLConfigEventType
                                .valueOf((String) resultMap.get("event_type"));
                    }
                    if (resultMap.containsKey("timestamp")) {
                        // The stored time is normalised to millisecond text and parsed back to
                        // epoch milliseconds.
                        String timestampStr = toPatternLength(resultMap.get("timestamp").toString());
                        event.timeStamp = dateFormat.parse(timestampStr).getTime();
                    }

                    if (resultMap.containsKey("enabled")) {
                        // Boolean.valueOf gives true only for the text true in any case; null or
                        // other text gives false.
                        event.enabled = Boolean
                                .valueOf((String) resultMap.get("enabled"));
                    }
                    if (resultMap.containsKey("extend")) {
                        event.extend = (String) resultMap.get("extend");
                    }
                    // A row that has a setting but no type gives a null switch value, which
                    // throws. That row is then skipped.
                    if (resultMap.containsKey("setting")) {
                        // The setting is parsed after the type because the type picks the target
                        // class.
                        event.setting = parseSetting(resultMap, event.type);
                    }
                    if (resultMap.containsKey("iserverid")) {
                        event.iserverID = (String) resultMap.get("iserverid");
                    }
                    events.add(event);
                } catch (Exception e) {
                    locLogger.debug(
                            "com.torrerio.server.config.impl.SQLConfigImpl.CheckEventLogListener.queryEventLogs() queryEventLogs failed",
                            e);
                }
            }
            return events;
        }

        /**
         * Pads the fraction to three digits so it fits the 23-character pattern
         * yyyy-MM-dd HH:mm:ss.SSS. For example, a 21-character value ending in .5 becomes .500.
         * Longer values are cut to three fraction digits.
         */
        private static String toPatternLength(String timestampStr) {
            return StringUtils.rightPad(StringUtils.left(timestampStr, 23), 23, '0');
        }

        /**
         * Maps each of the five service types that carry settings to its setting class.
         */
        private Object parseSetting(Map<String, Object> resultMap,
                ServiceType serviceType) {
            switch (serviceType) {
                case Provider:
                    return parseSettingByClass(resultMap, ProviderSetting.class);
                case ProviderSet:
                    return parseSettingByClass(resultMap,
                            ProviderSettingSet.class);
                case Component:
                    return parseSettingByClass(resultMap, ComponentSetting.class);
                case ComponentSet:
                    return parseSettingByClass(resultMap,
                            ComponentSettingSet.class);
                case Interface:
                    return parseSettingByClass(resultMap, InterfaceSetting.class);
                default:
                    break;
            }
            // 其他配置类型不解析，返回null
            return null;
        }

        /**
         * Wraps the single row in a list so the shared parseSettings can be reused, and returns
         * its first result. A blank setting gives an empty list and so null.
         */
        private <T> Object parseSettingByClass(Map<String, Object> resultMap,
                Class<T> settingClass) {
            List<Map<String, Object>> settingResults = new ArrayList<>();
            settingResults.add(resultMap);
            List<T> settingList = settingParser.parseSettings(settingResults,
                    settingClass);
            if (null == settingList || settingList.size() == 0) {
                return null;
            }
            T setting = settingList.get(0);
            if (null != setting) {
                return setting;
            }
            return null;
        }

    }

    /**
     * Deletes event log rows older than two days through the write processer; the monitor's timer
     * runs it.
     */
    protected static class CleanEventLogsTask extends TimerTask{
        private final Object lock = new Object();
        private String schemaName;
        private String eventLogTableName;
        private Supplier<SQLConfigWriteProcesser> sqlConfigWriteProcesser;

        CleanEventLogsTask(String schemaName, String eventLogTableName, Supplier<SQLConfigWriteProcesser> sqlConfigWirterProcesser) {
            this.schemaName = schemaName;
            this.eventLogTableName = eventLogTableName;
            this.sqlConfigWriteProcesser = sqlConfigWirterProcesser;
        }

        /***
         * 定期清理事件日志表
         */
        @Override
        public void run() {
            // The body holds the task's own lock, so runs of this one task never overlap.
            synchronized (lock) {
                locLogger.debug("CleanEventLogsTask start");
                // 2天前的修改记录（时间戳）
                Date twoDaysBefore = new Date(System.currentTimeMillis()
                        - 172800L * 1000L);
                // Parameters for Service.deleteEvents: schema, table and the cutoff of 172800
                // seconds (48 hours) before now, as text in dateFormat's pattern.
                Map<String, String> map = new HashMap<String, String>();
                map.put("schemaName", schemaName);
                map.put("tableName", eventLogTableName);
                map.put("timestamp", dateFormat.format(twoDaysBefore.getTime()));
                sqlConfigWriteProcesser.get().cleanEventLog(map);
                locLogger.debug("CleanEventLogsTask Done");
            }
        }
    }
}
