package com.torrerio.server.api;

public interface Log4JConfigurator {
}
