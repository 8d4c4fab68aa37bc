package com.torrerio.server.common;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import com.torrerio.server.api.HttpService;
import com.torrerio.server.config.RequestDispatchMode;
import com.torrerio.server.master.RequestCounterManager;

/**
 * Makes the picker that chooses, per request, the worker a service request goes to, as the
 * multi-worker setting's request dispatch mode says: at random, or the worker with the fewest
 * requests under way (counted by the request counter manager).
 */
public class HttpservicePickerFactory {
    private RequestDispatchMode requestDispatchMode = RequestDispatchMode.RANDOM;
    private RequestCounterManager requestCounterManager;

    public HttpServicePicker create() {
        final boolean toLeastRequestWorker = requestDispatchMode == RequestDispatchMode.TO_LEAST_REQUEST_WORKER
                && requestCounterManager != null;
        return new HttpServicePicker() {
            @Override
            public HttpService pickHttpservice(List<HttpServiceWithWorkerId> services) {
                if (services == null || services.isEmpty()) {
                    return null;
                }
                if (!toLeastRequestWorker) {
                    return services.get(ThreadLocalRandom.current().nextInt(services.size())).b;
                }
                HttpServiceWithWorkerId picked = null;
                long least = Long.MAX_VALUE;
                for (HttpServiceWithWorkerId service : services) {
                    long count = requestCounterManager.getCounter(service.a).getCount();
                    if (count < least) {
                        least = count;
                        picked = service;
                    }
                }
                return picked.b;
            }
        };
    }

    public void setRequestDispatchMode(RequestDispatchMode value) {
        this.requestDispatchMode = value;
    }

    public void setRequestCounterManager(RequestCounterManager value) {
        this.requestCounterManager = value;
    }
}
