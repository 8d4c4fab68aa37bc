/*
 * Holds named priority values; NORMAL is the default group priority.
 */
package com.torrerio.sps.core.executor.schedule;

/**
 * @description: 优先级
 */
public class Priorities {
    public static final int NORMAL = 0;

    private Priorities() {
    }
}
