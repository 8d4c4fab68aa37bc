// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.data;

import java.nio.charset.Charset;
import java.util.Objects;

/** A character set, named like java.nio.charset.Charset. */
public final class CharacterSet {
    public static final CharacterSet UTF_8 = new CharacterSet("UTF-8");
    public static final CharacterSet ISO_8859_1 = new CharacterSet("ISO-8859-1");
    public static final CharacterSet US_ASCII = new CharacterSet("US-ASCII");
    public static final CharacterSet DEFAULT = new CharacterSet(Charset.defaultCharset().name());

    private final String name;

    public CharacterSet(String name) {
        this.name = name;
    }

    public CharacterSet(Charset charset) {
        this(charset.name());
    }

    public static CharacterSet valueOf(String name) {
        if (name == null) {
            return null;
        }
        if (UTF_8.name.equalsIgnoreCase(name)) {
            return UTF_8;
        }
        return new CharacterSet(name);
    }

    public String getName() {
        return name;
    }

    public Charset toCharset() {
        return Charset.forName(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CharacterSet && ((CharacterSet) o).name.equalsIgnoreCase(name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name.toLowerCase());
    }

    @Override
    public String toString() {
        return name;
    }
}
