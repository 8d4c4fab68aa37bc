package com.torrerio.server.api;

import java.io.Serializable;

/**
 * A service interface built in a worker, answering requests as an HttpService.
 */
public abstract class ServletInterface implements HttpService, Serializable {
    private static final long serialVersionUID = 1L;
}
