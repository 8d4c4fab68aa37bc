/*
 * Checks that -0.5 degrees, whose whole degree is zero, keeps its minus sign as -0°30′0″.
 */
package com.torrerio.iobjects.processes.data.datasetprocess.mapGrid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapGridTest {

    @Test
    public void labelOfGridLineBetweenMinusOneAndZeroDegreesKeepsTheSign() {
        assertEquals("-0°30′0″", MapGrid.convertDegreeToDMS(-0.5));
    }
}
