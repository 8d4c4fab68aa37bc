/*
 * Computes the geographic footprint of a WMTS tile request. Tile coordinates come from a parameter
 * map or from a path ending in .png. computeTileBounds takes the upstream service URL from a
 * request attribute, copies a token parameter onto a GetCapabilities URL and fetches and parses
 * that XML into tile matrix sets. It then picks the matching set and matrix, derives a resolution
 * and returns the tile rectangle as a JTS polygon, also storing it on the request. Parsed
 * capabilities are held in a static bounded FIFO queue keyed by GetCapabilities URL, so later
 * tiles of the same service skip the fetch.
 */
package com.torrerio.iportal.web.proxy;

import cn.hutool.core.util.XmlUtil;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.wmts.ScaleMember;
import com.torrerio.services.wmts.TileMatrix;
import com.torrerio.services.wmts.TileMatrixSet;
import com.torrerio.services.wmts.WMTSConfigTool;
import com.torrerio.services.wmts.WellknownScaleSets;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.geotools.geometry.jts.GeometryBuilder;
import org.locationtech.jts.geom.Polygon;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 解析WMTS瓦片请求，并根据服务的GetCapabilities计算瓦片范围
 */
public class WMTSParser {

	private WMTSParser() {
	}


	private static final int CACHE_CAPACITY = 100;
	/**
	 * Shared by all threads; it holds at most 100 entries, evicts the oldest first and is searched
	 * linearly.
	 */
	protected static Queue<CapabilitiesCacheEntry> capabilitiesCache = new ArrayBlockingQueue<>(CACHE_CAPACITY);

	/**
	 * The leading greedy .* makes group 1 start as late as possible. For
	 * "/iportal/services/x/wmts/roads/GoogleMapsCompatible/3/5/9.png" the group is
	 * "/wmts/roads/GoogleMapsCompatible/3/5/9": three segments, then three all-digit segments.
	 */
	private static final String TILE_URL_REGEX = ".*(/.+/.+/.+/\\d+/\\d+/\\d+)[.]png";
	private static final Pattern TILE_URL_PATTERN = Pattern.compile(TILE_URL_REGEX);

	public static final double PixelSizeMeters = 0.00028;// 默认dpi下一个像素的大小（米）

	private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	protected static final LocLogger logger = LogUtil.getLocLogger(WMTSParser.class, resourceManager);


	/**
	 * Keys are read in lower case, the same names getUrlParameters writes. A missing or unparsable
	 * row or column becomes -1, which computeTileBounds treats as absent and answers with null.
	 */
	public static Polygon getWMTSTileBounds(HttpServletRequest req, Map<String, String> urlParams) throws IOException {
		if (urlParams == null || urlParams.size() == 0) return null;
		String version = urlParams.get("version");
		String tileMatrixSetId = urlParams.get("tilematrixset");
		String tileMatrix = urlParams.get("tilematrix");
		Integer tileRow = UrlTool.parseParamValue("tilerow", urlParams, Integer.class, null);
		Integer tileCol = UrlTool.parseParamValue("tilecol", urlParams, Integer.class, null);
		return computeTileBounds(req, version, tileMatrixSetId, tileMatrix, tileRow == null ? -1 : tileRow, tileCol == null ? -1 : tileCol);
	}

	/**
	 * Splitting the group gives six values, of which only indexes 2 to 5 (set, matrix, row,
	 * column) are used. The version stays null, so buildGetCapabilitiesURL requests 1.0.0.
	 */
	public static Polygon getWMTSTileBounds(HttpServletRequest req) throws IOException {
		String url = req.getRequestURI();
		Matcher m = TILE_URL_PATTERN.matcher(url);
		if (!m.find()) return null;
		String resourceWithDesc = m.group(1);
		String[] values = StringUtils.split(resourceWithDesc, "/");
		if (ArrayUtils.isEmpty(values) || values.length != 6) {
			return null;
		}
		String version = null;
		String txKey = values[2];
		String tyKey = values[3];
		int tileRow = NumberUtils.toInt(values[4], -1);
		int tileCol = NumberUtils.toInt(values[5], -1);
		return computeTileBounds(req, version, txKey, tyKey, tileRow, tileCol);
	}

	/**
	 * Returns null when the upstream URL attribute is missing, the set or matrix id is blank, or
	 * the row or column is -1. It also returns null when the capabilities, the set or the matrix
	 * cannot be found.
	 */
	private static Polygon computeTileBounds(HttpServletRequest req, String version, String tileMatrixSetId, String tileMatrix, int tileRow, int tileCol)
			throws IOException {
		Object srcUrlAttr = req.getAttribute("WMTS_SERVICE_ORIGINAL_URL");
		String srcServiceUrl = srcUrlAttr != null ? (String) srcUrlAttr : null;
		if (StringUtils.isAnyBlank(srcServiceUrl, tileMatrixSetId, tileMatrix) || tileRow == -1 || tileCol == -1) return null;

		// The ids are percent-decoded before matching. The set id is then compared ignoring case,
		// the matrix id exactly.
		String decodedTileMatrixSetId = URLDecoder.decode(tileMatrixSetId, StandardCharsets.UTF_8.name());
		String decodedTileMatrix = URLDecoder.decode(tileMatrix, StandardCharsets.UTF_8.name());

		String getCapUrl = buildGetCapabilitiesURL(srcServiceUrl, version);
		Map<String, String> requestUrlParams = HttpUtil.getURLParameters(GeoUtil.getProxyTargetRequestUrlAndQueryString(req).getValue());
		// The name of the token parameter is itself a parameter: with tokenName=key&key=abc,
		// "key=abc" is copied onto the GetCapabilities URL.
		String tokenName = requestUrlParams.get("tokenName");
		String token = requestUrlParams.get(tokenName);
		getCapUrl = UrlTool.addOrUpdateUrlParam(getCapUrl, tokenName, token);
		// The cache key is the full GetCapabilities URL, token included, so different tokens
		// create separate entries.
		SimpleCapabilities cap = fetchCapabilities(getCapUrl, GeoUtil.getJsessionId(req));
		if (cap == null || cap.tileMatrixSets == null) return null;

		Optional<TileMatrixSet> optionalTileMatrixSet = cap.tileMatrixSets.stream()
				.filter(aMatrixSet -> StringUtils.equalsIgnoreCase(decodedTileMatrixSetId, aMatrixSet.identifier))
				.findFirst();
		if (!optionalTileMatrixSet.isPresent()) return null;
		TileMatrixSet tileMatrixSet = optionalTileMatrixSet.get();

		Optional<TileMatrix> optionalTileMatrix = tileMatrixSet.tileMatrixs.stream()
				.filter(aMatrix -> StringUtils.equals(decodedTileMatrix, aMatrix.identifier))
				.findFirst();
		if (!optionalTileMatrix.isPresent()) return null;
		TileMatrix tileMat = optionalTileMatrix.get();

		//获取当前level的分辨率
		double zoomScale = 1 / tileMat.scaleDenominator;
		PrjCoordSys prjCoordSys = resolveCoordSys(tileMatrixSet.supportedCRS);
		// Degrees are used when the set has no CRS or the CRS resolves to no unit.
		Unit unit = Unit.DEGREE;
		if (prjCoordSys != null && prjCoordSys.coordUnit != null) {
			unit = prjCoordSys.coordUnit;
		}
		WellknownScaleSets wellKnownScaleSets = new WellknownScaleSets();
		// The tile matrix identifier is parsed as an integer level; a non-numeric identifier
		// skips the well-known scale lookup and uses the scale denominator instead.
		ScaleMember scaleMember = NumberUtils.isDigits(decodedTileMatrix)
				? wellKnownScaleSets.getScaleMember(WellknownScaleSets.getWellknownScale(tileMatrixSet.wellKnownScaleSet), Integer.parseInt(decodedTileMatrix))
				: null;
		double resolution;
		if (scaleMember != null) {
			resolution = scaleMember.getPixelSize();
		} else {
			//默认dpi = 0.0254米（1英寸） / 0.00028米 = 90.7142857142857
			resolution = TileTool.scaleToResolution(zoomScale, tileMatrixSet.dpi == null ? 90.7142857142857 : tileMatrixSet.dpi, unit);
		}
		// The bounds come from the matrix's top-left corner, the row and column and the
		// resolution. The box corners are passed as left, top, right and bottom.
		Rectangle2D bounds = WMTSConfigTool.getTileBounds(tileMat, tileRow, tileCol, resolution, prjCoordSys, null);
		GeometryBuilder geometryBuilder = new GeometryBuilder();
		Polygon polygon = geometryBuilder.box(bounds.getLeft(), bounds.getTop(), bounds.getRight(), bounds.getBottom());
		// These attributes let later code handling the same request read the tile polygon and its
		// coordinate system without recomputing them.
		req.setAttribute("originalTilePolygon", polygon);
		req.setAttribute("originalTilePrjCoordSys", prjCoordSys);
		return polygon;
	}

	/**
	 * Returns null for a blank CRS string. Otherwise the EPSG code extracted from the string
	 * selects the coordinate system.
	 */
	private static PrjCoordSys resolveCoordSys(String srs) {
		PrjCoordSys coordSys = null;
		if (StringUtils.isNotBlank(srs)) {
			int code = PrjCoordSysConversionTool.getEpsgCode(srs);
			coordSys = PrjCoordSysConversionTool.getPrjCoordSys(code);
		}
		return coordSys;
	}

	public static String buildGetCapabilitiesURL(String serviceUrl, String version) {
		String getCapUrl = serviceUrl;
		getCapUrl = UrlTool.addOrUpdateUrlParam(getCapUrl, "VERSION", StringUtils.isBlank(version) ? "1.0.0" : version);
		getCapUrl = UrlTool.addOrUpdateUrlParam(getCapUrl, "SERVICE", "WMTS");
		getCapUrl = UrlTool.addOrUpdateUrlParam(getCapUrl, "REQUEST", "GetCapabilities");
		return getCapUrl;
	}

	/**
	 * Returns null only for blank input. Otherwise the object exists even when parsing throws,
	 * because the exception is logged and the partly filled result is returned. Its tileMatrixSets
	 * stay null if no TileMatrixSet lies under Capabilities/Contents or parsing failed before they
	 * were assigned.
	 */
	protected static SimpleCapabilities getSimpleCapabilities(String capabilities) {
		SimpleCapabilities simpleCap = null;
		if (StringUtils.isNotBlank(capabilities)) {
			try {
				simpleCap = new SimpleCapabilities();
				Document document = XmlUtil.parseXml(capabilities);
				Node nCapabilities = XMLTool.getChildNode(document, "Capabilities");
				Node nTileMatrixSets = XMLTool.getChildNode(nCapabilities, "Contents");
				Node[] nTileMatrixSetArr = XMLTool.getChildNodes(nTileMatrixSets, "TileMatrixSet");
				if (ArrayUtils.isNotEmpty(nTileMatrixSetArr)) {
					List<TileMatrixSet> tileMatrixeSetList = new ArrayList<>();
					//TileMatrixSet
					for (Node nTileMatrixSet : nTileMatrixSetArr) {
						TileMatrixSet tileMatrixSet = parseTileMatrixSet(nTileMatrixSet);
						tileMatrixeSetList.add(tileMatrixSet);
					}
					simpleCap.tileMatrixSets = tileMatrixeSetList;
				}
			} catch (Exception e) {
				logger.warn(e.getMessage());
				logger.debug(e.getMessage(), e);
			}
		}
		return simpleCap;
	}

	/**
	 * Each child element is optional: a missing one leaves its field at its default. tileMatrixs
	 * stays null when there are no TileMatrix children.
	 */
	private static TileMatrixSet parseTileMatrixSet(Node nTileMatrixSet) {
		TileMatrixSet tileMatrixSet = null;
		if (nTileMatrixSet != null) {
			tileMatrixSet = new TileMatrixSet();
			//TileMatrixSet.Identifier
			{
				Node nIdentifier = XMLTool.getChildNode(nTileMatrixSet, "ows:Identifier");
				if (nIdentifier != null) {
					tileMatrixSet.identifier = nIdentifier.getTextContent();
				}
			}
			//TileMatrixSet.SupportedCRS
			{
				Node nSupportedCRS = XMLTool.getChildNode(nTileMatrixSet, "ows:SupportedCRS");
				if (nSupportedCRS != null) {
					tileMatrixSet.supportedCRS = StringUtils.trim(nSupportedCRS.getTextContent());
				}
			}
			//TileMatrixSet.WellKnownScaleSet
			{
				Node nWellKnownScaleSet = XMLTool.getChildNode(nTileMatrixSet, "WellKnownScaleSet");
				if (nWellKnownScaleSet != null) {
					tileMatrixSet.wellKnownScaleSet = nWellKnownScaleSet.getTextContent();
				}
			}
			Node[] nTileMatrixs = XMLTool.getChildNodes(nTileMatrixSet, "TileMatrix");
			if (nTileMatrixs.length > 0) {
				List<TileMatrix> tileMatrixs = new ArrayList<>();
				for (Node aTileMatrix : nTileMatrixs) {
					TileMatrix tileMatrix = parseTileMatrix(aTileMatrix);
					tileMatrixs.add(tileMatrix);
				}
				tileMatrixSet.tileMatrixs = tileMatrixs;
			}
		}
		return tileMatrixSet;
	}

	/**
	 * A malformed number makes parseDouble or parseInt throw. The exception propagates to the
	 * catch in getSimpleCapabilities, which discards the whole TileMatrixSet list.
	 */
	private static TileMatrix parseTileMatrix(Node nTileMatrix) {
		TileMatrix tileMatrix = null;
		if (nTileMatrix != null) {
			tileMatrix = new TileMatrix();
			//TileMatrix.Identifier
			{
				Node nIdentifier = XMLTool.getChildNode(nTileMatrix, "ows:Identifier");
				if (nIdentifier != null) {
					tileMatrix.identifier = nIdentifier.getTextContent();
				}
			}

			//TileMatrix.ScaleDenominator
			{
				Node nScaleDenominator = XMLTool.getChildNode(nTileMatrix, "ScaleDenominator");
				if (nScaleDenominator != null) {
					tileMatrix.scaleDenominator = Double.parseDouble(nScaleDenominator.getTextContent());
				}
			}

			{
				Node nTopLeftCorner = XMLTool.getChildNode(nTileMatrix, "TopLeftCorner");
				if (nTopLeftCorner != null) {
					tileMatrix.topLeftCorner = nTopLeftCorner.getTextContent();
				}
			}

			{
				Node nTileWidth = XMLTool.getChildNode(nTileMatrix, "TileWidth");
				if (nTileWidth != null) {
					tileMatrix.tileWidth = Integer.parseInt(nTileWidth.getTextContent());
				}
			}

			{
				Node nTileHeight = XMLTool.getChildNode(nTileMatrix, "TileHeight");
				if (nTileHeight != null) {
					tileMatrix.tileHeight = Integer.parseInt(nTileHeight.getTextContent());
				}
			}

			//注意：此xml里的matrixWidth是浮点数，而api不支持浮点，需要自己转换
			{
				Node nMatrixWidth = XMLTool.getChildNode(nTileMatrix, "MatrixWidth");
				if (nMatrixWidth != null) {
					// Rounding turns "4.0" into 4 and "3.6" into 4.
					tileMatrix.matrixWidth = (int) Math.round(Double.parseDouble(nMatrixWidth.getTextContent()));
				}
			}

			{
				Node nMatrixHeight = XMLTool.getChildNode(nTileMatrix, "MatrixHeight");
				if (nMatrixHeight != null) {
					tileMatrix.matrixHeight = (int) Math.round(Double.parseDouble(nMatrixHeight.getTextContent()));
				}
			}
		}
		return tileMatrix;
	}

	public static Map<String, String> getUrlParameters(String requestUrl) {
		//http://{server}/{rootPath}/{service}/{serviceName}/wmtsxx/{layer}/{tileMatrixSet}/{tileMatrix}/{tileRow}/{tileCol}.png?token=xxx
		StringBuilder sBuilder = new StringBuilder("");
		if (StringUtils.isNotBlank(requestUrl)) {
			String[] segments = requestUrl.split("/");
			int iServices = indexOfServicesSegment(segments);
			if (iServices != -1 && segments.length > iServices + 7) {
				int layerIndex = iServices + 3;

				// The layer text is located by its first occurrence anywhere in the URL.
				int layerStart = requestUrl.indexOf(segments[layerIndex]);
				sBuilder.append("layer=").append(requestUrl.substring(layerStart, layerStart + segments[layerIndex].length()));

				int len = segments.length;
				String tileName = segments[len - 1];
				sBuilder.append("&tilecol=").append(tileName.substring(0, tileName.lastIndexOf(".")));
				sBuilder.append("&tilerow=").append(segments[len - 2]);
				sBuilder.append("&tilematrix=").append(segments[len - 3]);
				sBuilder.append("&tilematrixset=").append(segments[len - 4]);
			}
		}

		return HttpUtil.getURLParameters(sBuilder.toString());
	}

	/**
	 * Returns the first segment exactly equal to "services", or -1 when there is none.
	 */
	private static int indexOfServicesSegment(String[] segments) {
		int servicesIndex = -1;
		for (int i = 0; i < segments.length; i++) {
			if ("services".equals(segments[i])) {
				servicesIndex = i;
				break;
			}
		}
		return servicesIndex;
	}


	private static SimpleCapabilities fetchCapabilities(String capUrl, String jsessionid) throws IOException {
		SimpleCapabilities cap = getCachedCapabilities(capUrl);
		if (cap == null) {
			String capXml = UrlTool.getResourceByUrl(capUrl, jsessionid);
			if (StringUtils.isNotBlank(capXml)) {
				cap = getSimpleCapabilities(capXml);
				// getSimpleCapabilities is non-null for any non-blank XML, so a result with null
				// tileMatrixSets is cached too, and later requests for that URL return it without
				// refetching.
				if (cap != null) {
					cacheCapabilities(capUrl, cap);
				}
			}
		}
		return cap;
	}

	private static SimpleCapabilities getCachedCapabilities(String capUrl) {
		ensureCacheInitialized();
		// URLs are compared ignoring case, and the first match returned is the oldest entry for
		// that URL.
		for (CapabilitiesCacheEntry entry : capabilitiesCache) {
			if (entry.url.equalsIgnoreCase(capUrl)) {
				return entry.capabilities;
			}
		}
		return null;
	}

	private static void ensureCacheInitialized() {
		// The field is protected and not final, so it may have been reassigned to null.
		if (capabilitiesCache == null) {
			capabilitiesCache = new ArrayBlockingQueue<>(CACHE_CAPACITY);
		}
	}

	private static void cacheCapabilities(String capUrl, SimpleCapabilities capabilities) {
		if (StringUtils.isNotBlank(capUrl) && capabilities != null) {
			ensureCacheInitialized();
			// 缓存已满时移除最早的条目
			while ((capabilitiesCache.size() >= CACHE_CAPACITY)) {
				capabilitiesCache.poll();
			}
			capabilitiesCache.offer(new CapabilitiesCacheEntry(capUrl, capabilities));
		}
	}

	static class CapabilitiesCacheEntry {
		public String url;
		public SimpleCapabilities capabilities;

		public CapabilitiesCacheEntry(String url, SimpleCapabilities capabilities) {
			this.url = url;
			this.capabilities = capabilities;
		}
	}

	static class SimpleCapabilities {
		public List<TileMatrixSet> tileMatrixSets;
	}

}
