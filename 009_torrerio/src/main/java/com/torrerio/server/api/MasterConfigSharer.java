/*
 * Exposes settings shared by a master: HTTPS certificate trust, a query-filter switch and the
 * filter text, all fed through setConfig.
 */
package com.torrerio.server.api;

import com.torrerio.server.config.Config;

public interface MasterConfigSharer {
    boolean isTrustAllHttpsCertificates();

    boolean isQueryFilterConfigEnabled();

    String getQueryFilterString();

    void setConfig(Config config);
}
