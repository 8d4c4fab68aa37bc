// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.data;

/** A client preference with its quality. */
public class Preference<T> {
    private T metadata;
    private float quality = 1F;

    public Preference(T metadata) {
        this.metadata = metadata;
    }

    public Preference(T metadata, float quality) {
        this.metadata = metadata;
        this.quality = quality;
    }

    public T getMetadata() {
        return metadata;
    }

    public float getQuality() {
        return quality;
    }
}
