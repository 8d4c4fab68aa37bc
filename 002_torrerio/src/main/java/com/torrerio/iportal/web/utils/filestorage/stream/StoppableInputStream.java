package com.torrerio.iportal.web.utils.filestorage.stream;

import java.io.IOException;
import java.io.InputStream;
import org.apache.commons.io.input.ProxyInputStream;

/**
 * An input stream that another thread can stop: once stopped, every read fails.
 */
class StoppableInputStream extends ProxyInputStream {
    private volatile boolean stopped;

    StoppableInputStream(InputStream in) {
        super(in);
    }

    void stop() {
        this.stopped = true;
    }

    @Override
    protected void beforeRead(int n) throws IOException {
        if (stopped) {
            throw new IOException("input stream stopped");
        }
    }
}
