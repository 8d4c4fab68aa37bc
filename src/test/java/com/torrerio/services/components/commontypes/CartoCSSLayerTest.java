package com.torrerio.services.components.commontypes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CartoCSSLayerTest {

    @Test
    public void layerBlockStartsWithSelectorThenFiltersThenStyles() {
        CartoCSSLayer layer = new CartoCSSLayer("roads", "main");
        layer.addFileter("type", "1", "=");
        layer.addStyle("line-width", "2");
        assertEquals("roads::main", CartoCSSLayer.getEntireName("roads", "main"));
        assertEquals("roads", CartoCSSLayer.getEntireName("roads", " "));
        assertEquals("#roads::main[type=1]{line-width:2;}", layer.toStyleString());
    }
}
