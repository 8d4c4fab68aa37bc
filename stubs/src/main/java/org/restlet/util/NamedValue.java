// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.util;

/** A named value held in a {@link Series}. */
public interface NamedValue<V> {
    String getName();

    V getValue();

    void setName(String name);

    void setValue(V value);
}
