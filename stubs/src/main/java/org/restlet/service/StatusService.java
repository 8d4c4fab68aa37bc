// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.service;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

/** Turns exceptions into statuses and error statuses into response bodies. */
public class StatusService {
    private volatile boolean enabled = true;

    public StatusService() {
    }

    public StatusService(boolean enabled) {
        this.enabled = enabled;
    }

    public Status getStatus(Throwable throwable, Request request, Response response) {
        return new Status(Status.SERVER_ERROR_INTERNAL, throwable);
    }

    public Representation getRepresentation(Status status, Request request, Response response) {
        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
