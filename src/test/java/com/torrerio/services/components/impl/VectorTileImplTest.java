/*
 * Builds the vector tile component through its constructor that takes a DefaultComponentContext
 * holding one tiled vector provider. The provider is a proxy that answers getNames and throws
 * UnsupportedOperationException naming any other method, so a test passes only if the component
 * calls no other provider method on that path. One test checks that the names come back exactly as
 * the provider lists them; the other checks that four sprite and font reads for an unknown map
 * each throw IllegalArgumentException with the same message.
 */
package com.torrerio.services.components.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrerio.server.impl.DefaultComponentContext;
import com.torrerio.services.components.spi.TiledVectorProvider;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The vector tile component built from a component context that serves one tiled vector provider.
 */
public class VectorTileImplTest {

    /**
     * The varargs names become the list getNames returns, in the order given.
     */
    private static TiledVectorProvider provider(final String... names) {
        return (TiledVectorProvider) Proxy.newProxyInstance(VectorTileImplTest.class.getClassLoader(),
                new Class<?>[] {TiledVectorProvider.class}, (proxy, method, args) -> {
                    if ("getNames".equals(method.getName())) {
                        return Arrays.asList(names);
                    }
                    // Throwing instead of returning null makes an unexpected call show up in the
                    // failure under its method name.
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    @Test
    public void contextConstructorListsEachNameOnce() {
        VectorTileImpl vectorTile = new VectorTileImpl(
                new DefaultComponentContext(null, Collections.<Object>singletonList(provider("roads", "rivers")), null));

        assertEquals(Arrays.asList("roads", "rivers"), vectorTile.getVectorTileNames());
    }

    @Test
    public void spriteAndFontReadsOfAnUnknownMapReportTheMissingProvider() {
        VectorTileImpl vectorTile = new VectorTileImpl(
                new DefaultComponentContext(null, Collections.<Object>singletonList(provider("roads")), null));
        // Each read is wrapped in a Runnable so one loop can check all four against the same
        // exception type and message.
        Runnable[] reads = {() -> vectorTile.getMVTFonts("lakes", "Arial", "0-255"),
                () -> vectorTile.getMVTSpriteJson("lakes", "sprite"),
                () -> vectorTile.getMVTSpriteResource("lakes", "sprite"),
                () -> vectorTile.listMVTSprites("lakes")};
        for (Runnable read : reads) {
            try {
                read.run();
                // fail() throws AssertionError, which the IllegalArgumentException catch does not
                // take, so a read that returns normally fails the test.
                fail();
            } catch (IllegalArgumentException expected) {
                assertEquals("Vector tile impl getmap provider null: lakes", expected.getMessage());
            }
        }
    }
}
