/*
 * On start, reads the shared master configuration registered under "host" and copies it into
 * process-wide static settings: whether all HTTPS certificates are trusted, and the SQL query
 * filter's on/off flag and filter string. If no sharer is registered, nothing is applied.
 * setRegistry must be called before start, and stop does nothing.
 */
package com.torrerio.server.worker;

import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.api.MasterConfigSharer;
import com.torrerio.server.common.HttpsCertificatesCheckUtil;
import com.torrerio.server.rpc.Registry;
import com.torrerio.services.util.SQLStrFilterUtils;

public class MasterConfigGetterImpl implements Lifecycle {
    private Registry registry;

    @Override
    public void start() {
        MasterConfigSharer masterConfigSharer = registry.get("host", MasterConfigSharer.class);
        if (masterConfigSharer == null) {
            return;
        }
        applyHttpsTrust(masterConfigSharer);
        applyQueryFilter(masterConfigSharer);
    }

    private void applyHttpsTrust(MasterConfigSharer sharer) {
        // Trust is only switched on here; a false flag leaves the current setting as it was.
        if (sharer.isTrustAllHttpsCertificates()) {
            HttpsCertificatesCheckUtil.trustAllHttpsCertificates();
        }
    }

    private void applyQueryFilter(MasterConfigSharer sharer) {
        SQLStrFilterUtils.setQueryFilterEnabled(sharer.isQueryFilterConfigEnabled());
        SQLStrFilterUtils.setQueryFilterString(sharer.getQueryFilterString());
    }

    @Override
    public void stop() {
    }

    public void setRegistry(Registry registry) {
        this.registry = registry;
    }
}
