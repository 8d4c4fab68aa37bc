/*
 * Checks that KMLStyleResovler.resolve reads a Styles XML stream into a list of kml Style objects,
 * one per Style element, in document order.
 */
package com.torrerio.services.protocols.kml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.ogc.kml.Style;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class KMLStyleResovlerTest {

    @Test
    public void stylesDocumentIsReadIntoKmlStylesInDocumentOrder() {
        // A comment and an element other than Style sit between the two styles. Neither yields an
        // entry, so the list holds two.
        String xml = "<Styles>"
                + "<Style><id>roads</id><customize>true</customize>"
                + "<lineStyle><color>ff0000ff</color><width>2.5</width></lineStyle></Style>"
                + "<!-- a comment --><Other/>"
                + "<Style><id>lakes</id><polyStyle><color>7fff0000</color></polyStyle></Style>"
                + "</Styles>";
        List<Style> styles = new KMLStyleResovler()
                .resolve(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        assertEquals(2, styles.size());
        Style roads = styles.get(0);
        assertEquals("roads", roads.getId());
        assertTrue(roads.isCustomize());
        assertEquals("ff0000ff", roads.getLineStyle().getColor());
        assertEquals(2.5, roads.getLineStyle().getWidth(), 0);
        // A style without polyStyle leaves it null rather than an empty object.
        assertNull(roads.getPolyStyle());
        // Colours stay as the text given, with no conversion.
        assertEquals("7fff0000", styles.get(1).getPolyStyle().getColor());
    }
}
