// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.data;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.restlet.util.Series;

/** A media type ("main/sub" with optional parameters), with the registry of known types. */
public final class MediaType {
    private static final Map<String, MediaType> TYPES = new ConcurrentHashMap<>();

    /**
     * Only these twenty types are registered. So valueOf on any other name, such as
     * "application/pdf", gives a new instance whose description is null. Restlet registers many
     * more types, among them APPLICATION_PDF, and returns its shared registered instance with a
     * description.
     */
    public static final MediaType ALL = register("*/*", "All media");
    public static final MediaType APPLICATION_ALL = register("application/*", "All application documents");
    public static final MediaType APPLICATION_JSON = register("application/json", "JavaScript Object Notation document");
    public static final MediaType APPLICATION_XML = register("application/xml", "XML document");
    public static final MediaType APPLICATION_JAVASCRIPT = register("application/x-javascript", "Javascript document");
    public static final MediaType APPLICATION_OCTET_STREAM = register("application/octet-stream", "Raw octet stream");
    public static final MediaType APPLICATION_WWW_FORM = register("application/x-www-form-urlencoded", "Web form (URL encoded)");
    public static final MediaType MULTIPART_FORM_DATA = register("multipart/form-data", "Multipart form data");
    public static final MediaType TEXT_ALL = register("text/*", "All texts");
    public static final MediaType TEXT_HTML = register("text/html", "HTML document");
    public static final MediaType TEXT_PLAIN = register("text/plain", "Plain text");
    public static final MediaType TEXT_XML = register("text/xml", "XML text");
    public static final MediaType TEXT_CSS = register("text/css", "CSS stylesheet");
    public static final MediaType TEXT_JAVASCRIPT = register("text/javascript", "Javascript document");
    public static final MediaType IMAGE_ALL = register("image/*", "All images");
    public static final MediaType IMAGE_PNG = register("image/png", "Portable Network Graphics");
    public static final MediaType IMAGE_JPEG = register("image/jpeg", "JPEG image");
    public static final MediaType IMAGE_GIF = register("image/gif", "GIF image");
    public static final MediaType IMAGE_BMP = register("image/bmp", "Windows bitmap");
    public static final MediaType IMAGE_SVG = register("image/svg+xml", "Scalable Vector Graphics");

    private final String name;
    private final String description;
    private final Series<Parameter> parameters;

    public MediaType(String name) {
        this(name, null, null);
    }

    public MediaType(String name, String description) {
        this(name, null, description);
    }

    public MediaType(String name, Series<Parameter> parameters) {
        this(name, parameters, null);
    }

    /** A name such as "text/html; charset=UTF-8" has its parameters split off. */
    public MediaType(String name, Series<Parameter> parameters, String description) {
        Series<Parameter> params = new Series<Parameter>(Parameter.class);
        String n = name == null ? null : name.trim();
        if (n != null && n.indexOf(';') >= 0) {
            String[] parts = n.split(";");
            n = parts[0].trim();
            for (int i = 1; i < parts.length; i++) {
                String p = parts[i].trim();
                int eq = p.indexOf('=');
                if (eq > 0) {
                    params.add(p.substring(0, eq).trim(), p.substring(eq + 1).trim().replace("\"", ""));
                }
            }
        }
        if (parameters != null) {
            params.addAll(parameters);
        }
        this.name = n;
        this.parameters = params;
        this.description = description;
    }

    /** Registers a type under its name, or returns the one registered before. */
    public static synchronized MediaType register(String name, String description) {
        MediaType known = TYPES.get(name.toLowerCase());
        if (known == null) {
            known = new MediaType(name, description);
            TYPES.put(name.toLowerCase(), known);
        }
        return known;
    }

    public static MediaType valueOf(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        MediaType parsed = new MediaType(name);
        MediaType known = TYPES.get(parsed.name.toLowerCase());
        return known != null && parsed.parameters.isEmpty() ? known : parsed;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Series<Parameter> getParameters() {
        return parameters;
    }

    public String getMainType() {
        int i = name.indexOf('/');
        return i < 0 ? name : name.substring(0, i);
    }

    public String getSubType() {
        int i = name.indexOf('/');
        return i < 0 ? "*" : name.substring(i + 1);
    }

    /** True when this type (possibly with wildcards) covers the given one. */
    public boolean includes(MediaType other) {
        if (other == null) {
            return false;
        }
        if (name.equals("*/*")) {
            return true;
        }
        if (!getMainType().equalsIgnoreCase(other.getMainType())) {
            return false;
        }
        return getSubType().equals("*") || getSubType().equalsIgnoreCase(other.getSubType());
    }

    public boolean isCompatible(MediaType other) {
        return other != null && (includes(other) || other.includes(this));
    }

    public boolean equals(Object o, boolean ignoreParameters) {
        if (!(o instanceof MediaType)) {
            return false;
        }
        MediaType m = (MediaType) o;
        return name.equalsIgnoreCase(m.name) && (ignoreParameters || parameters.equals(m.parameters));
    }

    @Override
    public boolean equals(Object o) {
        return equals(o, false);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name.toLowerCase(), parameters);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name);
        for (Parameter p : parameters) {
            sb.append("; ").append(p.getName()).append('=').append(p.getValue());
        }
        return sb.toString();
    }
}
