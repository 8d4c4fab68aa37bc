// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.representation;

import java.io.InputStream;

import org.restlet.data.MediaType;

/** A representation over an input stream, which can be read once. */
public class InputRepresentation extends StreamRepresentation {
    private volatile InputStream stream;

    public InputRepresentation(InputStream inputStream) {
        this(inputStream, null);
    }

    public InputRepresentation(InputStream inputStream, MediaType mediaType) {
        this(inputStream, mediaType, UNKNOWN_SIZE);
    }

    public InputRepresentation(InputStream inputStream, MediaType mediaType, long expectedSize) {
        super(mediaType);
        this.stream = inputStream;
        setSize(expectedSize);
        setAvailable(inputStream != null);
    }

    @Override
    public InputStream getStream() {
        InputStream result = stream;
        stream = null;
        setAvailable(false);
        return result;
    }

    public void setStream(InputStream stream) {
        this.stream = stream;
        setAvailable(stream != null);
    }

    @Override
    public void release() {
        if (stream != null) {
            try {
                stream.close();
            } catch (java.io.IOException ignored) {
                // nothing more to release
            }
            stream = null;
        }
        super.release();
    }
}
