/*
 * Starts a TestServer with the portal handlers while the product type is iPortal. It checks that
 * the setup endpoint reports a portal with a licence error and that the REST root still answers
 * with the users and maps resources. The product type and the portal database context are shared
 * by the whole JVM, so both are reset after each test.
 */
package com.torrerio.iportal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.services.util.ProductTypeUtil;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The portal (iPortal) started from the shipped webapp with its handler tree, behind the licence check: the
 * setup answers for the portal with the licence error, and the REST root lists the portal's resources.
 */
public class PortalRestRootTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * This is captured when the instance is built, before the test switches the type, so restore
     * puts back whatever was set before.
     */
    private final ProductTypeUtil.ProductType oldType = ProductTypeUtil.getProductType();

    @After
    public void restore() {
        ProductTypeUtil.setProductType(oldType);
        // The context is destroyed and the builder singleton dropped, so a later start builds its
        // own context instead of reusing this one.
        DatabaseContextContainer.getInstance().destroyAndRemove(IportalDatabaseContextBuilder.IPORTAL_DATABASE_CONTEXT_NAME);
        IportalDatabaseContextBuilder.setInstance(null);
    }

    @Test
    public void theSetupAndTheRestRootAnswer() throws Exception {
        // The type is set before the server starts, because the setup answer is expected to report
        // isPortal.
        ProductTypeUtil.setProductType(ProductTypeUtil.ProductType.iPortal);
        try (TestServer server = new TestServer(new File(folder.getRoot(), "home"))) {
            server.start(TestServer.PORTAL_HANDLERS);
            assertTrue(new File(server.config(), "iportal.xml").isFile());
            TestServer.Response setup = server.request("GET", "/_setup.json", null);
            assertEquals(setup.text(), 200, setup.status);
            assertTrue(setup.text(), setup.text().contains("\"isPortal\":true"));
            // The licence error is the expected answer here, and the REST root below has to answer
            // even with it.
            assertTrue(setup.text(), setup.text().contains("\"isLicenseError\":true"));
            TestServer.Response response = server.request("GET", "/web.json", null);
            assertEquals(200, response.status);
            // Each link is matched up to its closing quote, so a longer path that starts with the
            // same text does not count.
            assertTrue(response.text(), response.text().contains("/iserver/web/users\""));
            assertTrue(response.text(), response.text().contains("/iserver/web/maps\""));
        }
    }
}
