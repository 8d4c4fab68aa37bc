package com.torrerio.server.common;

import java.util.List;

import com.torrerio.server.api.HttpService;

/**
 * Chooses, for one request, one of the services registered under its path.
 */
public interface HttpServicePicker {
    /** null when the list is null or empty. */
    HttpService pickHttpservice(List<HttpServiceWithWorkerId> services);
}
