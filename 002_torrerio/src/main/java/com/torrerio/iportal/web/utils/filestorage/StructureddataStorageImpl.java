package com.torrerio.iportal.web.utils.filestorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.apache.commons.io.IOUtils;

/**
 * Reads files exported from the structured data storage, addressed by their full path.
 */
public class StructureddataStorageImpl {

    /**
     * Writes size bytes (all remaining bytes when size is negative) of the file from position on.
     */
    public void output(String fullPath, OutputStream outputStream, long position, long size, String operationID)
            throws IOException {
        try (InputStream in = new FileInputStream(new File(fullPath))) {
            IOUtils.copyLarge(in, outputStream, Math.max(0, position), size);
        }
    }
}
