/*
 * Immutable event pairing a source object with an INIT or DESTROY type; subclasses fix the type so
 * listeners can branch on getEventType.
 */
package com.torrerio.iportal.database.event;

/**
 * 数据库上下文事件，事件源为发生事件的 DatabaseContext。
 */
public class DatabaseContextEvent {

    public enum DatabaseContextEventType {
        INIT, DESTROY
    }

    private final Object eventSource;

    private final DatabaseContextEventType eventType;

    public DatabaseContextEvent(Object eventSource, DatabaseContextEventType eventType) {
        this.eventSource = eventSource;
        this.eventType = eventType;
    }

    public Object getEventSource() {
        return eventSource;
    }

    public DatabaseContextEventType getEventType() {
        return eventType;
    }
}
