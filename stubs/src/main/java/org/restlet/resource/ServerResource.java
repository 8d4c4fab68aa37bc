// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.resource;

import java.util.Map;

import org.restlet.Application;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.ClientInfo;
import org.restlet.data.Form;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

/**
 * A resource made for one call: {@link #handle()} calls the method named by the request (get, post,
 * put, delete, head, options, patch) and sets what it returns as the response entity. A method the
 * subclass does not override answers 405.
 */
public abstract class ServerResource {
    private volatile Context context;
    private volatile Request request;
    private volatile Response response;
    private volatile boolean existing = true;

    public ServerResource() {
    }

    public ServerResource(Context context, Request request, Response response) {
        init(context, request, response);
    }

    /**
     * Unlike Restlet, whose init passes any failure thrown by doInit to doCatch, this stub lets it
     * propagate to the caller.
     */
    public final void init(Context context, Request request, Response response) {
        this.context = context;
        this.request = request;
        this.response = response;
        doInit();
    }

    protected void doInit() {
    }

    protected void doRelease() {
    }

    public final void release() {
        doRelease();
    }

    /**
     * This stub rethrows the throwable and wraps a checked one in a ResourceException, whereas
     * Restlet's doCatch sets the response status from the status service without throwing.
     */
    protected void doCatch(Throwable throwable) {
        if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        }
        if (throwable instanceof Error) {
            throw (Error) throwable;
        }
        throw new ResourceException(throwable);
    }

    /**
     * Dispatches on the method name alone; unlike Restlet, it does no content negotiation,
     * annotation lookup or conditional checks, and never answers 404 for a resource marked as not
     * existing.
     */
    public Representation handle() {
        Representation result = null;
        try {
            Method method = getMethod();
            Representation entity = request.getEntity();
            if (Method.GET.equals(method)) {
                result = get();
            } else if (Method.POST.equals(method)) {
                result = post(entity);
            } else if (Method.PUT.equals(method)) {
                result = put(entity);
            } else if (Method.DELETE.equals(method)) {
                result = delete();
            } else if (Method.HEAD.equals(method)) {
                result = head();
            } else if (Method.OPTIONS.equals(method)) {
                result = options();
            } else if (Method.PATCH.equals(method)) {
                result = patch(entity);
            } else {
                setStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
            }
            if (result != null) {
                response.setEntity(result);
            }
        } catch (Throwable t) {
            doCatch(t);
        }
        return result;
    }

    private Representation notAllowed() {
        setStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
        return null;
    }

    protected Representation get() throws ResourceException {
        return notAllowed();
    }

    protected Representation post(Representation entity) throws ResourceException {
        return notAllowed();
    }

    protected Representation put(Representation entity) throws ResourceException {
        return notAllowed();
    }

    protected Representation patch(Representation entity) throws ResourceException {
        return notAllowed();
    }

    protected Representation delete() throws ResourceException {
        return notAllowed();
    }

    protected Representation head() throws ResourceException {
        return get();
    }

    protected Representation options() throws ResourceException {
        return notAllowed();
    }

    public Context getContext() {
        return context;
    }

    public Application getApplication() {
        return Application.getCurrent();
    }

    public Request getRequest() {
        return request;
    }

    public Response getResponse() {
        return response;
    }

    public Method getMethod() {
        return request == null ? null : request.getMethod();
    }

    public Reference getReference() {
        return request == null ? null : request.getResourceRef();
    }

    public Reference getOriginalRef() {
        return request == null ? null : request.getOriginalRef();
    }

    public Reference getRootRef() {
        return request == null ? null : request.getRootRef();
    }

    public Reference getHostRef() {
        return request == null ? null : request.getHostRef();
    }

    public ClientInfo getClientInfo() {
        return request == null ? null : request.getClientInfo();
    }

    public Map<String, Object> getRequestAttributes() {
        return request == null ? null : request.getAttributes();
    }

    public String getAttribute(String name) {
        Object value = getRequestAttributes() == null ? null : getRequestAttributes().get(name);
        return value == null ? null : value.toString();
    }

    public Form getQuery() {
        return getReference() == null ? new Form() : getReference().getQueryAsForm();
    }

    public String getQueryValue(String name) {
        return getQuery().getFirstValue(name);
    }

    public Representation getRequestEntity() {
        return request == null ? null : request.getEntity();
    }

    public Representation getResponseEntity() {
        return response == null ? null : response.getEntity();
    }

    public Status getStatus() {
        return response == null ? null : response.getStatus();
    }

    public void setStatus(Status status) {
        if (response != null) {
            response.setStatus(status);
        }
    }

    public void setStatus(Status status, String description) {
        if (response != null) {
            response.setStatus(status, description);
        }
    }

    public boolean isExisting() {
        return existing;
    }

    public void setExisting(boolean existing) {
        this.existing = existing;
    }
}
