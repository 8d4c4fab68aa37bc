/*
 * Fetches text convertors from Convertors.instance() by value class and String, and round-trips a
 * wedge neighbourhood, a colour list and a GJB export layer setting through them. Each test writes
 * with valueTo and reads with valueOf, checking what survives: the concrete shape class and its
 * enums, colours without alpha, and a setting whose names were never set.
 */
package com.torrerio.iobjects.processes.convertor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.analyst.spatialanalyst.NeighbourShape;
import com.torrerio.analyst.spatialanalyst.NeighbourShapeType;
import com.torrerio.analyst.spatialanalyst.NeighbourShapeWedge;
import com.torrerio.analyst.spatialanalyst.NeighbourUnitType;
import com.torrerio.data.Colors;
import com.torrerio.data.conversion.GJBExportLayerSetting;
import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.convertor.IConvertor;

import java.awt.Color;

import org.junit.Test;

/**
 * Parameter values of the tools are written and read as text through the convertors that the
 * processing framework finds in META-INF/services.
 */
public class ProcessesConvertorsTest {

    @Test
    public void neighbourShapeIsWrittenAsJsonAndReadBackWithItsEngineEnums() {
        IConvertor<NeighbourShape, String> convertor = Convertors.instance().find(NeighbourShape.class, String.class);
        NeighbourShapeWedge wedge = new NeighbourShapeWedge();
        wedge.setRadius(5);
        wedge.setStartAngle(30);
        wedge.setEndAngle(120);
        wedge.setUnitType(NeighbourUnitType.MAP);

        // The written text is enough to rebuild the wedge subclass together with its engine enums
        // and angles.
        NeighbourShape read = convertor.valueOf(convertor.valueTo(wedge));

        assertTrue(read instanceof NeighbourShapeWedge);
        assertEquals(NeighbourShapeType.WEDGE, read.getShapeType());
        assertEquals(NeighbourUnitType.MAP, read.getUnitType());
        assertEquals(120, ((NeighbourShapeWedge) read).getEndAngle(), 0);
        // Empty text reads as null rather than as a default shape.
        assertNull(convertor.valueOf(""));
    }

    @Test
    public void colorsLoseAlphaAndAMalformedEntryBecomesWhite() {
        IConvertor<Colors, String> convertor = Convertors.instance().find(Colors.class, String.class);
        // An entry that is not a colour does not fail the list; it becomes white and the count
        // stays 2.
        Colors colors = convertor.valueOf("[\"#ff0000\",\"not a colour\"]");

        assertEquals(2, colors.getCount());
        assertEquals(Color.RED, colors.get(0));
        assertEquals(Color.WHITE, colors.get(1));
        // Alpha is dropped on write, so red with alpha 10 is written as #ff0000.
        assertEquals("[\"#ff0000\",\"#ffffff\"]", convertor.valueTo(new Colors(new Color[]{new Color(255, 0, 0, 10), Color.WHITE})));
    }

    @Test
    public void gjbLayerSettingWithoutNamesIsReadBack() {
        IConvertor<GJBExportLayerSetting, String> convertor = Convertors.instance().find(GJBExportLayerSetting.class, String.class);

        GJBExportLayerSetting read = convertor.valueOf(convertor.valueTo(new GJBExportLayerSetting()));

        assertNotNull(read);
        // Names left unset stay null after the round trip rather than becoming an empty value.
        assertNull(read.getDtNamesBeLayer());
    }
}
