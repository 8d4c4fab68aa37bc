/*
 * JAX-RS Application whose resource classes and singleton instances are supplied through setters
 * instead of being fixed in code. Both start as empty immutable sets; each setter stores its own
 * HashSet copy, so later changes to the caller's set do not reach the application, and the varargs
 * overloads wrap their arguments in a set first.
 */
package com.torrerio.server.host.webapp.startup;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

import javax.ws.rs.core.Application;

public class ConfigurableApplication extends Application {
    private Set<Class<?>> classes = Collections.<Class<?>>emptySet();
    private Set<Object> singletons = Collections.<Object>emptySet();

    @Override
    public Set<Class<?>> getClasses() {
        return classes;
    }

    @Override
    public Set<Object> getSingletons() {
        return singletons;
    }

    public void setClasses(Set<Class<?>> classes) {
        this.classes = Sets.newHashSet(classes);
    }

    public void setSingletons(Set<Object> singletons) {
        this.singletons = Sets.newHashSet(singletons);
    }

    public void setSingletons(Object ... singletons) {
        setSingletons(Sets.newHashSet(singletons));
    }

    public void setClasses(Class<?> ... classes) {
        setClasses(Sets.<Class<?>>newHashSet(classes));
    }
}
