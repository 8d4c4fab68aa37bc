package com.torrerio.server.api;

import javax.servlet.http.HttpServletResponse;

/**
 * Caches a response that was produced for a request.
 */
public interface HttpResponseCacher {
    void cache(HttpServletResponse wrapper);
}
