package com.torrerio.server.impl.monitor;

import java.util.Timer;
import java.util.TimerTask;

import com.torrerio.server.api.InstanceAccessRecordManager;
import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.config.EmailNotifierSetting;

/**
 * Watches the service instances of the server: counts their accesses per interval and keeps the
 * access records. The records are kept in memory; the access database named by the connect
 * string is not written by this monitor.
 */
public class ServerMonitor {
    private final String accessDBConnectString;
    private final ServiceBeansManager serviceBeansManager;
    private final InstanceAccessCounterContainer counterContainer = new InstanceAccessCounterContainer();
    private final InstanceAccessRecordManager recordManager = new MemoryInstanceAccessRecordManager();
    private volatile EmailNotifierSetting emailNotifierSetting;
    private Timer timer;

    public ServerMonitor(String accessDBConnectString, ServiceBeansManager serviceBeansManager) {
        this.accessDBConnectString = accessDBConnectString;
        this.serviceBeansManager = serviceBeansManager;
    }

    public InstanceAccessCounterContainer getInstanceAccessCounterContainer() {
        return counterContainer;
    }

    public InstanceAccessRecordManager getInstanceAccessRecordManager() {
        return recordManager;
    }

    public void updateEmailNotifierSetting(EmailNotifierSetting setting) {
        this.emailNotifierSetting = setting;
    }

    /** Starts closing an access-count interval every InstanceAccessCounterContainer.INTERVAL_SECONDS. */
    public synchronized void start() {
        if (timer != null) {
            return;
        }
        timer = new Timer("ServerMonitor", true);
        long period = InstanceAccessCounterContainer.INTERVAL_SECONDS * 1000L;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                counterContainer.roll();
            }
        }, period, period);
    }

    public synchronized void dispose() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
