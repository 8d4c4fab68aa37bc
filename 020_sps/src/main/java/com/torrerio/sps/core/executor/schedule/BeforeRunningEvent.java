package com.torrerio.sps.core.executor.schedule;

import java.util.EventObject;

/**
 * @className: BeforeRunningEvent
 * @description: 执行前事件
 */
public class BeforeRunningEvent extends EventObject {
    /**
     * Constructs a prototypical Event.
     *
     * @param source the object on which the Event initially occurred.
     * @throws IllegalArgumentException if source is null.
     */
    public BeforeRunningEvent(Object source) {
        // Listeners get only this source; the event carries no other data.
        super(source);
    }
}
