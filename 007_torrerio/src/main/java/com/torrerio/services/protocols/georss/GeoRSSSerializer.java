/*
 * Writes one GeoRSS object to a character writer, returning nothing and declaring no checked
 * exceptions.
 */
package com.torrerio.services.protocols.georss;

import java.io.Writer;

public interface GeoRSSSerializer {
    public void serialize(GeoRSSObject object,Writer out);
}
