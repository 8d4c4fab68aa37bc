// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.representation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.restlet.data.MediaType;
import org.restlet.data.Tag;

/** The content of a message: media type, size, tag, dates and the bytes themselves. */
public abstract class Representation extends Variant {
    public static final long UNKNOWN_SIZE = -1L;
    private long size = UNKNOWN_SIZE;
    private Tag tag;
    private Date modificationDate;
    private Date expirationDate;
    private boolean available = true;

    protected Representation() {
    }

    protected Representation(MediaType mediaType) {
        super(mediaType);
    }

    public abstract InputStream getStream() throws IOException;

    public abstract void write(OutputStream outputStream) throws IOException;

    public String getText() throws IOException {
        // An empty representation (size 0) gives null here, whereas Restlet's Representation gives
        // an empty string.
        if (!isAvailable()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out);
        Charset cs = getCharacterSet() == null ? StandardCharsets.UTF_8 : getCharacterSet().toCharset();
        return new String(out.toByteArray(), cs);
    }

    public void release() {
        available = false;
    }

    public boolean isAvailable() {
        return available && size != 0;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
