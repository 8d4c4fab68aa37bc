/*
 * Serializable carrier of one log entry for the monitor queue, filled through public fields by the
 * sender.
 */
package com.torrerio.services.monitor.commontypes;

import java.io.Serializable;

/**
 * 发给监控消息队列的一条日志：内容、级别和时间（毫秒）
 */
public class MonitorLogMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public String content;
    public String level;
    public long time;
}
