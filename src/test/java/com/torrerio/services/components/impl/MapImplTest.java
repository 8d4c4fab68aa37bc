/*
 * Exercises the map component against a context built as a dynamic proxy. With one provider whose
 * getNames gives "World" and whose getResource gives "symbol", asking for the resource of map
 * "World" must return that provider's answer. With no providers, asking for the layer fields of
 * map "Lakes" must throw IllegalArgumentException with a fixed message. The context answers both
 * getProviders and getProvider with the same provider, so the first result holds whichever lookup
 * the component uses.
 */
package com.torrerio.services.components.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.spi.MapProvider;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;

public class MapImplTest {

    @Test
    public void getResourceFindsTheProvidersMapBeforeMapNamesAreAsked() throws Exception {
        // The provider answers only getNames and getResource; other methods return null, which
        // fails with NullPointerException for a primitive return type.
        MapProvider provider = (MapProvider) Proxy.newProxyInstance(MapProvider.class.getClassLoader(),
                new Class<?>[] {MapProvider.class},
                (p, m, a) -> "getNames".equals(m.getName()) ? Collections.singletonList("World")
                        : "getResource".equals(m.getName()) ? "symbol" : null);
        ComponentContext context = (ComponentContext) Proxy.newProxyInstance(ComponentContext.class.getClassLoader(),
                new Class<?>[] {ComponentContext.class},
                (p, m, a) -> "getProviders".equals(m.getName()) ? Collections.singletonList(provider)
                        : "getProvider".equals(m.getName()) ? provider : null);
        MapImpl map = new MapImpl();
        map.setComponentContext(context);
        ResourceParameter parameter = new ResourceParameter();
        // The name must match the single name the provider reports, "World".
        parameter.mapName = "World";

        assertEquals("symbol", map.getResource(parameter));
    }

    @Test
    public void layerFieldsOfAnUnknownMapReportTheMissingProvider() {
        ComponentContext context = (ComponentContext) Proxy.newProxyInstance(ComponentContext.class.getClassLoader(),
                new Class<?>[] {ComponentContext.class},
                (p, m, a) -> "getProviders".equals(m.getName()) ? Collections.emptyList() : null);
        MapImpl map = new MapImpl();
        map.setComponentContext(context);
        try {
            map.getFieldsByLayerName("Lakes", null);
            fail();
        } catch (IllegalArgumentException expected) {
            // The message carries the requested map name verbatim, "Lakes".
            assertEquals("The map Lakes has no map provider", expected.getMessage());
        }
    }
}
