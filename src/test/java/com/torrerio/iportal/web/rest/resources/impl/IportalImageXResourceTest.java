package com.torrerio.iportal.web.rest.resources.impl;

import static org.junit.Assert.assertEquals;

import com.torrerio.iportal.imagex.commontypes.ImageXPublishServiceReq;
import com.torrerio.iportal.imagex.commontypes.OrthoFactoryPreparedServiceInfo;
import com.torrerio.iportal.imagex.commontypes.PreparedServiceInfo;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.components.DataPublisher;
import com.torrerio.server.config.IportalSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Publishing the services of an image processing project, and requests passed on to the image processing service.
 */
public class IportalImageXResourceTest {
    private final List<String> sentUrls = new ArrayList<>();
    /**
     * Counts publish calls, and the count numbers each image service id.
     */
    private final AtomicInteger published = new AtomicInteger();
    private IportalImageXResource resource;

    @Before
    public void setUp() {
        PortalResourceStandIns.caller(new IportalSetting(), "admin", new String[] {"ADMIN"});
        resource = new IportalImageXResource() {
            @Override
            protected String sendHttp(String targetUrl) {
                return "{\"datasourceConnectionInfo\":{}}";
            }
        };
        // Each call makes a new result whose image service id is image- plus the running count, so
        // the first publish gives image-1 and the second gives image-2.
        resource.dataPublisher = PortalResourceStandIns.stub(DataPublisher.class, Map.of("publish", args -> {
            OrthoFactoryPreparedServiceInfo info = new OrthoFactoryPreparedServiceInfo();
            info.setImageService(new PreparedServiceInfo());
            info.getImageService().setId("image-" + published.incrementAndGet());
            return info;
        }));
        resource.imageProcessingProxyResource = new ImageProcessingProxyResource() {
            @Override
            protected String getUrl(String format, String pathRegex) {
                // Fills the format with the base address, the path and an empty third argument.
                return String.format(format, "http://imagex.example", pathRegex, "");
            }

            @Override
            protected String sendHttp(HttpServletRequest request, String url, Object params, String method) {
                sentUrls.add(url);
                return "{}";
            }
        };
    }

    @After
    public void restore() {
        PortalResourceStandIns.restore();
    }

    @Test
    public void aProjectCanBePublishedAgain() throws Exception {
        for (int i = 1; i <= 2; i++) {
            ImageXPublishServiceReq req = new ImageXPublishServiceReq();
            req.serviceTypes = new ArrayList<>(Collections.singletonList(DataServiceType.IMAGESERVICE));
            resource.publishService(null, null, "republished", req);
            // Checking the id in each round shows that publishing the project again calls the
            // publisher again and stores its new result in req.
            assertEquals("image-" + i, req.serviceInfo.getImageService().getId());
        }
    }

    @Test
    public void theQueryIsPassedOnAfterAQuestionMark() {
        resource.doGET(PortalResourceStandIns.stub(HttpServletRequest.class, Map.of("getQueryString", args -> "currentPage=2")),
                "projects");
        // The path projects becomes projects.json on the base address, and the request's query
        // follows a question mark unchanged.
        assertEquals(Collections.singletonList("http://imagex.example/projects.json?currentPage=2"), sentUrls);
    }
}
