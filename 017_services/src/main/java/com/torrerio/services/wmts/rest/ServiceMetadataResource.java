/*
 * Builds the WMTS capabilities document for this service from its map component, or from its image
 * component when there is no map. If an OGC root URL is configured, the request base URI is first
 * rebuilt on top of it. The map, image, config and base URI are checked before any document is
 * made. Any OGCException raised while building the document is rethrown as a WMTSServiceException
 * with the NoApplicableCode code.
 */
package com.torrerio.services.wmts.rest;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.Map;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.util.Tool;
import com.torrerio.services.wmts.WMTSConfig;
import com.torrerio.services.wmts.WMTSExceptionCodeValue;
import com.torrerio.services.wmts.WMTSGetCapabilities;
import com.torrerio.services.wmts.WMTSServiceException;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class ServiceMetadataResource extends AbstractWMTSResource {

    public ServiceMetadataResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    public final boolean isResourceExist() {
        // Always reports the resource as existing; missing components are reported later by
        // getResourceContent instead.
        return true;
    }

    @Override
    public final Object getResourceContent() {
        Map map = getMapComponent();
        Image image = getImageComponent();
        WMTSConfig config = getConfig();
        String baseUri = getBaseUri();
        String rootURL = Tool.getOgcRootURL();
        if (rootURL != null && baseUri != null) {
            String[] split = baseUri.split("/");
            for (int i = 3; i < split.length; i++) {
                rootURL = rootURL + "/";
                rootURL = rootURL + split[i];
            }
            baseUri = rootURL;
        }
        // Fails only when both components are absent; either one alone is enough to build the
        // capabilities.
        if (null == map && null == image) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.METADATARESOURCE_MAP_NULL),
                    WMTSExceptionCodeValue.NoApplicableCode, "");
        }
        if (null == config) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.METADATARESOURCE_CONFIG_NULL),
                    WMTSExceptionCodeValue.NoApplicableCode, "");
        }
        if (null == baseUri) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.METADATARESOURCE_BASEURI_NULL),
                    WMTSExceptionCodeValue.NoApplicableCode, "");
        }
        try {
            // The map component takes priority, so the image component is used only when no map is
            // present.
            if (null != map) {
                WMTSGetCapabilities wmtsGetCapabilities = new WMTSGetCapabilities(map, config, baseUri);
                return wmtsGetCapabilities.getDoc();
            } else if (null != image) {
                WMTSGetCapabilities wmtsGetCapabilities = new WMTSGetCapabilities(image, config, baseUri);
                return wmtsGetCapabilities.getDoc();
            }
        } catch (OGCException e) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.METADATARESOURCE_GENERATE_CAPABILITIES_ERROR),
                    WMTSExceptionCodeValue.NoApplicableCode, "", e);
        }
        return null;
    }
}
