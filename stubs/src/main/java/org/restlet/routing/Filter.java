// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.routing;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Status;
import org.restlet.resource.Finder;
import org.restlet.resource.ServerResource;

/** Processing before and after the call goes on to the next restlet. */
public abstract class Filter extends Restlet {
    public static final int CONTINUE = 0;
    public static final int SKIP = 1;
    public static final int STOP = 2;
    private volatile Restlet next;

    public Filter() {
        this(null);
    }

    public Filter(Context context) {
        this(context, null);
    }

    public Filter(Context context, Restlet next) {
        super(context);
        this.next = next;
    }

    public Restlet getNext() {
        return next;
    }

    public void setNext(Restlet next) {
        this.next = next;
    }

    public void setNext(Class<? extends ServerResource> targetClass) {
        this.next = new Finder(getContext(), targetClass);
    }

    public boolean hasNext() {
        return next != null;
    }

    protected int beforeHandle(Request request, Response response) {
        return CONTINUE;
    }

    protected int doHandle(Request request, Response response) {
        // With no next restlet this stub only sets status 500, without the warning that Restlet's
        // Filter logs. After the next restlet runs, it does not link the current response and
        // context back to the thread as Restlet does.
        if (next != null) {
            next.handle(request, response);
        } else {
            response.setStatus(Status.SERVER_ERROR_INTERNAL);
        }
        return CONTINUE;
    }

    protected void afterHandle(Request request, Response response) {
    }

    @Override
    public final void handle(Request request, Response response) {
        super.handle(request, response);
        switch (beforeHandle(request, response)) {
            case CONTINUE:
                if (doHandle(request, response) == CONTINUE) {
                    afterHandle(request, response);
                }
                break;
            case SKIP:
                afterHandle(request, response);
                break;
            default:
                break;
        }
    }
}
