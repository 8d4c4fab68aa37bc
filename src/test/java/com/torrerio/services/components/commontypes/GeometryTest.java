package com.torrerio.services.components.commontypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GeometryTest {

    @Test
    public void regionFromRectangleKeepsTheRectangleAsBoundsAndCenter() {
        Geometry region = Geometry.fromRect2D(new Rectangle2D(1, 2, 5, 10));
        assertEquals(GeometryType.REGION, region.type);
        assertEquals(5, region.points.length);
        assertEquals(new Rectangle2D(1, 2, 5, 10), region.getBounds());
        assertEquals(new Point2D(3, 6), region.getCenter());
        assertNull(new Geometry().getBounds());
    }
}
