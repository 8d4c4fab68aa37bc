package com.torrerio.server.api;

import com.torrerio.server.commontypes.Sequence;

/**
 * Told when a service bean has been initialised (or failed to).
 */
public interface BeanLifecycleListener {
    void inited(String name, Object component,Sequence sequence);
    void initedFailed(String name, Object component, Sequence sequence);
}
