// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;

/** A call's response: status, entity and headers, tied to its request. */
public class Response extends Message {
    private static final ThreadLocal<Response> CURRENT = new ThreadLocal<>();
    private final Request request;
    private Status status = Status.SUCCESS_OK;
    private Reference locationRef;
    private final List<Method> allowedMethods = new ArrayList<>();

    public Response(Request request) {
        this.request = request;
    }

    public static Response getCurrent() {
        return CURRENT.get();
    }

    public static void setCurrent(Response response) {
        if (response == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(response);
        }
    }

    public Request getRequest() {
        return request;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setStatus(Status status, String description) {
        this.status = new Status(status, description);
    }

    public void setStatus(Status status, Throwable throwable) {
        this.status = new Status(status, throwable);
    }

    public Reference getLocationRef() {
        return locationRef;
    }

    public void setLocationRef(Reference locationRef) {
        this.locationRef = locationRef;
    }

    public void setLocationRef(String uri) {
        this.locationRef = new Reference(uri);
    }

    /** Sets the Access-Control-Allow-Origin header. */
    public void setAccessControlAllowOrigin(String origin) {
        getHeaders().set("Access-Control-Allow-Origin", origin, true);
    }

    public String getAccessControlAllowOrigin() {
        return getHeaders().getFirstValue("Access-Control-Allow-Origin", true);
    }

    public List<Method> getAllowedMethods() {
        return allowedMethods;
    }

    /** Sets the Location header and a 303 status. */
    public void redirectSeeOther(String targetUri) {
        setLocationRef(targetUri);
        setStatus(Status.REDIRECTION_SEE_OTHER);
    }
}
