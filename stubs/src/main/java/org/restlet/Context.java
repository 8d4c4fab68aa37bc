// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Logger;

import org.restlet.data.Parameter;
import org.restlet.util.Series;

/** Attributes and parameters shared by the restlets of one application. */
public class Context {
    private static final ThreadLocal<Context> CURRENT = new ThreadLocal<>();
    private volatile ConcurrentMap<String, Object> attributes = new ConcurrentHashMap<>();
    private final Series<Parameter> parameters = new Series<Parameter>(Parameter.class);
    private final Logger logger;

    public Context() {
        this("org.restlet");
    }

    public Context(String loggerName) {
        this.logger = Logger.getLogger(loggerName);
    }

    public static Context getCurrent() {
        return CURRENT.get();
    }

    public static void setCurrent(Context context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    public ConcurrentMap<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes instanceof ConcurrentMap ? (ConcurrentMap<String, Object>) attributes
                : new ConcurrentHashMap<>(attributes);
    }

    public Series<Parameter> getParameters() {
        return parameters;
    }

    public Logger getLogger() {
        return logger;
    }

    public Context createChildContext() {
        Context child = new Context(logger.getName());
        child.attributes.putAll(attributes);
        child.parameters.addAll(parameters);
        return child;
    }
}
