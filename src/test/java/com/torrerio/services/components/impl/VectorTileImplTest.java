package com.torrerio.services.components.impl;

import static org.junit.Assert.assertEquals;

import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.TiledVectorProvider;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The vector tile component built from a component context that serves one tiled vector provider.
 */
public class VectorTileImplTest {

    private static ComponentContext context(final TiledVectorProvider provider) {
        return new ComponentContext() {
            @Override
            public <T> T getConfig(Class<T> clz) {
                return null;
            }

            @Override
            public <T> List<T> getProviders(Class<T> clz) {
                return Collections.singletonList(clz.cast(provider));
            }

            @Override
            public <T> T getProvider(Class<T> clz, List<ProviderSelector> selectors) {
                return clz.cast(provider);
            }

            @Override
            public String getProperty(String name) {
                return null;
            }
        };
    }

    private static TiledVectorProvider provider(final String... names) {
        return (TiledVectorProvider) Proxy.newProxyInstance(VectorTileImplTest.class.getClassLoader(),
                new Class<?>[] {TiledVectorProvider.class}, (proxy, method, args) -> {
                    if ("getNames".equals(method.getName())) {
                        return Arrays.asList(names);
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    @Test
    public void contextConstructorListsEachNameOnce() {
        VectorTileImpl vectorTile = new VectorTileImpl(context(provider("roads", "rivers")));

        assertEquals(Arrays.asList("roads", "rivers"), vectorTile.getVectorTileNames());
    }
}
