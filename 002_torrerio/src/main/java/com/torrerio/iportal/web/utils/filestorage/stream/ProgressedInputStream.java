/*
 * Wraps a stream and counts the bytes read through it, then reports that count as a whole-number
 * percentage of a total size fixed at construction.
 */
package com.torrerio.iportal.web.utils.filestorage.stream;

import java.io.InputStream;

import org.apache.commons.io.input.CountingInputStream;

public class ProgressedInputStream extends CountingInputStream {
  private long totalSize;

  public ProgressedInputStream(InputStream in, long totalSize) {
    super(in);
    this.totalSize = totalSize;
  }

  public int getProgress() {
    if (totalSize > 0) {
      // For example, 250 bytes read of 1000 gives 25; the result is clamped to 0..100, so reading
      // past the total still reports 100.
      return Math.max(0, Math.min(100, (int)((double)super.getByteCount() / totalSize * 100)));
    }
    return 0;
  }
}
