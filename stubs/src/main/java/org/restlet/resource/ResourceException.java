// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.resource;

import org.restlet.data.Status;

/** An exception that carries the status to answer with. */
public class ResourceException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final Status status;

    public ResourceException(Status status) {
        this(status, (String) null);
    }

    public ResourceException(Status status, String description) {
        super(description == null ? status.toString() : description);
        this.status = status;
    }

    public ResourceException(Status status, Throwable cause) {
        super(cause);
        this.status = status;
    }

    public ResourceException(Throwable cause) {
        this(new Status(Status.SERVER_ERROR_INTERNAL, cause), cause);
    }

    public Status getStatus() {
        return status;
    }
}
