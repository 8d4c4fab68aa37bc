package com.torrerio.server.common;

import com.torrerio.server.api.Server;

/**
 * Holds the server instance that the web application's handler built and started, so that code
 * outside the handler tree (REST resources, providers) can reach it. Null while no server runs.
 */
public final class ServerContainer {

    private static volatile Server current;

    private ServerContainer() {
    }

    public static Server getCurrent() {
        return current;
    }

    public static void setCurrent(Server server) {
        current = server;
    }
}
