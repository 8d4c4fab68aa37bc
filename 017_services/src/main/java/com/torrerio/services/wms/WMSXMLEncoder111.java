/*
 * Writes WMS 1.1.1 documents through XMLWriter: the WMT_MS_Capabilities document,
 * ServiceExceptionReport reports, and GetFeatureInfo results as HTML tables or plain text.
 * encode(WMSCapabilities) drives the capabilities output in order: root node, Service, then
 * Capability with its operations, exception formats and one root Layer that holds every layer,
 * each written recursively with its sublayers. Several steps are protected and depend on
 * getVersion, so a subclass can reuse this flow. providerUrl from the base class fills every
 * operation OnlineResource, and the service one when the description has none.
 */
package com.torrerio.services.wms;

import com.torrerio.services.Node;
import com.torrerio.services.OGCException;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.components.commontypes.BoundsWithCRS;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSFeatureInfo;
import com.torrerio.services.ogc.ContactInformation;
import com.torrerio.services.ogc.ServiceDescription;

import java.util.List;
import java.util.Map;

import net.opengis.sld.v_1_0_0.UserStyleElement;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * wms1.1.1的capabilities输出编码器
 */
public class WMSXMLEncoder111 extends AbstractWMSXMLEncoder {

    /**
     * Namespace for the xlink attributes on each OnlineResource element.
     */
    private static final String XLINK_NAMESPACE_URL = "http://www.w3.org/1999/xlink";

    /**
     * These attribute names pair by position with the values built in writeOnlineResource.
     */
    private static final String[] ONLINE_RESOURCE_ATTRS = new String[] { "xmlns:xlink", "xlink:type", "xlink:href" };

    /**
     * Used for GetMap when the capabilities list no map formats.
     */
    private static final String[] DEFAULT_MAP_FORMATS = new String[] { "image/png", "image/jpeg", "image/gif" };

    /**
     * Used for GetFeatureInfo when the capabilities list no info formats.
     */
    private static final String[] DEFAULT_FEATURE_INFO_FORMATS = new String[] { "text/html", "text/plain" };

    public WMSXMLEncoder111() {
        super();
    }

    public WMSXMLEncoder111(Map<String, String> serviceURLs) {
        super(serviceURLs);
    }

    @Override
    public String getVersion() {
        // getCapabilitiesFormat and getExceptionFormat compare against this value, so a subclass
        // returning another version gets text/xml and XML instead.
        return "1.1.1";
    }

    /**
     * 能力文档：Service 节写服务描述，Capability 节写 GetCapabilities、GetMap、GetFeatureInfo 三个操作、异常格式，
     * 以及一个以地图标题为标题、包含全部图层的根图层。
     */
    @Override
    public String encode(WMSCapabilities capabilities) {
        // Elements must be written in schema order: Service comes before Capability, and inside
        // Capability the order is Request, Exception, then Layer.
        Node doc = XMLWriter.createDocument("1.0", "UTF-8");
        Node root = writeRootNode(doc);
        writeService(root, capabilities.serviceDescription);
        Node capability = XMLWriter.writeChildNode(root, "Capability");
        Node request = XMLWriter.writeChildNode(capability, "Request");
        // GetCapabilities has a single format, and the version decides which one.
        writeOperation(request, "GetCapabilities", new String[] { getCapabilitiesFormat() });
        // A null or empty format list from the capabilities falls back to the defaults above.
        writeOperation(request, "GetMap", defaultIfEmpty(capabilities.mapFormats, DEFAULT_MAP_FORMATS));
        writeOperation(request, "GetFeatureInfo",
                defaultIfEmpty(capabilities.featureInfoFormats, DEFAULT_FEATURE_INFO_FORMATS));
        Node exception = XMLWriter.writeChildNode(capability, "Exception");
        // Without exception types, a single Format holding the version's exception format is
        // written.
        for (String format : defaultIfEmpty(capabilities.exceptionTypes, new String[] { getExceptionFormat() })) {
            XMLWriter.writeChildNode(exception, "Format", format);
        }
        writeRootLayer(capability, capabilities);
        return doc.toString();
    }

    protected String getCapabilitiesFormat() {
        // Example: version 1.1.1 gives application/vnd.ogc.wms_xml, and any other version gives
        // text/xml.
        return "1.1.1".equals(getVersion()) ? "application/vnd.ogc.wms_xml" : "text/xml";
    }

    protected String getExceptionFormat() {
        return "1.1.1".equals(getVersion()) ? "application/vnd.ogc.se_xml" : "XML";
    }

    @Override
    protected Node writeRootNode(Node doc) {
        return XMLWriter.writeChildNode(doc, "WMT_MS_Capabilities", new String[] { "version" },
                new String[] { getVersion() });
    }

    @Override
    protected void writeServiceNameNode(Node serviceNode) {
        XMLWriter.writeChildNode(serviceNode, "Name", "OGC:WMS");
    }

    private void writeService(Node root, ServiceDescription description) {
        Node service = XMLWriter.writeChildNode(root, "Service");
        writeServiceNameNode(service);
        // A null description is replaced by an empty one so that Title, OnlineResource, Fees and
        // AccessConstraints are still written, using defaults for null fields.
        ServiceDescription desc = description == null ? new ServiceDescription() : description;
        XMLWriter.writeChildNode(service, "Title", StringUtils.defaultString(desc.title, "WMS"));
        // Abstract, KeywordList and ContactInformation are optional and are skipped when absent.
        // KeywordList is also skipped when the keyword array is empty.
        if (desc.serviceAbstract != null) {
            XMLWriter.writeChildNode(service, "Abstract", desc.serviceAbstract);
        }
        if (desc.keywords != null && desc.keywords.length > 0) {
            Node keywordList = XMLWriter.writeChildNode(service, "KeywordList");
            XMLWriter.writeChildNodes(keywordList, "Keyword", desc.keywords);
        }
        // Uses the description's own online resource, falling back to providerUrl.
        writeOnlineResource(service, StringUtils.defaultString(desc.onlineResource, providerUrl));
        if (desc.contactInformation != null) {
            writeContactInformation(service, desc.contactInformation);
        }
        // Fees and AccessConstraints default to the text none.
        XMLWriter.writeChildNode(service, "Fees", StringUtils.defaultString(desc.fees, "none"));
        XMLWriter.writeChildNode(service, "AccessConstraints", StringUtils.defaultString(desc.accessConstraints, "none"));
    }

    /**
     * Every contact element is written, with an empty string for any null field, so the full
     * structure appears even when the contact is only partly filled.
     */
    private void writeContactInformation(Node service, ContactInformation contact) {
        Node contactNode = XMLWriter.writeChildNode(service, "ContactInformation");
        Node personPrimary = XMLWriter.writeChildNode(contactNode, "ContactPersonPrimary");
        XMLWriter.writeChildNode(personPrimary, "ContactPerson", StringUtils.defaultString(contact.person));
        XMLWriter.writeChildNode(personPrimary, "ContactOrganization", StringUtils.defaultString(contact.organization));
        XMLWriter.writeChildNode(contactNode, "ContactPosition", StringUtils.defaultString(contact.position));
        Node address = XMLWriter.writeChildNode(contactNode, "ContactAddress");
        XMLWriter.writeChildNode(address, "AddressType", StringUtils.defaultString(contact.addressType));
        XMLWriter.writeChildNode(address, "Address", StringUtils.defaultString(contact.address));
        XMLWriter.writeChildNode(address, "City", StringUtils.defaultString(contact.city));
        XMLWriter.writeChildNode(address, "StateOrProvince", StringUtils.defaultString(contact.stateOrProvince));
        XMLWriter.writeChildNode(address, "PostCode", StringUtils.defaultString(contact.postCode));
        XMLWriter.writeChildNode(address, "Country", StringUtils.defaultString(contact.country));
        XMLWriter.writeChildNode(contactNode, "ContactVoiceTelephone", StringUtils.defaultString(contact.voiceTelephone));
        XMLWriter.writeChildNode(contactNode, "ContactFacsimileTelephone",
                StringUtils.defaultString(contact.facsimileTelephone));
        XMLWriter.writeChildNode(contactNode, "ContactElectronicMailAddress",
                StringUtils.defaultString(contact.electronicMailAddress));
    }

    /**
     * Each operation gets its own formats and the same providerUrl for both HTTP Get and Post.
     */
    private void writeOperation(Node request, String name, String[] formats) {
        Node operation = XMLWriter.writeChildNode(request, name);
        XMLWriter.writeChildNodes(operation, "Format", formats);
        Node http = XMLWriter.writeChildNode(XMLWriter.writeChildNode(operation, "DCPType"), "HTTP");
        writeOnlineResource(XMLWriter.writeChildNode(http, "Get"), providerUrl);
        writeOnlineResource(XMLWriter.writeChildNode(http, "Post"), providerUrl);
    }

    private void writeOnlineResource(Node parent, String url) {
        // A null url is written as an empty href.
        XMLWriter.writeChildNode(parent, "OnlineResource", ONLINE_RESOURCE_ATTRS,
                new String[] { XLINK_NAMESPACE_URL, "simple", StringUtils.defaultString(url) });
    }

    /**
     * The title comes from mapTitle, then from the service description title, then defaults to
     * WMS.
     */
    private void writeRootLayer(Node capability, WMSCapabilities capabilities) {
        Node rootLayer = XMLWriter.writeChildNode(capability, "Layer");
        String title = capabilities.mapTitle;
        if (title == null && capabilities.serviceDescription != null) {
            title = capabilities.serviceDescription.title;
        }
        XMLWriter.writeChildNode(rootLayer, "Title", StringUtils.defaultString(title, "WMS"));
        // The root layer lists the codes from capabilities.srss, while each child layer lists the
        // codes from its own per-CRS bounds.
        writeCRSNode(rootLayer, capabilities);
        // The root LatLonBoundingBox is the union of the layer boxes. That union is also the
        // fallback box handed to layers that have no box of their own.
        Rectangle2D bounds = unionBounds(capabilities.layers);
        writeLatLonBounds(rootLayer, bounds);
        if (capabilities.layers != null) {
            for (WMSLayer layer : capabilities.layers) {
                writeLayer(rootLayer, layer, bounds, capabilities);
            }
        }
    }

    /**
     * Only top-level layers contribute, each with latLonBoundingBox, or with bounds when that is
     * null. Boxes missing a corner are skipped. Example: (0,0,10,10) and (5,-5,20,8) give
     * (0,-5,20,10). The result is null for a null list or when no layer has a complete box, and
     * then no root box is written.
     */
    private static Rectangle2D unionBounds(List<WMSLayer> layers) {
        Rectangle2D result = null;
        if (layers == null) {
            return null;
        }
        for (WMSLayer layer : layers) {
            Rectangle2D bounds = layer.latLonBoundingBox != null ? layer.latLonBoundingBox : layer.bounds;
            if (bounds == null || bounds.leftBottom == null || bounds.rightTop == null) {
                continue;
            }
            if (result == null) {
                result = new Rectangle2D(bounds);
            } else {
                result = new Rectangle2D(Math.min(result.leftBottom.x, bounds.leftBottom.x),
                        Math.min(result.leftBottom.y, bounds.leftBottom.y), Math.max(result.rightTop.x, bounds.rightTop.x),
                        Math.max(result.rightTop.y, bounds.rightTop.y));
            }
        }
        return result;
    }

    /**
     * 一个图层：查询属性、名称、标题、坐标系、经纬度范围、各坐标系范围、样式、比例尺范围，然后是子图层。
     */
    @Override
    protected Node writeLayer(Node parent, WMSLayer layer, Rectangle2D bounds, WMSCapabilities capabilities) {
        // queryable is written as 1 or 0.
        Node layerNode = XMLWriter.writeChildNode(parent, "Layer", new String[] { "queryable" },
                new String[] { layer.queryable ? "1" : "0" });
        // Name is omitted when null, while Title is always written.
        if (layer.name != null) {
            XMLWriter.writeChildNode(layerNode, "Name", layer.name);
        }
        // Title falls back from title to caption to name, and becomes an empty string if all three
        // are null.
        String title = layer.title != null ? layer.title : (layer.caption != null ? layer.caption : layer.name);
        XMLWriter.writeChildNode(layerNode, "Title", StringUtils.defaultString(title));
        if (StringUtils.isNotEmpty(layer.description)) {
            XMLWriter.writeChildNode(layerNode, "Abstract", layer.description);
        }
        writeCRSNode(layerNode, layer);
        // A layer without its own lat/lon box takes its parent's box, and that same box is passed
        // on as the fallback for its sublayers.
        Rectangle2D latLon = layer.latLonBoundingBox != null ? layer.latLonBoundingBox : bounds;
        writeLatLonBounds(layerNode, latLon);
        // One BoundingBox per CRS entry follows the LatLonBoundingBox.
        writeSRSBounds(layerNode, layer);
        if (layer.layerStyles != null) {
            for (UserStyleElement style : layer.layerStyles) {
                if (style != null) {
                    writeLayerStyle(layerNode, style);
                }
            }
        }
        // This does nothing in this class. A subclass can write scale limits at this point in the
        // layer.
        writeScaleDenominator(layerNode, layer);
        if (layer.subLayers != null) {
            for (int i = 0; i < layer.subLayers.size(); i++) {
                Layer subLayer = layer.subLayers.get(i);
                // Only WMSLayer sublayers are written. Any other Layer type is skipped together
                // with all of its children.
                if (subLayer instanceof WMSLayer) {
                    writeLayer(layerNode, (WMSLayer) subLayer, latLon, capabilities);
                }
            }
        }
        return layerNode;
    }

    @Override
    protected void writeLayerStyle(Node layerElement, UserStyleElement sldStyle) {
        Node style = XMLWriter.writeChildNode(layerElement, "Style");
        // Name becomes an empty string when null, and Title falls back to the style name when
        // null.
        XMLWriter.writeChildNode(style, "Name", StringUtils.defaultString(sldStyle.getName()));
        XMLWriter.writeChildNode(style, "Title", StringUtils.defaultString(sldStyle.getTitle(), sldStyle.getName()));
        if (sldStyle.getAbstract() != null) {
            XMLWriter.writeChildNode(style, "Abstract", sldStyle.getAbstract());
        }
    }

    protected Node writeLatLonBounds(Node curLayer, Rectangle2D fullExtent) {
        // Nothing is written for a null box, and the caller receives null.
        if (fullExtent == null) {
            return null;
        }
        Node latLonBounds = XMLWriter.writeChildNode(curLayer, "LatLonBoundingBox");
        writeLatLonBoundsAttribute(latLonBounds, fullExtent);
        return latLonBounds;
    }

    protected void writeLatLonBoundsAttribute(Node latLonBounds, Rectangle2D fullExtent) {
        // minx and miny come from leftBottom, and maxx and maxy from rightTop. Each is written
        // with String.valueOf, so 10.0 appears as 10.0.
        XMLWriter.writeAttributes(latLonBounds, new String[] { "minx", "miny", "maxx", "maxy" },
                new String[] { String.valueOf(fullExtent.leftBottom.x), String.valueOf(fullExtent.leftBottom.y),
                        String.valueOf(fullExtent.rightTop.x), String.valueOf(fullExtent.rightTop.y) });
    }

    /**
     * WMS 1.1.1 没有 Min/MaxScaleDenominator 元素，不写比例尺范围。
     */
    protected void writeScaleDenominator(Node curLayer, WMSLayer wmsLayer) {
    }

    /**
     * Writes the root-level SRS list from the capabilities. Nothing is written when srss is null.
     */
    protected void writeCRSNode(Node layer, WMSCapabilities capabilities) {
        if (capabilities.srss != null) {
            for (String srs : capabilities.srss) {
                XMLWriter.writeChildNode(layer, SRS, srs);
            }
        }
    }

    @Override
    protected void writeCRSNode(Node layer, WMSLayer wmsLayer) {
        if (wmsLayer.boundsWithCRSs != null) {
            for (BoundsWithCRS bounds : wmsLayer.boundsWithCRSs) {
                XMLWriter.writeChildNode(layer, SRS, bounds.crs);
            }
        }
    }

    protected void writeSRSBounds(Node curLayer, WMSLayer wmsLayer) {
        if (wmsLayer.boundsWithCRSs == null) {
            return;
        }
        String[] attrsName = new String[] { SRS, "minx", "miny", "maxx", "maxy" };
        for (BoundsWithCRS bounds : wmsLayer.boundsWithCRSs) {
            // Entries missing a corner are skipped, so a layer can list an SRS that has no
            // BoundingBox.
            if (bounds == null || bounds.leftBottom == null || bounds.rightTop == null) {
                continue;
            }
            XMLWriter.writeChildNode(curLayer, "BoundingBox", attrsName,
                    new String[] { bounds.crs, String.valueOf(bounds.leftBottom.x), String.valueOf(bounds.leftBottom.y),
                            String.valueOf(bounds.rightTop.x), String.valueOf(bounds.rightTop.y) });
        }
    }

    /**
     * WMS 1.1.1 异常报告，每个异常一个 ServiceException，带 code（有时）与 locator（与 code 同时有时）。
     */
    @Override
    public String encode(OGCException[] exceptions) {
        Node document = XMLWriter.createDocument("1.0", "UTF-8");
        Node root = XMLWriter.writeChildNode(document, "ServiceExceptionReport", new String[] { "version" },
                new String[] { getVersion() });
        for (OGCException e : exceptions) {
            // Tags are stripped from the message before it is written into the report.
            Node exception = XMLWriter.writeChildNode(root, "ServiceException", ensureNoXSS(e.getMessage()));
            // locator is written only together with code, so a locator without a code is dropped.
            if (e.getCode() != null && e.getLocator() != null) {
                XMLWriter.writeAttributes(exception, new String[] { "code", "locator" },
                        new String[] { e.getCode(), e.getLocator() });
            } else if (e.getCode() != null) {
                XMLWriter.writeAttributes(exception, new String[] { "code" }, new String[] { e.getCode() });
            }
        }
        return document.toString();
    }

    /**
     * 要素信息：text/html 为每个要素一张表，其他格式为纯文本的 字段 = 值 行。
     */
    @Override
    public String encode(WMSFeatureInfo[] featureInfos, String infoFormat) {
        StringBuilder sb = new StringBuilder();
        // Only text/html, in any letter case, produces HTML. Every other format, null included,
        // produces plain text.
        boolean html = "text/html".equalsIgnoreCase(infoFormat);
        if (html) {
            sb.append("<html><body>\n");
        }
        if (featureInfos != null) {
            for (WMSFeatureInfo info : featureInfos) {
                // Entries that are null or have no field names produce no output at all.
                if (info == null || info.fieldNames == null) {
                    continue;
                }
                if (html) {
                    sb.append("<table border=\"1\">\n");
                }
                for (int i = 0; i < info.fieldNames.length; i++) {
                    // The label is the field caption when one exists at that index, otherwise the
                    // field name.
                    String name = info.fieldCaptions != null && i < info.fieldCaptions.length && info.fieldCaptions[i] != null
                            ? info.fieldCaptions[i] : info.fieldNames[i];
                    // A missing value prints as an empty string. Example: fields NAME and POP with
                    // values A and null give the lines NAME = A and POP = in plain text.
                    String value = info.fieldValues != null && i < info.fieldValues.length ? info.fieldValues[i] : null;
                    if (html) {
                        // HTML output escapes both label and value. The plain text branch writes
                        // them unescaped.
                        sb.append("<tr><th>").append(StringEscapeUtils.escapeHtml4(name)).append("</th><td>")
                                .append(StringEscapeUtils.escapeHtml4(StringUtils.defaultString(value))).append("</td></tr>\n");
                    } else {
                        sb.append(name).append(" = ").append(StringUtils.defaultString(value)).append('\n');
                    }
                }
                // Each feature ends with its closing table tag, or with a blank line in plain
                // text.
                sb.append(html ? "</table>\n" : "\n");
            }
        }
        if (html) {
            sb.append("</body></html>\n");
        }
        return sb.toString();
    }

    /**
     * 去掉异常信息中的 HTML 标签，免得请求参数中的脚本经异常报告回显。
     */
    protected String ensureNoXSS(String message) {
        if (message == null) {
            return null;
        }
        // Whole tags are removed first, then any leftover angle brackets. Example:
        // a<script>x</script>b becomes axb, and 1<2 becomes 12.
        return message.replaceAll("<[^>]*>", "").replace("<", "").replace(">", "");
    }

    private static String[] defaultIfEmpty(String[] values, String[] defaults) {
        // Null and empty arrays both count as missing.
        return values == null || values.length == 0 ? defaults : values;
    }
}
