/*
 * Serializable instance-count cap, disabled by default, with maxInstanceCount starting at 0.
 */
package com.torrerio.server.config;

import java.io.Serializable;

public class CapacityLimit implements Serializable {
    private static final long serialVersionUID = 4240885067748270854L;
    public boolean enable = false;
    public long maxInstanceCount;
}
