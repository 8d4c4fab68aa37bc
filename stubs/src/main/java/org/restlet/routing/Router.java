// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.routing;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.resource.Finder;
import org.restlet.resource.ServerResource;

/**
 * Routes a call by the part of its URI after the base reference: the route whose template matches
 * (the longest match in best-match mode, the first in first-match mode) gets it, else the default
 * route; the matched variables become request attributes and the base grows by the matched part.
 */
public class Router extends Restlet {
    public static final int MODE_BEST_MATCH = 1;
    public static final int MODE_FIRST_MATCH = 2;

    /** A template with the restlet it leads to. */
    public static class Route {
        private final Template template;
        private final Restlet next;

        Route(Template template, Restlet next) {
            this.template = template;
            this.next = next;
        }

        public Template getTemplate() {
            return template;
        }

        public Restlet getNext() {
            return next;
        }
    }

    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private volatile Route defaultRoute;
    private volatile Class<? extends Finder> finderClass = Finder.class;
    private volatile int defaultMatchingMode = Template.MODE_EQUALS;
    private volatile int routingMode = MODE_FIRST_MATCH;

    public Router() {
        this(null);
    }

    public Router(Context context) {
        super(context);
    }

    public void setFinderClass(Class<? extends Finder> finderClass) {
        this.finderClass = finderClass;
    }

    public Class<? extends Finder> getFinderClass() {
        return finderClass;
    }

    public void setDefaultMatchingMode(int defaultMatchingMode) {
        this.defaultMatchingMode = defaultMatchingMode;
    }

    public int getDefaultMatchingMode() {
        return defaultMatchingMode;
    }

    public void setRoutingMode(int routingMode) {
        this.routingMode = routingMode;
    }

    public int getRoutingMode() {
        return routingMode;
    }

    public List<Route> getRoutes() {
        return routes;
    }

    public Finder createFinder(Class<?> targetClass) {
        try {
            Constructor<? extends Finder> c = finderClass.getConstructor(Context.class, Class.class);
            return c.newInstance(getContext(), targetClass);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create finder " + finderClass.getName(), e);
        }
    }

    private Restlet toRestlet(Class<?> targetClass) {
        if (!ServerResource.class.isAssignableFrom(targetClass)) {
            throw new IllegalArgumentException(targetClass.getName() + " is no ServerResource");
        }
        return createFinder(targetClass);
    }

    public Route attach(String pathTemplate, Class<?> targetClass) {
        return attach(pathTemplate, toRestlet(targetClass));
    }

    public Route attach(String pathTemplate, Restlet target) {
        Route route = new Route(new Template(pathTemplate, defaultMatchingMode), target);
        routes.add(route);
        return route;
    }

    public Route attachDefault(Class<?> defaultTargetClass) {
        return attachDefault(toRestlet(defaultTargetClass));
    }

    public Route attachDefault(Restlet defaultTarget) {
        defaultRoute = new Route(new Template("", Template.MODE_STARTS_WITH), defaultTarget);
        return defaultRoute;
    }

    public Route getDefaultRoute() {
        return defaultRoute;
    }

    @Override
    public void handle(Request request, Response response) {
        super.handle(request, response);
        Reference ref = request.getResourceRef();
        String remaining = ref.getRemainingPart(false, false);
        Route chosen = null;
        int best = -1;
        for (Route route : routes) {
            int matched = route.getTemplate().match(remaining);
            // Any routing mode other than first match acts here as best match, ranked by the
            // longest matched length; Restlet ranks best match by a template score and also offers
            // last, next, random and custom modes.
            if (matched >= 0 && matched > best) {
                chosen = route;
                best = matched;
                if (routingMode == MODE_FIRST_MATCH) {
                    break;
                }
            }
        }
        if (chosen == null) {
            chosen = defaultRoute;
            best = 0;
        }
        if (chosen == null) {
            response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
            return;
        }
        chosen.getTemplate().parse(remaining, request.getAttributes());
        if (best > 0 && ref.getBaseRef() != null) {
            ref.setBaseRef(ref.getBaseRef().toString() + remaining.substring(0, best));
        }
        chosen.getNext().handle(request, response);
    }
}
