/*
 * A DELETE request that can carry an entity: unlike HttpClient's plain HttpDelete it extends the
 * entity-enclosing base, and it reports DELETE as its method.
 */
package com.torrerio.server.host.webapp.handlers.httpproxy;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * 带请求体的 DELETE 请求
 */
public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
    public static final String METHOD_NAME = "DELETE";

    public HttpDeleteWithBody() {
        super();
    }

    public HttpDeleteWithBody(String uri) {
        super();
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
}
