/*
 * refresh swaps in a copy of the setting, stops the old task and starts a new one that reads all
 * remotes at once and then on every interval. Each round builds a new unmodifiable list and
 * publishes it only if the setting it ran for is still current. getRelayServices reads the last
 * published list without locking.
 */
package com.torrerio.server.impl.relay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.server.config.RelayServiceInfo;
import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.config.RemoteService;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Keeps the list of services that the remote servers of the relay setting offer. While the
 * setting is enabled, the service list of each remote (its serviceURL + ".json", with its token)
 * is read again every updateInterval milliseconds; a remote that cannot be read offers nothing
 * until the next round.
 */
public class RelayServicesGetter {
    private static LocLogger logger = LogUtil.getLocLogger(RelayServicesGetter.class);
    private static final int TIMEOUT = 20 * 1000;
    /**
     * Always replaced whole, never changed in place, and volatile, so readers need no lock.
     */
    private volatile List<RelayServiceInfo> relayServices = Collections.emptyList();
    /**
     * Guarded by this; null while relaying is off.
     */
    private ScheduledExecutorService executor;
    /**
     * The latest setting copy; running tasks compare it by identity to see whether they are stale.
     */
    private RelayServiceSetting setting;

    public RelayServicesGetter(RelayServiceSetting setting) {
        // The constructor takes the same path as every later refresh.
        refresh(setting);
    }

    public synchronized void refresh(RelayServiceSetting newSetting) {
        // The old task stops first; shutdownNow interrupts a read in progress, and the
        // stale-setting check drops any result it still produces.
        dispose();
        this.setting = newSetting == null ? null : new RelayServiceSetting(newSetting);
        // A disabled or empty setting clears the list at once and starts no executor.
        if (setting == null || !setting.enabled || setting.remoteServices == null || setting.remoteServices.isEmpty()) {
            relayServices = Collections.emptyList();
            return;
        }
        final RelayServiceSetting current = setting;
        executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("RelayServicesGetter", true));
        // The interval is clamped to at least 1000 ms, so an updateInterval of 0 or -5 gives 1000
        // while 60000 stays as it is.
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // The read happens without the lock, so a slow remote never blocks refresh or
                // dispose.
                List<RelayServiceInfo> services = readRelayServices(current);
                synchronized (RelayServicesGetter.this) {
                    // A task from an older setting that finishes after a refresh fails this test
                    // and drops its list.
                    if (setting == current) {
                        relayServices = services;
                    }
                }
            }
        }, 0, Math.max(current.updateInterval, 1000), TimeUnit.MILLISECONDS);
    }

    public List<RelayServiceInfo> getRelayServices() {
        return relayServices;
    }

    List<RelayServiceInfo> readRelayServices(RelayServiceSetting relaySetting) {
        List<RelayServiceInfo> result = new ArrayList<>();
        // Each remote has its own try, so a remote that fails loses only its own entries for that
        // round while the others stay listed.
        for (RemoteService remoteService : relaySetting.remoteServices) {
            try {
                for (String name : readServiceNames(remoteService)) {
                    RelayServiceInfo info = new RelayServiceInfo();
                    info.serviceName = name;
                    info.remoteService = new RemoteService(remoteService);
                    result.add(info);
                }
            } catch (IOException | RuntimeException e) {
                logger.warn("read relay services from " + remoteService.serviceURL + " failed: " + e.getMessage());
            }
        }
        return Collections.unmodifiableList(result);
    }

    private List<String> readServiceNames(RemoteService remoteService) throws IOException {
        String url = StringUtils.removeEnd(remoteService.serviceURL, "/") + ".json";
        if (StringUtils.isNotBlank(remoteService.token)) {
            url += "?token=" + URLEncoder.encode(remoteService.token, "UTF-8");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            String body;
            // For error statuses getInputStream throws IOException, which readRelayServices
            // catches and logs.
            try (InputStream in = connection.getInputStream()) {
                body = IOUtils.toString(in, StandardCharsets.UTF_8);
            }
            List<String> names = new ArrayList<>();
            JSONArray services = JSON.parseArray(body);
            // A null parse result yields no names, and entries without a non-blank "name" are
            // skipped.
            for (int i = 0; services != null && i < services.size(); i++) {
                JSONObject service = services.getJSONObject(i);
                if (service != null && StringUtils.isNotBlank(service.getString("name"))) {
                    names.add(service.getString("name"));
                }
            }
            return names;
        } finally {
            // The connection is disconnected even when the read or the parse fails.
            connection.disconnect();
        }
    }

    /**
     * Only the task stops; the last published list stays readable.
     */
    public synchronized void dispose() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
