// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet;

/** Something that handles calls. */
public abstract class Restlet {
    private volatile Context context;
    private volatile boolean started;

    protected Restlet() {
        this(null);
    }

    protected Restlet(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Starts this restlet on its first call when it was not started. */
    public void handle(Request request, Response response) {
        if (!started) {
            try {
                start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public final Response handle(Request request) {
        Response response = new Response(request);
        handle(request, response);
        return response;
    }

    public synchronized void start() throws Exception {
        started = true;
    }

    public synchronized void stop() throws Exception {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isStopped() {
        return !started;
    }
}
