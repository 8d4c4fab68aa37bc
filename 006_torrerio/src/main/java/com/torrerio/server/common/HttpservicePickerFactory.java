package com.torrerio.server.common;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.torrerio.server.api.HttpService;

/**
 * Makes the default picker, which takes the registered services in turn (round robin).
 */
public class HttpservicePickerFactory {
    public HttpServicePicker create() {
        return new HttpServicePicker() {
            private final AtomicInteger next = new AtomicInteger();

            @Override
            public HttpService pickHttpservice(List<HttpServiceWithWorkerId> services) {
                if (services == null || services.isEmpty()) {
                    return null;
                }
                int size = services.size();
                HttpServiceWithWorkerId picked = services.get(Math.floorMod(next.getAndIncrement(), size));
                return picked.b;
            }
        };
    }
}
