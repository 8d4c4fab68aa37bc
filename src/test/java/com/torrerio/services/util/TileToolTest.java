package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TileToolTest {

    @Test
    public void mainPrintsTheDpiForAScaleAndADegreeResolution() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            TileTool.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        // dpi = 0.0254 m per inch / (metres per degree x scale x degrees per pixel), rounded to four
        // decimals, for the scale and resolution main uses.
        double metresPerDegree = 2 * Math.PI * 6378137 / 360;
        double expected = 0.0254 / (metresPerDegree * 3.384122319388749E-9 * 0.7031250000029744);
        double dpi = Double.parseDouble(printed.toString("UTF-8").trim());
        assertEquals(expected, dpi, 0.00005);
        assertEquals(95.8923, dpi, 0);
    }
}
