/*
 * Checks how the listings of a user's own services and of services shared with them treat each
 * service's link. With the service proxy enabled, bob's own service keeps its stored linkPage,
 * while alice's service, listed to him as shared, comes back with no link. A second test checks
 * that one shared service with ten services per page gives one total page. Each listing is built
 * by page(), which holds a single service with a total of 1.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.TagComponent;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.components.commontypes.Page;

import java.util.Arrays;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

/** The services a logged-in user lists in their content, with the service proxy on. */
public class ServicesContentResourceTest {
    @After
    public void restore() {
        ServiceProxiedUrlUtils.setInstance(null);
        PortalResourceStandIns.restore();
    }

    /** With the proxy on, bob sees the real address of his own service, not that of alice's service shared with him. */
    @Test
    public void theRealAddressIsShownToTheOwnerOnly() {
        IportalSetting setting = new IportalSetting();
        setting.serviceProxy = new IportalServiceProxy();
        // Only the proxy switch is set; the rest of the settings keep their defaults.
        setting.serviceProxy.enable = true;
        PortalResourceStandIns.caller(setting, "bob", new String[] {"PORTAL_USER"});
        ServiceInfoComponent services = PortalResourceStandIns.stub(ServiceInfoComponent.class, Map.of(
                "getServiceInfosByUser", args -> page(1, "bob"),
                "getServiceInfos", args -> page(2, "alice")));
        StaticApplicationContext beans = new StaticApplicationContext();
        // ServiceProxiedUrlUtils is built from a bean context that holds the service component
        // under the name serviceInfoComponent, and it is then installed as the shared instance.
        // restore() clears it again.
        beans.getBeanFactory().registerSingleton("serviceInfoComponent", services);
        ServiceProxiedUrlUtils.setInstance(ServiceProxiedUrlUtils.getInstance(beans));
        ServicesContentResource resource = new ServicesContentResource(services, PortalResourceStandIns.stub(TagComponent.class, Map.of()));
        // These four request parts answer localhost, http, 8090 and /iserver; any other request
        // call returns null, false or 0.
        HttpServletRequest request = PortalResourceStandIns.stub(HttpServletRequest.class, Map.of(
                "getServerName", args -> "localhost", "getScheme", args -> "http", "getServerPort", args -> 8090,
                "getContextPath", args -> "/iserver"));

        // getServiceInfosByUser answers with bob's own service, so the expected link is exactly
        // the linkPage that page(1, "bob") stored.
        assertEquals("http://127.0.0.1:1/iserver/services/map-bob/rest", resource.getMyServices(request).content.get(0).linkPage);
        // getServiceInfos answers with alice's service, and with the proxy on, a shared listing
        // must show no link for it.
        assertNull(resource.getSharedServiceInfos(request).content.get(0).linkPage);
    }

    /** Ten shared services per page: the one alice shares with bob fills one page. */
    @Test
    public void sharedServicesCountOnePage() {
        // No service proxy setting is made here, so only the paging is under test.
        PortalResourceStandIns.caller(new IportalSetting(), "bob", new String[] {"PORTAL_USER"});
        ServiceInfoComponent services = PortalResourceStandIns.stub(ServiceInfoComponent.class, Map.of(
                "getServiceInfos", args -> {
                    Page<ServiceInfo> page = page(2, "alice");
                    // A total of 1 with 10 per page must give 1 page, not the 0 that 1 / 10 gives
                    // in integer division.
                    page.pageSize = 10;
                    return page;
                }));
        ServicesContentResource resource = new ServicesContentResource(services, PortalResourceStandIns.stub(TagComponent.class, Map.of()));
        HttpServletRequest request = PortalResourceStandIns.stub(HttpServletRequest.class, Map.of());

        assertEquals(1, resource.getSharedServiceInfos(request).totalPage);
    }

    private static Page<ServiceInfo> page(int id, String owner) {
        ServiceInfo service = new ServiceInfo();
        service.id = id;
        service.userName = owner;
        // The link contains the owner's name, so each listing's link shows whose service it is.
        service.linkPage = "http://127.0.0.1:1/iserver/services/map-" + owner + "/rest";
        Page<ServiceInfo> page = new Page<>();
        page.content = Arrays.asList(service);
        page.total = 1;
        return page;
    }
}
