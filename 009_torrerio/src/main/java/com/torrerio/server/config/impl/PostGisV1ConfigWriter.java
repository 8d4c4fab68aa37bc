/*
 * Writer for the PostGIS config; it differs from SQLConfigWriter only by reporting that schemas
 * are supported, and a no-argument constructor exists for tests.
 */
package com.torrerio.server.config.impl;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.ServiceStorageInfo;

public class PostGisV1ConfigWriter extends SQLConfigWriter {

    @VisibleForTesting
    PostGisV1ConfigWriter() {
    }

    public PostGisV1ConfigWriter(ConfigWriter writer, ServiceStorageInfo serviceStorageInfo, SQLConfigImpl sqlConfigImpl) {
        super(writer, serviceStorageInfo, sqlConfigImpl);
    }

    @Override
    protected boolean isSchemaSupported() {
        return true;
    }
}
