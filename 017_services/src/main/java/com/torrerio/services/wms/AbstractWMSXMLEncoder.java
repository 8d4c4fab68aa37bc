/*
 * Holds the schema and provider URLs that WMS XML encoders share, and leaves the XML-writing steps
 * to subclasses as abstract methods over Node trees. The URLs arrive either all at once from a map
 * in the constructor or one at a time through the final setters. The final getters return the
 * values unchanged. The provider URL setter adjusts its input so that query parameters can be
 * appended directly.
 */
package com.torrerio.services.wms;

import com.torrerio.services.Node;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;

import java.util.Map;

import net.opengis.sld.v_1_0_0.UserStyleElement;

public abstract class AbstractWMSXMLEncoder implements WMSXMLEncoder {
    protected static final String SRS = "SRS";

    protected static final String CRS = "CRS";

    protected static final String OGC_NAMESPACE_URL = "http://www.opengis.net/ogc";

    protected static final String WMS_NAMESPACE_URL = "http://www.opengis.net/wms";

    protected String capabilitiesDTDOrXSD = null;

    protected String providerUrl = null;

    protected String exceptionDTDOrXSD = null;

    protected String featureDTDOrXSD = null;

    protected AbstractWMSXMLEncoder() {
    }

    /**
     * Reads four entries by exact key, case included, and a key the map lacks leaves its field
     * null. Unlike setProviderUrl, this stores the provider URL as given, without adding a
     * trailing ? or &.
     */
    protected AbstractWMSXMLEncoder(Map<String, String> serviceURLs) {
        this.capabilitiesDTDOrXSD = serviceURLs
                .get("CapabilitiesDTDOrXSD");
        this.providerUrl = serviceURLs.get("providerUrl");
        this.exceptionDTDOrXSD = serviceURLs
                .get("exceptionDTDOrXSD");
        this.featureDTDOrXSD = serviceURLs.get("featureDTDOrXSD");
    }

    @Override
    public final void setProviderUrl(String url) {
        if (url.endsWith("?") || url.endsWith("&")) {
            this.providerUrl = url;
        } else {
            if (url.indexOf('?') < 0) {
                this.providerUrl = url + '?';
            } else {
                this.providerUrl = url + '&';
            }
        }
    }

    @Override
    public final void setCapabilitiesDTDOrXSD(String url) {
        this.capabilitiesDTDOrXSD = url;
    }

    @Override
    public final void setExceptionDTDOrXSD(String url) {
        this.exceptionDTDOrXSD = url;
    }

    @Override
    public final void setFeatureDTDOrXSD(String url) {
        this.featureDTDOrXSD = url;
    }

    @Override
    public final String getCapabilitiesDTDOrXSD() {
        return this.capabilitiesDTDOrXSD;
    }

    @Override
    public final String getExceptionDTDOrXSD() {
        return this.exceptionDTDOrXSD;
    }

    @Override
    public final String getFeatureDTDOrXSD() {
        return this.featureDTDOrXSD;
    }

    protected abstract Node writeRootNode(Node parent);

    protected abstract Node writeLayer(Node parent, WMSLayer layer,
            Rectangle2D bounds, WMSCapabilities capabilities);

    protected abstract void writeServiceNameNode(Node parent);

    protected abstract void writeCRSNode(Node node, WMSLayer wmsLayer);

    protected abstract void writeLayerStyle(Node layerElement,
            UserStyleElement sldStyle);
}
