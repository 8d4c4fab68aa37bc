/*
 * Writes the configuration to the given file, and may throw IOException.
 */
package com.torrerio.server.config;

import java.io.File;
import java.io.IOException;

public interface ConfigExporter {
    void export(File file) throws IOException;
}
