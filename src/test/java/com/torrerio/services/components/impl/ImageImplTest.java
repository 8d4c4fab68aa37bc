/*
 * Checks the image component against a context that holds no providers, built as a dynamic proxy
 * that answers getProviders with an empty list and every other method with null. Listing
 * collection names then gives an empty list, while the config lookup and the SQL query each throw
 * ImageException with a message; a query whose inner query parameter is null must instead fail
 * with IllegalArgumentException.
 */
package com.torrerio.services.components.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.commontypes.ImageQueryParameter;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;

/**
 * The image component when its image provider (the part that needs the GIS engine) is absent.
 */
public class ImageImplTest {

    private static ImageImpl imageWithoutProvider() {
        // Any context method with a primitive return type would make the proxy throw
        // NullPointerException when called, since the handler returns null.
        ComponentContext context = (ComponentContext) Proxy.newProxyInstance(ComponentContext.class.getClassLoader(),
                new Class<?>[]{ComponentContext.class}, (p, m, a) -> "getProviders".equals(m.getName()) ? Collections.emptyList() : null);
        ImageImpl image = new ImageImpl();
        image.setComponentContext(context);
        return image;
    }

    @Test
    public void operationsReportTheMissingProvider() {
        ImageImpl image = imageWithoutProvider();
        assertEquals(Collections.emptyList(), image.getCollectionNames());
        try {
            image.getCollectionConfig("c1");
            fail("no provider must be reported");
        } catch (ImageException e) {
            assertNotNull(e.getMessage());
        }
        try {
            // A non-null inner QueryParameter gets past the argument check tested below, so this
            // ImageException comes from the missing provider.
            image.queryBySQL(new ImageQueryParameter("c1", new com.torrerio.services.components.commontypes.QueryParameter()));
            fail("no provider must be reported");
        } catch (ImageException e) {
            assertNotNull(e.getMessage());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void queryWithoutQueryParameterIsRejectedBeforeTheProviderIsAsked() throws ImageException {
        // Even though no provider exists, this call must give IllegalArgumentException rather than
        // ImageException, so the null argument is checked first.
        imageWithoutProvider().queryBySQL(new ImageQueryParameter("c1", null));
    }
}
