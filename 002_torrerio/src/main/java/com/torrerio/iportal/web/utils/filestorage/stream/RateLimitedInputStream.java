/*
 * Throttles reading by charging each read's byte count to a Guava RateLimiter after the read
 * returns. Further reads block once the rate passes maxBytesPerSecond.
 */
package com.torrerio.iportal.web.utils.filestorage.stream;

import com.google.common.util.concurrent.RateLimiter;
import java.io.IOException;
import java.io.InputStream;
import org.apache.commons.io.input.ProxyInputStream;

/**
 * An input stream read at most maxBytesPerSecond bytes per second.
 */
class RateLimitedInputStream extends ProxyInputStream {
    private final RateLimiter rateLimiter;

    RateLimitedInputStream(InputStream in, long maxBytesPerSecond) {
        super(in);
        this.rateLimiter = RateLimiter.create(maxBytesPerSecond);
    }

    @Override
    protected void afterRead(int n) throws IOException {
        // Reads of zero bytes and end of stream (-1) acquire nothing, since RateLimiter.acquire
        // accepts only positive permits.
        if (n > 0) {
            rateLimiter.acquire(n);
        }
    }
}
