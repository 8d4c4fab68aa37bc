// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet;

import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.service.StatusService;

/**
 * An application: its inbound root (made once by {@link #createInboundRoot()}) handles each call;
 * exceptions and error statuses go through the status service.
 */
public class Application extends Restlet {
    private static final ThreadLocal<Application> CURRENT = new ThreadLocal<>();
    private volatile Restlet inboundRoot;
    private volatile StatusService statusService = new StatusService();

    public Application() {
        super();
    }

    public Application(Context context) {
        super(context);
    }

    /**
     * This stub sets the current application only while handle runs on this thread and has no
     * static setCurrent, unlike Restlet, which offers one.
     */
    public static Application getCurrent() {
        return CURRENT.get();
    }

    public Restlet createInboundRoot() {
        return null;
    }

    public synchronized Restlet getInboundRoot() {
        if (inboundRoot == null) {
            inboundRoot = createInboundRoot();
        }
        return inboundRoot;
    }

    public synchronized void setInboundRoot(Restlet inboundRoot) {
        this.inboundRoot = inboundRoot;
    }

    public StatusService getStatusService() {
        return statusService;
    }

    public void setStatusService(StatusService statusService) {
        this.statusService = statusService;
    }

    /**
     * Only builds the inbound root before the base start; unlike Restlet, which also starts the
     * application's services, this stub starts none.
     */
    @Override
    public synchronized void start() throws Exception {
        getInboundRoot();
        super.start();
    }

    @Override
    public void handle(Request request, Response response) {
        super.handle(request, response);
        Application previous = CURRENT.get();
        CURRENT.set(this);
        Response.setCurrent(response);
        try {
            Restlet root = getInboundRoot();
            if (root == null) {
                response.setStatus(Status.SERVER_ERROR_INTERNAL);
            } else {
                root.handle(request, response);
            }
        } catch (Throwable t) {
            Status status = statusService == null ? new Status(Status.SERVER_ERROR_INTERNAL, t)
                    : statusService.getStatus(t, request, response);
            response.setStatus(status == null ? new Status(Status.SERVER_ERROR_INTERNAL, t) : status);
            response.setEntity(null);
        } finally {
            if (previous == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(previous);
            }
        }
        Status status = response.getStatus();
        if (statusService != null && statusService.isEnabled() && status != null && status.isError()
                && response.getEntity() == null) {
            Representation representation = statusService.getRepresentation(status, request, response);
            if (representation != null) {
                response.setEntity(representation);
            }
        }
        Response.setCurrent(null);
    }
}
