package com.torrerio.sps.core.executor.schedule;

import java.util.EventObject;

/**
 * @className: AfterRunningEvent
 * @description: 执行完成事件
 */
public class AfterRunningEvent extends EventObject {
    /**
     * Constructs a prototypical Event.
     *
     * @param source the object on which the Event initially occurred.
     * @throws IllegalArgumentException if source is null.
     */
    public AfterRunningEvent(Object source) {
        // Listeners get only this source; the event carries no other data.
        super(source);
    }
}
