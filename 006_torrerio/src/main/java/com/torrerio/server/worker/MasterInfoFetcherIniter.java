/*
 * On start, takes the MasterInfoFetcher registered under "host", installs it as
 * MasterInfoFetcherImpl's static instance and keeps it for getfetcher. setRegistry must be called
 * before start.
 */
package com.torrerio.server.worker;

import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.common.MasterInfoFetcher;
import com.torrerio.server.common.MasterInfoFetcherImpl;
import com.torrerio.server.rpc.Registry;

public class MasterInfoFetcherIniter implements Lifecycle {
    private Registry registry;
    private MasterInfoFetcher masterInfoFetcher;

    public MasterInfoFetcher getfetcher() {
        return masterInfoFetcher;
    }

    @Override
    public void start() {
        masterInfoFetcher = registry.get("host", MasterInfoFetcher.class);
        // There is no null check, so whatever the registry returns is installed.
        MasterInfoFetcherImpl.setInstance(masterInfoFetcher);
    }

    public void setRegistry(Registry registry) {
        this.registry = registry;
    }

    @Override
    public void stop() {
    }

}
