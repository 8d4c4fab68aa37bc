/*
 * A document with escaped & and < in an attribute and in text goes through XMLTool.toXML and back
 * through newDocument; the copy must parse and hold the unescaped values, so toXML has to escape
 * them again.
 */
package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLToolTest {

    @Test
    public void toXMLEscapesTextAndAttributeValuesSoTheResultParsesBack() {
        Document source = XMLTool.newDocument("<Filter name=\"a &amp; b\"><Literal>x &lt; 5 &amp; y</Literal></Filter>");

        String xml = XMLTool.toXML(source);

        Document copy = XMLTool.newDocument(xml);
        assertNotNull(xml, copy);
        Element root = copy.getDocumentElement();
        assertEquals("a & b", root.getAttribute("name"));
        assertEquals("x < 5 & y", root.getTextContent());
    }
}
