// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.representation;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;

/** The media type and character set a representation comes in. */
public class Variant {
    private MediaType mediaType;
    private CharacterSet characterSet;

    public Variant() {
    }

    public Variant(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public CharacterSet getCharacterSet() {
        return characterSet;
    }

    public void setCharacterSet(CharacterSet characterSet) {
        this.characterSet = characterSet;
    }
}
