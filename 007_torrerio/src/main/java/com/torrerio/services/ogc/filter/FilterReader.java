/*
 * Reads a DOM element into a Filter tree and reports its version.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

import org.w3c.dom.Element;

public interface FilterReader {
    Filter read(Element element) throws OGCException;
    String getVersion();
}
