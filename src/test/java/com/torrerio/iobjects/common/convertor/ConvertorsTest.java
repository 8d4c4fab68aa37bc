/*
 * Converts values to text and back through ConvertorUtils.tryConvert, and checks that unparsable
 * text yields null.
 */
package com.torrerio.iobjects.common.convertor;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.time.DayOfWeek;

import org.junit.Test;

public class ConvertorsTest {

    /**
     * The text is parsed back into the value's runtime class, so 42 goes back to Integer and 7L to
     * Long.
     */
    private static void assertRoundTrip(Object value, String text) {
        assertEquals(text, ConvertorUtils.tryConvert(value, String.class));
        assertEquals(value, ConvertorUtils.tryConvert(text, value.getClass()));
    }

    @Test
    public void stringConvertorsRoundTripValues() {
        assertRoundTrip(42, "42");
        assertRoundTrip(7L, "7");
        assertRoundTrip((short) 3, "3");
        assertRoundTrip(2.5d, "2.5");
        assertRoundTrip(1.5f, "1.5");
        assertRoundTrip(Boolean.TRUE, "true");
        // Colours are written as lowercase #rrggbb, so 10, 255, 0 give 0a, ff, 00.
        assertRoundTrip(new Color(10, 255, 0), "#0aff00");
        assertRoundTrip(DayOfWeek.MONDAY, "MONDAY");
    }

    @Test
    public void unparsableTextGivesNull() {
        assertEquals(null, ConvertorUtils.tryConvert("x", Integer.class));
        assertEquals(null, ConvertorUtils.tryConvert("", Color.class));
    }
}
