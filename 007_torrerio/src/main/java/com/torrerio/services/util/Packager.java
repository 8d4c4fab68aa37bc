/*
 * Contract for packing a directory into one archive file and for unpacking such a file into a
 * directory.
 */
package com.torrerio.services.util;

import java.io.File;
import java.io.IOException;

public interface Packager {
    File pack(File inputDir, File outputFile, String archiveName) throws IOException;

    void unpack(File packageFile, File outputDir) throws IOException;
}
