/*
 * Chooses a service-info analyzer for a ServiceInfo according to its service type. generate
 * validates the required fields and trims one trailing slash from the link page. It then
 * constructs the analyzer matching the type, falling back to a default analyzer for any other
 * type. An IllegalArgumentException thrown while constructing an analyzer becomes an HTTP 400 with
 * a localized message. The static instance can be swapped through setInstance, and the protected
 * constructor limits direct creation to the package and subclasses.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.StringUtils;

public class ServiceInfoAnalyzerGenerator {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");

    private static ServiceInfoAnalyzerGenerator instance = new ServiceInfoAnalyzerGenerator();

    public synchronized static ServiceInfoAnalyzerGenerator getInstance() {
        return instance;
    }

    public synchronized static void setInstance(ServiceInfoAnalyzerGenerator xodus) {
        ServiceInfoAnalyzerGenerator.instance = xodus;
    }

    protected ServiceInfoAnalyzerGenerator() {
    }

    public ServiceInfoAnalyzer generate(ServiceInfo serviceInfo) {
        AbstractServiceInfoAnalyzer result = null;
        // Runs before the try block, so a missing field surfaces as a plain
        // IllegalArgumentException rather than as the 400 HttpException.
        validateServiceInfo(serviceInfo);
        String legalServiceUrl = trimTrailingSlash(serviceInfo.getLinkPage());
        try {
            switch (serviceInfo.type) {
                case SUPERMAP_REST:
                    result = new IPortalRestServiceInfoAnalyzer(legalServiceUrl);
                    break;
                case WMS:
                    result = new WMSServiceInfoAnalyzer(legalServiceUrl);
                    break;
                case WMTS:
                    result = new WMTSServiceInfoAnalyzer(legalServiceUrl);
                    break;
                case WFS:
                    result = new WFSServiceInfoAnalyzer(legalServiceUrl);
                    break;
                case WCS:
                    result = new WCSServiceInfoAnalyzer(legalServiceUrl);
                    break;
                case WPS:
                    result = new WPSServiceInfoAnalyzer(legalServiceUrl);
                    break;
                case ARCGIS_REST:
                    result = new ArcgisRestServiceInfoAnalyzer(legalServiceUrl);
                    break;
                default:
                    result = new DefaultServiceInfoAnalyzer(legalServiceUrl);
                    break;
            }
        } catch (IllegalArgumentException e) {
            throw new HttpException(400,
                    resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_ILLEGAL), e);
        }
        return result;
    }

    private void validateServiceInfo(ServiceInfo serviceInfo) {
        if (serviceInfo == null || serviceInfo.type == null || serviceInfo.linkPage == null || serviceInfo.resTitle == null) {
            throw new IllegalArgumentException();
        }
    }

    private String trimTrailingSlash(String source) {
        String result = source;
        if (StringUtils.isNotEmpty(source) && source.endsWith("/")) {
            result = StringUtils.substringBeforeLast(source, "/");
        }
        return result;
    }

}
