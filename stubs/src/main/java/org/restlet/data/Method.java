// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.data;

import java.util.Objects;

/** An HTTP method. */
public final class Method implements Comparable<Method> {
    public static final Method GET = new Method("GET");
    public static final Method POST = new Method("POST");
    public static final Method PUT = new Method("PUT");
    public static final Method DELETE = new Method("DELETE");
    public static final Method HEAD = new Method("HEAD");
    public static final Method OPTIONS = new Method("OPTIONS");
    public static final Method PATCH = new Method("PATCH");
    public static final Method TRACE = new Method("TRACE");
    public static final Method ALL = new Method("*");

    private final String name;

    public Method(String name) {
        this.name = name;
    }

    public static Method valueOf(String name) {
        if (name == null) {
            return null;
        }
        // Only these eight are looked up, so "CONNECT", which Restlet returns as its registered
        // Method.CONNECT, comes back here as a new instance.
        for (Method m : new Method[]{GET, POST, PUT, DELETE, HEAD, OPTIONS, PATCH, TRACE}) {
            if (m.name.equalsIgnoreCase(name)) {
                return m;
            }
        }
        return new Method(name.toUpperCase());
    }

    public String getName() {
        return name;
    }

    public boolean isSafe() {
        return this.equals(GET) || this.equals(HEAD) || this.equals(OPTIONS) || this.equals(TRACE);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Method && Objects.equals(((Method) o).name, name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public int compareTo(Method o) {
        return name.compareTo(o.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
