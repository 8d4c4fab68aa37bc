package com.torrerio.server.host.webapp;

/**
 * Told by the FileMonitor that a file of the watched directory changed.
 */
public abstract class Listener {
    public abstract void update();
}
