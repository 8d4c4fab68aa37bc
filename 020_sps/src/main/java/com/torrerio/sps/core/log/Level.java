/*
 * Seven log severities ordered by an int value from TRACE at 1 to OFF at 7, with a query for every
 * level at or above a given one.
 */
package com.torrerio.sps.core.log;

import java.util.Arrays;

public enum Level {
    /** 获取跟踪详细信息以进行故障排除 */
    TRACE(1),
    /** 获取详细事件以进行更详细的故障排除 */
    DEBUG(2),
    /** 用于获取运行时事件信息，如服务的启动或关闭信息 */
    INFO(3),
    /** 用于获取不影响服务运行，但可能需要引起注意的事件信息 */
    WARN(4),
    /** 获取表示服务无法操作时的某个问题的信息 */
    ERROR(5),
    /** 用于找到可能导致系统或服务停止运行的错误 */
    FATAL(6),
    /** 用于获取什么都没有信息 */
    OFF(7);

    private final int value;

    Level(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    // 获取不低于指定级别的所有日志级别，为空时按TRACE处理
    public static Level[] getHigherLevels(Level level) {
        if(level == null){
            return getHigherLevels(TRACE);
        }
        Level[] levels = null;
        int lowerLogLevel = level.value;
        levels = levelsFrom(lowerLogLevel);
        return levels;
    }

    private static Level[] levelsFrom(int lowerLogLevel) {
        // Constants come back in declaration order, which is ascending value; for WARN the result
        // is WARN, ERROR, FATAL, OFF.
        return Arrays.stream(Level.class.getEnumConstants())
                .filter(i -> i.value >= lowerLogLevel)
                .toArray(Level[]::new);
    }
}
