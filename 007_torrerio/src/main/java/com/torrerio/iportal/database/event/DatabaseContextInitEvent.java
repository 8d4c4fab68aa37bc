/*
 * Event raised after a database context finishes initialising, tagged with the INIT type.
 */
package com.torrerio.iportal.database.event;

/**
 * 数据库上下文初始化完成事件。
 */
public class DatabaseContextInitEvent extends DatabaseContextEvent {

    public DatabaseContextInitEvent(Object eventSource) {
        super(eventSource, DatabaseContextEventType.INIT);
    }
}
