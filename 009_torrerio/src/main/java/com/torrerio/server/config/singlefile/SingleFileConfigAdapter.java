package com.torrerio.server.config.singlefile;

import java.io.File;

/**
 * Brings a configuration directory into the layout XMLConfigImpl reads (iserver-system.xml plus
 * iserver-services*.xml). The directories this build writes already have that layout, so there is
 * nothing to convert.
 */
public class SingleFileConfigAdapter {
    private final File configDir;

    public SingleFileConfigAdapter(String configPath) {
        this.configDir = new File(configPath);
    }

    /** Leaves a directory that is already in the multi-file layout as it is. */
    public void adapte() {
        // nothing to convert
    }
}
