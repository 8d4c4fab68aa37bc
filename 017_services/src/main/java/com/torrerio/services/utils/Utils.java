/*
 * Static helpers shared by the OGC service servlets: they wire a Restlet application behind a
 * servlet adapter, read query parameters and request bodies, and turn WPS inputs into Geometry
 * objects. They also convert request text to enums and numbers, write XML or JSON responses, and
 * build OWS metadata objects. Geometry input flows from setGeometry or setGeometrys to
 * fetchGeometries for referenced URLs, then to the decode methods, which fill a point array plus a
 * parts array of per-part point counts. The class keeps no mutable state; the only shared state is
 * the static message bundles used to build localized error texts.
 */
package com.torrerio.services.utils;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.Node;
import com.torrerio.services.OGCException;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.components.commontypes.BufferRadiusUnit;
import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.InterpolateType;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SmoothMethod;
import com.torrerio.services.components.commontypes.TransferLine;
import com.torrerio.services.components.commontypes.TransferPreference;
import com.torrerio.services.components.commontypes.TransferTactic;
import com.torrerio.services.ogc.ServiceContact;
import com.torrerio.services.ogc.ServiceIdentification;
import com.torrerio.services.ogc.ServiceProvider;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.RestApplication;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.StatusHandler;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.util.BracketFilter;
import com.torrerio.services.rest.util.DefaultResourceFinder;
import com.torrerio.services.util.FilePathUtils;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.wfs.GeometryNameFormat;
import com.torrerio.services.wfs.NamespaceConfig;
import com.torrerio.services.wfs.v_1_0_0.impl.GetCapabilitiesImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;

import net.opengis.ows.v_1_1_0.AddressType;
import net.opengis.ows.v_1_1_0.CodeType;
import net.opengis.ows.v_1_1_0.ContactType;
import net.opengis.ows.v_1_1_0.ExceptionReport;
import net.opengis.ows.v_1_1_0.ExceptionType;
import net.opengis.ows.v_1_1_0.KeywordsType;
import net.opengis.ows.v_1_1_0.LanguageStringType;
import net.opengis.ows.v_1_1_0.OnlineResourceType;
import net.opengis.ows.v_1_1_0.ResponsiblePartySubsetType;
import net.opengis.ows.v_1_1_0.TelephoneType;
import net.opengis.wps.v_1_0_0.DataType;
import net.opengis.wps.v_1_0_0.InputReferenceType;
import net.opengis.wps.v_1_0_0.InputType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.restlet.Context;
import org.restlet.data.Status;
import org.restlet.ext.servlet.ServletAdapter;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds only constants and static methods; each method works on its arguments and the message
 * bundles below, so calls need no set-up order.
 */
public class Utils {
    public static final String TOKEN_STR = "TOKEN";
    public static final String XLINK_NAMESPACE_URI = "http://www.w3.org/1999/xlink";
    private static final String UTF8_ENCODING = "utf-8";
    /**
     * Reply type for JSON output, built from the utf-8 name as application/json;charset=utf-8;
     * getTypeByName and getXML choose between it and MIME_XML.
     */
    private static final String JSON_MIME = "application/json;charset=" + UTF8_ENCODING;
    /**
     * Prefix matched and stripped in GML element names; decodeGeometry(Node) skips past its length
     * (four characters) to get the bare type name.
     */
    private static final String GML_PREFIX = "gml:";
    /**
     * getMaxDistance multiplies map units per pixel by this pixel count to get a search distance.
     */
    private static final int MAX_DISTANCE_PIXELS = 5; // 最大像素搜索范围
    /**
     * Upper-case charset name used for the XML declaration and URL encoding, while UTF8_ENCODING
     * is used for HTTP bodies and content types.
     */
    private static final String UTF8_NAME = "UTF-8";
    /**
     * Message bundles created once when the class loads and shared by every caller; they turn
     * message keys into localized error texts.
     */
    private static final ResourceManager WPS_RESOURCES = new ResourceManager("com.torrerio.services.wps.WPSResource");
    private static final ResourceManager OGC_RESOURCES = new ResourceManager("com.torrerio.services.OGC");
    private static final ResourceManager WMTS_RESOURCES = new TypedResourceManager(WMTSResource.class);

    /**
     * Private so the class is used only through its static members.
     */
    private Utils() {

    }

    /**
     * 响应http头类型。
     */
    public static final String MIME_XML = "text/xml;charset=utf-8";
    /**
     * 默认的请求类型。
     */
    public static final String DEFAULT_METHOD = "GET";
    /**
     * 请求的实体。
     */
    public static final String ENTITY = "ENTITY";
    /**
     * 错误返回码。
     */
    public static final String RESPONSE_CODE = "code";
    /**
     * 错误返回的locator
     */
    public static final String RESPONSE_LOCATOR = "locator";
    /**
     * 错误返回的message
     */
    public static final String RESPONSE_MESSAGE = "message";
    /**
     * http请求head。
     */
    public static final String HEAD = "image/png";

    /**
     * Exception codes written into error maps and OGCException reports; INVALIDPARAMETER is used
     * by validateParameter, fetchGeometries and getUomByInput.
     */
    public static final String INVALIDPARAMETER = "InvalidParameterValue";
    public static final String NOAPPLICABLECODE = "NoApplicableCode";
    /**
     * wms路径配置文件。
     */
    public static final String WMSRESOURCEFILENAME = "resource/rest/wmsResources.xml";
    /**
     * Coordinate element names searched in GML text; posList is tried first and coordinates is the
     * fallback in setGeometry, setGeometrys and fetchGeometries.
     */
    public static final String GML_COORDINATES = "gml:coordinates";
    public static final String GML_POSLIST = "gml:posList";
    public static final String EPSG_CRS84 = "CRS:84";

    public static final String EPSG3857 = "EPSG:3857";
    public static final String EPSG4326 = "EPSG:4326";
    public static final String EPSG = "EPSG:";

    /**
     * Key under which getParameters stores the query pairs it did not accept, rebuilt as
     * &key=value text.
     */
    public static final String QUERYSTRING_STR = "QUERYSTRING";
    public static final String NAMESPACE321 = "http://www.opengis.net/gml/3.2";
    public static final String NAMESPACE212 = "http://www.opengis.net/gml";

    /**
     * @param filePath :资源文件路径
     * @return
     */
    public static InputStream getInputStream(String filePath) {
        // Resolved by Class.getResourceAsStream, so a leading slash means the classpath root and a
        // relative path means this class's package; the result is null when nothing is found.
        return Utils.class.getResourceAsStream(filePath);
    }

    public static ServletAdapter createServletAdapter(ServletContext servletContext, String rootPath, List<String> maps,
            String configFileName, String mapNameKey) {
        // Delegates with a null RestContext so the full overload creates a fresh one.
        return createServletAdapter(servletContext, rootPath, maps, configFileName, mapNameKey, null);
    }

    public static ServletAdapter createServletAdapter(ServletContext servletContext, String rootPath, List<String> maps,
            String configFileName, String mapNameKey, RestContext pContext) {
        // A caller's context is reused, so entries already put into it stay visible to the REST
        // application built below.
        RestContext context = pContext == null ? new RestContext() : pContext;
        context.getRestConfig().setRootPath(rootPath);
        // An empty key skips registering the map list; the key must not be null because isEmpty is
        // called on it.
        if (!mapNameKey.isEmpty()) {
            context.put(mapNameKey, maps);
        }
        // Routes come from configFileName through this finder, which is registered on the
        // context's resource manager before the application is created from that context.
        DefaultResourceFinder resourceFinder = new DefaultResourceFinder(configFileName, false);
        List<DefaultResourceFinder> resourceFinders = new ArrayList<>();
        resourceFinders.add(resourceFinder);

        context.getResourceManager().addResourceFinder(resourceFinder);
        RestApplication restApp = new RestApplication(context);
        // The status handler and the bracket filter are attached before the adapter is chained, so
        // every request reaching the application passes through them.
        restApp.setStatusService(new StatusHandler(context));
        restApp.addFilter(new BracketFilter(new Context()));
        // The adapter hands servlet requests to the Restlet application set as its next handler;
        // callers forward their servlet traffic to the returned adapter.
        ServletAdapter servletAdapter = new ServletAdapter(servletContext);
        servletAdapter.setNext(restApp);
        return servletAdapter;
    }

    /**
     * Starts from a template report unmarshalled from a classpath XML file, clears its exceptions,
     * then adds one exception built from the OGCException's code, locator and message.
     */
    public static ExceptionReport generateExceptionReport(OGCException e) {
        ExceptionReport exceptionReport = new ExceptionReport();

        InputStream inputStream = getInputStream("/config/wps/owsExceptionReport.xml");
        try {
            // If unmarshalling fails, the empty report created above is returned, without any of
            // the exception's details.
            exceptionReport = (ExceptionReport) new JAXBTools().unMarshal(inputStream, "wps");
            // Template exceptions are removed so the report carries only the current error.
            exceptionReport.unsetException();
            List<ExceptionType> exceptions = new ArrayList<ExceptionType>();
            ExceptionType exceptionType = new ExceptionType();
            exceptionType.setExceptionCode(e.getCode());
            exceptionType.setLocator(e.getLocator());
            List<String> exceptionText = new ArrayList<>();
            exceptionText.add(e.getMessage());
            exceptionType.setExceptionText(exceptionText);

            exceptions.add(exceptionType);
            exceptionReport.setException(exceptions);
        } catch (JAXBException e1) {
            return exceptionReport;
        } finally {
            // The template stream is closed whether or not unmarshalling succeeded.
            IOUtils.closeQuietly(inputStream);
        }
        return exceptionReport;
    }

    /**
     * 
     * @param serviceName String service名称
     * @param request client请求的信息
     * @param servlet client请求的服务名称
     * @param errorInfo 校验失败时写入的错误信息
     * @return
     */
    public static boolean validateParameter(String serviceName, String request, String servlet,
            Map<String, String> errorInfo) {
        // Only the service name is checked: a null servlet value passes, and a case-insensitive
        // mismatch fills errorInfo with code, locator and message and returns false. For example
        // serviceName WMS with servlet wms passes, while servlet WFS fails with locator service.
        boolean validate = true;
        if (servlet != null && !serviceName.equalsIgnoreCase(servlet)) {
            errorInfo.put(RESPONSE_CODE, INVALIDPARAMETER);
            errorInfo.put(RESPONSE_LOCATOR, "service");
            errorInfo.put(RESPONSE_MESSAGE, OGC_RESOURCES.getMessage(OGCResource.UNKNOWNSERVICE.name(), servlet));
            return false;
        }
        return validate;
    }

    /**
     * Replaces & first so the ampersands added by the later replacements are not escaped again; %
     * becomes a numeric character reference. Example: a<b&c becomes a&lt;b&amp;c. None of the
     * replaced characters is special in a regex, so replaceAll acts as a plain replace.
     */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("&", "&amp;").replaceAll("%", "&#37;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }

    /**
     * Writes the element only when a value or a default exists; a value is escaped but a default
     * is written unchanged. Every caller here passes a null default, so a null value writes
     * nothing.
     */
    private static void writeOptionalChild(Node parent, String name, String value, String defaultValue) {
        if (defaultValue != null || value != null) {
            String textContent;
            if (value == null) {
                textContent = defaultValue;
            } else {
                textContent = escapeXml(value);
            }

            XMLWriter.writeChildNode(parent, name, textContent);
        }
    }

    /**
     * Writes an element whose only content is an xlink:href attribute holding the escaped value.
     */
    private static void writeHrefChild(Node parent, String name, String value) {
        String href = escapeXml(value);
        XMLWriter.writeChildNode(parent, name, new String[] {"xlink:href"}, new String[] {href});
    }

    /**
     * Builds an ows:ServiceProvider element in a new UTF-8 XML document and appends the element's
     * string form to builder; a null provider appends nothing.
     */
    public static void setServiceProviderXML(StringBuilder builder, ServiceProvider servProv) {
        Node rootNode = XMLWriter.createDocument("1.0", UTF8_NAME);

        Node serviceProvider = XMLWriter.writeChildNode(rootNode, "ows:ServiceProvider");

        if (servProv != null) {
            writeOptionalChild(serviceProvider, "ows:ProviderName", servProv.providerName, null);

            // The provider site is written as an href link attribute, not as element text.
            if (servProv.providerSite != null) {
                String providerSite = servProv.providerSite;
                writeHrefChild(serviceProvider, "ows:ProviderSite", providerSite);
            }

            ServiceContact servCont = servProv.serviceContact;
            if (servCont != null) {
                // Once a contact exists, ContactInfo and Address are always written, even if every
                // address field is null, leaving those elements empty.
                Node serviceContact = XMLWriter.writeChildNode(serviceProvider, "ows:ServiceContact");
                String temp = servCont.individualName;
                writeOptionalChild(serviceContact, "ows:IndividualName", temp, null);

                temp = servCont.positionName;
                writeOptionalChild(serviceContact, "ows:PositionName", temp, null);

                Node contactInfo = XMLWriter.writeChildNode(serviceContact, "ows:ContactInfo");

                // 只有存在电话或传真时才写Phone节点
                if (servCont.phoneNumber != null || servCont.faxNumber != null) {
                    Node phone = XMLWriter.writeChildNode(contactInfo, "ows:Phone");

                    temp = servCont.phoneNumber;
                    writeOptionalChild(phone, "ows:Voice", temp, null);

                    temp = servCont.faxNumber;
                    writeOptionalChild(phone, "ows:Facsimile", temp, null);
                }

                Node address = XMLWriter.writeChildNode(contactInfo, "ows:Address");

                temp = servCont.deliveryPoint;
                writeOptionalChild(address, "ows:DeliveryPoint", temp, null);

                temp = servCont.addressCity;
                writeOptionalChild(address, "ows:City", temp, null);

                temp = servCont.addressAdministrativeArea;
                writeOptionalChild(address, "ows:AdministrativeArea", temp, null);

                temp = servCont.addressPostalCode;
                writeOptionalChild(address, "ows:PostalCode", temp, null);

                temp = servCont.addressCountry;
                writeOptionalChild(address, "ows:Country", temp, null);

                temp = servCont.addressElectronicMailAddress;
                writeOptionalChild(address, "ows:ElectronicMailAddress", temp, null);
            } else {
                // Without contact details a placeholder text is written so ServiceContact is never
                // missing from the output.
                XMLWriter.writeChildNode(serviceProvider, "ows:ServiceContact", "Example Service User");
            }

            // Only the ServiceProvider subtree is appended, not the whole document created above.
            builder.append(serviceProvider.toString());
        }
    }

    /**
     * 从文本或reference请求中获取geometry
     * 
     * @param inputType gml文本或者reference请求方式的url或者包含geometry的xml文档的地址
     * @return
     * @throws OGCException
     */
    public static Geometry setGeometry(InputType inputType, boolean resampleMode) throws OGCException {
        // The method defaults to GET; literal text that holds no GML coordinate element is treated
        // as an address and fetched with it.
        String method = DEFAULT_METHOD;
        Geometry geometry = null;
        // 文本提交
        if (inputType.isSetData() && inputType.getData().isSetLiteralData()) {
            String literalData = inputType.getData().getLiteralData().getValue();

            if (!literalData.isEmpty()) {
                // 判断文本中是否存在gml:posList或者gml:coordinates这样的节点
                if (literalData.contains(GML_POSLIST) || literalData.contains(GML_COORDINATES)) {
                    Document document = XMLTool.parse(literalData, false);
                    // If parsing gives no document, geometry stays null unless the reference
                    // supplies one.
                    if (document != null) {
                        NodeList nodePosList = document.getElementsByTagName(GML_POSLIST);
                        // posList is preferred and coordinates are used only when no posList
                        // element exists; either way the method returns here, so a reference is
                        // not read.
                        if (nodePosList == null || nodePosList.getLength() <= 0) {
                            NodeList nodeList = document.getElementsByTagName(GML_COORDINATES);
                            return decodeGeometry(nodeList, resampleMode);
                        }
                        return decodeGeometry(nodePosList, resampleMode);
                    }
                } else {
                    // 不含坐标节点时，文本作为地址请求
                    Geometry[] geometries = fetchGeometries(literalData, method, false, resampleMode);
                    if (geometries != null && geometries.length > 0) {
                        geometry = geometries[0];
                    }
                }
            }
        }

        // post和get提交
        if (inputType.isSetReference()) {
            InputReferenceType refType = inputType.getReference();
            if (refType != null) {
                String url = refType.getHref();
                // Methods other than POST are passed to fetchGeometries unchanged.
                method = refType.getMethod();
                // A POST body is turned into a GET URL: the body's first child names the
                // operation, so a wfs:GetFeature body gives
                // ?SERVICE=WFS&VERSION=1.0.0&REQUEST=GetFeature appended to the href.
                if (method.equalsIgnoreCase("post")) {
                    method = DEFAULT_METHOD;

                    // 请求体的第一个子节点是操作实体，如GetFeature
                    Object object = refType.getBody();
                    org.w3c.dom.Node getFeatureNode = ((org.w3c.dom.Node) object).getFirstChild();
                    String entityName = getFeatureNode.getNodeName();
                    if (entityName.contains(":")) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(url).append("?SERVICE=").append(entityName.split(":")[0].toUpperCase())
                                .append("&VERSION=1.0.0&REQUEST=").append(entityName.split(":")[1]);
                        url = sb.toString();
                    }

                    // 循环生成所有的属性
                    org.w3c.dom.Node queryNode = getFeatureNode.getFirstChild();
                    NamedNodeMap map = queryNode.getAttributes();
                    StringBuffer sb = new StringBuffer();
                    sb.append(url);

                    for (int i = 0; i < map.getLength(); i++) {
                        org.w3c.dom.Node temp = map.item(i);
                        if (temp != null) {
                            sb.append("&").append(temp.getNodeName().toUpperCase()).append("=")
                                    .append(temp.getNodeValue());
                        }
                    }

                    // 最后默认设置maxFeatures为1，只取一个要素对象
                    sb.append("&MAXFEATURES=").append(1);

                    url = sb.toString();
                }

                // The literal result, or null, is replaced only when the fetch returns at least
                // one geometry.
                Geometry[] geometries = fetchGeometries(url, method, false, resampleMode);
                if (geometries != null && geometries.length > 0) {
                    geometry = geometries[0];
                }
            }
        }

        return geometry;
    }

    /**
     * Returns every geometry found: one per coordinate element in literal GML, or all features of
     * a referenced document. When a reference is set its result is returned and any literal
     * geometries are dropped.
     */
    public static Geometry[] setGeometrys(InputType inputType) throws OGCException {
        List<Geometry> gemetryList = new ArrayList<>();
        // 文本提交
        if (inputType.isSetData() && inputType.getData().isSetLiteralData()) {
            String literalData = inputType.getData().getLiteralData().getValue();

            if (!literalData.isEmpty()) {
                // Unlike setGeometry, literal text is always parsed as XML and never fetched as an
                // address.
                Document document = XMLTool.parse(literalData, false);
                if (document != null) {
                    NodeList nodePosList = document.getElementsByTagName(GML_POSLIST);
                    if (nodePosList == null || nodePosList.getLength() <= 0) {
                        nodePosList = document.getElementsByTagName(GML_COORDINATES);
                    }

                    if (nodePosList != null) {
                        for (int i = 0; i < nodePosList.getLength(); i++) {
                            org.w3c.dom.Node tempNode = nodePosList.item(i);
                            // Passes the whole child list of the coordinate element's parent, so
                            // the geometry type is taken from that parent's name and resampling
                            // reads every coordinate child it holds.
                            Geometry geometry = decodeGeometry(tempNode.getParentNode().getChildNodes(), true);

                            gemetryList.add(geometry);
                        }
                    }
                }
            }
        }

        // post提交和get提交
        if (inputType.isSetReference()) {
            InputReferenceType refType = inputType.getReference();
            if (refType != null) {
                String url = refType.getHref();
                String method = refType.getMethod();
                // A missing or empty method defaults to GET here, whereas setGeometry uses the
                // reference's method directly.
                if (method == null || method.isEmpty()) {
                    method = DEFAULT_METHOD;
                }
                // Multiple mode without resampling keeps the geometry of every feature.
                Geometry[] geometries = fetchGeometries(url, method, true, false);
                return geometries;

            }
        }

        return gemetryList.toArray(new Geometry[gemetryList.size()]);
    }

    /**
     * Turns the coordinate text of the listed nodes into one single-part geometry. The type
     * defaults to REGION and is switched to LINE or POINT by the parent's element name; with
     * resampleMode false only the first node with text is read, otherwise the points of all nodes
     * are joined in list order.
     */
    public static Geometry decodeGeometry(NodeList list, boolean resampleMode) {
        Geometry geometry = new Geometry();
        geometry.parts = new int[1];
        geometry.type = GeometryType.REGION;
        List<Point2D> listPoint2D = new ArrayList<>();

        // Returns null when the list is empty or its first node has no child, meaning no
        // coordinate text.
        if (list.getLength() <= 0 || list.item(0).getChildNodes().getLength() <= 0) {
            return null;
        }

        // The name is lower-cased, and linearring is excluded first because it also contains line,
        // so gml:LinearRing stays REGION, gml:LineString becomes LINE and gml:Point becomes POINT.
        if (!list.item(0).getParentNode().getNodeName().toLowerCase().trim().contains("linearring")
                && list.item(0).getParentNode().getNodeName().toLowerCase().trim().contains("line")) {
            geometry.type = GeometryType.LINE;
        } else if (list.item(0).getParentNode().getNodeName().toLowerCase().trim().contains("point")) {
            geometry.type = GeometryType.POINT;
        }

        for (int j = 0; j < list.getLength(); j++) {
            org.w3c.dom.Node tempNode = list.item(j);
            // Only the first child's value is read, which is the element's first text chunk.
            String firstAttribute = tempNode.getChildNodes().item(0).getNodeValue();
            if (firstAttribute == null || firstAttribute.trim().isEmpty()
                    || firstAttribute.trim().equalsIgnoreCase("\n")) {
                // Whitespace-only nodes are skipped before the break below, so without resampling
                // the first non-empty node is the one decoded.
                continue;
            }

            // Two text layouts are accepted: x,y pairs when any comma appears, otherwise flat x y
            // values. For example 1,2 3,4 and 1 2 3 4 both give the points (1,2) and (3,4).
            String[] points = firstAttribute.trim().split(" ");
            double x = 0, y = 0;
            boolean fPointWithComma = firstAttribute.trim().contains(",");

            int i = 0;
            while (i < points.length) {
                // 可能出现在点之间的空格
                while (points[i].trim().isEmpty()) {
                    i++;
                }

                if (fPointWithComma) {
                    // In comma mode a token without a comma is skipped instead of parsed.
                    if (points[i].trim().indexOf(',') != -1) {
                        x = Double.parseDouble(points[i].trim().split(",")[0]);
                        y = Double.parseDouble(points[i].trim().split(",")[1]);
                        i++;
                    } else {
                        i++;
                        continue;
                    }
                } else {
                    x = Double.parseDouble(points[i++]);
                    // In flat mode an odd trailing value has no y and is dropped.
                    if (i >= points.length) {
                        break;
                    }
                    // 可能出现x和y之间的空格
                    while (points[i].trim().isEmpty()) {
                        i++;
                    }

                    y = Double.parseDouble(points[i++]);
                }

                // 保存该点要素
                Point2D point2d = new Point2D(x, y);
                listPoint2D.add(point2d);
            }

            if (!resampleMode) {
                // 只取第一个坐标节点
                break;
            }
        }

        // Everything lands in one part, so the part size equals the total point count.
        geometry.parts[0] = listPoint2D.size();
        geometry.points = listPoint2D.toArray(new Point2D[listPoint2D.size()]);
        return geometry;
    }

    /**
     * Downloads a document from an http or https URL and decodes geometries from it; a null or
     * empty URL, or a response that does not parse, yields an empty array. isMultiple keeps every
     * feature, otherwise the first feature is returned unless resampleMode merges all feature
     * points into one POINT geometry.
     */
    private static Geometry[] fetchGeometries(String url, String method, boolean isMultiple, boolean resampleMode)
            throws OGCException {
        List<Geometry> geometry = new ArrayList<Geometry>();
        try {
            if (url != null && url.length() > 0) {
                // 只接受 http/https 地址，不读取服务器本地文件等其他协议的资源
                String protocol = new URL(url).getProtocol();
                if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                    // Other protocols raise MalformedURLException, an IOException, which is
                    // rethrown below as OGCException.
                    throw new MalformedURLException(url);
                }
                String xmlUrl = url;
                boolean fPanLocal = false;
                // A URL ending in .xml is parsed first: a wfs:Reference element supplies the real
                // data URL; otherwise the same URL is fetched and its GML coordinate elements are
                // decoded directly (fPanLocal).
                if (url.endsWith(".xml")) {
                    org.w3c.dom.Node childNode = XMLTool.newDocumentBuilderFactory(false).newDocumentBuilder()
                            .parse(url).getElementsByTagName("wfs:Reference").item(0);
                    // 不是wfs的reference格式,则为geometry标签形式
                    if (childNode != null) {
                        xmlUrl = childNode.getChildNodes().item(0).getNodeValue();
                    } else {
                        fPanLocal = true;
                    }
                }

                // The response body, when present, is read from the ENTITY entry of the returned
                // map as an InputStream.
                Map<String, Object> mapInput = OGCDucumentUtil.sendRequestByHttpURLConnection(xmlUrl, method);
                Object entityObject = mapInput.get(ENTITY);
                if (entityObject != null) {
                    Document document = XMLTool.parse((InputStream) entityObject);
                    if (document == null) {
                        return new Geometry[0];
                    }

                    // In this mode each coordinate element becomes its own geometry through a
                    // one-element node list.
                    if (fPanLocal) {
                        NodeList nodePosList = document.getElementsByTagName(GML_POSLIST);
                        if (nodePosList == null || nodePosList.getLength() <= 0) {
                            nodePosList = document.getElementsByTagName(GML_COORDINATES);
                        }
                        if (nodePosList != null) {
                            for (int i = 0; i < nodePosList.getLength(); i++) {
                                geometry.add(decodeGeometry(singleNodeList(nodePosList.item(i)), resampleMode));
                            }
                        }
                    }

                    // Feature members are decoded as well, whether or not the branch above already
                    // added geometries.
                    NodeList nodeList = document.getElementsByTagName("gml:featureMember");

                    // 从wfs get方式获取
                    if (nodeList.getLength() > 0) {
                        List<Point2D> listPoint2D = new ArrayList<>();
                        Geometry geometryNodePoint = new Geometry();
                        // With resampling, a response holding exactly one feature member is
                        // rejected as an invalid parameter.
                        if (nodeList.getLength() == 1 && resampleMode) {
                            throw new OGCException(false,
                                    WPS_RESOURCES.getMessage("WPSServlet.ExtractIsWrong", ""), INVALIDPARAMETER, null);
                        }
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            // Text and comment nodes are skipped to reach the first feature
                            // element; its prefix, e.g. topp in topp:roads, names the geometry
                            // element topp:the_geom.
                            org.w3c.dom.Node firstChild = nodeList.item(i).getFirstChild();
                            while (firstChild != null && firstChild.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE) {
                                firstChild = firstChild.getNextSibling();
                            }
                            String temp = firstChild.getNodeName();
                            int index = temp.indexOf(':');
                            String nodeNameIn = temp.substring(0, index);

                            // The i-th the_geom element of the whole document is paired with the
                            // i-th feature member by position.
                            org.w3c.dom.Node node = document.getElementsByTagName(nodeNameIn + ":" + "the_geom").item(i);

                            // Resampling rejects any document that contains polygon members.
                            if (document.getElementsByTagName("gml:polygonMember").getLength() != 0 && resampleMode) {
                                throw new OGCException(false,
                                        WPS_RESOURCES.getMessage("WPSServlet.ExtractIsWrong", ""), INVALIDPARAMETER,
                                        null);
                            }

                            if (node != null) {
                                Geometry tempGeometry = decodeGeometry(node);
                                if (isMultiple) {
                                    geometry.add(tempGeometry);
                                } else {
                                    // Single mode without resampling returns the first decoded
                                    // geometry at once.
                                    if (!resampleMode) {
                                        // 只返回第一个空间对象
                                        return new Geometry[] {tempGeometry};
                                    }
                                    // 把所有要素的点合并为一个点对象
                                    geometryNodePoint.type = GeometryType.POINT;
                                    // The merged POINT geometry keeps parts {1} whatever the
                                    // number of points collected.
                                    geometryNodePoint.parts = new int[] {1};
                                    if (tempGeometry != null) {
                                        Collections.addAll(listPoint2D, tempGeometry.points);
                                    }
                                }
                            }
                        }

                        // The merged geometry is appended once, after all features, and only in
                        // resample mode.
                        if (resampleMode) {
                            geometryNodePoint.points = listPoint2D.toArray(new Point2D[listPoint2D.size()]);
                            geometry.add(geometryNodePoint);
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            throw new OGCException(e.getMessage(), e);
        } catch (SAXException e) {
            throw new OGCException(e.getMessage(), e);
        } catch (IOException e) {
            throw new OGCException(e.getMessage(), e);
        }

        return geometry.toArray(new Geometry[geometry.size()]);
    }

    /**
     * 转换gml为geometry
     * 
     * @param root
     * @return
     */
    public static Geometry decodeGeometry(org.w3c.dom.Node root) {
        // Finds the first child element whose name, with the gml: prefix removed, is MultiPolygon,
        // Polygon, MultiLineString, LineString, MultiPoint or Point and decodes it; other children
        // are skipped, and the result is null when none matches.
        NodeList list = root.getChildNodes();
        for (int index = 0; index < list.getLength(); index++) {
            org.w3c.dom.Node node = list.item(index);
            if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                String type = node.getNodeName();
                // Cuts everything up to and including gml:, so gml:Polygon becomes Polygon;
                // unprefixed names are compared as they are.
                if (!type.isEmpty() && type.toLowerCase().contains(GML_PREFIX)) {
                    type = type.substring(type.indexOf(GML_PREFIX) + GML_PREFIX.length());
                }
                if (!type.isEmpty()) {
                    if (type.equals("MultiPolygon")) {
                        return decodePolygon(node, GML_PREFIX);
                    } else if (type.equals("Polygon")) {
                        // A Polygon contributes only its outer boundary ring; inner rings are not
                        // read, and a missing ring gives null.
                        org.w3c.dom.Node ring = XMLTool.getChildNode(node, GML_PREFIX + "outerBoundaryIs");
                        ring = XMLTool.getChildNode(ring, GML_PREFIX + "LinearRing");
                        return ring == null ? null : decodeSinglePart(ring, GeometryType.REGION);
                    } else if (type.equals("MultiLineString")) {
                        return decodeLine(node);
                    } else if (type.equals("LineString")) {
                        return decodeSinglePart(node, GeometryType.LINE);
                    } else if (type.equals("MultiPoint") || type.equals("Point")) {
                        // Both point kinds go to decodePoint, which reads the coordinate text of
                        // the first child element.
                        return decodePoint(node);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds a one-part geometry of the given type whose part size is the number of coordinate
     * tuples parsed from the node's first child element.
     */
    private static Geometry decodeSinglePart(org.w3c.dom.Node parent, GeometryType type) {
        Geometry geometry = new Geometry();
        geometry.type = type;
        List<Point2D> list = new ArrayList<Point2D>();
        geometry.parts = new int[] {parseCoordinates(parent, list)};
        geometry.points = list.toArray(new Point2D[list.size()]);
        return geometry;
    }

    /**
     * Wraps one node as a one-item NodeList so decodeGeometry(NodeList) can read a single
     * coordinate element; any index other than 0 gives null.
     */
    private static NodeList singleNodeList(final org.w3c.dom.Node node) {
        return new NodeList() {
            public org.w3c.dom.Node item(int index) {
                return index == 0 ? node : null;
            }

            public int getLength() {
                return 1;
            }
        };
    }

    /**
     * The part size is fixed at 1, whatever number of tuples parseCoordinates finds in the first
     * child element.
     */
    public static Geometry decodePoint(org.w3c.dom.Node root) {
        Geometry geometry = new Geometry();
        geometry.type = GeometryType.POINT;
        // 点的part是1,坐标根据part来分组
        geometry.parts = new int[1];
        geometry.parts[0] = 1;
        List<Point2D> list = new ArrayList<Point2D>();
        // 此处获得point根据gml:Point下的gml:coordinates解析
        parseCoordinates(root, list);

        geometry.points = list.toArray(new Point2D[list.size()]);
        return geometry;
    }

    /**
     * Each polygonMember adds one part holding its outer ring, appended in order to one shared
     * point list; two members of 5 and 4 points give parts {5,4} and 9 points.
     */
    public static Geometry decodePolygon(org.w3c.dom.Node root, String prefix) {
        // 解析多边形,获得每个polygonMember解析
        org.w3c.dom.Node[] nodes = XMLTool.getChildNodes(root, prefix + "polygonMember");
        Geometry geometry = new Geometry();
        geometry.type = GeometryType.REGION;
        // 几个标签就有几个分区
        geometry.parts = new int[nodes.length];
        List<Point2D> list = new ArrayList<Point2D>();

        for (int index = 0; index < nodes.length; index++) {
            // gml:polygonMember包含一个gml:Polygon
            // gml:Polygon包含一个gml:outerBoundaryIs
            // gml:outerBoundaryIs包含一个gml:LinearRing
            // gml:LinearRing包含一个gml:coordinates
            // 从上到下一层一层解析获得gml:coordinates的值
            org.w3c.dom.Node temp = nodes[index];
            temp = XMLTool.getChildNode(temp, prefix + "Polygon");
            temp = XMLTool.getChildNode(temp, prefix + "outerBoundaryIs");
            temp = XMLTool.getChildNode(temp, prefix + "LinearRing");
            int segment = parseCoordinates(temp, list);
            // 第index个part中点的个数是segment个
            geometry.parts[index] = segment;
        }

        geometry.points = list.toArray(new Point2D[list.size()]);
        return geometry;
    }

    /**
     * Same as one polygon member, but the child names are matched without any prefix.
     */
    public static Geometry decodePolygonSingle(org.w3c.dom.Node root) {
        Geometry geometry = new Geometry();
        geometry.type = GeometryType.REGION;

        List<Point2D> list = new ArrayList<Point2D>();
        org.w3c.dom.Node temp = XMLTool.getChildNode(root, "outerBoundaryIs");
        temp = XMLTool.getChildNode(temp, "LinearRing");
        int segment = parseCoordinates(temp, list);

        geometry.parts = new int[1];
        geometry.parts[0] = segment;

        geometry.points = list.toArray(new Point2D[list.size()]);
        return geometry;
    }

    /**
     * Each gml:lineStringMember's gml:LineString becomes one part and the points of all members
     * are joined in member order; unlike decodePolygon the prefix is fixed to gml:.
     */
    public static Geometry decodeLine(org.w3c.dom.Node root) {
        org.w3c.dom.Node[] nodes = XMLTool.getChildNodes(root, "gml:lineStringMember");
        Geometry geometry = new Geometry();
        geometry.type = GeometryType.LINE;
        geometry.parts = new int[nodes.length];
        List<Point2D> list = new ArrayList<Point2D>();
        for (int index = 0; index < nodes.length; index++) {
            org.w3c.dom.Node temp = nodes[index];
            temp = XMLTool.getChildNode(temp, "gml:LineString");
            int segment = parseCoordinates(temp, list);
            geometry.parts[index] = segment;
        }
        geometry.points = list.toArray(new Point2D[list.size()]);
        return geometry;
    }

    /**
     * Appends points parsed from the first child element's text and returns how many tuples it
     * held; null or empty text appends nothing and returns 0. Tuples are split on single spaces
     * and values on commas, so 1,2 3,4 adds (1,2) and (3,4) and returns 2; a third value such as z
     * is ignored.
     */
    private static int parseCoordinates(org.w3c.dom.Node parent, List<Point2D> list) {

        /*
         * 取第一个元素子节点的文本作为坐标串。
         */
        NodeList nodeList = parent.getChildNodes();
        org.w3c.dom.Node txt = null;
        // Stops at the first element child; if there is none, txt ends as the last child visited.
        for (int i = 0; i < nodeList.getLength(); i++) {
            txt = nodeList.item(i);
            if (txt.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                break;
            }
        }
        String coordinate = XMLTool.getNodeText(txt);
        if (coordinate == null || coordinate.length() == 0) {
            return 0;
        }
        // The returned count is the number of space-separated tokens, which equals the number of
        // points added.
        String[] gmlParts = coordinate.split(" ");
        int segment = gmlParts.length;
        for (int index = 0; index < gmlParts.length; index++) {
            String[] coords = gmlParts[index].split(",");
            Point2D temPoint = new Point2D(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]));
            list.add(temPoint);
        }
        return segment;
    }

    /*
     * 使用output/xml目录下的文件作为结果返回
     */
    public static void getXML(HttpServletResponse response, Map<String, String> checkedInfo)
            throws OGCException, IOException {
        // Serves a stored file named by the FILE entry from output/xml under the server home; a
        // missing or empty name returns without writing anything.
        final String NOTEXIST = "xml File is not exists!";
        String file = checkedInfo.get("FILE");
        if (file == null || file.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // A null home falls back to an empty first path segment.
        final String homePath = Optional.ofNullable(Tool.getIserverHome()).orElseGet(() -> "");
        file = RegExUtils.removeAll(file, "");
        Path xmlParentPath = Paths.get(homePath, "/output/xml/");
        Path xmlPath = Paths.get(homePath, "/output/xml/", file);
        // The resolved file is checked against the output/xml directory by the path helper before
        // it is opened.
        FilePathUtils.ensureFileWithinPath(xmlParentPath.toFile(), xmlPath.toFile());
        File xmlFile = xmlPath.toFile();
        // A name that resolves to no existing file becomes an OGCException with a fixed message.
        if (!xmlFile.exists()) {
            throw new OGCException(NOTEXIST);
        }
        try (InputStream inputStream = new FileInputStream(xmlFile)) {
            sb.append(IOUtils.toString(inputStream, UTF8_ENCODING));
        } catch (IOException e) {
            throw new OGCException(e.getMessage(), e);
        }

        // The media type follows the name: a name ending in xml is sent as XML, any other file as
        // JSON, both as utf-8.
        String mediaType = file.endsWith("xml") ? MIME_XML : JSON_MIME;
        outputString(response, sb.toString(), UTF8_ENCODING, mediaType);
    }

    /**
     * Creates an InterfaceContext by reflection: the named class must have a public constructor
     * taking (String, URL), which receives the context path resolved against the servlet context
     * and the parsed strUrl. Returns null when className is null.
     */
    public static InterfaceContext initContext(ServletContext servletContext, String strUrl, String className,
            String strContext) throws OGCException {
        InterfaceContext context = null;
        try {
            if (strContext != null) {
                strContext = Tool.getRealPathFromServletContext(servletContext, strContext);
            }
            // The URL is parsed even when no class is named, so a malformed URL fails in every
            // case.
            URL url = new URL(strUrl);

            if (className != null) {
                Class<?> newClass = Class.forName(className);
                if (newClass != null) {
                    context = (InterfaceContext) newClass.getConstructor(new Class[] {String.class, URL.class})
                            .newInstance(new Object[] {strContext, url});
                }
            }
        } catch (MalformedURLException malFormedURLException) {
            throw new OGCException(malFormedURLException.getMessage(), malFormedURLException);
        } catch (ClassNotFoundException classNotFoundException) {
            throw new OGCException(classNotFoundException.getMessage(), classNotFoundException);
        } catch (SecurityException securityException) {
            throw new OGCException(securityException.getMessage(), securityException);
        } catch (NoSuchMethodException noSuchMethodException) {
            throw new OGCException(noSuchMethodException.getMessage(), noSuchMethodException);
        } catch (IllegalArgumentException illegalArgumentException) {
            throw new OGCException(illegalArgumentException.getMessage(), illegalArgumentException);
        } catch (InstantiationException instantiationException) {
            throw new OGCException(instantiationException.getMessage(), instantiationException);
        } catch (IllegalAccessException illegalAccessException) {
            throw new OGCException(illegalAccessException.getMessage(), illegalAccessException);
        } catch (InvocationTargetException invocationTargetException) {
            throw new OGCException(invocationTargetException.getMessage(), invocationTargetException);
        }
        return context;
    }

    /**
     * 输出缓冲结果。
     * 
     * @param response
     * @param message
     * @param charset
     * @throws OGCException
     */
    public static void outputString(HttpServletResponse response, String message, String charset, String mediaType)
            throws OGCException {
        // Writes message as the response body with the given charset and media type, or redirects
        // when it starts with HEAD; a null message writes nothing.
        PrintWriter writer = null;
        try {
            if (message != null) {
                if (message.startsWith(HEAD)) {
                    // The HEAD prefix is removed and the rest of the message is used as the
                    // redirect location.
                    response.sendRedirect(message.substring(HEAD.length()));
                } else {
                    // Encoding and type are set before getWriter, because a servlet writer takes
                    // its charset from the response at the time it is obtained.
                    setContentType(response, mediaType, charset);
                    writer = response.getWriter();
                    writer.print(message);
                    writer.flush();
                }
            }
        } catch (IOException e) {
            throw new OGCException(Tool.getExceptionMsg(OGC_RESOURCES.getMessage(OGCResource.IOEXCEPTION.name()), e), e);
        } finally {
            // The writer is closed after every attempt, which also ends the response body.
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * 获取返回内容的类型。
     * 
     * @param name String
     * @return
     */
    public static String getTypeByName(String name) {
        // Four operation names, compared ignoring case, answer in JSON; every other name defaults
        // to XML.
        String type = MIME_XML;
        if (name.equalsIgnoreCase("StopListByKeyWord") || name.equalsIgnoreCase("TransferSolutions")
                || name.equalsIgnoreCase("TransferPath") || name.equalsIgnoreCase("Path")) {
            type = JSON_MIME;
        }
        return type;
    }

    /**
     * 设置返回内容的属性。
     * 
     * @param response
     * @param type
     * @param charset
     */
    public static void setContentType(HttpServletResponse response, String type, String charset) {
        // The final setHeader replaces any Content-Type value the container built, leaving exactly
        // the given type string.
        response.setCharacterEncoding(charset);
        response.setContentType(type);
        response.setHeader("Content-Type", type);
    }

    // 解析z值集合
    public static double[] getArrayByInput(String strzValues) {
        // Parses comma-separated doubles; an empty string gives null rather than an empty array,
        // and a bad token throws NumberFormatException. Double.valueOf ignores surrounding spaces,
        // so 1.5, 2 gives {1.5, 2.0}.
        double[] zValues = null;
        String[] tempValues = null;
        // 如果zValues参数不空，则解析
        if (!strzValues.isEmpty()) {
            String temp = strzValues.trim();
            tempValues = temp.split(",");
        }

        // 把字符串数组转换为浮点数组
        if (tempValues != null) {
            zValues = new double[tempValues.length];
            int index = 0;
            for (String temp : tempValues) {
                zValues[index++] = Double.valueOf(temp).doubleValue();
            }
        }
        return zValues;
    }

    /**
     * 解析逗号分隔的字符串，返回整型数组
     * 
     * @param InputString
     * @return
     */
    public static int[] getIntArrayByInput(String InputString) {
        // Full-width commas are turned into ASCII commas first, so 1，2,3 gives {1,2,3}; empty
        // input gives an empty array, unlike getArrayByInput's null. Integer.valueOf does not skip
        // spaces, so tokens must be plain digits.
        int result[] = null;
        String temp[] = null;
        String strInput = null;
        // 防止有的情况下用中文逗号
        if (!InputString.isEmpty()) {
            strInput = InputString.replaceAll("，", ",");
            final String regex = ",";
            final String string = strInput.trim();
            temp = string.split(regex);
        }
        if (temp != null) {
            result = new int[temp.length];
            int index = 0;
            for (String tmp : temp) {
                result[index++] = Integer.valueOf(tmp).intValue();
            }

            return result;
        }
        return new int[0];
    }

    /**
     * Empty input gives an empty array; only the whole string is trimmed, so a, b yields a and
     * space-led b.
     */
    public static String[] getStringArrayByInput(String strValues) {
        String[] strResult = new String[0];
        if (!strValues.isEmpty()) {
            strResult = strValues.trim().split(",");
        }
        return strResult;
    }

    /**
     * Reads the trimmed literal value or its uom; returns an empty string when no literal data is
     * present or strField is neither name, and the uom itself may be null.
     */
    private static String getInputField(InputType element, String strField) {
        String strValue = "";
        if (element.isSetData()) {
            DataType data = element.getData();
            if (null != data && data.isSetLiteralData()) {
                if (strField.equals("value")) {
                    strValue = data.getLiteralData().getValue().trim();
                } else if (strField.equals("uom")) {
                    strValue = data.getLiteralData().getUom();
                }
            }
        }
        return strValue;
    }

    public static String getValueByInput(InputType element) {
        return getInputField(element, "value");
    }

    /**
     * A missing uom defaults to METER; an unknown unit name becomes an InvalidParameterValue
     * OGCException that names UOM and keeps the cause.
     */
    public static BufferRadiusUnit getUomByInput(InputType element) throws OGCException {
        String strValue = getInputField(element, "uom");
        BufferRadiusUnit enuUnit = BufferRadiusUnit.METER;

        if (!StringUtils.isEmpty(strValue)) {
            try {
                enuUnit = BufferRadiusUnit.valueOf(strValue.toUpperCase());
            } catch (Exception exception) {
                throw new OGCException(false,
                        WPS_RESOURCES.getMessage("WPSServlet.Paramter.illegal", "UOM"),
                        INVALIDPARAMETER, null, exception);
            }
        }
        return enuUnit;
    }

    /**
     * Each enum reader maps an empty string to its default and otherwise calls valueOf on the
     * upper-cased, trimmed text, so recordset_only gives RECORDSET_ONLY and an unknown name throws
     * IllegalArgumentException.
     */
    public static DataReturnMode getDataReturnMode(String strDataReturnMode) {
        DataReturnMode result = DataReturnMode.RECORDSET_ONLY;
        if (!strDataReturnMode.isEmpty()) {
            result = DataReturnMode.valueOf(strDataReturnMode.toUpperCase().trim());
        }
        return result;
    }

    public static TransferTactic getTransferTactic(String strTransferTactic) {
        TransferTactic result = TransferTactic.LESS_TIME;
        if (!strTransferTactic.isEmpty()) {
            result = TransferTactic.valueOf(strTransferTactic.toUpperCase().trim());
        }
        return result;
    }

    public static TransferPreference getTransferPreference(String strTransferPreference) {
        TransferPreference result = TransferPreference.NONE;
        if (!strTransferPreference.isEmpty()) {
            result = TransferPreference.valueOf(strTransferPreference.toUpperCase().trim());
        }
        return result;
    }

    public static SmoothMethod getSmoothMethod(String strSmoothMethod) {
        SmoothMethod result = SmoothMethod.BSPLINE;
        if (!strSmoothMethod.isEmpty()) {
            result = SmoothMethod.valueOf(strSmoothMethod.toUpperCase().trim());
        }
        return result;
    }

    public static InterpolateType getInterpolateType(String strInterpolateType) {
        InterpolateType itpType = InterpolateType.IDW;
        if (!strInterpolateType.isEmpty()) {
            itpType = InterpolateType.valueOf(strInterpolateType.toUpperCase().trim());
        }
        return itpType;
    }

    /**
     * Any text other than true, in any case, gives false; only empty input yields the default, and
     * null throws because isEmpty is called on it.
     */
    public static boolean getBoolean(String str, boolean defalutValue) {
        boolean value = defalutValue;
        if (!str.isEmpty()) {
            value = Boolean.valueOf(str.toUpperCase().trim());
        }
        return value;
    }

    /**
     * Upper-casing leaves digits unchanged; text that is not a whole number throws
     * NumberFormatException.
     */
    public static int getInteger(String str, int defalutValue) {
        int value = defalutValue;
        if (!str.isEmpty()) {
            value = Integer.valueOf(str.toUpperCase().trim());
        }
        return value;
    }

    public static long getLong(String str, long defalutValue) {
        long value = defalutValue;
        if (!str.isEmpty()) {
            value = Long.valueOf(str.toUpperCase().trim());
        }
        return value;
    }

    /**
     * Unlike the other readers, both null and empty give the default; upper-casing turns 1e3 into
     * 1E3, which still parses as 1000.0.
     */
    public static double getDouble(String str, double defalutValue) {
        double value = defalutValue;
        if (!StringUtils.isEmpty(str)) {
            value = Double.valueOf(str.toUpperCase().trim());
        }
        return value;
    }

    /**
     * Parses a JSON array string and decodes each element's string form into a TransferLine; empty
     * input gives an empty array, and any failure becomes an HttpException with status 400.
     */
    public static TransferLine[] getTransferLines(String strEntity) {
        List<TransferLine> lstTransferLine = new ArrayList<TransferLine>();
        try {
            if (!strEntity.isEmpty()) {
                Decoder iDecoder = new JsonDecoder();
                JSONArray jsonArray = new JSONArray(strEntity);
                for (int i = 0; i < jsonArray.length(); i++) {
                    TransferLine line = iDecoder.toObject(Tool.safeGetString(jsonArray, i),
                            TransferLine.class);
                    lstTransferLine.add(line);
                }
            }
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        return lstTransferLine.toArray(new TransferLine[lstTransferLine.size()]);
    }

    /**
     * 获取客户端url地址http请求的参数信息
     * 
     * @param request 具体的http请求信息
     * @param sService 服务器端返回的某种服务的具体信息
     * @return 从具体的http请求信息中获取各种参数信息
     */
    public static Map<String, String> getParameters(HttpServletRequest request, String sService) {
        // Delegates with no allow-list, so every query parameter is kept under its upper-cased
        // key.
        return getParameters(request, sService, null);
    }

    /**
     * Builds a map of upper-case keys from the query string, plus QUERYSTRING for rejected pairs
     * and ENTITY for the body text. The charset comes from the URL segment after the servlet path,
     * and bodies posted to WPS or WFS also set SERVICE and REQUEST from their content.
     */
    public static Map<String, String> getParameters(HttpServletRequest request, String sService,
            List<String> supportedParams) throws UnsupportedCharsetException {

        Map<String, String> params = new HashMap<String, String>();
        StringBuilder queryStringAppend = new StringBuilder();
        // URL中的编码段为特殊保留字时，查询串按GBK解码；否则按请求编码解码后再做URL解码
        String requestEntityCharset = getRequestEntityCharset(request);
        if (request.getQueryString() != null) {
            String str = null;
            boolean urlDecode = false;
            try {
                if ("forSuperMap".equalsIgnoreCase(requestEntityCharset)) {
                    // The container presents the raw query as ISO-8859-1 characters; turning them
                    // back into bytes recovers the original bytes, which in the reserved mode are
                    // read as GBK with no URL decoding.
                    str = new String(request.getQueryString().getBytes("iso-8859-1"), "gbk");
                } else {
                    // 先ISO-8859-1解码，再UTF-8解码
                    str = new String(request.getQueryString().getBytes("iso-8859-1"), requestEntityCharset);
                    // For other charsets the bytes are read in that charset and each key and value
                    // is then URL-decoded as UTF-8.
                    urlDecode = true;
                }
            } catch (UnsupportedEncodingException e) {
                // An unknown charset name returns the map empty, without QUERYSTRING or ENTITY.
                return params;
            }

            String[] strs = str.split("&");
            for (int i = 0, length = strs.length; i < length; i++) {
                // Only the first = separates key and value: a=b=c gives key A and value b=c, while
                // a or a= gives an empty value.
                int index = strs[i].split("=").length;
                String[] arrParams = strs[i].split("=");
                int indexKeyValueSplitSymbol = strs[i].indexOf('=');
                String key = decodeQueryPart(arrParams[0], urlDecode);
                // Pairs with an empty key, such as the empty pieces between && or a pair like =x,
                // are dropped.
                if (!StringUtils.isEmpty(key)) {
                    String value = "";
                    if (index > 1) {
                        value = decodeQueryPart(strs[i].substring(indexKeyValueSplitSymbol + 1), urlDecode);
                    }
                    // The English locale keeps upper-casing stable, so request always becomes
                    // REQUEST whatever the default locale.
                    String queryKey = key.toUpperCase(Locale.ENGLISH);
                    // Allow-list entries must be upper case to match; rejected pairs keep their
                    // original key case and are appended as &key=value to QUERYSTRING.
                    if (supportedParams == null || supportedParams.contains(queryKey)) {
                        params.put(queryKey, value);
                    } else {
                        queryStringAppend.append('&').append(key).append('=')
                                .append(value);
                    }
                }
            }
        }

        // From here on QUERYSTRING is always present, possibly as an empty string.
        params.put(QUERYSTRING_STR, queryStringAppend.toString());

        if (!"forsupermap".equalsIgnoreCase(requestEntityCharset)) {
            // Called only for its check: an unknown charset throws UnsupportedCharsetException
            // before the body is read, while the reserved mode reads the body as UTF-8.
            Charset.forName(requestEntityCharset);
        } else {
            requestEntityCharset = UTF8_ENCODING;
        }
        String strEntity = null;
        ServletInputStream input = null;
        try {
            input = request.getInputStream();
            if (input != null) {
                // The whole body is read into memory as text.
                strEntity = IOUtils.toString(input, requestEntityCharset);

                // Bodies sent to WPS or WFS set SERVICE, and set REQUEST only when the text
                // contains Execute or Transaction anywhere.
                if (!strEntity.isEmpty() && sService.equalsIgnoreCase("WPS")) {
                    params.put("SERVICE", sService);
                    if (strEntity.contains("Execute")) {
                        params.put("REQUEST", "Execute");
                    }
                }
                if (!strEntity.isEmpty() && sService.equalsIgnoreCase("WFS")) {
                    params.put("SERVICE", sService);
                    if (strEntity.contains("Transaction")) {
                        params.put("REQUEST", "Transaction");
                    }
                }
            }
            // A size of 1 means only QUERYSTRING was stored, with no query pairs and no
            // body-derived entries, so the request defaults to GetCapabilities for the service.
            if (params.size() == 1) {
                params.put("SERVICE", sService);
                params.put("REQUEST", "GetCapabilities");
            }
        } catch (IOException e) {
            // A read failure returns the map without ENTITY.
            return params;
        } finally {
            IOUtils.closeQuietly(input);
        }
        // ENTITY is null when the container gives no stream and an empty string for an empty body.
        params.put(ENTITY, strEntity);

        return params;
    }

    /**
     * Leaves parts unchanged in the reserved GBK mode; otherwise URLDecoder also turns + into a
     * space, so a%20b+c becomes a b c.
     */
    private static String decodeQueryPart(String part, boolean urlDecode) {
        if (!urlDecode) {
            return part;
        }
        return URLDecoder.decode(part, StandardCharsets.UTF_8);
    }

    /**
     * Takes the charset from the path segment after the context and servlet path: for a URL ending
     * /ctx/wms/gbk/x the result is gbk. Defaults to utf-8 when the segment is missing, empty or
     * csw; the reserved marker is returned as is and any other unsupported name throws
     * UnsupportedCharsetException.
     */
    public static String getRequestEntityCharset(HttpServletRequest request) throws UnsupportedCharsetException {
        String contextAndServletPath = request.getContextPath() + request.getServletPath();
        String requestURL = request.getRequestURL().toString();
        String encode = UTF8_ENCODING;
        // requestEntityCharset为requestURL在servlet路径之后的部分
        int index = requestURL.indexOf(contextAndServletPath) + contextAndServletPath.length() + 1;
        if (index <= requestURL.length()) {
            String requestEntityCharset = requestURL.substring(index);

            if (!StringUtils.isEmpty(requestEntityCharset) && !"csw".equalsIgnoreCase(requestEntityCharset)) {
                encode = requestEntityCharset.indexOf('/') == -1 ? requestEntityCharset : requestEntityCharset.substring(0,
                        requestEntityCharset.indexOf('/'));
            }
        }

        if (!"forSuperMap".equalsIgnoreCase(encode) && !Charset.isSupported(encode)) {
            throw new UnsupportedCharsetException(encode);
        }

        return encode;
    }

    /**
     * 把XML格式的字符串转化为Document类型
     * 
     * @param strXMl xml格式的字符串
     * @return Document类型
     * @throws OGCException OGC异常信息
     */
    public static Document string2Document(String strXMl) throws OGCException {
        // Parses the string into a DOM document; any failure becomes an OGCException carrying a
        // localized WMTS message and the cause.
        Document document = null;
        try {
            document = XMLTool.newDocumentBuilderFactory(true).newDocumentBuilder()
                    .parse(new InputSource(new StringReader(strXMl)));
        } catch (Exception exception) {
            throw new OGCException(WMTS_RESOURCES.getMessage(WMTSResource.WMTSRESOURCE_XMLTODOCUMENTERROR),
                    exception);
        }
        return document;
    }

    /**
     * 获取最大可操作的搜索范围
     * 
     * @param map MapParameter类型
     * @param dUnit double单位
     * @return double类型
     */
    public static double getMaxDistance(MapParameter map, double dUnit) {
        // 计算最大可操作的搜索范围
        int iWidth = map.viewer.getWidth();
        // Returns the map distance of MAX_DISTANCE_PIXELS pixels times dUnit, using the axis with
        // more map units per pixel. A 100x50 viewer over 200x200 bounds gives 100*200 > 50*200, so
        // height is used: 200/50*5 = 20, then times dUnit.
        int iHeight = map.viewer.getHeight();
        double dWidth = map.viewBounds.width();
        double dHeight = map.viewBounds.height();
        double dMaxDistance; // 最大可操作的搜索范围
        if (iWidth * dHeight > iHeight * dWidth) {
            dMaxDistance = dHeight / iHeight * MAX_DISTANCE_PIXELS;
        } else {
            dMaxDistance = dWidth / iWidth * MAX_DISTANCE_PIXELS;
        }

        return dMaxDistance * dUnit;
    }

    /*
     * 像素点转换为地图点
     */
    public static Point2D pointPixelToPoint2D(Point point, Rectangle2D rectI18nBounds, Rectangle viewer) {
        // Maps a pixel to map coordinates by linear scaling, flipping y because pixel rows grow
        // downward while map y grows upward; null when either rectangle is invalid. Bounds
        // (0,0)-(100,50) on a viewer (0,0)-(200,100): pixel (50,25) gives (25, 37.5).
        Point2D point2d = null;
        if (rectI18nBounds.isValid() && viewer.isValid()) {
            point2d = new Point2D();
            double dScaleX = (rectI18nBounds.rightTop.x - rectI18nBounds.leftBottom.x)
                    / (viewer.rightBottom.x - viewer.leftTop.x);
            double dScaleY = (rectI18nBounds.rightTop.y - rectI18nBounds.leftBottom.y)
                    / (viewer.rightBottom.y - viewer.leftTop.y);
            point2d.x = rectI18nBounds.leftBottom.x + point.x * dScaleX;
            point2d.y = rectI18nBounds.leftBottom.y + (viewer.rightBottom.y - viewer.leftTop.y - point.y) * dScaleY;
        }
        return point2d;
    }

    /**
     * Writes an ows:Keywords element with one ows:Keyword per non-null keyword; nothing is written
     * when the keywords are null or all null.
     */
    public static void getKeywordsNode(ServiceIdentification serviceIdentification, Node identificationNode) {
        if (serviceIdentification.keywords != null) {
            List<String> keywordsList = new ArrayList<String>();
            for (String tempKeyword : serviceIdentification.keywords) {
                if (tempKeyword != null) {
                    keywordsList.add(tempKeyword);
                }
            }
            if (keywordsList.size() != 0) {
                Node keywordsNode = XMLWriter.writeChildNode(identificationNode, "ows:Keywords");
                String[] keywordsNodes = new String[keywordsList.size()];
                keywordsNodes = keywordsList.toArray(keywordsNodes);
                XMLWriter.writeChildNodes(keywordsNode, "ows:Keyword", keywordsNodes);
            }
        }
    }

    /**
     * Without a config, or with any naming format other than GML_FEATURE_SCHEMA, a field is
     * geometry only if it equals the capabilities geometry property name. In schema mode the names
     * depend on the dataset type, e.g. LINE accepts lineStringProperty or multiLineStringProperty,
     * and other types accept none.
     */
    public static boolean isGeometryField(NamespaceConfig config, FeatureType ft, String nodeName) {
        if (config == null || config.getGeometryNameFormat() != GeometryNameFormat.GML_FEATURE_SCHEMA) {
            return StringUtils.equals(GetCapabilitiesImpl.GEOMETRY_PROPERTY, nodeName);
        } else {
            if (ft.type == DatasetType.POINT) {
                return StringUtils.equalsAny(nodeName, "pointProperty", "multiPointProperty");
            } else if (ft.type == DatasetType.LINE) {
                return StringUtils.equalsAny(nodeName, "lineStringProperty", "multiLineStringProperty");
            } else if (ft.type == DatasetType.REGION) {
                return StringUtils.equalsAny(nodeName, "polygonProperty", "multiPolygonProperty");
            }
        }
        return false;
    }

    /**
     * URL-encodes only the text after the last slash, and only when the URI contains Chinese
     * characters; with no slash the index is -1, so the whole URI is encoded and the prefix is
     * empty.
     */
    public static String encodeNamespaceURI(String namespaceURI) {
        String encodedNamespaceURI = namespaceURI;
        // 命名空间含中文时，对最后一段进行URL编码
        if (Tool.isContainChinese(namespaceURI)) {
            int indexOfFeatureType = namespaceURI.lastIndexOf("/");
            String encodedFeatureType = null;
            try {
                encodedFeatureType = URLEncoder.encode(namespaceURI.substring(indexOfFeatureType + 1), UTF8_NAME);
            } catch (UnsupportedEncodingException ex) {
                // Fallback uses the deprecated overload, which encodes with the platform default
                // charset.
                encodedFeatureType = URLEncoder.encode(namespaceURI.substring(indexOfFeatureType + 1));
            }
            encodedNamespaceURI = namespaceURI.substring(0, indexOfFeatureType + 1) + encodedFeatureType;
        }
        return encodedNamespaceURI;
    }

    public static net.opengis.ows.v_1_1_0.ServiceIdentification generateServiceIdentification(
            ServiceIdentification serviceIdentification) {
        // Copies the service identification into the OWS 1.1.0 binding: title and abstract become
        // one-entry language string lists, keywords go into a single Keywords group, and version
        // and access constraints become one-element lists even when their value is null.
        net.opengis.ows.v_1_1_0.ServiceIdentification identification = new net.opengis.ows.v_1_1_0.ServiceIdentification();
        // title
        List<LanguageStringType> titles = new ArrayList<>();
        LanguageStringType title = new LanguageStringType();
        title.setValue(serviceIdentification.title);
        titles.add(title);
        identification.setTitle(titles);
        // abstract
        List<LanguageStringType> abstracts = new ArrayList<>();
        LanguageStringType abstractType = new LanguageStringType();
        abstractType.setValue(serviceIdentification.description);
        abstracts.add(abstractType);
        identification.setAbstract(abstracts);
        // keywords
        if (serviceIdentification.keywords != null) {
            List<KeywordsType> keywordsTypes = new ArrayList<>();
            List<LanguageStringType> keywordTypeList = serviceIdentification.keywords.stream().map(keyword -> {
                LanguageStringType lst = new LanguageStringType();
                lst.setValue(keyword);
                return lst;
            }).collect(Collectors.toList());
            KeywordsType keywordsType = new KeywordsType();
            keywordsType.setKeyword(keywordTypeList);
            keywordsTypes.add(keywordsType);
            identification.setKeywords(keywordsTypes);
        }
        // serviceType
        CodeType codeType = new CodeType();
        codeType.setValue(serviceIdentification.serviceType);
        identification.setServiceType(codeType);
        // serviceTypeVersion
        identification.setServiceTypeVersion(Collections.singletonList(serviceIdentification.serviceTypeVersion));
        // fees
        identification.setFees(serviceIdentification.fees);
        // accessConstraints
        identification.setAccessConstraints(Collections.singletonList(serviceIdentification.accessConstraints));

        return identification;
    }

    public static net.opengis.ows.v_1_1_0.ServiceProvider generateServiceProvider(ServiceProvider serviceProvider) {
        // Maps provider fields onto the OWS binding; providerSite is always set as an href even
        // when null, and contact details are added only when a contact exists, with phone, fax,
        // email and delivery point wrapped as one-element lists.
        net.opengis.ows.v_1_1_0.ServiceProvider provider = new net.opengis.ows.v_1_1_0.ServiceProvider();
        // providerName
        provider.setProviderName(serviceProvider.providerName);
        // providerSite
        OnlineResourceType resourceType = new OnlineResourceType();
        resourceType.setHref(serviceProvider.providerSite);
        provider.setProviderSite(resourceType);
        // serviceContact
        ServiceContact serviceContact = serviceProvider.serviceContact;
        if (serviceContact != null) {
            ResponsiblePartySubsetType partySubsetType = new ResponsiblePartySubsetType();
            partySubsetType.setPositionName(serviceContact.positionName);
            partySubsetType.setIndividualName(serviceContact.individualName);
            ContactType contactType = new ContactType();
            TelephoneType telephoneType = new TelephoneType();
            telephoneType.setVoice(Collections.singletonList(serviceContact.phoneNumber));
            telephoneType.setFacsimile(Collections.singletonList(serviceContact.faxNumber));
            contactType.setPhone(telephoneType);
            AddressType addressType = new AddressType();
            addressType.setCity(serviceContact.addressCity);
            addressType.setCountry(serviceContact.addressCountry);
            addressType.setAdministrativeArea(serviceContact.addressAdministrativeArea);
            addressType.setElectronicMailAddress(Collections.singletonList(serviceContact.addressElectronicMailAddress));
            addressType.setDeliveryPoint(Collections.singletonList(serviceContact.deliveryPoint));
            addressType.setPostalCode(serviceContact.addressPostalCode);
            contactType.setAddress(addressType);
            partySubsetType.setContactInfo(contactType);
            provider.setServiceContact(partySubsetType);
        }
        return provider;
    }
}
