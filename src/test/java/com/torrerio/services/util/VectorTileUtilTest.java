/*
 * VectorTileUtil.getVectorLayers must flatten a map's layers into one array of sublayers and give
 * each the expand pixels listed for it. layer() builds a WMSLayer with queryable sublayers named
 * name_i, the names the assertions look for.
 */
package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;

import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.WMSLayer;

import java.util.ArrayList;

import org.junit.Test;

public class VectorTileUtilTest {

    private static Layer layer(String name, int subLayerCount) {
        Layer layer = new WMSLayer();
        layer.name = name;
        for (int i = 0; i < subLayerCount; i++) {
            Layer subLayer = new WMSLayer();
            subLayer.name = name + "_" + i;
            subLayer.queryable = true;
            layer.subLayers.add(subLayer);
        }
        return layer;
    }

    @Test
    public void expandOfIndexTenIsNotGivenToIndexZero() {
        // Eleven top-level layers; layer 0 has eleven sublayers and only its sublayer 10 is
        // expanded, while layer 10 expands its sublayer 0.
        MapParameter mapParameter = new MapParameter();
        mapParameter.layers = new ArrayList<Layer>();
        mapParameter.layers.add(layer("L0", 11));
        for (int i = 1; i <= 10; i++) {
            mapParameter.layers.add(layer("L" + i, 1));
        }

        // Each entry reads layer:sublayer_pixels, so 10:0_16 is layer 10 sublayer 0 and 0:10_16 is
        // layer 0 sublayer 10, both 16 pixels.
        VectorTileLayer[] layers = VectorTileUtil.getVectorLayers(mapParameter, "10:0_16,0:10_16", 256);

        // L0's 11 sublayers plus one from each of L1 to L10 make 21, in layer order, so L0_10 sits
        // at 10 and L10_0 at 20.
        assertEquals(21, layers.length);
        assertEquals("L0_0", layers[0].name);
        // L0_0 is not listed, so it must get 2, not the 16 meant for layer 10 sublayer 0.
        assertEquals(2, layers[0].expandPixels);
        assertEquals("L0_10", layers[10].name);
        assertEquals(16, layers[10].expandPixels);
        assertEquals("L10_0", layers[20].name);
        assertEquals(16, layers[20].expandPixels);
    }
}
