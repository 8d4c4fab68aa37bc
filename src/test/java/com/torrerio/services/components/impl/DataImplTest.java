/*
 * Runs DataImpl over two fake providers, each serving one datasource and answering only datasource
 * listing and getFeature by int ids. The requested ids are kept, so tests can check how string ids
 * were converted.
 */
package com.torrerio.services.components.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrerio.services.components.DataConfig;
import com.torrerio.services.components.DataContext;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.NotSupportedEditException;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.spi.DataProvider;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The data component as the server builds it: providers come from the component context, a
 * datasource name picks its provider, and editing follows the data config.
 */
public class DataImplTest {

    /**
     * Holds the int id array of each getFeature call made on a provider, in call order.
     */
    private final List<int[]> requestedIds = new ArrayList<int[]>();

    private DataImpl data;

    /**
     * Any other call throws UnsupportedOperationException, so DataImpl may use nothing else from a
     * provider.
     */
    private DataProvider provider(final String datasourceName) {
        return (DataProvider) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DataProvider.class},
                (proxy, method, args) -> {
                    if ("getDatasourceInfos".equals(method.getName())) {
                        DatasourceInfo info = new DatasourceInfo();
                        info.name = datasourceName;
                        return Collections.singletonList(info);
                    }
                    // Only the getFeature overload with four arguments and int ids in third place
                    // is answered. It returns one feature whose SOURCE field names the serving
                    // datasource.
                    if ("getFeature".equals(method.getName()) && args.length == 4 && args[2] instanceof int[]) {
                        requestedIds.add((int[]) args[2]);
                        Feature feature = new Feature();
                        feature.fieldNames = new String[] {"SOURCE"};
                        feature.fieldValues = new String[] {datasourceName};
                        return Collections.singletonList(feature);
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    @Before
    public void setUp() {
        DataContext context = new DataContext();
        List<DataProvider> providers = new ArrayList<DataProvider>();
        providers.add(provider("World"));
        providers.add(provider("China"));
        context.setProviders(providers);
        // A default DataConfig leaves editing disabled, which the last test relies on.
        context.setConfig(new DataConfig());
        data = new DataImpl();
        data.setComponentContext(context);
    }

    @Test
    public void getFeatureGoesToTheProviderOfTheDatasource() throws DataException {
        // China is served by the second provider, and the string ids 7 and 42 reach it as ints.
        List<Feature> features = data.getFeature("China", "Cities", new String[] {"7", "42"}, null);

        assertEquals("China", features.get(0).fieldValues[0]);
        assertArrayEquals(new int[] {7, 42}, requestedIds.get(0));
    }

    @Test
    public void unknownDatasourceAndBadIdsAreRefused() throws DataException {
        try {
            data.getFeature("Mars", "Cities", new String[] {"7"}, null);
            fail();
        } catch (DataException expected) {
            // no provider serves the datasource
        }
        try {
            data.getFeature("World", "Cities", new String[] {"7a"}, null);
            fail();
        } catch (IllegalArgumentException expected) {
            // the provider only takes int ids
        }
    }

    @Test(expected = NotSupportedEditException.class)
    public void editingIsRefusedUnlessConfigured() throws DataException {
        // Deleting needs editing enabled in the data config, which the default config does not do.
        data.deleteFeatures("World", "Cities", new String[] {"7"});
    }
}
