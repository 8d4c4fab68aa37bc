/*
 * Writes one KML object to a character writer, returning nothing and declaring no checked
 * exceptions.
 */
package com.torrerio.services.protocols.kml;

import java.io.Writer;

public interface XMLSerializer {

    public void serialize(KMLObject kmlObject,Writer out);

}
