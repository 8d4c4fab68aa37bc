/*
 * Encodes WFS 1.0.0 responses as XML text: capabilities documents, feature type schemas, GML2
 * feature collections, transaction responses and OGC exception reports. setParam supplies the
 * provider URL, the query string appended to generated URLs and the schema locations, so it should
 * run before any encode call; before it, those fields are null and string concatenation writes the
 * literal text "null". Capabilities, transaction and exception output is built as an XMLWriter
 * Node tree and returned as text, while feature type schemas are delegated to FeatureTypeEncoder.
 * The feature collection is streamed instead: its root header is written first, then one member at
 * a time, to a per-thread Writer registered through setWriter or to a fresh StringWriter. Geometry
 * properties of members become GML Point, MultiLineString or MultiPolygon coordinate lists.
 */
package com.torrerio.services.wfs.v_1_0_0.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.Node;
import com.torrerio.services.OGCException;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureMember;
import com.torrerio.services.protocols.wfs.v_1_0_0.InsertResult;
import com.torrerio.services.protocols.wfs.v_1_0_0.TransactionResponse;
import com.torrerio.services.protocols.wfs.v_1_0_0.TransactionResult;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;
import com.torrerio.services.util.Tool;
import com.torrerio.services.utils.Utils;
import com.torrerio.services.wfs.commons.FeatureTypeEncoder;
import com.torrerio.services.wfs.commons.WFSExceptionUtils;
import com.torrerio.services.wfs.v_1_0_0.WFSXMLEncoder;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * wfs1.0.0版本的编码器
 */
public class DefaultWFSXMLEncoder implements WFSXMLEncoder {
    /**
     * wfs rootUrl
     */
    private String providerUrl;
    /**
     * version
     */
    private String wfsVersion;
    /**
     * response
     */
    private ThreadLocal<Writer> writerHolder = new ThreadLocal<Writer>();
    /**
     * ogc error schemal定义
     */
    private String exceptionSchemaLocation;
    /**
     * featureCollection schemal定义
     */
    private String getFeatureSchemaLocation;
    /**
     * wfs capabilities schemal定义
     */
    private String capabilitiesSchemaLocation;
    /**
     * featureType schemal定义
     */
    private String featureTypeSchemaLocation;

    /**
     * Element and attribute names reused across the encoders; GML_PREFIX is prepended to each GML
     * element name written in this class.
     */
    private static final String NAME = "Name";
    private static final String TITLE = "Title";
    private static final String ONLINE_RESOURCE = "OnlineResource";
    private static final String DCP_TYPE = "DCPType";
    private static final String HTTP = "HTTP";
    private static final String POST = "Post";
    private static final String GET = "Get";
    private static final String GML_PREFIX = "gml:";
    private static final String XMLNS = "xmlns";
    private static final String XMLNS_XSI = "xmlns:xsi";
    private static final String XSI_SCHEMA_LOCATION = "xsi:schemaLocation";
    private static final String XML_VERSION = "1.0";
    private static final String UTF8_ENCODING = "UTF-8";
    private static final String VERSION = "version";
    private static final String ONLINE_RESOURCE_ATTR = "onlineResource";
    /**
     * Attribute names of LatLongBoundingBox, in the same order as the four values
     * writeFeatureTypes fills from the lower-left corner and then the upper-right corner.
     */
    private static final String[] bboxAttNames = new String[]{"minx", "miny", "maxx", "maxy"};
    /**
     * Maps namespace URIs to the prefixes handed to FeatureTypeEncoder; it is filled once by the
     * static block and shared by every instance.
     */
    private static final Map<String, String> NAMESPACE_PREFIXES = new HashMap<String, String>();

    /**
     * Localized logger built on the default locale; it is used only for debug output of a failed
     * member write and of the transaction response.
     */
    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    LocLogger logger = loggerFactory.getLocLogger(getClass());

    static {
        NAMESPACE_PREFIXES.put("http://www.w3.org/2001/XMLSchema", "xs:");
        NAMESPACE_PREFIXES.put("http://www.opengis.net/gml", "gml:");
    }

    /**
     * Adapter that lets WFSExceptionUtils write exception attributes through
     * XMLWriter.writeAttributes onto the ServiceException node.
     */
    static class WriteAttributeAction implements WFSExceptionUtils.WriteAttributeAction {
        @Override
        public void action(Node node, String[] names, String[] values) {
            XMLWriter.writeAttributes(node, names, values);
        }
    }
    /**
     * xml transaction schema定义
     */
    private String transactionSchemaLocation;

    /**
     * Extra request parameters appended directly to generated URLs and schema locations; setParam
     * turns a blank value into an empty string so that concatenation adds nothing.
     */
    private String queryString;

    /**
     * Fixes the version at 1.0.0; getVersion returns it, and it becomes the capabilities root
     * version attribute and the FeatureTypeEncoder version.
     */
    public DefaultWFSXMLEncoder() {
        wfsVersion = "1.0.0";
    }

    /**
    * 获取wfs capabilities xml
    */
    @Override
    public String encode(WFSCapabilities wfsCapability) {
        // The whole capabilities tree is built in memory; the root attributes are written after
        // the feature types because writeFeatureTypes adds one xmlns declaration per new prefix
        // while it walks the list.
        Node doc = XMLWriter.createDocument(XML_VERSION, UTF8_ENCODING);
        Node nodeRoot = XMLWriter.writeChildNode(doc, "WFS_Capabilities");
        Node service = XMLWriter.writeChildNode(nodeRoot, "Service");

        // 描述服务的基本元数据属性 Name,Title,Abstract等
        ServiceDescription description = wfsCapability.serviceDescription == null ? new ServiceDescription() :
            wfsCapability.serviceDescription;
        // A missing service description falls back to a new ServiceDescription, so the Service
        // block keeps the same elements even without metadata.
        XMLWriter.writeChildNode(service, NAME, description.name);
        XMLWriter.writeChildNode(service, TITLE, description.title);
        XMLWriter.writeChildNode(service, "Abstract", description.serviceAbstract);
        // Keywords are joined with commas, e.g. roads and rivers become "roads,rivers";
        // StringUtils.join returns null for a null input.
        XMLWriter.writeChildNode(service, "Keywords", StringUtils.join(description.keywords, ","));
        // OnlineResource is the bare provider URL, without the query string.
        XMLWriter.writeChildNode(service, ONLINE_RESOURCE, providerUrl);
        XMLWriter.writeChildNode(service, "Fees", description.fees);
        XMLWriter.writeChildNode(service, "AccessConstraints", description.accessConstraints);

        Node nodeCapability = XMLWriter.writeChildNode(nodeRoot, "Capability");

        // 支持的操作 GetCapabilities,DescriptFeatureType,GetFeature
        Node nodeRequest = XMLWriter.writeChildNode(nodeCapability, "Request");
        Node getCapablility = XMLWriter.writeChildNode(nodeRequest, "GetCapabilities");
        String url = providerUrl + "?REQUEST=GetCapabilities" + queryString;
        // GetCapabilities and DescribeFeatureType advertise only a Get binding; GetFeature gets
        // both, with the bare provider URL as its Post target.
        writeDcpType(getCapablility, url, null);

        Node descriptFeatureType = XMLWriter.writeChildNode(nodeRequest, "DescribeFeatureType");
        Node featureFormat = XMLWriter.writeChildNode(descriptFeatureType, "SchemaDescriptionLanguage");
        XMLWriter.writeChildNode(featureFormat, "XMLSCHEMA");
        url = providerUrl + "?REQUEST=DescribeFeatureType" + queryString;
        writeDcpType(descriptFeatureType, url, null);

        Node getFeature = XMLWriter.writeChildNode(nodeRequest, "GetFeature");
        Node resultFormat = XMLWriter.writeChildNode(getFeature, "ResultFormat");
        XMLWriter.writeChildNode(resultFormat, "GML2");
        url = providerUrl + "?REQUEST=GetFeature" + queryString;
        writeDcpType(getFeature, url, providerUrl);

        // 事务
        Node transaction = XMLWriter.writeChildNode(nodeRequest, "Transaction");
        // Transaction is offered for Post only, so writeDcpType receives a null Get URL; the
        // parameter name here is lowercase.
        url = providerUrl + "?request=Transaction" + queryString;
        writeDcpType(transaction, null, url);

        Node nodeFeatureTypeList = XMLWriter.writeChildNode(nodeRoot, "FeatureTypeList");
        // 支持的操作
        Node operations = XMLWriter.writeChildNode(nodeFeatureTypeList, "Operations");
        // Query, Insert, Update and Delete are advertised regardless of the contents of the
        // capabilities object.
        XMLWriter.writeChildNode(operations, "Query");
        XMLWriter.writeChildNode(operations, "Insert");
        XMLWriter.writeChildNode(operations, "Update");
        XMLWriter.writeChildNode(operations, "Delete");

        // 所有FeatureType
        List<String> names = new ArrayList<String>();
        // The root attribute lists start with the version and the wfs, ogc and xsi namespaces;
        // writeFeatureTypes appends an xmlns:prefix pair for each new prefix, and schemaLocation
        // goes last.
        names.add(VERSION);
        names.add(XMLNS);
        names.add("xmlns:ogc");
        names.add(XMLNS_XSI);

        List<String> values = new ArrayList<String>();
        values.add(getVersion());
        values.add("http://www.opengis.net/wfs");
        values.add("http://www.opengis.net/ogc");
        values.add("http://www.w3.org/2001/XMLSchema-instance");
        this.writeFeatureTypes(nodeFeatureTypeList, wfsCapability, names, values);

        // schemaLocation pairs the wfs namespace with the configured capabilities schema, which
        // already ends with queryString from setParam.
        names.add(XSI_SCHEMA_LOCATION);
        values.add("http://www.opengis.net/wfs " + capabilitiesSchemaLocation);

        // The two lists grow in lockstep, so name i and value i in the arrays belong to the same
        // attribute.
        String[] nameArray = new String[names.size()];
        names.toArray(nameArray);
        String[] valueArray = new String[values.size()];
        values.toArray(valueArray);
        XMLWriter.writeAttributes(nodeRoot, nameArray, valueArray);

        // 支持的过滤操作
        Node filterCap = XMLWriter.writeChildNode(nodeRoot, "ogc:Filter_Capabilities");
        // Filter capabilities are fixed: the same spatial, logical, comparison and arithmetic
        // operators are written for every service.
        Node spatialCap = XMLWriter.writeChildNode(filterCap, "ogc:Spatial_Capabilities");
        Node spatialOperator = XMLWriter.writeChildNode(spatialCap, "ogc:Spatial_Operators");

        XMLWriter.writeChildNode(spatialOperator, "ogc:BBOX");
        XMLWriter.writeChildNode(spatialOperator, "ogc:Within");
        XMLWriter.writeChildNode(spatialOperator, "ogc:Equals");
        XMLWriter.writeChildNode(spatialOperator, "ogc:Disjoint");
        XMLWriter.writeChildNode(spatialOperator, "ogc:Touches");
        XMLWriter.writeChildNode(spatialOperator, "ogc:Overlaps");
        XMLWriter.writeChildNode(spatialOperator, "ogc:Crosses");
        XMLWriter.writeChildNode(spatialOperator, "ogc:Intersect");
        XMLWriter.writeChildNode(spatialOperator, "ogc:Contains");

        Node scalrCap = XMLWriter.writeChildNode(filterCap, "ogc:Scalar_Capabilities");
        XMLWriter.writeChildNode(scalrCap, "ogc:Logical_Operators");
        Node cpr = XMLWriter.writeChildNode(scalrCap, "ogc:Comparison_Operators");

        XMLWriter.writeChildNode(cpr, "ogc:Simple_Comparisons");
        Node arth = XMLWriter.writeChildNode(scalrCap, "ogc:Arithmetic_Operators");
        XMLWriter.writeChildNode(arth, "ogc:Simple_Arithmetic");

        return doc.toString();
    }

    /**
     * Writes one DCPType/HTTP block per non-null URL, Get before Post, each carrying the URL in
     * the onlineResource attribute; when both URLs are null the node gets no DCPType child.
     */
    private void writeDcpType(Node node, String getUrl, String postUrl) {
        if (getUrl != null) {
            Node dcpType = XMLWriter.writeChildNode(node, DCP_TYPE);
            Node http = XMLWriter.writeChildNode(dcpType, HTTP);
            XMLWriter.writeChildNode(http, GET, new String[] {ONLINE_RESOURCE_ATTR}, new String[] {getUrl});
        }

        if (postUrl != null) {
            Node dcpType = XMLWriter.writeChildNode(node, DCP_TYPE);
            Node http = XMLWriter.writeChildNode(dcpType, HTTP);
            XMLWriter.writeChildNode(http, POST, new String[] {ONLINE_RESOURCE_ATTR}, new String[] {postUrl});
        }
    }

    /**
    * @Functiion featureType xml
    */
    @Override
    public String encode(FeatureType[] ft) {
        // FeatureTypeEncoder is configured with this encoder's version, the GML namespace, the
        // feature type schema location, the provider URL, the query string and the static prefix
        // map; the namespace configuration is set to null.
        FeatureTypeEncoder encoder = new FeatureTypeEncoder();
        encoder.setWFSVersion(wfsVersion);
        encoder.setGMLNamespace("http://www.opengis.net/gml");
        encoder.setGMLSchemaLocation(featureTypeSchemaLocation);
        encoder.setWFSRootUrl(providerUrl);
        encoder.setQueryString(queryString);
        encoder.setNameSpaceConfig(null);
        encoder.setPrefixMap(NAMESPACE_PREFIXES);
        return encoder.encode(ft);
    }

    /**
    * @Functiion featureCollection
    */
    @Override
    public String encode(FeatureCollection fc) throws IOException {
        // Takes the writer registered for this thread, or else a new StringWriter; the
        // registration is cleared, so a setWriter call applies to one call only.
        Writer writer = getThreadWriter();
        Rectangle2D bound = fc.bounds;

        // Only the root, its attributes and boundedBy are built as a tree here; members are
        // serialized one at a time afterward, each from its own small tree.
        Node doc = XMLWriter.createDocument(XML_VERSION, UTF8_ENCODING);
        Node nodeRoot = XMLWriter.writeChildNode(doc, "wfs:FeatureCollection");

        List<String> names = new ArrayList<String>();
        names.add("xmlns:wfs");
        names.add("xmlns:gml");
        names.add(XMLNS_XSI);

        List<String> values = new ArrayList<String>();
        values.add("http://www.opengis.net/wfs");
        values.add("http://www.opengis.net/gml");
        values.add("http://www.w3.org/2001/XMLSchema-instance");

        // Tracks the prefix:local names already handled, so a type shared by many members
        // contributes only once to the namespace and schemaLocation attributes.
        Collection<String> appliedFeatureTypeNames = new ArrayList<String>();

        StringBuilder schemaLocationValue = new StringBuilder();
        schemaLocationValue.append("http://www.opengis.net/wfs").append(' ').append(getFeatureSchemaLocation)
            .append(' ');

        // Keyed by namespace URI: the first type seen in a namespace adds an xmlns declaration and
        // starts a DescribeFeatureType URL, and later types in that namespace append
        // ",prefix:local" to it.
        Map<String, StringBuffer> nsName = new HashMap<String, StringBuffer>();

        // 构建根节点属性
        for (int index = 0; index < fc.size(); index++) {
            FeatureMember curFm = fc.get(index);
            // Null members are skipped here and again in the streaming loop below.
            if (curFm == null) {
                continue;
            }
            String prefixedName = curFm.type.name.getPrefix() + ":" + curFm.type.name.getLocalPart();
            if (appliedFeatureTypeNames.contains(prefixedName)) {
                continue;
            }

            appliedFeatureTypeNames.add(prefixedName);

            StringBuffer featureTypeNames = nsName.get(curFm.type.name.getNamespaceURI());
            if (null == featureTypeNames) {
                // Only the prefix of the first type seen in a namespace is declared; a different
                // prefix mapped to the same URI gets no xmlns attribute of its own.
                names.add(XMLNS + ":" + curFm.type.name.getPrefix());
                values.add(Utils.encodeNamespaceURI(curFm.type.name.getNamespaceURI()));
                StringBuffer sb = new StringBuffer();
                sb.append(providerUrl + "?SERVICE=WFS&REQUEST=DESCRIBEFEATURETYPE&VERSION=1.0.0&TYPENAME=")
                    .append(curFm.type.name.getPrefix())
                    .append(':').append(curFm.type.name.getLocalPart()).append(queryString);
                nsName.put(curFm.type.name.getNamespaceURI(), sb);
            } else {
                featureTypeNames.append(',').append(curFm.type.name.getPrefix()).append(':')
                    .append(curFm.type.name.getLocalPart());
            }
        }

        // HashMap iteration order is unspecified, so the order of namespace pairs inside
        // schemaLocation can vary.
        for (Map.Entry<String, StringBuffer> entry : nsName.entrySet()) {
            schemaLocationValue.append(entry.getKey()).append(' ');
            schemaLocationValue.append(entry.getValue()).append(' ');
        }

        names.add(XSI_SCHEMA_LOCATION);
        // Every append ends with a space, starting with the one after getFeatureSchemaLocation, so
        // the last character is always a trailing space to drop.
        schemaLocationValue.deleteCharAt(schemaLocationValue.length() - 1);
        values.add(schemaLocationValue.toString());
        // The default namespace is set to GML, after the prefixed declarations.
        names.add(XMLNS);
        values.add("http://www.opengis.net/gml");

        String[] nameArr = new String[names.size()];
        String[] valueArr = new String[values.size()];

        names.toArray(nameArr);
        values.toArray(valueArr);
        XMLWriter.writeAttributes(nodeRoot, nameArr, valueArr);

        Node boundedByNode = XMLWriter.writeChildNode(nodeRoot, GML_PREFIX + "boundedBy");
        // A Box is written only when both corners exist, isValid accepts the rectangle and the
        // collection has at least one entry; otherwise boundedBy holds gml:null with the text
        // "unknown".
        Boolean hasBound = bound != null && bound.leftBottom != null && bound.rightTop != null;
        hasBound = hasBound && bound.isValid() && fc.size() != 0;
        if (hasBound) {
            // The Box srsName comes from the type of the first non-null member; when every entry
            // is null, firstMemberSrs gives null.
            Node boxNode =
                XMLWriter.writeChildNode(boundedByNode, GML_PREFIX + "Box", new String[] {"srsName"},
                    new String[] {firstMemberSrs(fc)});
            // Coordinates are written in GML2 "x,y x,y" form, lower-left then upper-right, so
            // corners (x1,y1) and (x2,y2) give "x1,y1 x2,y2".
            StringBuilder coordinateDescription = new StringBuilder();
            coordinateDescription.append(bound.leftBottom.x).append(',').append(bound.leftBottom.y).append(' ');
            coordinateDescription.append(bound.rightTop.x).append(',').append(bound.rightTop.y);
            XMLWriter.writeChildNode(boxNode, GML_PREFIX + "coordinates", coordinateDescription.toString());
        } else {
            XMLWriter.writeChildNode(boundedByNode, GML_PREFIX + "null", "unknown");
        }

        // The root always has a boundedBy child, so its text contains an explicit closing tag;
        // everything before that tag is written now, and the tag itself is written after the
        // members.
        String result = doc.toString();
        writer.write(result.substring(0, result.indexOf("</wfs:FeatureCollection>")));

        for (int index = 0; index < fc.size(); index++) {
            // Each member gets its own document, and only the featureMember node is serialized,
            // not the document.
            Node docMember = XMLWriter.createDocument(XML_VERSION, UTF8_ENCODING);
            FeatureMember curFm = fc.get(index);
            if (curFm == null) {
                continue;
            }

            Node featureMemberNode = XMLWriter.writeChildNode(docMember, GML_PREFIX + "featureMember");
            String prefixStr = curFm.type.name.getPrefix() + ":";

            Node featureNode = null;
            // The feature element is named prefix:localName after the member's type and carries
            // the member id as its fid attribute.
            featureNode =
                XMLWriter.writeChildNode(featureMemberNode, prefixStr + curFm.type.name.getLocalPart(),
                    new String[] {"fid"}, new String[] {curFm.id});

            if (curFm.propertyList != null && curFm.propertyList.size() > 0) {
                List<Property> propertyList = curFm.propertyList;

                // Only the first property is tested for geometry: if its type namespace is GML, it
                // is encoded as a geometry and the loop starts at index 1, while a GML-typed
                // property at any later index is written as plain text.
                Property geoProperty = curFm.propertyList.get(0);
                int beginIndex = 0;
                String ns = geoProperty.type == null ? null : geoProperty.type.getNamespaceURI();

                if (ns != null && ns.equals("http://www.opengis.net/gml")) {
                    beginIndex = 1;
                    // The geometry uses the srs of the member's feature type.
                    encodeGeometry(geoProperty, curFm.type.srs, featureNode, prefixStr);
                }
                for (int j = beginIndex; j < curFm.propertyList.size(); j++) {
                    // The remaining properties become prefix:localName elements holding
                    // value.toString(); a null value produces no element, so an absent property
                    // and a null one look the same in the output.
                    Object obj = propertyList.get(j).value;
                    if (obj != null) {
                        String value = obj.toString();
                        XMLWriter.writeChildNode(featureNode, prefixStr + propertyList.get(j).name.getLocalPart(),
                            value);
                    } else {
                        continue;
                    }
                }
            }

            // Flushing after each member pushes it to the target writer as soon as it is encoded;
            // on failure, the index and member text are logged at debug level and the exception is
            // rethrown, leaving the output truncated.
            try {
                writer.write(featureMemberNode.toString());
                writer.flush();
            } catch (IOException ex) {
                logger.debug("IOException,member index:" + index + "。" + featureMemberNode.toString());
                throw ex;
            }
        }

        // The closing tag completes the root that was cut off above; the writer is closed here,
        // including one supplied through setWriter.
        writer.write("</wfs:FeatureCollection>");
        writer.flush();
        writer.close();

        // Returns the text when the target is a StringWriter, and null when the output went to
        // some other writer.
        return getWriterContent(writer);
    }

    /**
     * StringWriter.close has no effect, so closing the fallback through try-with-resources still
     * leaves it writable; the finally block removes this thread's registration whether or not one
     * existed.
     */
    private Writer getThreadWriter() throws IOException {
        try (StringWriter stringWriter = new StringWriter()) {
            Writer writer = writerHolder.get();
            if (writer == null) {
                writer = stringWriter;
            }
            return writer;
        } finally {
            writerHolder.remove();
        }
    }

    /**
     * Only a StringWriter keeps its text in memory, so any other writer yields null.
     */
    private String getWriterContent(Writer writer) {
        if (writer instanceof StringWriter) {
            return ((StringWriter) writer).getBuffer().toString();
        }
        return null;
    }

    /**
     * The srs of the first non-null member, or null when every member is null.
     */
    private String firstMemberSrs(FeatureCollection fc) {
        for (int index = 0; index < fc.size(); index++) {
            FeatureMember fm = fc.get(index);
            if (fm != null) {
                return fm.type.srs;
            }
        }
        return null;
    }

    /**
    * @Functiion transactionResponse
    */
    @Override
    public String encode(TransactionResponse result) {
        // The transaction response is built in memory, with a fixed version of 1.0.0 and the
        // configured transaction schema in schemaLocation.
        Node doc = XMLWriter.createDocument(XML_VERSION, UTF8_ENCODING);
        Node nodeRoot = XMLWriter.writeChildNode(doc, "wfs:WFS_TransactionResponse");

        List<String> names = new ArrayList<String>();
        names.add(VERSION);
        names.add("xmlns:wfs");
        names.add("xmlns:ogc");
        names.add(XMLNS_XSI);
        names.add(XSI_SCHEMA_LOCATION);

        List<String> values = new ArrayList<String>();
        values.add("1.0.0");
        values.add("http://www.opengis.net/wfs");
        values.add("http://www.opengis.net/ogc");
        values.add("http://www.w3.org/2001/XMLSchema-instance");
        values.add("http://www.opengis.net/wfs " + transactionSchemaLocation);

        String[] nameArr = new String[names.size()];
        String[] valueArr = new String[values.size()];

        names.toArray(nameArr);
        values.toArray(valueArr);
        XMLWriter.writeAttributes(nodeRoot, nameArr, valueArr);

        // One wfs:InsertResult is written per insert result, with a handle attribute only for a
        // non-empty handle and one ogc:FeatureId per id, in list order.
        int size = result.insertResult.size();
        for (int index = 0; index < size; index++) {
            Node insertRes = XMLWriter.writeChildNode(nodeRoot, "wfs:InsertResult");
            InsertResult insRes = result.insertResult.get(index);
            if (insRes.handle != null && insRes.handle.length() > 0) {
                XMLWriter.writeAttributes(insertRes, new String[] {"handle"}, new String[] {insRes.handle});
            }

            int fidNum = insRes.featureID.size();
            for (int idNo = 0; idNo < fidNum; idNo++) {
                Node feaId = XMLWriter.writeChildNode(insertRes, "ogc:FeatureId");
                XMLWriter.writeAttributes(feaId, new String[] {"fid"}, new String[] {insRes.featureID.get(idNo)});
            }
        }
        // transactionResult has to be present, since its handle, status, locator and message are
        // read without a null check.
        TransactionResult tranRes = result.transactionResult;
        Node transRes = XMLWriter.writeChildNode(nodeRoot, "wfs:TransactionResult");

        if (tranRes.handle != null && tranRes.handle.length() > 0) {
            XMLWriter.writeAttributes(transRes, new String[] {"handle"}, new String[] {tranRes.handle});
        }
        Node status = XMLWriter.writeChildNode(transRes, "wfs:Status");
        // The status child is named after the enum constant, so a constant X yields an empty wfs:X
        // element.
        XMLWriter.writeChildNode(status, "wfs:" + tranRes.stauts.name());

        // Locator and Message are optional and omitted when null or empty.
        if (tranRes.locator != null && tranRes.locator.length() > 0) {
            XMLWriter.writeChildNode(transRes, "wfs:Locator", tranRes.locator);
        }

        if (tranRes.message != null && tranRes.message.length() > 0) {
            XMLWriter.writeChildNode(transRes, "wfs:Message", tranRes.message);
        }
        // The document is serialized twice, once for the debug message and once for the return
        // value.
        logger.debug("WFS_TransactionResponse:" + doc.toString());
        return doc.toString();
    }

    /**
    * @Functiion exception
    */
    @Override
    public String encode(OGCException[] exceptions) {
        // The exception report declares the OGC namespace and version 1.2.0, and adds the xsi
        // namespace and schemaLocation only when exceptionSchemaLocation is set.
        Node doc = XMLWriter.createDocument(XML_VERSION, UTF8_ENCODING);
        String[] names;
        String[] values;

        // Once setParam has run, this field is never null, because null plus queryString yields
        // text starting with "null"; the short form therefore applies only before setParam.
        if (this.exceptionSchemaLocation == null) {
            names = new String[] {XMLNS, VERSION};
            values = new String[] {"http://www.opengis.net/ogc", "1.2.0"};
        } else {
            names = new String[] {XMLNS, VERSION, XMLNS_XSI, XSI_SCHEMA_LOCATION};
            values =
                new String[] {"http://www.opengis.net/ogc", "1.2.0", "http://www.w3.org/2001/XMLSchema-instance",
                        "http://www.opengis.net/ogc " + this.exceptionSchemaLocation};
        }

        Node root = XMLWriter.writeChildNode(doc, "ServiceExceptionReport", names, values);

        // A null array gives an empty report and null entries are skipped; each ServiceException
        // holds the exception message as text and is then passed with the attribute adapter to
        // WFSExceptionUtils.writeOGCException.
        if (exceptions != null) {
            for (OGCException exception : exceptions) {
                if (exception != null) {
                    Node exptNode =
                        XMLWriter
                            .writeChildNode(root, "ServiceException",
                                exception.getMessage());
                    WFSExceptionUtils.writeOGCException(exception, exptNode, new WriteAttributeAction());
                }
            }
        }

        return doc.toString();
    }

    /**
     * Reads the keys QUERYSTRING and Provider_Url and the five XSD keys from the map; a blank
     * QUERYSTRING becomes an empty string.
     */
    @Override
    public void setParam(Map<String, String> paramMap) {
        queryString = paramMap.get("QUERYSTRING");
        if (StringUtils.isBlank(queryString)) {
            queryString = "";
        }
        providerUrl = paramMap.get("Provider_Url");
        // Each schema location is the mapped value followed by queryString; a missing key makes
        // the value start with the text "null".
        exceptionSchemaLocation = paramMap.get("exceptionXSD") + queryString;
        capabilitiesSchemaLocation = paramMap.get("capabilitiesXSD") + queryString;
        featureTypeSchemaLocation = paramMap.get("featureTypeXSD") + queryString;
        getFeatureSchemaLocation = paramMap.get("getFeatureXSD") + queryString;
        transactionSchemaLocation = paramMap.get("transactionXSD") + queryString;
    }

    @Override
    public String getVersion() {
        return wfsVersion;
    }

    /**
     * Writes one FeatureType element per entry of featureTypeList, and for each prefix seen for
     * the first time appends an xmlns:prefix name and its namespace to the caller's root attribute
     * lists.
     */
    private void writeFeatureTypes(Node node, WFSCapabilities caps, List<String> names, List<String> values) {
        List<FeatureType> fts = caps.featureTypeList;
        Map<String, StringBuffer> featureTypeNameMap = new HashMap<String, StringBuffer>();
        for (FeatureType ft : fts) {
            Node nodeFt = XMLWriter.writeChildNode(node, "FeatureType");

            QName fullName = ft.name;
            String prefix = fullName.getPrefix();
            // Keyed by prefix, unlike the feature collection encoder, which keys by namespace URI;
            // a prefix reused with another namespace keeps the first namespace declared for it.
            StringBuffer sb = featureTypeNameMap.get(prefix);

            if (null == sb) {
                names.add(XMLNS + ":" + prefix);
                String namespace = fullName.getNamespaceURI();
                // In a namespace containing Chinese characters, the text after the last slash is
                // URL-encoded in UTF-8 and everything up to and including the slash is kept; with
                // no slash, lastIndexOf gives -1 and the whole string is encoded.
                if (Tool.isContainChinese(namespace)) {
                    int i = namespace.lastIndexOf("/");
                    try {
                        namespace =
                            namespace.substring(0, i + 1)
                                + URLEncoder.encode(namespace.substring(i + 1), UTF8_ENCODING);
                    } catch (UnsupportedEncodingException e) {
                        // 基本不可能进入到这里
                        namespace = namespace.substring(0, i + 1) + URLEncoder.encode(namespace.substring(i + 1));
                    }
                }
                values.add(namespace);
                StringBuffer sbs = new StringBuffer();
                sbs.append(providerUrl + "?SERVICE=WFS&REQUEST=DESCRIBEFEATURETYPE&VERSION=1.0.0&TYPENAME=")
                    .append(prefix).append(':')
                    .append(ft.name);
                sbs.append(queryString);
                featureTypeNameMap.put(prefix, sbs);
            } else {
                sb.append(',').append(prefix).append(':').append(ft.name);
            }

            // Name is prefix:localPart, e.g. prefix a with local part Roads gives a:Roads.
            XMLWriter.writeChildNode(nodeFt, NAME, prefix + ":" + fullName.getLocalPart());
            String title = ft.title;
            // A null title, an empty one, or the literal text "null" in any letter case falls back
            // to the local part of the name.
            if (title == null || title.isEmpty() || title.equalsIgnoreCase("null")) {
                title = ft.name.getLocalPart();
            }
            XMLWriter.writeChildNode(nodeFt, TITLE, title);
            XMLWriter.writeChildNode(nodeFt, "SRS", ft.srs);

            // bounds and both of its corners must be non-null; the four values go into the minx,
            // miny, maxx and maxy attributes as they are, without any ordering check.
            Rectangle2D bound = ft.bounds;
            String[] bboxAttValues = new String[4];
            bboxAttValues[0] = String.valueOf(bound.leftBottom.x);
            bboxAttValues[1] = String.valueOf(bound.leftBottom.y);
            bboxAttValues[2] = String.valueOf(bound.rightTop.x);
            bboxAttValues[3] = String.valueOf(bound.rightTop.y);

            XMLWriter.writeChildNode(nodeFt, "LatLongBoundingBox", bboxAttNames, bboxAttValues);
        }
    }

    /**
     * Writes the geometry property as a child of the feature element and picks the GML shape from
     * the geometry type; a value that is not a Geometry makes the cast throw ClassCastException,
     * and a null value writes nothing.
     */
    protected void encodeGeometry(Property geoProperty, String srsName, Node initNode, String prefixStr) {
        Geometry geo = (Geometry) geoProperty.value;
        if (geo == null) {
            return;
        }
        // The property's own prefix is used when it is not blank; otherwise the feature type's
        // prefix is used, which already ends in a colon.
        String ns = geoProperty.name.getPrefix();
        Node geoNode =
            XMLWriter.writeChildNode(
                initNode,
                (StringUtils.isNotBlank(ns) ? ns + ":" : prefixStr) + geoProperty.name.getLocalPart());

        // Types other than POINT, LINE and REGION leave the property element empty.
        if (geo.type == GeometryType.POINT) {
            writePoint(geo, srsName, geoNode);
        } else if (geo.type == GeometryType.LINE) {
            writeMultiLineString(geo, srsName, geoNode);
        } else if (geo.type == GeometryType.REGION) {
            writeMultiPolygon(geo, srsName, geoNode);
        }
    }

    /**
     * parts holds the point count of each ring, and points holds all rings back to back;
     * pointIndex is the running offset into points.
     */
    private void writeMultiPolygon(Geometry geo, String srsName, Node geoNode) {
        Node multiPolyNode =
            XMLWriter.writeChildNode(geoNode, GML_PREFIX + "MultiPolygon", new String[] {"srsName"},
                new String[] {srsName});

        int pointIndex = 0;

        boolean isInner = false;
        Node polyNode = null;
        Node tmpNode = null;
        for (int polyIndex = 0; polyIndex < geo.parts.length; polyIndex++) {
            isInner = false;
            // partTopo marks ring roles only when it has one entry per part. A value of -1 marks
            // an inner ring attached to the latest polygon, and any other value starts a new
            // polygon. For example, parts {5,4,4} with partTopo {1,-1,1} give one polygon with
            // outer ring points 0–4 and inner ring points 5–8, then a second polygon with points
            // 9–12.
            if (geo.partTopo != null && geo.parts.length == geo.partTopo.length) {
                isInner = geo.partTopo[polyIndex] == -1;
            }

            if (!isInner) {
                polyNode = XMLWriter.writeChildNode(multiPolyNode, GML_PREFIX + "polygonMember");
                polyNode = XMLWriter.writeChildNode(polyNode, GML_PREFIX + "Polygon");
            }
            tmpNode = null;
            if (isInner) {
                tmpNode = XMLWriter.writeChildNode(polyNode, GML_PREFIX + "innerBoundaryIs");
            } else {
                tmpNode = XMLWriter.writeChildNode(polyNode, GML_PREFIX + "outerBoundaryIs");
            }
            Node lanNode = XMLWriter.writeChildNode(tmpNode, GML_PREFIX + "LinearRing");
            writeCoordinates(lanNode, geo.points, pointIndex, geo.parts[polyIndex]);

            pointIndex += geo.parts[polyIndex];
        }
    }

    /**
     * Only the first point is written; when parts is null, it is set to {1} on the caller's
     * Geometry, a change that stays visible after this call.
     */
    private void writePoint(Geometry geo, String srsName, Node geoNode) {
        Node pointNode =
            XMLWriter.writeChildNode(geoNode, GML_PREFIX + "Point", new String[] {"srsName"}, new String[] {srsName});

        if (geo.parts == null) {
            geo.parts = new int[1];
            geo.parts[0] = 1;
        }
        writeCoordinates(pointNode, geo.points, 0, 1);
    }

    /**
     * Joins points[startIndex] through points[startIndex+count-1] as "x,y" pairs separated by
     * spaces, so (1,2),(3,4) give "1,2 3,4" in the numbers' string form; count must be at least 1,
     * because deleteCharAt on an empty builder throws, and the range must lie within points.
     */
    private void writeCoordinates(Node ptNode, Point2D[] points, int startIndex, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = startIndex; i < startIndex + count; i++) {
            sb.append(points[i].x).append(',');
            sb.append(points[i].y).append(' ');
        }
        sb.deleteCharAt(sb.length() - 1);
        XMLWriter.writeChildNode(ptNode, GML_PREFIX + "coordinates", sb.toString());
    }

    /**
     * Each part becomes its own lineStringMember/LineString built from the next parts[index]
     * points; unlike writePoint, this method needs parts to be non-null already.
     */
    private void writeMultiLineString(Geometry geo, String srsName, Node geoNode) {
        Node multiLNode =
            XMLWriter.writeChildNode(geoNode, GML_PREFIX + "MultiLineString", new String[] {"srsName"},
                new String[] {srsName});

        Node tmpNode = null;
        int pointIndex = 0;
        for (int index = 0; index < geo.parts.length; index++) {
            tmpNode = XMLWriter.writeChildNode(multiLNode, GML_PREFIX + "lineStringMember");
            tmpNode = XMLWriter.writeChildNode(tmpNode, GML_PREFIX + "LineString");
            writeCoordinates(tmpNode, geo.points, pointIndex, geo.parts[index]);

            pointIndex += geo.parts[index];
        }
    }

    /**
     * Registers a writer for the current thread only; the next encode(FeatureCollection) on this
     * thread writes to it, closes it, removes the registration, and returns null unless that
     * writer is a StringWriter.
     */
    @Override
    public void setWriter(Writer writer) {
        writerHolder.set(writer);
    }
}
