// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.security;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.restlet.routing.Filter;

/** A filter that lets a call through only when {@link #authenticate} accepts it. */
public abstract class Authenticator extends Filter {
    private volatile boolean optional;

    public Authenticator(Context context) {
        this(context, false);
    }

    public Authenticator(Context context, boolean optional) {
        super(context);
        this.optional = optional;
    }

    protected abstract boolean authenticate(Request request, Response response);

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    @Override
    protected int beforeHandle(Request request, Response response) {
        if (authenticate(request, response) || optional) {
            if (optional) {
                response.setStatus(Status.SUCCESS_OK);
            }
            return CONTINUE;
        }
        if (response.getStatus() == null || !response.getStatus().isError()) {
            response.setStatus(Status.CLIENT_ERROR_UNAUTHORIZED);
        }
        return STOP;
    }
}
