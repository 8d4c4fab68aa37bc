// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.restlet.data.Header;
import org.restlet.representation.Representation;
import org.restlet.util.Series;

/** What requests and responses share: attributes, headers and an entity. */
public abstract class Message {
    /** Attribute under which the HTTP headers are kept, as Restlet does. */
    public static final String HEADERS_ATTRIBUTE = "org.restlet.http.headers";
    private final ConcurrentMap<String, Object> attributes = new ConcurrentHashMap<>();
    private Representation entity;
    private String entityText;

    protected Message() {
        attributes.put(HEADERS_ATTRIBUTE, new Series<Header>(Header.class));
    }

    public ConcurrentMap<String, Object> getAttributes() {
        return attributes;
    }

    @SuppressWarnings("unchecked")
    public Series<Header> getHeaders() {
        return (Series<Header>) attributes.get(HEADERS_ATTRIBUTE);
    }

    public Representation getEntity() {
        return entity;
    }

    public void setEntity(Representation entity) {
        this.entity = entity;
        this.entityText = null;
    }

    public void setEntity(String value, org.restlet.data.MediaType mediaType) {
        setEntity(new org.restlet.representation.StringRepresentation(value, mediaType));
    }

    /** The entity read as text; kept, so it can be asked for again. */
    public String getEntityAsText() {
        if (entityText == null && entity != null) {
            try {
                entityText = entity.getText();
            } catch (IOException e) {
                entityText = null;
            }
        }
        return entityText;
    }

    public boolean isEntityAvailable() {
        return entity != null && entity.isAvailable();
    }
}
