package com.torrerio.data.processing.cache;

import java.util.EventObject;
import java.util.List;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): asks a listener for the
 * arguments of the next child process; an event left inactive starts no process.
 */
public class ProcessBuildEvent extends EventObject {

    private boolean active;
    private List<String> args;

    public ProcessBuildEvent(Object source) {
        super(source);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<String> getArgs() {
        return args;
    }

    public void setArgs(List<String> args) {
        this.args = args;
    }
}
