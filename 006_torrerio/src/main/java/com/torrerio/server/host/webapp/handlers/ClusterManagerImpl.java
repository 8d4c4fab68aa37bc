/*
 * Keeps the server's cluster request dispatcher in step with the cluster setting and the
 * clusterHeartBeatPeriod global property. update validates a new setting and tears the dispatcher
 * down when clustering is disabled or the address is unusable. Otherwise it creates a dispatcher
 * if none exists, then pushes the client, timeouts, interval, address, token and local mode into
 * it. The global-property callbacks only refresh the interval on an existing dispatcher, and
 * onClusterSettingUpdated forwards to a ServerClusterHelper bean. The dispatcher lives in the
 * ServiceDispatcherHandler, and this class replaces it through swapClusterRequestDispatcher.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.ClusterManager;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.host.webapp.ClusterRequestDispatcher;
import com.torrerio.server.host.webapp.ClusterRequestSenderFactory;
import com.torrerio.services.cluster.ClusterBeanFactory;
import com.torrerio.services.cluster.api.ClusterClient;
import com.torrerio.services.cluster.api.ClusterClientFactory;
import com.torrerio.services.util.ResourceManager;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

class ClusterManagerImpl extends AbstractServerConfigurationListener implements ClusterManager {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(ClusterManagerImpl.class);
    private ServiceDispatcherHandler dispatcherHandler;
    private ClusterSetting setting;
    private ClusterClientFactory clientFactory;

    /**
     * A null setting passed to update falls back to a copy of this default, which has clustering
     * switched off and so removes any dispatcher.
     */
    private static final ClusterSetting defaultSetting = new ClusterSetting();

    static {
        defaultSetting.enabled = false;
    }

    public ClusterManagerImpl(ServiceDispatcherHandler serviceDispatcherHandler) {
        super();
        this.dispatcherHandler = serviceDispatcherHandler;
        this.setting = defaultSetting.copy();
        this.clientFactory = new ClusterBeanFactory().getBean(ClusterClientFactory.class);
    }

    @Override
    public ClusterSetting getSetting() {
        return setting.copy();
    }

    @Override
    public void update(ServerConfiguration serverConfig, ClusterSetting sett) {
        if (sett == null) {
            setting = defaultSetting.copy();
        } else {
            setting = sett.copy();
        }
        if (!setting.enabled) {
            destroyDispatcher();
            return;
        }
        // useLocalCluster counts as true only when it is Boolean.TRUE; null means false, which
        // makes the address checks below mandatory.
        boolean useLocal = Boolean.TRUE.equals(setting.useLocalCluster);
        if (!useLocal) {

            if (StringUtils.isEmpty(setting.address)) {
                setting.status = ClusterSetting.Status.INVALID_ADDRESS;
                destroyDispatcher();
                return;
            }

            try {
                // The URL object is discarded, since construction serves only as a syntax check; a
                // value with no recognised protocol prefix throws MalformedURLException.
                new URL(setting.address);
            } catch (MalformedURLException e) {
                setting.status = ClusterSetting.Status.INVALID_ADDRESS;
                destroyDispatcher();
                return;
            }
        }
        setting.status = ClusterSetting.Status.OK;
        long catchRequestInterval = readCatchRequestInterval(serverConfig);
        ClusterRequestDispatcher dispatcher = dispatcherHandler.getClusterRequestDispatcher();
        ClusterRequestSenderFactory senderFactory = new ClusterRequestSenderFactory();
        if (setting.clusterRequestClientMode != null) {
            senderFactory.setSendRequestMode(setting.clusterRequestClientMode);
        }
        if (setting.asyncClientSetting != null) {
            senderFactory.setAsyncClientSetting(setting.asyncClientSetting);
        }
        ClusterClient clusterClient = clientFactory.newClusterClient(setting);
        // An existing dispatcher is kept and reconfigured by the setters below; the sender
        // factory's mode and async client setting take effect only when a new dispatcher is built
        // here.
        if (dispatcher == null) {
            dispatcher = new ClusterRequestDispatcher(setting.address, setting.token, useLocal, catchRequestInterval, senderFactory.create());
            // The swap returns whatever dispatcher was stored at that moment, and that one is
            // destroyed.
            final ClusterRequestDispatcher old = dispatcherHandler.swapClusterRequestDispatcher(dispatcher);
            if (old != null) {
                old.destroy();
            }
        }
        dispatcher.setClusterClient(clusterClient);
        dispatcher.setConnectTimeout(setting.connectTimeout);
        dispatcher.setReadTimeout(setting.readTimeout);
        dispatcher.setCatchRequestInterval(catchRequestInterval);
        dispatcher.setClusterServiceAddress(setting.address);
        dispatcher.setToken(setting.token);
        dispatcher.setUseLocalCluster(useLocal);
    }

    private long readCatchRequestInterval(ServerConfiguration serverConfig) {
        // -1000 is returned when serverConfig is null, when the property is missing or empty, or
        // when it fails to parse. " 5000 " is trimmed to 5000, while "abc" keeps -1000; a negative
        // parsed value such as -1 is only logged and still returned.
        long catchRequestInterval = -1000;
        if (serverConfig == null) {
            return catchRequestInterval;
        }
        String intervalStr = serverConfig.getGlobalProperties().get("clusterHeartBeatPeriod");
        if (!StringUtils.isEmpty(intervalStr)) {
            try {
                catchRequestInterval = Long.parseLong(intervalStr.trim());
            } catch (NumberFormatException e) {
                logger.debug("ServiceDispatcherHandler.getClusterHeartbeatPeriod.clusterHeartBeatPeriod.invalid:" + intervalStr);
            }
            if (catchRequestInterval < 0) {
                logger.debug("ServiceDispatcherHandler.getClusterHeartbeatPeriod.clusterHeartBeatPeriod.lessThen.zero.");
            }
        }
        return catchRequestInterval;
    }

    @Override
    public void onGlobalPropertiesRemoved(ServerConfiguration serverConfig, String... keys) {
        // Any removed or updated global property triggers a re-read, whatever its key, and nothing
        // happens when no dispatcher exists.
        ClusterRequestDispatcher dispatcher = dispatcherHandler.getClusterRequestDispatcher();
        if (dispatcher != null) {
            dispatcher.setCatchRequestInterval(readCatchRequestInterval(serverConfig));
        }
    }

    @Override
    public void onGlobalPropertyUpdated(ServerConfiguration serverConfig, String key) {
        ClusterRequestDispatcher dispatcher = dispatcherHandler.getClusterRequestDispatcher();
        if (dispatcher != null) {
            dispatcher.setCatchRequestInterval(readCatchRequestInterval(serverConfig));
        }
    }

    void setClientFactory(ClusterClientFactory clientFactory) {
        this.clientFactory = clientFactory;
    }

    private void destroyDispatcher() {
        // Swapping in null first means the handler holds no dispatcher before the old one is
        // destroyed.
        ClusterRequestDispatcher oldDispatcher = dispatcherHandler.swapClusterRequestDispatcher((ClusterRequestDispatcher) null);
        if (oldDispatcher != null) {
            oldDispatcher.destroy();
        }
    }

    @Override
    public void onClusterSettingUpdated(ClusterSetting setting) {
        // Uses the setting argument, not the stored field, and does nothing when the handler has
        // no ServerClusterHelper bean.
        ServerClusterHelper helper = dispatcherHandler.getInnerBean(ServerClusterHelper.class);
        if (helper != null) {
            helper.prepareFromIndexClusterService(setting);
        }
    }
}
