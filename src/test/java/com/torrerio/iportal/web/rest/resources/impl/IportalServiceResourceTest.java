/*
 * Checks that the offline switch of a service refuses a caller who is not logged in with 401 and
 * never reaches the component's update. The service component is a proxy that hands back service
 * 7, owned by alice, and records each id passed to updateOfflineById. An empty record therefore
 * proves that no state changed.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.rest.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;
import org.restlet.data.Status;

/** Who may change a service's offline state. */
public class IportalServiceResourceTest {
    @After
    public void restore() {
        PortalResourceStandIns.restore();
    }

    /** A caller who is not logged in is refused, and the service's state stays. */
    @Test
    public void nobodyLoggedInCannotTakeAServiceOffline() {
        // A null name leaves the bound subject with a null principal and null principals, and the
        // caller holds no roles.
        PortalResourceStandIns.caller(new IportalSetting(), null, new String[0]);
        List<Object> updated = new ArrayList<>();
        ServiceInfo service = new ServiceInfo();
        service.id = 7;
        service.userName = "alice";
        ServiceInfoComponent services = PortalResourceStandIns.stub(ServiceInfoComponent.class, Map.of(
                "getServiceInfoById", args -> service,
                "updateOfflineById", args -> updated.add(args[0])));
        IportalServiceResource resource = new IportalServiceResource(services, null, null, null, null, null);
        try {
            resource.updateOffline(PortalResourceStandIns.stub(HttpServletRequest.class, Map.of()), 7, true);
            fail("took the service offline");
        } catch (HttpException e) {
            assertEquals(Status.CLIENT_ERROR_UNAUTHORIZED, e.getErrorStatus());
        } finally {
            // This runs in finally so that it is checked whether or not the exception came. A
            // recorded id would mean the update happened before the refusal.
            assertTrue("taken offline", updated.isEmpty());
        }
    }
}
