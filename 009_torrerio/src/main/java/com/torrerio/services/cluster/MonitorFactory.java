package com.torrerio.services.cluster;

import com.torrerio.services.cluster.api.Monitor;

public class MonitorFactory {
    public static Monitor getInstance() {
        return null;
    }
}
