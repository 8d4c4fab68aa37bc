/*
 * Event raised when a database context is destroyed, tagged with the DESTROY type.
 */
package com.torrerio.iportal.database.event;

/**
 * 数据库上下文销毁事件。
 */
public class DatabaseContextDestroyEvent extends DatabaseContextEvent {

    public DatabaseContextDestroyEvent(Object eventSource) {
        super(eventSource, DatabaseContextEventType.DESTROY);
    }
}
