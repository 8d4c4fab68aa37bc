// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.representation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;

/** A representation of a character string (UTF-8 unless another character set is given). */
public class StringRepresentation extends Representation {
    private CharSequence text;

    public StringRepresentation(CharSequence text) {
        this(text, MediaType.TEXT_PLAIN);
    }

    public StringRepresentation(CharSequence text, MediaType mediaType) {
        this(text, mediaType, CharacterSet.UTF_8);
    }

    public StringRepresentation(CharSequence text, MediaType mediaType, CharacterSet characterSet) {
        super(mediaType);
        setCharacterSet(characterSet);
        setText(text);
    }

    public void setText(CharSequence text) {
        this.text = text;
        setSize(text == null ? UNKNOWN_SIZE : bytes().length);
    }

    private byte[] bytes() {
        Charset cs = getCharacterSet() == null ? StandardCharsets.UTF_8 : getCharacterSet().toCharset();
        return text == null ? new byte[0] : text.toString().getBytes(cs);
    }

    @Override
    public String getText() {
        return text == null ? null : text.toString();
    }

    @Override
    public InputStream getStream() {
        return new ByteArrayInputStream(bytes());
    }

    @Override
    public void write(OutputStream outputStream) throws IOException {
        outputStream.write(bytes());
    }

    @Override
    public boolean isAvailable() {
        return text != null;
    }
}
