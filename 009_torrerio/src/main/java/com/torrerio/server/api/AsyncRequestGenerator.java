package com.torrerio.server.api;

import java.io.IOException;
import javax.servlet.http.HttpServletRequest;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Makes the outgoing request that forwards an incoming one to another host.
 */
public interface AsyncRequestGenerator {
    HttpUriRequest generate(String destHost, Integer destPort, HttpServletRequest request) throws IOException;
}
