/*
 * Lists the proxy nodes held in the shared ProxyNodeInfos registry, which the reporter manager
 * fills. It can also run one scheduled thread that sets each node's isOffLine flag according to
 * whether an HTTP request to the node's address gets an answer. That flag is what the proxy
 * service manager reads when it decides which services to offer.
 */
package com.torrerio.server.impl.proxy;

import com.torrerio.server.api.ProxyNodeManager;
import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * The proxy nodes that reported to this server. Once checking starts, each node's address is
 * tried at a fixed interval and the node is marked offline while it does not answer.
 */
public class DefaultProxyNodeManager implements ProxyNodeManager {
    private static LocLogger logger = LogUtil.getLocLogger(DefaultProxyNodeManager.class);
    private static final long CHECK_INTERVAL_SECONDS = 30;
    private static final int CHECK_TIMEOUT = 5000;
    private ScheduledExecutorService executor;

    @Override
    public List<ProxyNodeInfo> getProxyNodes() {
        // A fresh list, but of the shared node objects, so flags the checker writes later show
        // through it.
        return ProxyNodeInfos.all();
    }

    @Override
    public synchronized void startCheckProxyNode() {
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("ProxyNodeChecker", true));
        // The first round runs only after one interval, so until then nodes keep the false flag
        // set when they reported.
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                for (ProxyNodeInfo node : ProxyNodeInfos.all()) {
                    // Overwritten every round, so a node that answers again is back online without
                    // a new report.
                    node.isOffLine = !isReachable(node);
                }
            }
        }, CHECK_INTERVAL_SECONDS, CHECK_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    private boolean isReachable(ProxyNodeInfo node) {
        if (StringUtils.isBlank(node.address)) {
            return false;
        }
        String url = node.address.contains("://") ? node.address
                : StringUtils.defaultIfBlank(node.protocol, "http") + "://" + node.address;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CHECK_TIMEOUT);
            connection.setReadTimeout(CHECK_TIMEOUT);
            // The request uses the default method; any status below 500 counts as reachable.
            return connection.getResponseCode() < 500;
        } catch (IOException | IllegalArgumentException e) {
            logger.debug("proxy node " + url + " not reachable: " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public synchronized void dispose() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
