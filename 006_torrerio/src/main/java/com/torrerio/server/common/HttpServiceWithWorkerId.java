package com.torrerio.server.common;

import java.util.Objects;

import com.torrerio.server.api.HttpService;
import com.torrerio.server.commontypes.WorkerId;

/**
 * A service registered under a path, with the worker it runs in (a: worker, b: service). Equal
 * when both are equal.
 */
public class HttpServiceWithWorkerId {
    public final WorkerId a;
    public final HttpService b;

    public HttpServiceWithWorkerId(WorkerId workerId, HttpService httpService) {
        this.a = workerId;
        this.b = httpService;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HttpServiceWithWorkerId)) {
            return false;
        }
        HttpServiceWithWorkerId other = (HttpServiceWithWorkerId) obj;
        return Objects.equals(a, other.a) && Objects.equals(b, other.b);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b);
    }

    @Override
    public String toString() {
        return a + ":" + b;
    }
}
