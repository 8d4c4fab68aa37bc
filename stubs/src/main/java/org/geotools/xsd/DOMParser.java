/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.xsd;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DOMParser {

    private final Configuration configuration;

    private final Document document;

    public DOMParser(Configuration configuration, Document document) {
        this.configuration = configuration;
        this.document = document;
    }

    /**
     * GeoTools parses the document into its style objects here; this stand-in has no such parser.
     */
    public Object parse() throws IOException, SAXException, ParserConfigurationException {
        throw new SAXException("Parsing " + document.getDocumentElement().getNodeName() + " with "
                + configuration.getClass().getSimpleName() + " needs GeoTools, which is not available");
    }
}
