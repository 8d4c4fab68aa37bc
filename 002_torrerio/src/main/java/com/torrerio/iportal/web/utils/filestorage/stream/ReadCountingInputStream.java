package com.torrerio.iportal.web.utils.filestorage.stream;

import java.io.InputStream;

import org.apache.commons.io.input.ProxyInputStream;

/**
 * Counts the bytes read through it; skipped bytes are not counted.
 */
public class ReadCountingInputStream extends ProxyInputStream {

  private long count;

  public ReadCountingInputStream(InputStream in) {
    super(in);
  }

  @Override
  protected synchronized void afterRead(int n) {
    if (n != -1) {
      count += n;
    }
  }

  public synchronized long getCount() {
    return count;
  }
}
