/*
 * Checks CommontypesConversion in both directions between the service Style and the engine's
 * style. It also checks that converting a malformed EPS text geometry fails with a readable
 * message. Each style is converted to the engine form and back, and the test compares the fields
 * that must survive the round trip.
 */
package com.torrerio.services.providers.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.PointEPS;
import com.torrerio.services.components.commontypes.Style;

import org.junit.Test;

public class CommontypesConversionTest {

    @Test
    public void styleRoundTripThroughEngineGeoStyle() {
        Style style = new Style();
        style.lineColor = new Color(255, 0, 0);
        style.lineWidth = 2.5;
        style.fillForeColor = new Color(0, 128, 255);
        style.fillOpaqueRate = 60;
        style.markerAngle = 30;
        style.markerWidth = 4;
        style.markerHeight = 6;
        // getUGOStyle and then getStyle: every field set above must come back from both
        // conversions.
        Style back = CommontypesConversion.getStyle(CommontypesConversion.getUGOStyle(style));
        assertEquals(255, back.lineColor.getRed());
        assertEquals(0, back.lineColor.getGreen());
        assertEquals(2.5, back.lineWidth, 0);
        assertEquals(128, back.fillForeColor.getGreen());
        assertEquals(255, back.fillForeColor.getBlue());
        assertEquals(60, back.fillOpaqueRate);
        assertEquals(30, back.markerAngle, 0);
        // Differing marker width and height come back as width and height, not as one size.
        assertEquals(4, back.markerWidth, 0);
        assertEquals(6, back.markerHeight, 0);
    }

    @Test
    public void squareMarkerComesBackAsMarkerSize() {
        Style style = new Style();
        // Only markerSize is set, so the marker's width and height are equal and the result
        // reports a single size.
        style.markerSize = 5;
        Style back = CommontypesConversion.getStyle(CommontypesConversion.getUGOStyle(style));
        assertEquals(5, back.markerSize, 0);
    }

    @Test
    public void failedConversionSaysWhy() {
        GeometryText text = new GeometryText();
        text.type = GeometryType.TEXTEPS;
        // Two points with two texts, while an EPS text geometry allows exactly one point, so the
        // conversion must reject it with IllegalArgumentException.
        text.points = new PointEPS[] {new PointEPS(), new PointEPS()};
        text.texts = new String[] {"a", "b"};
        try {
            CommontypesConversion.getUGOGeometry(text);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("An EPS text geometry must have exactly one point.", e.getMessage());
        }
    }
}
