/*
 * Counts the bytes read through the wrapped stream and reports them as a whole percentage of the
 * expected size, clamped to 0–100; for example, 512 of 2048 bytes gives 25.
 */
package com.torrerio.iportal.web.utils.filestorage;

import java.io.InputStream;

import org.apache.commons.io.input.CountingInputStream;

public class ProgressedInputStream extends CountingInputStream {
    private long size;

    public ProgressedInputStream(InputStream in, long size) {
        super(in);
        this.size = size;
    }

    public int getProgress() {
        if (size > 0) {
            int percent = (int) ((double) super.getByteCount() / size * 100);
            return Math.max(0, Math.min(100, percent));
        } else {
            return 0;
        }
    }

}
