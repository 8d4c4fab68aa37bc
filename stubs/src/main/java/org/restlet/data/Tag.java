// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.data;

import java.util.Objects;

/** An entity tag (ETag). */
public class Tag {
    public static final Tag ALL = new Tag("*", false);
    private final String name;
    private final boolean weak;

    public Tag(String opaqueTag) {
        this(opaqueTag, false);
    }

    public Tag(String opaqueTag, boolean weak) {
        this.name = opaqueTag;
        this.weak = weak;
    }

    /** Parses a header value such as "xyz", W/"xyz" or *. */
    public static Tag parse(String httpTag) {
        if (httpTag == null) {
            return null;
        }
        String s = httpTag.trim();
        boolean weak = s.startsWith("W/");
        if (weak) {
            s = s.substring(2);
        }
        if (s.equals("*")) {
            return ALL;
        }
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        return new Tag(s, weak);
    }

    public String getName() {
        return name;
    }

    public boolean isWeak() {
        return weak;
    }

    public String format() {
        if ("*".equals(name)) {
            return "*";
        }
        return (weak ? "W/" : "") + '"' + name + '"';
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tag && Objects.equals(((Tag) o).name, name) && ((Tag) o).weak == weak;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, weak);
    }

    @Override
    public String toString() {
        return format();
    }
}
