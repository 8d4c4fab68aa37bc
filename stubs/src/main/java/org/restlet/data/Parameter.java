// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.data;

import java.util.Objects;

import org.restlet.util.NamedValue;

/** A name/value pair, e.g. of a query or a form. */
public class Parameter implements NamedValue<String> {
    private String name;
    private String value;

    public Parameter() {
    }

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Parameter && Objects.equals(name, ((Parameter) o).name) && Objects.equals(value, ((Parameter) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        return "[" + name + "," + value + "]";
    }
}
