/*
 * Turns WFS 2.0 responses into XML strings. Capabilities, transaction, value-collection and
 * stored-query responses are wrapped by the WFS 2.0 ObjectFactory and written by marshal. marshal
 * uses a single JAXBContext that context() builds lazily, and RequestParameters reuses that
 * context to parse POST bodies. Feature types are handed to a FeatureType20Encoder configured for
 * GML 3.2 and the request URL. Feature collections are built node by node with XMLWriter, with
 * writeGeometry and positions producing the GML geometry. Exceptions become an OWS
 * ExceptionReport.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.Node;
import com.torrerio.services.OGCException;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureMember;
import com.torrerio.services.utils.JAXBTools;
import com.torrerio.services.utils.Utils;
import com.torrerio.services.wfs.WFSConfig;
import com.torrerio.services.wfs.v_2_0.WFSXMLEncoder;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import net.opengis.ows.v_1_1_0.ExceptionReport;
import net.opengis.ows.v_1_1_0.ExceptionType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.GetFeatureType;
import net.opengis.wfs.v_2_0.ListStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.ObjectFactory;
import net.opengis.wfs.v_2_0.TransactionResponseType;
import net.opengis.wfs.v_2_0.ValueCollectionType;
import net.opengis.wfs.v_2_0.WFSCapabilitiesType;

import org.apache.commons.lang3.StringUtils;

/**
 * wfs2.0版本的编码器：能力文档与存储查询等响应用 WFS 2.0 的 JAXB 绑定写出，要素类型用 FeatureType20Encoder，
 * 要素集合写为 GML 3.2 的 wfs:FeatureCollection，异常写为 OWS 1.1 的 ExceptionReport。
 */
public class DefaultWFSXMLEncoder implements WFSXMLEncoder {

    /**
     * Written as the version of the feature-type encoder and of the exception report.
     */
    private static final String VERSION = "2.0.0";
    private static final String XML_VERSION = "1.0";
    private static final String UTF8_ENCODING = "UTF-8";
    private static final String WFS_NAMESPACE = "http://www.opengis.net/wfs/2.0";
    private static final String WFS_SCHEMA = "http://schemas.opengis.net/wfs/2.0/wfs.xsd";
    private static final String GML_SCHEMA = "http://schemas.opengis.net/gml/3.2.1/gml.xsd";
    private static final String GML_PREFIX = "gml:";
    private static final String SRS_NAME = "srsName";
    /**
     * Maps a namespace URI to its prefix, colon included. It is filled once by the static block
     * and passed to every FeatureType20Encoder.
     */
    private static final Map<String, String> NAMESPACE_PREFIXES = new HashMap<String, String>();

    private static final ObjectFactory WFS_FACTORY = new ObjectFactory();
    /**
     * Null until the first call to context(), and kept for the life of the class after that.
     */
    private static JAXBContext wfsContext;

    static {
        NAMESPACE_PREFIXES.put("http://www.w3.org/2001/XMLSchema", "xs:");
        NAMESPACE_PREFIXES.put(Utils.NAMESPACE321, GML_PREFIX);
    }

    /**
     * May be null, in which case encode(FeatureType[]) passes a null namespace config.
     */
    private WFSConfig config;

    private String providerUrl;

    public DefaultWFSXMLEncoder(WFSConfig config, HttpServletRequest request) {
        this.config = config;
        // The servlet request URL has no query string. It becomes the base of each
        // DescribeFeatureType link in schemaLocation and the WFS root URL of the feature-type
        // encoder. It is empty when the container gives no URL.
        this.providerUrl = request.getRequestURL() == null ? "" : request.getRequestURL().toString();
    }

    @Override
    public String encode(WFSCapabilitiesType capabilities) throws OGCException {
        // The factory wraps the bean in its root JAXBElement, because marshal needs an element
        // rather than a bare type.
        return marshal(WFS_FACTORY.createWFSCapabilities(capabilities));
    }

    @Override
    public String encode(FeatureType[] featureTypes) throws OGCException {
        // A fresh encoder is configured on each call, so settings made for one request never reach
        // another.
        FeatureType20Encoder encoder = new FeatureType20Encoder();
        encoder.setWFSVersion(VERSION);
        encoder.setGMLNamespace(Utils.NAMESPACE321);
        encoder.setGMLSchemaLocation(GML_SCHEMA);
        encoder.setWFSRootUrl(providerUrl);
        encoder.setNameSpaceConfig(config == null ? null : config.namespaceConfig);
        encoder.setPrefixMap(NAMESPACE_PREFIXES);
        return encoder.encode(featureTypes);
    }

    /**
     * 要素写为 wfs:member，要素元素的 gml:id 为 数据源名.数据集名.ID；几何写为 GML 3.2（点、多线、多面）。
     */
    @Override
    public String encode(FeatureCollection fc, GetFeatureType parameter) throws OGCException {
        Node doc = XMLWriter.createDocument(XML_VERSION, UTF8_ENCODING);
        Node root = XMLWriter.writeChildNode(doc, "wfs:FeatureCollection");

        // names and values are parallel lists: entry i of one pairs with entry i of the other when
        // writeAttributes receives them as arrays. Every add to one must be matched by an add to
        // the other.
        List<String> names = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        names.add("xmlns:wfs");
        values.add(WFS_NAMESPACE);
        names.add("xmlns:gml");
        values.add(Utils.NAMESPACE321);
        names.add("xmlns:xsi");
        values.add("http://www.w3.org/2001/XMLSchema-instance");

        // 每个命名空间一个前缀声明，其 DescribeFeatureType 地址列出该命名空间下的全部类型名
        Map<String, StringBuilder> describeUrls = new LinkedHashMap<String, StringBuilder>();
        // For example, members of types ns1:Roads, ns1:Rivers and ns1:Roads give one xmlns:ns1 and
        // one URL ending in TYPENAME=ns1:Roads,ns1:Rivers. The LinkedHashMap keeps namespaces in
        // first-seen order for schemaLocation.
        for (FeatureMember member : fc.memberList) {
            String namespace = member.type.name.getNamespaceURI();
            String typeName = member.type.name.getPrefix() + ':' + member.type.name.getLocalPart();
            StringBuilder url = describeUrls.get(namespace);
            if (url == null) {
                // The prefix declared is that of the first member seen in the namespace; later
                // members of the same namespace add no declaration.
                names.add("xmlns:" + member.type.name.getPrefix());
                values.add(Utils.encodeNamespaceURI(namespace));
                describeUrls.put(namespace, new StringBuilder(providerUrl
                        + "?SERVICE=WFS&VERSION=2.0.0&REQUEST=DescribeFeatureType&TYPENAME=").append(typeName));
            } else if (("," + url.substring(url.lastIndexOf("&TYPENAME=") + 10) + ",").indexOf("," + typeName + ",") < 0) {
                url.append(',').append(typeName);
            }
        }
        // Space-separated pairs of namespace and location: the WFS schema first, then each feature
        // namespace with its DescribeFeatureType URL.
        StringBuilder schemaLocation = new StringBuilder(WFS_NAMESPACE + ' ' + WFS_SCHEMA);
        for (Map.Entry<String, StringBuilder> entry : describeUrls.entrySet()) {
            schemaLocation.append(' ').append(Utils.encodeNamespaceURI(entry.getKey())).append(' ')
                    .append(entry.getValue());
        }
        names.add("xsi:schemaLocation");
        values.add(schemaLocation.toString());
        names.add("timeStamp");
        // The timestamp is UTC with a literal Z, for example 2000-01-01T00:00:00Z. The formatter
        // is created per call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        values.add(format.format(new Date()));
        names.add("numberMatched");
        // The total match count is not computed here, so numberMatched is reported as unknown.
        // numberReturned is the member count.
        values.add("unknown");
        names.add("numberReturned");
        values.add(String.valueOf(fc.memberList.size()));
        XMLWriter.writeAttributes(root, names.toArray(new String[names.size()]), values.toArray(new String[values.size()]));

        Rectangle2D bounds = fc.bounds;
        // The envelope is written only when both corners are present and at least one member
        // exists, so an empty collection carries no boundedBy.
        if (bounds != null && bounds.leftBottom != null && bounds.rightTop != null && !fc.memberList.isEmpty()) {
            Node boundedBy = XMLWriter.writeChildNode(root, "wfs:boundedBy");
            Node envelope = XMLWriter.writeChildNode(boundedBy, GML_PREFIX + "Envelope");
            // Each corner is written as "x y".
            XMLWriter.writeChildNode(envelope, GML_PREFIX + "lowerCorner", bounds.leftBottom.x + " " + bounds.leftBottom.y);
            XMLWriter.writeChildNode(envelope, GML_PREFIX + "upperCorner", bounds.rightTop.x + " " + bounds.rightTop.y);
        }

        for (FeatureMember member : fc.memberList) {
            Node memberNode = XMLWriter.writeChildNode(root, "wfs:member");
            String prefix = member.type.name.getPrefix() + ":";
            // The element is named by the feature type's prefix and local name, and gml:id takes
            // member.id unchanged.
            Node featureNode = XMLWriter.writeChildNode(memberNode, prefix + member.type.name.getLocalPart(),
                    new String[] {"gml:id"}, new String[] {member.id});
            // Property elements use the feature type's prefix, not any prefix of the property's
            // own name.
            for (Property property : member.propertyList) {
                // A null value omits the element rather than writing it empty.
                if (property.value == null) {
                    continue;
                }
                if (property.value instanceof Geometry) {
                    Node propertyNode = XMLWriter.writeChildNode(featureNode, prefix + property.name.getLocalPart());
                    // The geometry gml:id appends ".geometry" to the member id, and writeGeometry
                    // appends part indexes to it. For example, member "ds.roads.7" gives
                    // "ds.roads.7.geometry" and the first line "ds.roads.7.geometry.0".
                    writeGeometry(propertyNode, (Geometry) property.value, member.id + ".geometry");
                } else {
                    // Non-geometry values are written with toString.
                    XMLWriter.writeChildNode(featureNode, prefix + property.name.getLocalPart(), property.value.toString());
                }
            }
        }
        return doc.toString();
    }

    /**
     * Writes a point, a multi-curve or a multi-surface. Any other type writes nothing, leaving the
     * property element empty.
     */
    private void writeGeometry(Node parent, Geometry geometry, String gmlId) {
        // srsName is an EPSG URN only when the code is positive; code 4326 gives
        // urn:ogc:def:crs:EPSG::4326. Otherwise the attribute is left out entirely.
        String srsName = geometry.prjCoordSys == null || geometry.prjCoordSys.epsgCode <= 0 ? null
                : "urn:ogc:def:crs:EPSG::" + geometry.prjCoordSys.epsgCode;
        String[] attributeNames = srsName == null ? new String[] {"gml:id"} : new String[] {"gml:id", SRS_NAME};
        String[] attributeValues = srsName == null ? new String[] {gmlId} : new String[] {gmlId, srsName};
        if (geometry.type == GeometryType.POINT) {
            Node point = XMLWriter.writeChildNode(parent, GML_PREFIX + "Point", attributeNames, attributeValues);
            // A point uses only the first entry of points.
            XMLWriter.writeChildNode(point, GML_PREFIX + "pos", positions(geometry.points, 0, 1));
        } else if (geometry.type == GeometryType.LINE) {
            Node multiCurve = XMLWriter.writeChildNode(parent, GML_PREFIX + "MultiCurve", attributeNames, attributeValues);
            // points is one flat array for all parts, and parts[i] is the point count of part i,
            // so pointIndex accumulates. With parts {3,2}, part 0 reads points 0–2 and part 1
            // reads points 3–4.
            int pointIndex = 0;
            for (int i = 0; i < geometry.parts.length; i++) {
                Node curveMember = XMLWriter.writeChildNode(multiCurve, GML_PREFIX + "curveMember");
                Node lineString = XMLWriter.writeChildNode(curveMember, GML_PREFIX + "LineString", new String[] {"gml:id"},
                        new String[] {gmlId + "." + i});
                XMLWriter.writeChildNode(lineString, GML_PREFIX + "posList",
                        positions(geometry.points, pointIndex, geometry.parts[i]));
                pointIndex += geometry.parts[i];
            }
        } else if (geometry.type == GeometryType.REGION) {
            Node multiSurface = XMLWriter.writeChildNode(parent, GML_PREFIX + "MultiSurface", attributeNames, attributeValues);
            // partTopo 为 -1 的部分是前一个外环所在多边形的内环
            int pointIndex = 0;
            Node polygon = null;
            for (int i = 0; i < geometry.parts.length; i++) {
                // The first part is always an exterior ring. If partTopo is missing or its length
                // differs from parts, every part becomes its own polygon. With parts {5,4,5} and
                // partTopo {1,-1,1}, polygon ".0" gets an exterior and an interior ring, then
                // polygon ".2" follows.
                boolean inner = polygon != null && geometry.partTopo != null
                        && geometry.partTopo.length == geometry.parts.length && geometry.partTopo[i] == -1;
                if (!inner) {
                    Node surfaceMember = XMLWriter.writeChildNode(multiSurface, GML_PREFIX + "surfaceMember");
                    // The polygon id uses the index of its exterior part, so ids can skip numbers
                    // wherever interior rings occur.
                    polygon = XMLWriter.writeChildNode(surfaceMember, GML_PREFIX + "Polygon", new String[] {"gml:id"},
                            new String[] {gmlId + "." + i});
                }
                Node ring = XMLWriter.writeChildNode(polygon, GML_PREFIX + (inner ? "interior" : "exterior"));
                Node linearRing = XMLWriter.writeChildNode(ring, GML_PREFIX + "LinearRing");
                XMLWriter.writeChildNode(linearRing, GML_PREFIX + "posList",
                        positions(geometry.points, pointIndex, geometry.parts[i]));
                pointIndex += geometry.parts[i];
            }
        }
    }

    /**
     * 坐标写为 "x1 y1 x2 y2"。
     */
    private static String positions(Point2D[] points, int startIndex, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = startIndex; i < startIndex + count; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(points[i].x).append(' ').append(points[i].y);
        }
        return sb.toString();
    }

    @Override
    public String encode(TransactionResponseType response) throws OGCException {
        // As with the other JAXB-bound responses, the factory wraps the bean and marshal turns any
        // JAXBException into an OGCException.
        return marshal(WFS_FACTORY.createTransactionResponse(response));
    }

    @Override
    public String encode(ValueCollectionType valueCollection) throws OGCException {
        return marshal(WFS_FACTORY.createValueCollection(valueCollection));
    }

    @Override
    public String encode(ListStoredQueriesResponseType response) throws OGCException {
        return marshal(WFS_FACTORY.createListStoredQueriesResponse(response));
    }

    @Override
    public String encode(DescribeStoredQueriesResponseType response) throws OGCException {
        return marshal(WFS_FACTORY.createDescribeStoredQueriesResponse(response));
    }

    /**
     * OWS 1.1 的 ExceptionReport，code 与 locator 为空时不写。
     */
    @Override
    public String encode(OGCException exception) {
        // An empty code falls back to NoApplicableCode. A null message adds no exception text.
        ExceptionReport report = new ExceptionReport();
        report.setVersion(VERSION);
        ExceptionType exceptionType = new ExceptionType();
        exceptionType.setExceptionCode(StringUtils.defaultIfEmpty(exception.getCode(), ExceptionCode.NoApplicableCode.name()));
        if (StringUtils.isNotEmpty(exception.getLocator())) {
            exceptionType.setLocator(exception.getLocator());
        }
        if (exception.getMessage() != null) {
            exceptionType.getExceptionText().add(exception.getMessage());
        }
        report.getException().add(exceptionType);
        try {
            // This path uses JAXBTools rather than marshal. A failure here surfaces as an
            // IllegalStateException, since this method has no OGCException to fall back on.
            return new JAXBTools().marshal(report);
        } catch (JAXBException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String marshal(JAXBElement<?> element) throws OGCException {
        try {
            // A new Marshaller is created per call, because JAXB marshallers are not thread-safe
            // while the shared context is.
            Marshaller marshaller = context().createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.setProperty(Marshaller.JAXB_ENCODING, UTF8_ENCODING);
            // Adds xsi:schemaLocation pointing the WFS namespace to its schema.
            marshaller.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, WFS_NAMESPACE + ' ' + WFS_SCHEMA);
            StringWriter writer = new StringWriter();
            marshaller.marshal(element, writer);
            return writer.toString();
        } catch (JAXBException e) {
            // The JAXB message becomes the exception text, with an empty locator.
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
        }
    }

    /**
     * This is package-visible so RequestParameters can unmarshal with the same context. Being
     * synchronized, the context is built once by the first caller while other callers wait.
     */
    static synchronized JAXBContext context() throws JAXBException {
        if (wfsContext == null) {
            wfsContext = JAXBContext.newInstance(ObjectFactory.class);
        }
        return wfsContext;
    }
}
