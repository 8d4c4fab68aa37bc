// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.engine;

/** The engine singleton; this replacement needs no connectors or helpers to be registered. */
public class Engine {
    private static volatile Engine instance;

    public static synchronized Engine getInstance() {
        if (instance == null) {
            instance = new Engine();
        }
        return instance;
    }

    public static synchronized Engine register() {
        return getInstance();
    }
}
