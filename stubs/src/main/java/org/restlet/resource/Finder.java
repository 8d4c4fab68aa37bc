// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.resource;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Status;

/**
 * Creates a server resource of the target class for each call and lets it handle the call, unless the
 * response already holds an error.
 */
public class Finder extends Restlet {
    private volatile Class<? extends ServerResource> targetClass;

    public Finder() {
        this(null);
    }

    public Finder(Context context) {
        super(context);
    }

    public Finder(Context context, Class<? extends ServerResource> targetClass) {
        super(context);
        this.targetClass = targetClass;
    }

    public Class<? extends ServerResource> getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(Class<? extends ServerResource> targetClass) {
        this.targetClass = targetClass;
    }

    public ServerResource create(Class<? extends ServerResource> targetClass, Request request, Response response) {
        try {
            return targetClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + targetClass.getName(), e);
        }
    }

    public ServerResource find(Request request, Response response) {
        return targetClass == null ? null : create(targetClass, request, response);
    }

    @Override
    public void handle(Request request, Response response) {
        super.handle(request, response);
        ServerResource resource = find(request, response);
        if (resource == null) {
            response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
            return;
        }
        if (resource.getRequest() == null) {
            resource.init(getContext(), request, response);
        }
        try {
            // A resource that already answered an error while it was made goes no further.
            if (response.getStatus() == null || response.getStatus().isSuccess()) {
                resource.handle();
            }
        } finally {
            resource.release();
        }
    }
}
