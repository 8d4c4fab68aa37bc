package com.torrerio.server.common;

import com.torrerio.server.api.Lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The "startup" bean of the master's and the worker's Spring contexts: starts its parts in the
 * order given and stops them in reverse order.
 */
public class LifecycleSequence implements Lifecycle {
    private List<Lifecycle> lifecycles = new ArrayList<Lifecycle>();

    public void setLifecycles(List<Lifecycle> value) {
        this.lifecycles = new ArrayList<Lifecycle>(value);
    }

    @Override
    public void start() {
        for (Lifecycle lifecycle : lifecycles) {
            lifecycle.start();
        }
    }

    @Override
    public void stop() {
        List<Lifecycle> reversed = new ArrayList<Lifecycle>(lifecycles);
        Collections.reverse(reversed);
        for (Lifecycle lifecycle : reversed) {
            lifecycle.stop();
        }
    }
}
