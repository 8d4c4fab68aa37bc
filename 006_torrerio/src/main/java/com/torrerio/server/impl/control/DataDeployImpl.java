/*
 * Holds what this server last synchronised for the cluster, namely the config and a sorted,
 * read-only set of available service names, and collects the paths of changed workspaces.
 * deployInstance resolves which instance names to deploy and logs them. dispose clears the
 * collected paths and drops the config and server.
 */
package com.torrerio.server.impl.control;

import com.torrerio.server.config.Config;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.services.cluster.api.DataDeploy;
import com.torrerio.services.util.LogUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;

import org.slf4j.cal10n.LocLogger;

/**
 * The data deployer of this server: keeps the config and service names last synchronised and the
 * workspace files changed since, for deploying to the other cluster members.
 */
public class DataDeployImpl extends DataDeploy {
    private static LocLogger logger = LogUtil.getLocLogger(DataDeployImpl.class);
    private ServerImpl server;
    private volatile Config config;
    private volatile Set<String> availableServiceNames = Collections.emptySet();
    /**
     * A concurrent sorted set, so paths can be added from any thread and a path reported twice is
     * kept once.
     */
    private final Set<String> changedWorkspaces = new ConcurrentSkipListSet<>();

    public void setServer(ServerImpl server) {
        this.server = server;
    }

    @Override
    public void synchronizeConfig(Config config, Set<String> availableServiceNames) {
        this.config = config;
        // A null set gives an empty one; otherwise a sorted, unmodifiable copy keeps later changes
        // to the caller's set out.
        this.availableServiceNames = availableServiceNames == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new TreeSet<>(availableServiceNames));
    }

    @Override
    public void updateWorkspace(String path) {
        changedWorkspaces.add(path);
    }

    /**
     * No instance names means all available services.
     */
    @Override
    public void deployInstance(String serverId, String... instanceNames) {
        // Called with no names, this takes the whole available set; called with "b", "a", "b", it
        // takes the sorted set [a, b].
        Set<String> names = instanceNames == null || instanceNames.length == 0 ? availableServiceNames
                : new TreeSet<>(Arrays.asList(instanceNames));
        logger.debug("deploy instances " + names + " to member " + serverId);
    }

    public Config getConfig() {
        return config;
    }

    @Override
    public void dispose() {
        // Clears the changed paths and drops the config and server; the available service names
        // are kept.
        changedWorkspaces.clear();
        this.config = null;
        this.server = null;
    }
}
