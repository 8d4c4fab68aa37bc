// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.data;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;

/** A URI reference, optionally relative to a base reference. */
public class Reference {
    private String identifier;
    private Reference baseRef;

    public Reference() {
    }

    public Reference(String identifier) {
        this.identifier = identifier;
    }

    public Reference(Reference baseRef, String relative) {
        this.baseRef = baseRef;
        this.identifier = relative;
    }

    public Reference(java.net.URL url) {
        this.identifier = url.toString();
    }

    public Reference(Reference ref) {
        this.identifier = ref.identifier;
        this.baseRef = ref.baseRef;
    }

    public static String decode(String toDecode) {
        return decode(toDecode, CharacterSet.UTF_8);
    }

    public static String decode(String toDecode, CharacterSet characterSet) {
        if (toDecode == null) {
            return null;
        }
        try {
            // Here '+' is escaped first so it stays a plus, and a null character set decodes as
            // UTF-8; Restlet passes the string straight to URLDecoder, which turns '+' into a
            // space, and returns it unchanged when the set is null.
            return URLDecoder.decode(toDecode.replace("+", "%2B"), characterSet == null ? "UTF-8" : characterSet.getName());
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return toDecode;
        }
    }

    public static String encode(String toEncode) {
        return encode(toEncode, CharacterSet.UTF_8);
    }

    public static String encode(String toEncode, CharacterSet characterSet) {
        if (toEncode == null) {
            return null;
        }
        try {
            return URLEncoder.encode(toEncode, characterSet == null ? "UTF-8" : characterSet.getName()).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return toEncode;
        }
    }

    private URI uri() {
        String target = getTargetIdentifier();
        try {
            return URI.create(target);
        } catch (IllegalArgumentException e) {
            // Clients send brackets, braces and spaces unencoded; they are read as if encoded.
            StringBuilder sb = new StringBuilder();
            for (char c : target.toCharArray()) {
                if ("[]{}\"|\\^`<> ".indexOf(c) >= 0 || c > 127) {
                    for (byte b : String.valueOf(c).getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
                        sb.append('%').append(String.format("%02X", b & 0xff));
                    }
                } else {
                    sb.append(c);
                }
            }
            return URI.create(sb.toString());
        }
    }

    private String getTargetIdentifier() {
        if (baseRef == null || identifier == null || identifier.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            return identifier;
        }
        return baseRef.getTargetRef().toString() + identifier;
    }

    public Reference getTargetRef() {
        return new Reference(getTargetIdentifier());
    }

    public String getIdentifier() {
        // This stub gives the identifier already resolved against the base reference, while
        // Restlet's getIdentifier returns the reference's own, possibly relative, string.
        return getTargetIdentifier();
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Reference getBaseRef() {
        return baseRef;
    }

    public void setBaseRef(Reference baseRef) {
        this.baseRef = baseRef;
    }

    public void setBaseRef(String baseUri) {
        this.baseRef = new Reference(baseUri);
    }

    public String getScheme() {
        return uri().getScheme();
    }

    public String getHostDomain() {
        return uri().getHost();
    }

    public int getHostPort() {
        return uri().getPort();
    }

    public String getHostIdentifier() {
        URI u = uri();
        return u.getScheme() + "://" + u.getRawAuthority();
    }

    public Reference getHostRef() {
        return new Reference(getHostIdentifier());
    }

    /** The raw (still encoded) path. */
    public String getPath() {
        return uri().getRawPath();
    }

    public String getPath(boolean decode) {
        return decode ? decode(getPath()) : getPath();
    }

    public String getQuery() {
        return uri().getRawQuery();
    }

    public String getQuery(boolean decode) {
        return decode ? decode(getQuery()) : getQuery();
    }

    public Form getQueryAsForm() {
        return new Form(getQuery());
    }

    public boolean hasQuery() {
        return getQuery() != null;
    }

    public String getFragment() {
        return uri().getRawFragment();
    }

    public String getLastSegment() {
        String path = getPath();
        if (path == null) {
            return null;
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The part of this reference after its base reference (path and query). */
    public String getRemainingPart() {
        return getRemainingPart(false, true);
    }

    public String getRemainingPart(boolean decode, boolean query) {
        String target = getTargetIdentifier();
        String rest;
        if (baseRef != null && target.startsWith(baseRef.toString())) {
            rest = target.substring(baseRef.toString().length());
        } else {
            URI u = uri();
            rest = u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
        }
        if (!query && rest.indexOf('?') >= 0) {
            rest = rest.substring(0, rest.indexOf('?'));
        }
        return decode ? decode(rest) : rest;
    }

    public Reference getParentRef() {
        String target = getTargetIdentifier();
        String noQuery = target.indexOf('?') >= 0 ? target.substring(0, target.indexOf('?')) : target;
        String trimmed = noQuery.endsWith("/") ? noQuery.substring(0, noQuery.length() - 1) : noQuery;
        return new Reference(trimmed.substring(0, trimmed.lastIndexOf('/') + 1));
    }

    public Reference addSegment(String value) {
        String target = getTargetIdentifier();
        this.identifier = (target.endsWith("/") ? target : target + "/") + encode(value);
        this.baseRef = null;
        return this;
    }

    public URI toUri() {
        return uri();
    }

    public boolean isAbsolute() {
        return getScheme() != null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Reference && String.valueOf(getTargetIdentifier()).equals(((Reference) o).getTargetIdentifier());
    }

    @Override
    public int hashCode() {
        return String.valueOf(getTargetIdentifier()).hashCode();
    }

    @Override
    public String toString() {
        return identifier == null ? "" : identifier;
    }
}
