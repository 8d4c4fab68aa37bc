/*
 * Talks to a WMS server over HTTP. It fetches and parses the GetCapabilities document for each
 * protocol version, caches the result, and builds GetMap, GetFeatureInfo and GetLegendGraphic
 * requests on top of it. getCapabilities, getMap, getFeatureInfo and getLegendGraphic first call
 * loadCapabilities, which fills the per-version cache and records the Get base URLs of the map,
 * feature-info and legend requests in fields; the URL builders then append parameters to those
 * bases. When the caller gives no SRS or CRS, they take the first cached one. Parsing reads the
 * service description, the request list, the exception formats and the layer tree in that order.
 * Each top-level layer is added both to the capabilities object and to the client's own layer
 * list. The credentials from construction go with every fetch.
 */
package com.torrerio.services.components.spi.ogc;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.google.common.collect.Lists;
import com.torrerio.services.OGCException;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.ogc.ContactInformation;
import com.torrerio.services.ogc.DCPType;
import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLReader;
import com.torrerio.services.util.XMLTool;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 用来访问WMS服务的WMSClient 类
 */
public class WMSClient implements WMS {

	/**
	 * Versions are compared with equals throughout. Only 1.0.0 and 1.1.1 select SRS names and the
	 * SRS attribute; any other version string takes the CRS path used for 1.3.0.
	 */
	private static final String VERSION_1_1_1 = "1.1.1";

	private static final String VERSION_1_0_0 = "1.0.0";

	private static final String VERSION_1_3_0 = "1.3.0";

	/**
	 * filterSrsNames folds this code into EPSG:4326 for SRS lists, while normalizeCrsNames keeps
	 * it as is for CRS lists.
	 */
	private static final String CRS_84 = "CRS:84";

	private static final String FORMAT_TAG = "Format";

	private static final String TITLE_TAG = "Title";

	/**
	 * Resolved through the shared commontypes resource, with the offending argument name as its
	 * parameter, for null or empty arguments.
	 */
	private static final String NULL_ARGUMENT_KEY = "CommonUtil.checkArgument.null";

	/**
	 * Every key used below that begins with OGC. is resolved through this message source.
	 */
	private final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.spi.ogc.OGC");
	/**
	 * After the constructor this always ends in '?' or '&', so buildCapabilitiesUrl and
	 * buildRequestUrl can append parameters to it directly.
	 */
	private String serviceUrl = null;

	private final String userName;
	private final String password;
	/**
	 * Set by loadCapabilities from the Get DCP URL of the GetMap (or Map) request. Each newly
	 * fetched version overwrites it, so it follows the last version loaded rather than the version
	 * passed to a later call.
	 */
	private String mapBaseUrl;
	/**
	 * Stays null until a capabilities document lists GetFeatureInfo or FeatureInfo, and becomes
	 * null if that request has no Get DCP.
	 */
	private String featureInfoBaseUrl;
	/**
	 * Set only when the capabilities list a GetLegendGraphic request; until then getLegendUrl has
	 * no base to append to.
	 */
	private String legendBaseUrl;

	// 服务端的capabilities请求结果的缓存，避免重复请求
	private Map<String, WMSCapabilities> capabilitiesCache = new HashMap<String, WMSCapabilities>();
	/**
	 * Null unless the four-argument constructor received a non-empty list. It is passed to
	 * BBoxUtil when bounds are read and when BBOX values are written.
	 */
	private List<String> srsNames;


	// slf4j 国际化日志资源
	private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	/**
	 * Localized logger built from the default-locale conveyor; it is used for the encoding warning
	 * and the GetMap debug line.
	 */
	LocLogger logger =  loggerFactory.getLocLogger(getClass());



	// 配置URL编码字符集
	public final static String URL_CHARSET = System.getProperty("com.torrerio.services.components.spi.ogc.urlcharset", "utf-8");


	/**
	 * Becomes true after the first load. The early return in loadCapabilities also needs the
	 * version to be in the cache, so this flag alone never skips a fetch for a new version.
	 */
	private AtomicBoolean capabilitiesLoaded = new AtomicBoolean(
			false);
	/**
	 * Flat list of top-level layers gathered by parseLayers. It grows with every capabilities
	 * fetch, once per version, and is never cleared.
	 */
	private List<WMSLayer> lyrs;


	/**
	 * 构造一个WMS 服务的客户端对象。
	 *
	 * @param serviceUrl WMS 服务的主机地址，所有关于该 WMS 服务的请求都是由该 serviceUrl 与请求参数拼接而成。
	 * @param username   访问该 WMS 资源的访问权限用户名。
	 * @param password   访问该 WMS 资源的访问的权限密码。
	 * @throws IllegalArgumentException 当 serviceUrl 为空或用户名密码为 username 存在时 password 不存在时将抛出该异常。
	 */
	public WMSClient(String serviceUrl, String username, String password) {

		// Rejects null as well as strings that are empty after trimming, such as "  ".
		if (serviceUrl == null || serviceUrl.trim().length() == 0) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("", "url"));
		}

		// 如果用户名和密码一个为空而另一个有效，抛出异常
		if (((username != null) && (password == null))
				|| ((username == null) && (password != null))) {
			// Credentials must be both present or both null; both null means the server is
			// accessed without a user name.
			throw new IllegalArgumentException(resourceManager
					.getMessage("OGC.WMSClient111.userInfo.illeagal"));
		}

		this.serviceUrl = appendUrlSeparator(serviceUrl);

		this.userName = username;
		this.password = password;

		// Created here so getLayers never returns null; it stays empty until some capabilities
		// have been fetched.
		lyrs = new ArrayList<WMSLayer>();
	}


	/**
	 * The list is copied, so later changes to the caller's list do not reach this client. A null
	 * or empty list leaves srsNames null.
	 */
	public WMSClient(String serviceUrl, String username, String password, List<String> srsNames) {
		this(serviceUrl, username, password);
		if (srsNames != null && !srsNames.isEmpty()) {
			this.srsNames = Lists.newArrayList(srsNames);
		}
	}


	/**
	 * Returns the internal list itself, not a copy, so changes made by a caller are seen by this
	 * client.
	 */
	public List<WMSLayer> getLayers(){
		return lyrs;
	}

	/**
	 * 从 Capabilities 文档的 Request 节点提取get map 和get feature info 的基于get 方式的基地址
	 */
	private void loadCapabilities(String version) {
		// A version whose capabilities are not cached yet is still fetched, and the base URLs then
		// take the Get URLs of that version.
		if (capabilitiesLoaded.get() && capabilitiesCache.containsKey(version)) {
			return;
		}
		// A cache hit skips fetching and leaves the base URLs as they are. A miss fetches the
		// document and then scans the request list, where a later entry with the same name
		// overwrites an earlier one. fetchCapabilities already caches the document on success, so
		// the put below stores that same object again.
		WMSCapabilities capabilities = capabilitiesCache.get(version);
		if (null == capabilities) {
			capabilities = fetchCapabilities(version);
			capabilitiesCache.put(version, capabilities);
			for (int i = 0; i < capabilities.requestList.size(); i++) {
				WMSRequest wmsRequest = capabilities.requestList.get(i);
				if (("GetMap".equals(wmsRequest.name)) || ("Map".equals(wmsRequest.name))) {
					mapBaseUrl = getRequestUrl(wmsRequest, "Get");
				} else {
					if (("GetFeatureInfo".equals(wmsRequest.name))
							|| ("FeatureInfo".equals(wmsRequest.name))) {
						featureInfoBaseUrl = getRequestUrl(wmsRequest, "Get");
					} else if ("GetLegendGraphic".equals(wmsRequest.name)) {
						legendBaseUrl = getRequestUrl(wmsRequest, "Get");

					}
				}
			}
			// The check reads the field, so a base URL kept from an earlier version also satisfies
			// it.
			if (mapBaseUrl == null) {
				throw new WMSServiceException();
			}
		}
		// Set after a cache hit too, so the flag is never true before some version has been
		// loaded.
		capabilitiesLoaded.set(true);
	}


	/**
	 * Picks the URL of the first DCP entry whose method name equals methodName exactly, such as
	 * "Get", and ignores "Post" entries. With no match, url stays null and buildRequestUrl returns
	 * null.
	 */
	private String getRequestUrl(WMSRequest wmsRequest, String methodName) {
		String url = null;
		int index = 0;
		while (index < wmsRequest.dcpList.size() && url == null) {
			DCPType dcpType = wmsRequest.dcpList.get(index);
			if (methodName.equals(dcpType.methodName)) {
				url = dcpType.url;
			}
			index++;
		}
		return buildRequestUrl(url);
	}



	/**
	 * Returns null for a null URL. Otherwise it returns the DCP URL ready for parameters to be
	 * appended, ending in '?' or '&'.
	 */
	private String buildRequestUrl(String url) {
		if (url == null) {
			return null;
		}

		// When the stored service URL carries its own query string, that query is copied onto each
		// Get URL from the capabilities. For example, "x/wms?map=a" is stored as "x/wms?map=a&",
		// so tmp is "/wms?map=a&" and pattern is "?map=a&". A DCP URL "y/ows" becomes
		// "y/ows?map=a&", "y/ows?" becomes "y/ows?map=a&", and "y/ows?s=1" becomes
		// "y/ows?s=1&map=a&". Either way the result ends in '&', ready for more parameters.
		if (!serviceUrl.endsWith("?") && serviceUrl.contains("?")) {
			String tmp = serviceUrl.substring(serviceUrl.lastIndexOf('/', serviceUrl.indexOf('?')));
			String pattern = tmp.substring(tmp.indexOf('?'));
			if (url.endsWith("?") || url.endsWith("&")) {
				pattern = pattern.substring(1);
			} else if (url.contains("?")) {
				pattern = '&' + pattern.substring(1);
			}
			return url + pattern;
		}

		// With no query string in the stored service URL, only a separator is added. A DCP URL
		// without any '/' throws IllegalArgumentException here.
		return appendUrlSeparator(url);
	}

	private String appendUrlSeparator(String url) {

		String tmpUrl = null;

		// Leaves URLs that already end in '?' or '&' unchanged. Otherwise it adds '?' when the URL
		// has no '?', and '&' when it has one. For example, "x/wms" becomes "x/wms?" and
		// "x/wms?a=1" becomes "x/wms?a=1&". A URL without any '/' is rejected.
		if (url.endsWith("?") || url.endsWith("&")) {
			tmpUrl = url;
		} else {
			int ind = url.lastIndexOf('/');

			if (ind == -1) {
				throw new IllegalArgumentException(resourceManager
						.getMessage("OGC.WMSClient111.checkUrl.failed", url));
			}

			if (url.indexOf('?') == -1) { // 添加"?"
				tmpUrl = url + '?';
			} else {
				tmpUrl = url + '&';
			}

		}

		return tmpUrl;
	}

	private String buildCapabilitiesUrl(String version) {
		StringBuilder builder = new StringBuilder(this.serviceUrl);

		builder.append("VERSION=");
		builder.append(version);
		builder.append("&SERVICE=WMS");
		builder.append("&REQUEST=GetCapabilities");


		return builder.toString();
	}

	/**
	 * A null document yields an exception with a fixed message. A document without
	 * ServiceException elements yields null, which the caller reads as no error. Otherwise the
	 * texts of all ServiceException elements are joined with no separator into a single message.
	 */
	private WMSServiceException createServiceException(Document capabilitiesDoc) {
		if (capabilitiesDoc == null) {
			return new WMSServiceException(this.resourceManager.getMessage(
					"OGC.WMSClient111.createWmsServiceException.docInfo.null"));
		}

		NodeList errorNodes = capabilitiesDoc
				.getElementsByTagName("ServiceException");
		if (errorNodes == null || errorNodes.getLength() == 0) {
			return null;
		}

		StringBuilder msg = new StringBuilder();
		Node curNode = null;
		for (int i = 0; i < errorNodes.getLength(); i++) {
			curNode = errorNodes.item(i);
			if (curNode.getNodeName().equals("ServiceException")) {
				msg.append(XMLReader.getNodeValue(curNode));
			}
		}

		return new WMSServiceException(msg.toString());
	}

	/**
	 * A missing GetFeatureInfo or FeatureInfo child leads to an empty array rather than an error,
	 * so a server that offers only GetMap still parses.
	 */
	private String[] parseFeatureInfoFormats(Node featureRequestNode)
			throws XPathExpressionException, WMSServiceException {
		String[] formats;
		try {
			formats = XMLReader.getChildNodeValues(
					getChildNodeByName(featureRequestNode,
							"GetFeatureInfo,FeatureInfo"), FORMAT_TAG);
		}
		// 某些WMS服务只有GetMap节点而没有GetFeatureInfo
		catch (WMSServiceException e) {
			formats = new String[0];
		}
		return formats;
	}

	/**
	 * childName holds alternatives separated by commas, such as "GetMap,Map". Only direct element
	 * children are examined, in document order, and the first one whose name matches any
	 * alternative exactly (case-sensitive) is returned. When none matches, a WMSServiceException
	 * naming the whole alternative list is thrown.
	 */
	private Node getChildNodeByName(Node parent, String childName) throws XPathExpressionException, WMSServiceException {

		Node node = null;
		String[] names = childName.split(",");

		NodeList nodeList = parent.getChildNodes();

		if (nodeList != null && names != null) {
			loop: for (int i = 0; i < nodeList.getLength(); i++) {
				Node curNode = nodeList.item(i);
				if (curNode.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}

				for (String name : names) {
					if (curNode.getNodeName().equals(name)) {
						node = curNode;
						break loop;
					}
				}
			}
		}

		if (node == null) {
			String msg = resourceManager
					.getMessage(
							"OGC.WMSProvider111.getChildeNode.NotFoundNode",
							childName);
			throw new WMSServiceException(msg);
		}

		return node;
	}

	private Rectangle2D parseBounds(Node layerNode, String srsName, String version)
			throws WMSServiceException {
		Rectangle2D bounds = null;
		Node node = null;
		String name = "CRS";
		if (version.equals(VERSION_1_0_0) || version.equals(VERSION_1_1_1)) {
			name = "SRS";
		}
		try {
			// A new XPath object is created on each call, so no XPath state is shared between
			// calls.
			javax.xml.xpath.XPathFactory factory = XPathFactory.newInstance();
			XPath xPath = factory.newXPath();

			if (StringUtils.isEmpty(srsName)) {
				node = XMLTool.getChildNode(layerNode, "LatLonBoundingBox");
				if (node == null) {
					//默认取4326
					node = (Node) xPath.evaluate(String.format("BoundingBox[@%s='EPSG:4326']", name), layerNode, XPathConstants.NODE);
					if(node == null){
						//也可能是CRS:84
						node = (Node) xPath.evaluate(String.format("BoundingBox[@%s='CRS:84']", name), layerNode, XPathConstants.NODE);
					}
				}
			} else {
				// 如果 bounding box 中有请求的srs 节点，则读取其相应的属性值，否则读取经纬度框的属性值
				// 都没有时，如果只有一个坐标系和一个boundingbox，才取该BoundingBox
				node = (Node) xPath.evaluate(
						String.format("BoundingBox[@%s='" + srsName + "']", name), layerNode, XPathConstants.NODE);
				if (node == null) {
					node = XMLTool.getChildNode(layerNode, "LatLonBoundingBox");
				}
				if (node == null) {
					node = (Node) xPath.evaluate(String.format("BoundingBox[@%s='" + srsName.split(":")[1] + "']", name), layerNode,
							XPathConstants.NODE);
				}
				Node[] referenceSystemNodes = XMLTool.getChildNodes(layerNode, name);
				Node[] children = XMLTool.getChildNodes(layerNode, "BoundingBox");
				if (node == null && referenceSystemNodes.length == 1 && children.length == 1) {
					node = XMLTool.getChildNode(layerNode, "BoundingBox");
				}
			}
		} catch (XPathExpressionException e) {
			// An XPath error gives null bounds, which parseLayer treats like a layer without
			// bounds.
			return null;
		}

		if (node != null) {
			try {
				double minX = Double.parseDouble(XMLTool.getAttribute(node, "minx"));
				double minY = Double.parseDouble(XMLTool.getAttribute(node, "miny"));
				double maxX = Double.parseDouble(XMLTool.getAttribute(node, "maxx"));
				double maxY = Double.parseDouble(XMLTool.getAttribute(node, "maxy"));

				// 判断边界值是否需要调换
				if (BBoxUtil.isReverse(srsName, version, srsNames)) {
					bounds = new Rectangle2D(minY, minX, maxY, maxX);
				} else {
					bounds = new Rectangle2D(minX, minY, maxX, maxY);
				}

			} catch (NumberFormatException e) {
				// A non-numeric attribute gives null bounds; the EX_GeographicBoundingBox branch
				// is not tried in that case.
				bounds = null;
			}
		} else {
			// 读取 EX_GeographicBoundingBox 的经纬度边界
			// 如果 Capabilities 文档中没有 GeographicBoundingBox 节点，则返回 null
			node = XMLTool.getChildNode(layerNode, "EX_GeographicBoundingBox");
			// These values are never swapped. A parse failure here is not caught, so
			// NumberFormatException leaves the method.
			if (node != null) {
				double minX = Double.parseDouble(XMLTool.getChildNode(node, "westBoundLongitude").getFirstChild().getNodeValue());
				double minY = Double.parseDouble(XMLTool.getChildNode(node, "southBoundLatitude").getFirstChild().getNodeValue());
				double maxX = Double.parseDouble(XMLTool.getChildNode(node, "eastBoundLongitude").getFirstChild().getNodeValue());
				double maxY = Double.parseDouble(XMLTool.getChildNode(node, "northBoundLatitude").getFirstChild().getNodeValue());
				bounds = new Rectangle2D(minX, minY, maxX, maxY);
			}
		}

		return bounds;
	}

	/**
	 * Reads the feature-info formats from the Request node, and from its parent if that throws.
	 * Each element child of Request becomes a WMSRequest with its formats and DCP URLs. Finally
	 * the GetMap (or Map) formats are read; a missing GetMap or Map child throws
	 * WMSServiceException.
	 */
	private void parseRequests(WMSCapabilities cap, Node requestNode)
			throws XPathExpressionException, WMSServiceException {
		final String GETMAP = "GetMap,Map";
		final String DCP_URL = "OnlineResource/@href";
		final String DCP = "DCPType/HTTP/*";
		String[] formats = null;

		try {
			formats = parseFeatureInfoFormats(requestNode);
		}
		catch (WMSServiceException e) {
			formats = parseFeatureInfoFormats(requestNode.getParentNode());
		}
		if (formats != null) {
			cap.featureInfoFormats = formats;
		} else {
			String msg = resourceManager.getMessage("OGC.WMSProvider111.getCapabilities.Capabilities.GetFeatureFormatFaild");
			throw new WMSServiceException(msg);
		}

		javax.xml.xpath.XPathFactory factory = XPathFactory.newInstance();
		XPath xPath = factory.newXPath();

		// "*" selects all element children in document order, so each request element,
		// GetCapabilities included, becomes an entry named by its element name.
		NodeList children = (NodeList) xPath.evaluate("*", requestNode,
				XPathConstants.NODESET);

		WMSRequest request = null;
		cap.requestList = new ArrayList<WMSRequest>();
		for (int i = 0; i < children.getLength(); i++) {
			Node item = children.item(i);
			request = new WMSRequest();

			request.name = item.getNodeName();
			request.formats = XMLReader.getChildNodeValues(item, FORMAT_TAG);
			NodeList dcpNodes = (NodeList) xPath.evaluate(DCP, item,
					XPathConstants.NODESET);

			for (int j = 0; j < dcpNodes.getLength(); j++) {
				Node dcpNode = dcpNodes.item(j);
				DCPType dcpType = new DCPType();

				dcpType.methodName = dcpNode.getNodeName();

				dcpType.url = (String) xPath.evaluate(DCP_URL, dcpNode,
						XPathConstants.STRING);

				request.dcpList.add(dcpType);
			}

			cap.requestList.add(request);
		}

		Node mapNode = getChildNodeByName(requestNode, GETMAP);
		cap.mapFormats = XMLReader.getChildNodeValues(mapNode, FORMAT_TAG);
	}

	/**
	 * Handles the root Layer. Its queryable flag, Title, SRS or CRS list and bounds serve as
	 * defaults for its children. A root without child layers becomes the only layer. Otherwise
	 * each direct child layer is parsed twice: once with the Title fallback for names into
	 * cap.layers, and once without it into the client's list.
	 */
	private void parseLayers(WMSCapabilities cap, Node layerNode, String version)throws XPathExpressionException, WMSServiceException {

		javax.xml.xpath.XPathFactory factory = XPathFactory.newInstance();
		XPath xPath = factory.newXPath();
		boolean queryable = false;
		Node node = null;
		String srsName = null;

		// evaluate returns "" when the attribute is missing, so only the exact value "1" sets the
		// flag; "true" or "0" leave it false.
		if (xPath.evaluate("@queryable", layerNode).equals("1")) {
			queryable = true;
		}

		cap.mapTitle = XMLTool.getNodeText(XMLTool.getChildNode(layerNode, TITLE_TAG));

		
		 // WMS 1.0.0和1.1.1都用SRS区分coordsys节点，而WMS 1.3.0改为CRS了
		if (version.equals(VERSION_1_0_0) || version.equals(VERSION_1_1_1)) {
			// The SRS values are filtered before the first one is taken. For example,
			// ["EPSG:3857", "CRS:84"] becomes ["EPSG:4326", "EPSG:3857"], so srsName is EPSG:4326.
			cap.srss = XMLReader.getChildNodeValues(layerNode, "SRS");
			if (cap.srss != null) {
				cap.srss = filterSrsNames(cap.srss);
				// 目前仅考虑默认坐标系为单一坐标系时的响应
				// 即添加srsName参数用于判断缺省情况时的rectangle
				srsName = cap.srss[0];
			}
		} 
		else {
			cap.crss = XMLReader.getChildNodeValues(layerNode, "CRS");
			if (cap.crss != null) {
				// For example, ["CRS:84", "EPSG:4326", "AUTO:42001"] becomes ["EPSG:4326",
				// "CRS:84"], so srsName is EPSG:4326 and the AUTO code is dropped.
				cap.crss = normalizeCrsNames(cap.crss);
				srsName = cap.crss[0];
			}
		}
		
		// 获得默认的bounds，之所以采用默认值是因为底下直属于第一级root图层的子图层未必有LatLong的boundingbox
		Rectangle2D defaultBounds = parseBounds(layerNode, srsName, version);

		
		Node[] layerNodes = XMLTool.getChildNodes(layerNode, "Layer");
		if (ArrayUtils.isEmpty(layerNodes)) {
			WMSLayer layer = new WMSLayer();
			layer.type = LayerType.WMS;
			layer.bounds = defaultBounds;
			layer.queryable = queryable;
			layer.title = cap.mapTitle;
			layer.name = getLayerName(layerNode, true);
			layer.caption = layer.title;
			cap.layers.add(layer);
			
			// The copy receives the name without the Title fallback, so a root layer without a
			// Name gets "" in the client's list but its Title in cap.layers.
			WMSLayer layer1 = (WMSLayer)layer.copy();
			layer1.name = getLayerName(layerNode, false);
			lyrs.add(layer1);
			return;
		}

		for (int i = 0; i < layerNodes.length; i++) {
			node = layerNodes[i];
			// The first pass, with the Title fallback, goes to the capabilities object.
			WMSLayer sLayer = parseLayer(node, queryable, defaultBounds,srsName, version, true);
			cap.layers.add(sLayer);
			
			// The second pass parses the same node again from scratch, without the Title fallback,
			// for the client's list returned by getLayers.
			sLayer = parseLayer(node, queryable, defaultBounds,srsName, version, false);
			lyrs.add(sLayer);
		}
	}

	/**
	 * 过滤支持的SRS 同时异常情况和模糊匹配
	 * 
	 * @param orignSrsNames
	 *            原始SRS
	 * @return 过滤后的支持的SRS
	 */
	private String[] filterSrsNames(String[] orignSrsNames) {
		// Keeps codes that match EPSG:digits case-insensitively and maps any CRS:84 to EPSG:4326.
		// Other codes and exact duplicates are dropped, and EPSG:4326 is moved to the front. For
		// example, ["epsg:3857", "CRS:84", "AUTO:1"] gives ["EPSG:4326", "epsg:3857"]; the
		// original case of EPSG codes is kept.
		List<String> filterSrsNames = new ArrayList<String>();
		String epsg4326 = "EPSG:4326";
		for (String srss : orignSrsNames) {
			if (srss.equalsIgnoreCase(CRS_84) && !filterSrsNames.contains(epsg4326)) {
				filterSrsNames.add(epsg4326);
			} else if (srss.toUpperCase().matches("EPSG:[0-9]+") && !filterSrsNames.contains(srss)) {
				filterSrsNames.add(srss);
			}
		}
		// Moving EPSG:4326 to the front makes it the default that parseLayers and the URL builders
		// take from index 0.
		if (filterSrsNames.contains(epsg4326)) {
			filterSrsNames.remove(epsg4326);
			filterSrsNames.add(0, epsg4326);
		}
		return filterSrsNames.toArray(new String[filterSrsNames.size()]);
	}

	/**
	 * 规范化CRS的取值
	 * 
	 * @param orignCrsNames
	 *            原始CRS
	 * @return 规范化后的CRS
	 */
	private String[] normalizeCrsNames(String[] orignCrsNames) {
		// Works like filterSrsNames but keeps CRS:84 as its own entry instead of turning it into
		// EPSG:4326, so a list can hold both CRS:84 and EPSG:4326.
		List<String> normalizedCrsNames = new ArrayList<String>();
		String epsg4326 = "EPSG:4326";
		for (String crs : orignCrsNames) {
			if (crs.equalsIgnoreCase(CRS_84) && !normalizedCrsNames.contains(CRS_84)) {
				normalizedCrsNames.add(CRS_84);
			} else if (crs.toUpperCase().matches("EPSG:[0-9]+") && !normalizedCrsNames.contains(crs)) {
				normalizedCrsNames.add(crs);
			}
		}
		// 将EPSG:4326排在首位
		if (normalizedCrsNames.contains(epsg4326)) {
			normalizedCrsNames.remove(epsg4326);
			normalizedCrsNames.add(0, epsg4326);
		}
		return normalizedCrsNames.toArray(new String[normalizedCrsNames.size()]);
	}

	/**
	 * Builds one layer and recurses into its Layer children. The queryable flag and bounds start
	 * from the arguments, and the layer's own attribute and bounding box override them. Children
	 * receive the same queryable and parentBounds arguments that this call received, not this
	 * layer's resolved values. A layer without a Title throws WMSServiceException, and so does a
	 * layer without bounds when parentBounds is null.
	 */
	private WMSLayer parseLayer(Node layerNode, boolean queryable, Rectangle2D parentBounds, String srsName, String version, boolean chineseName)throws XPathExpressionException, WMSServiceException {
		// 解析layer 的标题等属性

		WMSLayer layer = new WMSLayer();

		layer.type = LayerType.WMS;
		layer.bounds = parentBounds;
		layer.queryable = queryable;

		String queryableAttr = XMLTool.getAttribute(layerNode, "queryable");
		if (queryableAttr.equals("1")) {
			layer.queryable = true;
		}

		Node title = XMLTool.getChildNode(layerNode, TITLE_TAG);
		if (title != null) {
			layer.title = XMLTool.getNodeText(title);
		}

		// 如果当前图层没有标题，则抛出异常
		if (layer.title == null) {
			throw new WMSServiceException(this.resourceManager.getMessage(
					"OGC.WMSClient111.getSubLayerFromNode.NodeNotFound",
					TITLE_TAG));
		}

		// With chineseName true, a layer lacking Name takes its Title as the name; with false it
		// gets "".
		layer.name = getLayerName(layerNode, chineseName);
		layer.caption = layer.title;
		
		// 如果 bounds 节点不存在就使用父图层的 bounds，父图层也没有则抛出异常
		Rectangle2D bounds = parseBounds(layerNode, srsName, version);
		if (bounds != null) {
			layer.bounds = bounds;
		} else if(parentBounds == null){
			
			throw new WMSServiceException(this.resourceManager.getMessage("OGC.WMSClient111.getSubLayerFromNode.NodeNotFound","BBOX"));
		} else{
			layer.bounds = parentBounds;
		}

		// 遍历当前节点的所有子节点
		Node[] subNodeList = XMLTool.getChildNodes(layerNode, "Layer");
		// The recursion ends at layers with no Layer children.
		if (subNodeList != null) {
			for (int i = 0; i < subNodeList.length; i++) {
				WMSLayer sLayer = parseLayer(subNodeList[i], queryable,
						parentBounds, srsName, version, chineseName);
				layer.subLayers.add(sLayer);
			}
		}

		return layer;
	}

	/**
	 * Prefers the text of the Name child. For example, a layer with Title "Roads" and no Name gets
	 * "Roads" when chineseName is true, and the empty string otherwise.
	 */
	private static String getLayerName(Node layerNode, boolean chineseName) {
		Node name = XMLTool.getChildNode(layerNode, "Name");
		if (name != null) {
			return XMLTool.getNodeText(name);
		}

		if (chineseName) {
			Node title = XMLTool.getChildNode(layerNode, TITLE_TAG);

			if (title != null) {
				return XMLTool.getNodeText(title);
			}
		}

		// 如果名称节点不存在，且 chineseName 为 false 或标题节点不存在，就返回默认值空字符串
		return "";
	}

	@Override
	public Map<Layer, QueryResult> getFeatureInfoMap(String version, WMSQueryParameter parameter)
			throws OGCException {
		return null;
	}// end-method getFeatureInfoMap

	/**
	 * Since fetchCapabilities answers from the cache that loadCapabilities has just filled,
	 * repeated calls for a version return the same object without another request.
	 */
	@Override
	public WMSCapabilities getCapabilities(String version)
			throws WMSServiceException {
		// 请求Capabilities文档
		this.loadCapabilities(version);
		
		return this.fetchCapabilities(version);
	}

	// 读取Capabilities文件的内容
	private WMSCapabilities fetchCapabilities(String version) {
		// On a cache hit the cached object is returned. Otherwise the steps run in order: fetch
		// the document with the credentials, throw any ServiceException, find the
		// WMT_MS_Capabilities root (the 1.0.0 and 1.1.1 name) or else WMS_Capabilities (the 1.3.0
		// name), then parse Service, Capability, Request, the optional Exception element and
		// Layer. The result is cached only after all parsing succeeds, so a failed fetch leaves no
		// entry and the next call tries again.
		WMSCapabilities cap = capabilitiesCache.get(version);

		if (cap == null) {

			Exception exception = null;
			try {
				// 用用户名和密码签名
				Document capabilitiesDoc = XMLReader.getDocumentByPraseUrl(Tool.setProxyRequestParameter(this.buildCapabilitiesUrl(version)), userName, password);

				WMSServiceException e = createServiceException(capabilitiesDoc);

				if (e != null) {
					// A server-reported error leaves here directly, with the concatenated
					// ServiceException text as its message.
					throw e;
				}

				cap = new WMSCapabilities();
				cap.version = version;
				cap.layers = new ArrayList<WMSLayer>();

				Node wms_capNode = null;
				try {
					// The document node's children include the root element, so the root can be
					// found by name like any other child.
					wms_capNode = getChildNodeByName(
							capabilitiesDoc, "WMT_MS_Capabilities");
				} catch (WMSServiceException ex) {
					wms_capNode = getChildNodeByName(
							capabilitiesDoc, "WMS_Capabilities");
				}

				Node serNode = getChildNodeByName(wms_capNode, "Service");

				parseService(cap, serNode);

				NodeList capNodeList = capabilitiesDoc
						.getElementsByTagName("Capability");
				// getElementsByTagName searches the whole document, so this is the first
				// Capability element in document order, wherever it occurs.
				Node capNode = capNodeList.item(0);

				if (capNode == null) {
					String msg = resourceManager
							.getMessage("OGC.WMSProvider111.getCapabilities.Capabilities.NotFound");
					throw new WMSServiceException(msg);
				}

				Node reqNode = getChildNodeByName(capNode, "Request");

				parseRequests(cap, reqNode);

				Node exceptNode = null;

				// A missing Exception element is allowed; checkExceptionNode then supplies default
				// formats.
				try {
					exceptNode = getChildNodeByName(capNode, "Exception");
				} catch (WMSServiceException ex) {

				}

				cap.exceptionTypes = checkExceptionNode(exceptNode);

				if (cap.exceptionTypes == null) {
					String msg = resourceManager
							.getMessage("OGC.WMSProvider111.getCapabilities.Capabilities.NotFound");
					throw new WMSServiceException(msg);
				}

				// Only the first direct Layer child of Capability is parsed as the root of the
				// layer tree.
				Node layerNode = getChildNodeByName(capNode, "Layer");

				parseLayers(cap, layerNode, version);

			} catch (HttpException e) {
				exception = e;
			} catch (IOException e) {
				exception = e;
			} catch (XPathExpressionException e) {
				exception = e;
			}

			// Checked HTTP, IO and XPath failures are wrapped in WMSServiceException with the
			// original as the cause. A WMSServiceException thrown inside the try is not caught by
			// these handlers and leaves the method unchanged.
			if (exception != null) {
				throw new WMSServiceException(exception.getMessage(), exception);
			}

			// 若无异常则加入缓存
			capabilitiesCache.put(version, cap);
		}

		return cap;
	}

	/**
	 * 读取 Exception 节点支持的异常格式。
	 *
	 * @param exceptNode Exception 节点，可为 null
	 * @return 异常格式列表
	 * @throws XPathExpressionException
	 */
	public String[] checkExceptionNode(Node exceptNode) throws XPathExpressionException {
		// 如果 exceptNode 不存在就设为默认的能解析的最好格式
		String[] formats;
		// The null case supplies the default formats; otherwise the Format children of the
		// Exception element are read.
		if (exceptNode == null) {
			formats = new String[] { "application/vnd.ogc.se_xml", "XML" };
		} else {
			formats = XMLReader.getChildNodeValues(exceptNode, FORMAT_TAG);
		}
		return formats;
	}

	/**
	 * Child names are matched case-insensitively and unknown children are ignored. When an element
	 * repeats, the last one wins. cap.serviceDescription is always set, even if no child is
	 * recognized.
	 */
	private void parseService(WMSCapabilities cap, Node serNode) throws XPathExpressionException {
		ServiceDescription ser = new ServiceDescription();
		NodeList children = serNode.getChildNodes();

		Node curNode;
		for (int i = 0; i < children.getLength(); i++) {
			curNode = children.item(i);
			String curName = curNode.getNodeName();

			if (curName.equalsIgnoreCase("Name")) {
				ser.name = XMLReader.getNodeValue(curNode);
			} else if (curName.equalsIgnoreCase("Title")) {
				ser.title = XMLReader.getNodeValue(curNode);
			} else if (curName.equalsIgnoreCase("Abstract")) {
				ser.serviceAbstract = XMLReader.getNodeValue(curNode);
			} else if (curName.equalsIgnoreCase("Fees")) {
				ser.fees = XMLReader.getNodeValue(curNode);
			} else if (curName.equalsIgnoreCase("AccessConstraints")) {
				ser.accessConstraints = XMLReader.getNodeValue(curNode);
			} else if (curName.equalsIgnoreCase("KeywordList")) {
				ser.keywords = XMLReader.getChildNodeValues(curNode, "Keyword");
			} else if (curName.equalsIgnoreCase("ContactInformation")) {
				parseContactInformation(ser, curNode);
			}

		}

		cap.serviceDescription = ser;
	}

	/**
	 * ContactPersonPrimary and ContactAddress are read one level deeper for their nested fields.
	 * Names are matched case-insensitively, and a ContactInformation object is attached even when
	 * no field is found.
	 */
	private void parseContactInformation(ServiceDescription ser, Node node) {

		ContactInformation cont = new ContactInformation();

		NodeList children = node.getChildNodes();
		Node curNode;
		for (int i = 0; i < children.getLength(); i++) {
			curNode = children.item(i);
			String curName = curNode.getNodeName();

			if (curName.equalsIgnoreCase("ContactPersonPrimary")) {

				NodeList innerChildren = curNode.getChildNodes();
				Node innerCurNode;
				for (int j = 0; j < innerChildren.getLength(); j++) {
					innerCurNode = innerChildren.item(j);
					if (innerCurNode.getNodeName().equalsIgnoreCase("ContactPerson")) {
						cont.person = XMLReader.getNodeValue(innerCurNode);
					} else if (innerCurNode.getNodeName().equalsIgnoreCase("ContactOrganization")) {
						cont.organization = XMLReader.getNodeValue(innerCurNode);
					}
				}
			} else if (curName.equalsIgnoreCase("ContactPosition")) {
				cont.position = XMLReader.getNodeValue(curNode);
			} else if (curName.equalsIgnoreCase("ContactAddress")) {
				NodeList innerChildren = curNode.getChildNodes();
				Node innerCurNode;
				for (int j = 0; j < innerChildren.getLength(); j++) {
					innerCurNode = innerChildren.item(j);
					String innerCurName = innerCurNode.getNodeName();

					if (innerCurName.equalsIgnoreCase("AddressType")) {
						cont.addressType = XMLReader.getNodeValue(innerCurNode);
					} else if (innerCurName.equalsIgnoreCase("Address")) {
						cont.address = XMLReader.getNodeValue(innerCurNode);
					} else if (innerCurName.equalsIgnoreCase("City")) {
						cont.city = XMLReader.getNodeValue(innerCurNode);
					} else if (innerCurName.equalsIgnoreCase("StateOrProvince")) {
						cont.stateOrProvince = XMLReader.getNodeValue(innerCurNode);
					} else if (innerCurName.equalsIgnoreCase("PostCode")) {
						cont.postCode = XMLReader.getNodeValue(innerCurNode);
					} else if (innerCurName.equalsIgnoreCase("Country")) {
						cont.country = XMLReader.getNodeValue(innerCurNode);
					}
				}
			} else if (curName.equalsIgnoreCase("ContactVoiceTelephone")) {
				cont.voiceTelephone = XMLReader.getNodeValue(curNode);
			} else if (curName.equalsIgnoreCase("ContactFacsimileTelephone")) {
				cont.facsimileTelephone = XMLReader.getNodeValue(curNode);
			} else if (curName.equalsIgnoreCase("ContactElectronicMailAddress")) {
				cont.electronicMailAddress = XMLReader.getNodeValue(curNode);
			}

		}

		ser.contactInformation = cont;
	}


	/**
	 * Loads the capabilities, builds the request URL, fetches the response with the credentials
	 * and parses it. Checked failures are wrapped in WMSServiceException. An
	 * IllegalArgumentException from building the URL, such as for a null parameter or empty layer
	 * names, is not caught here and leaves unchanged.
	 */
	@Override
	public WMSFeatureInfo[] getFeatureInfo(String version, WMSQueryParameter wmsQueryParam) throws WMSServiceException {

		loadCapabilities(version);
		// 用用户名和密码签名
		Exception exception = null;
		try {
			Document featureinfoDoc;

			featureinfoDoc = XMLReader.getDocumentByPraseUrl(Tool.setProxyRequestParameter(buildFeatureInfoUrl(version, wmsQueryParam)), userName, password);
			List<WMSFeatureInfo> list = parseFeatureInfo(featureinfoDoc, version);
			return list.toArray(new WMSFeatureInfo[list.size()]);
		} catch (HttpException e) {
			exception = e;
		} catch (IOException e) {
			exception = e;
		} catch (XPathExpressionException e) {
			exception = e;
		}
		// This line runs only after one of the handlers above has run, so exception is never null
		// here.
		String msg = exception.getMessage();
		throw new WMSServiceException(msg, exception);
	}

	/**
	 * 构造 get feature info 的请求 URL
	 */
	private String buildFeatureInfoUrl(String version, WMSQueryParameter wmsQueryParam) {
		// The base comes from loadCapabilities and already ends in '?' or '&', so VERSION can
		// follow it directly.
		StringBuilder req = new StringBuilder(featureInfoBaseUrl);
		
		// 添加参数
		if (wmsQueryParam == null) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_KEY, "wmsQueryParam"));
		}

		// Both lists must hold at least one name; joinLayerNames throws IllegalArgumentException
		// otherwise.
		String layersValue = joinLayerNames(wmsQueryParam.layers);
		String queryLayerValue = joinLayerNames(wmsQueryParam.queryLayers);

		req.append("VERSION=").append(version);
		req.append("&SERVICE=WMS");
		req.append("&REQUEST=GetFeatureInfo");

		// The joined list is form-encoded, so "roads,rivers" is sent as "roads%2Crivers".
		req.append("&LAYERS=").append(urlEncode(layersValue));

		// WMS 1.0.0、1.1.1，坐标参数为SRS，其它为CRS
		if (!version.equals(VERSION_1_0_0) && !version.equals(VERSION_1_1_1)) {
			req.append("&CRS=");

			// Without an explicit CRS the first normalized CRS of the root layer is used, which is
			// EPSG:4326 when the server offers it. This reads the cache filled by loadCapabilities
			// for the same version.
			String crsValue = wmsQueryParam.crs == null ? capabilitiesCache.get(version).crss[0] : wmsQueryParam.crs;
			// 生成正向BBox
			String bbox = BBoxUtil.getRequestBound(version, wmsQueryParam.bounds, crsValue, this.srsNames);
			req.append(crsValue).append("&BBOX=").append(bbox);
		} else {
			req.append("&SRS=");
			String srsValue = wmsQueryParam.srs == null ? capabilitiesCache.get(version).srss[0] : wmsQueryParam.srs;
			// 生成正向BBox
			String bbox = BBoxUtil.getRequestBound(version, wmsQueryParam.bounds, srsValue, this.srsNames);
			req.append(srsValue).append("&BBOX=").append(bbox);
		}

		req.append("&WIDTH=").append(wmsQueryParam.width);
		req.append("&HEIGHT=").append(wmsQueryParam.height);

		req.append("&QUERY_LAYERS=").append(urlEncode(queryLayerValue));
		// INFO_FORMAT, X, Y and EXCEPTIONS are appended without encoding, so their values must
		// already be valid in a URL.
		req.append("&INFO_FORMAT=").append(wmsQueryParam.infoFormat);
		req.append("&X=").append(wmsQueryParam.x);
		req.append("&Y=").append(wmsQueryParam.y);

		req.append("&EXCEPTIONS=").append(wmsQueryParam.exceptions);
		// LAYERDEFS is sent only when it is non-blank, and it is always encoded.
		if (StringUtils.isNotBlank(wmsQueryParam.layerDefs)) {
			req.append("&LAYERDEFS=").append(urlEncode(wmsQueryParam.layerDefs));
		}

		return req.toString();
	}// end-method buildFeatureInfoUrl

	/**
	 * URL 编码，编码失败时返回原字符串
	 */
	private String urlEncode(String urlStr) {
		// URLEncoder applies form encoding, so a space becomes '+'. The charset comes from the
		// system property named above and defaults to utf-8. An unknown charset logs a warning and
		// returns the input unencoded.
		String result = urlStr;
		try {
			result = URLEncoder.encode(urlStr, URL_CHARSET);
		} catch (UnsupportedEncodingException e) {
			logger.warn(resourceManager.getMessage("OGC.WMSClient111.encodeURL.UnsupportedEncodingException", urlStr, URL_CHARSET));
		}
		return result;
	}

	/**
	 * When a document contains FeatureInfoResponse elements, only that shape is parsed; the
	 * FeatureInfo shape is tried only without them. A document with neither gives an empty list,
	 * not an error.
	 */
	private List<WMSFeatureInfo> parseFeatureInfo(Document doc, String version) throws XPathExpressionException {
		ArrayList<WMSFeatureInfo> infos = new ArrayList<WMSFeatureInfo>();

		NodeList responseNodes = doc.getElementsByTagName("FeatureInfoResponse");

		// FeatureInfoResponse 形式的响应
		if (responseNodes != null && responseNodes.getLength() != 0) {
			this.parseFeatureInfoResponse(infos, doc, version);
		} else {
			// FeatureInfo 形式的响应
			responseNodes = doc.getElementsByTagName("FeatureInfo");

			if (responseNodes != null && responseNodes.getLength() != 0) {
				this.parseFeatureInfoElements(infos, doc, version);
			}
		}

		return infos;
	}

	/**
	 * 解析 FeatureInfoResponse 形式的响应结果
	 *
	 * @param infos
	 * @param doc
	 * @param version
	 * @throws XPathExpressionException
	 */
	private void parseFeatureInfoResponse(List<WMSFeatureInfo> infos, Document doc, String version) throws XPathExpressionException {
		// Each "fields" child of each FeatureInfoResponse becomes one feature, with row 0 of its
		// attributes as names and row 1 as values. Children whose attributes come back null are
		// skipped.
		Node item;
		Node field;
		WMSFeatureInfo featureInfo;
		String[][] attributes;
		NodeList responseNodes = doc.getElementsByTagName("FeatureInfoResponse");

		if (responseNodes != null && responseNodes.getLength() != 0) {
			for (int matchIndex = 0; matchIndex < responseNodes.getLength(); matchIndex++) {
				item = responseNodes.item(matchIndex);
				NodeList children = item.getChildNodes();
				for (int j = 0; j < children.getLength(); j++) {
					field = children.item(j);
					if (field.getNodeName().equals("fields")) {
						attributes = XMLReader.getNodeAttributes(field);
						if (attributes == null) {
							continue;
						}
						featureInfo = new WMSFeatureInfo();
						featureInfo.version = version;
						featureInfo.fieldNames = attributes[0];
						featureInfo.fieldValues = attributes[1];
						infos.add(featureInfo);
					}
				}
			}
		}
	}

	/**
	 * 解析 FeatureInfo 形式的响应结果
	 *
	 * @param infos
	 * @param doc
	 * @param version
	 * @throws XPathExpressionException
	 */
	private void parseFeatureInfoElements(List<WMSFeatureInfo> infos, Document doc, String version) throws XPathExpressionException {
		// Within each FeatureInfo element, the i-th "fields" child is paired with the i-th
		// "fieldvalues" child. A pair is skipped when it has no names or when the name and value
		// counts differ.
		Node infoNode;
		NodeList responseNodes = doc.getElementsByTagName("FeatureInfo");
		if (responseNodes == null || responseNodes.getLength() == 0) {
			return;
		}

		XPath xpath = XPathFactory.newInstance().newXPath();
		for (int index = 0; index < responseNodes.getLength(); index++) {
			infoNode = responseNodes.item(index);
			NodeList fieldParentNodes = (NodeList) xpath.evaluate("fields", infoNode, XPathConstants.NODESET);
			NodeList fieldValueParentNodes = (NodeList) xpath.evaluate("fieldvalues", infoNode, XPathConstants.NODESET);
			if (fieldParentNodes == null || fieldParentNodes.getLength() == 0 || fieldValueParentNodes == null || fieldValueParentNodes.getLength() == 0) {
				continue;
			}

			String[] fieldNames = null;
			String[] fieldValues = null;
			WMSFeatureInfo featureInfo = null;
			// Only the shorter list is used for pairing. For example, 3 fields and 2 fieldvalues
			// children give at most 2 features.
			int fieldCount = fieldParentNodes.getLength() < fieldValueParentNodes.getLength() ? fieldParentNodes.getLength() : fieldValueParentNodes.getLength();
			for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
				fieldNames = XMLReader.getChildNodeValues(fieldParentNodes.item(fieldIndex), "field");
				fieldValues = XMLReader.getChildNodeValues(fieldValueParentNodes.item(fieldIndex), "fieldvalue");
				if (fieldNames == null || fieldValues == null || fieldNames.length == 0 || fieldNames.length != fieldValues.length) {
					continue;
				}

				featureInfo = new WMSFeatureInfo();
				featureInfo.version = version;
				featureInfo.fieldNames = fieldNames;
				featureInfo.fieldValues = fieldValues;
				infos.add(featureInfo);

			}// end-for fieldIndex
		}// end-for index
	}// end-method parseFeatureInfoElements

	/**
	 * Returns the raw response bytes. Unlike getFeatureInfo, an IllegalArgumentException from
	 * building the URL is wrapped in WMSServiceException here as well.
	 */
	@Override
	public byte[] getMap(String version, WMSMapParameter wmsMapParam)
			throws WMSServiceException {
		loadCapabilities(version);

		byte[] data = null;
		Exception exception = null;
		try {
			String getMapUrl = getMapUrl(version, wmsMapParam);
			// The full GetMap URL, including any encoded layer names, is logged at debug level.
			logger.debug(getMapUrl);
			data = XMLReader.getBytesByURL(Tool.setProxyRequestParameter(getMapUrl),
					userName, password);
		} catch (IllegalArgumentException e) {
			exception = e;
		} catch (HttpException e) {
			exception = e;
		} catch (IOException e) {
			exception = e;
		}
		if (exception != null) {
			String msg = exception.getMessage();
			throw new WMSServiceException(msg, exception);
		}

		return data;

	}

	@Override
	public byte[] getLegendGraphic(String version, WMSMapParameter legendParm)
			throws MapException {
		// Follows the same pattern as getMap, using getLegendUrl; every failure surfaces as
		// WMSServiceException.
		loadCapabilities(version);

		byte[] data = null;
		Exception exception = null;
		try {
			String getLegendUrl = getLegendUrl(version, legendParm);
			data = XMLReader.getBytesByURL(
					Tool.setProxyRequestParameter(getLegendUrl), userName, password);
		} catch (IllegalArgumentException e) {
			exception = e;
		} catch (HttpException e) {
			exception = e;
		} catch (IOException e) {
			exception = e;
		}
		if (exception != null) {
			String msg = exception.getMessage();
			throw new WMSServiceException(msg, exception);
		}

		return data;
	}

	/**
	 * Public, but it depends on loadCapabilities having set legendBaseUrl. Only the first layer is
	 * used, and wmsMapParam.layers must hold at least one entry. SLD_BODY is encoded, while LAYER
	 * and RULE are appended as given. SLD_BODY, RULE and EXCEPTIONS appear only when they are
	 * non-blank.
	 */
	public String getLegendUrl(String version, WMSMapParameter wmsMapParam) throws IllegalArgumentException {
		if (wmsMapParam == null) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_KEY, "wmsMapParam"));
		}
		StringBuilder req = new StringBuilder(this.legendBaseUrl);
		int width = wmsMapParam.width;
		int height = wmsMapParam.height;
		String format = wmsMapParam.format;
		String exceptions = wmsMapParam.exceptions;

		req.append("&REQUEST=GetLegendGraphic");
		req.append("&VERSION=").append(version);
		req.append("&LAYER=").append(wmsMapParam.layers[0]);
		if (StringUtils.isNotBlank(wmsMapParam.sldBody)) {
			req.append("&SLD_BODY=").append(urlEncode(wmsMapParam.sldBody));
		}
		if (StringUtils.isNotBlank(wmsMapParam.rule)) {
			req.append("&RULE=").append(wmsMapParam.rule);
		}
		req.append("&WIDTH=").append(width);
		req.append("&HEIGHT=").append(height);
		req.append("&FORMAT=").append(format);

		if (StringUtils.isNotBlank(exceptions)) {
			req.append("&EXCEPTIONS=").append(exceptions);
		}

		return req.toString();
	}

	/**
	 * 构造 GetMap 请求 URL，对不同的WMS版本加以区别处理
	 *
	 * @throws IllegalArgumentException
	 */
	public String getMapUrl(String version, WMSMapParameter wmsMapParam) throws IllegalArgumentException {
		// 添加参数
		if (wmsMapParam == null) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_KEY, "wmsMapParam"));
		}
		// Public, but a version must be loaded first: the base URL and the fallback SRS or CRS
		// come from loadCapabilities. For version 1.1.1, layers ["roads"], no SRS and a cached
		// default of EPSG:4326, the result reads base +
		// "SERVICE=WMS&REQUEST=GetMap&VERSION=1.1.1&LAYERS=roads&SRS=EPSG:4326&BBOX=...".
		StringBuilder req = new StringBuilder(mapBaseUrl);

		String layersValue = urlEncode(joinLayerNames(wmsMapParam.layers));
		int width = wmsMapParam.width;
		int height = wmsMapParam.height;
		String format = wmsMapParam.format;
		String exceptions = wmsMapParam.exceptions;

		req.append("SERVICE=WMS");
		req.append("&REQUEST=GetMap");

		req.append("&VERSION=");
		req.append(version);

		req.append("&LAYERS=");
		req.append(layersValue);

		// WMS 1.0.0、1.1.1，坐标参数为SRS，其它为CRS
		if (!version.equals(VERSION_1_0_0)
				&& !version.equals(VERSION_1_1_1)) {
			req.append("&CRS=");
			// A null crs falls back to the first CRS cached for this version.
			String crsValue = wmsMapParam.crs == null ? capabilitiesCache.get(version).crss[0] : wmsMapParam.crs;
			req.append(crsValue);

			// 生成正向BBox
			req.append("&BBOX="); // 地图四个边界
			req.append(BBoxUtil.getRequestBound(version, wmsMapParam.bounds, crsValue, this.srsNames));

		} else {
			req.append("&SRS=");

			// A null srs falls back to the first SRS cached for this version, which is EPSG:4326
			// when CRS:84 or EPSG:4326 was offered.
			String srsValue = wmsMapParam.srs == null ? capabilitiesCache.get(version).srss[0] : wmsMapParam.srs;

			req.append(srsValue);

			// 生成正向BBox
			req.append("&BBOX="); // 地图四个边界
			req.append(BBoxUtil.getRequestBound(version, wmsMapParam.bounds, srsValue, this.srsNames));
		}

		req.append("&WIDTH="); // 地图宽度
		req.append(width);
		req.append("&HEIGHT="); // 地图高度
		req.append(height);
		req.append("&FORMAT="); // 地图输出格式
		req.append(format);
		req.append("&EXCEPTIONS="); // 错误信息所使用的格式
		req.append(exceptions);
		// STYLES is always sent, with an empty value when no styles are given. Several styles are
		// joined with commas and are not encoded.
		req.append("&STYLES=");

		if (wmsMapParam.styles != null && wmsMapParam.styles.length > 0) {
			req.append(wmsMapParam.styles[0]);
			for (int i = 1; i < wmsMapParam.styles.length; i++) {
				req.append(",").append(wmsMapParam.styles[i]);
			}
		}

		// TRANSPARENT is always sent, as "true" or "false".
		req.append("&TRANSPARENT=").append(wmsMapParam.transparent ? "true" : "false");

		return req.toString();
	}

	/**
	 * Joins names with commas and removes the trailing comma. ["roads", "rivers"] gives
	 * "roads,rivers,", which is cut to "roads,rivers". A single empty name gives "," and then "",
	 * which is rejected like a null or empty array.
	 */
	private String joinLayerNames(String[] layerNames) {
		if (layerNames == null || layerNames.length == 0) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_KEY, "layers"));
		}
		StringBuilder sb = new StringBuilder();

		for (String layerName : layerNames) {
			sb.append(layerName);
			sb.append(",");
		}

		String ret = sb.substring(0, sb.lastIndexOf(","));
		if (ret.length() == 0) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_KEY, "layers"));
		}

		return ret;
	}

}// end-class WMSClient
