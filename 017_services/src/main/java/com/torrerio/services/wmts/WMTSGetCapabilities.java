/*
 * Builds the WMTS 1.0.0 Capabilities XML for a published map or image source. Either constructor
 * checks its arguments and copies settings from the WMTS configuration; applyConfig first turns a
 * lone well-known scale set name into a one-element set array. The constructor then calls
 * fillTileMatrixSetList, which builds a concrete TileMatrixSet per layer and configured set into
 * tileMatrixSetList and records unusable layers in nonEarthLayers. getDoc later writes
 * identification, provider, operations and contents into one string and parses it into a DOM
 * Document. Set building also updates the shared dpi and tileMatrixList fields, so the order in
 * which sets are processed decides the recorded values.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.Node;
import com.torrerio.services.OGCException;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.Tileable;
import com.torrerio.services.components.commontypes.CoordSysType;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.ogc.ServiceIdentification;
import com.torrerio.services.ogc.ServiceProvider;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;
import com.torrerio.services.utils.ImageServiceCommonUtil;
import com.torrerio.services.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.StringUtils;
import org.geotools.referencing.CRS;
import org.opengis.geometry.Envelope;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.GeographicCRS;
import org.restlet.data.Reference;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;

/**
 * 用于获取 Capabilities.xml 的文档对象
 *
 */
public class WMTSGetCapabilities {
	/**
	 * Tag used for every ows:Identifier element, on layers, styles, tile matrix sets and tile
	 * matrices alike.
	 */
	private static final String OWS_IDENTIFIER_TAG = "ows:Identifier";

	/**
	 * Four-space indent placed before each TileMatrix opening and closing tag.
	 */
	private static final String INDENT = "    ";
	
	/**
	 * Prefix for the schemaLocation, the ServiceMetadataURL, every operation href and both tile
	 * resource URL templates.
	 */
	private String baseUrl = null;
	
	// 当前服务所发布的地图对象
	private Map map = null;
	// 当前服务所发布的影像对象
	private Image image = null;	
	/**
	 * May stay null; writeServiceIdentification then writes only the default title, service type
	 * and version.
	 */
	private ServiceIdentification identification = null;
	/**
	 * Handed to Utils.setServiceProviderXML as is, null included, since the constructors only warn
	 * when it is missing.
	 */
	private ServiceProvider provider = null;
	
	/**
	 * Sets actually built for the layers; their identifiers decide which configured sets
	 * writeContents and writeBoundingBoxes link to a layer.
	 */
	private List<TileMatrixSet> tileMatrixSetList = new ArrayList<TileMatrixSet>();
	/**
	 * Matrices of the set built most recently; buildTileMatrixSet overwrites it on each call and
	 * copies it into the set it returns.
	 */
	private List<TileMatrix> tileMatrixList = null;
	/**
	 * Shared dpi, overwritten by Custom sets with a positive dpi and by the ChinaPublicServices
	 * sets, and read when scale denominators are computed.
	 */
	private double dpi = 90.71428571428572;
	/**
	 * Configured sets that each layer is tried against; stays null when the configuration has none
	 * and applyConfig created none.
	 */
	private TileMatrixSet[] tileMatrixSets = null;

	/**
	 * 用于配置自定义比例尺序列（Custom）的默认图块宽和高。
	 */
	private int defaultTileHeight = 256;
	/**
	 * Used for every set except Custom sets that configure a positive width or height of their
	 * own.
	 */
	private int defaultTileWidth = 256;
	
	/**
	 * Parsed from customEntireBounds; when present it replaces each layer's bounds both when
	 * matrices are built and when bounding boxes are written.
	 */
	private Rectangle2D entireBounds;
	
	/**
	 * Layer filter from the maps setting; an empty list lets every layer the source reports
	 * through.
	 */
	private List<String> layerNames = new ArrayList<String>();
	/**
	 * Compared case-insensitively everywhere in this class.
	 */
	private static final String CUSTOM_SCALE_SET = "Custom";
	private static final TypedResourceManager<WMTSResource> resourceManager = new TypedResourceManager<WMTSResource>(
			WMTSResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(WMTSGetCapabilities.class, resourceManager);
	/**
	 * Keyed by the scale set name exactly as configured, so two spellings differing only in case
	 * get separate entries.
	 */
	private java.util.Map<String, WellknownScaleSets.WellknownScaleInfo> wellknownScaleInfoCache = new HashMap<String, WellknownScaleSets.WellknownScaleInfo>();
	/**
	 * Layers with no usable parameters, or with a planar CRS but no Custom set configured;
	 * writeContents leaves them out of the Contents.
	 */
	private List<String> nonEarthLayers = new ArrayList<String>();
	
	/**
	 * Passed to WMTSConfigTool.isNeedToBeReversed to choose whether coordinates are written
	 * top/bottom before left.
	 */
	private String epsgsBoundingBoxReversed;

	private static final double DEGREE_SPAN = 360;
	private static final double EARTH_CIRCUMFERENCE = 40075016.68557849; // 赤道周长（米）
	private boolean hideFeatureInfo = false;
	
	/**
	 * Scale set names, or "all", for which TileMatrixSetLimits are never written; defaults to an
	 * immutable empty list.
	 */
	public List<String> disableTileMatrixSetLimits = Collections.emptyList();
	
	/**
	 * 构造函数。
	 * 
	 * @param map 地图对象
	 * 
	 * @param wmtsConfig WMTS 服务配置对象
	 * 
	 * @param baseUrl 服务地址
	 */
	public WMTSGetCapabilities(Map map, WMTSConfig wmtsConfig, String baseUrl) {
		
		// Each argument is checked before any state is set, and a failure throws
		// WMTSServiceException naming the argument.
		if (map == null) {
			throw new WMTSServiceException(resourceManager.getMessage(
					WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT, "map"));
		}
		if (baseUrl == null) {
			throw new WMTSServiceException(resourceManager.getMessage(
					WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT, "baseUrl"));
		}
		if (wmtsConfig == null) {
			throw new WMTSServiceException(resourceManager.getMessage(
					WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT, "config"));
		}
		// 自定义地图服务的比例尺
		applyConfig(wmtsConfig);
		
		// applyConfig has already run, so when only wellKnownScaleSet was configured,
		// wmtsConfig.tileMatrixSets now holds one synthesized set.
		this.map = map;
		this.baseUrl = baseUrl;
		// A missing identification or provider is only logged; the null is stored and handled by
		// the writers.
		if (wmtsConfig.identification == null) {
			logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_IDENTIFICATION_NULL));
		}
		this.identification = wmtsConfig.identification;
		if (wmtsConfig.provider == null) {
			logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_SERVICEPROVIDER_NULL));
		}
		this.provider = wmtsConfig.provider;
		this.epsgsBoundingBoxReversed = wmtsConfig.epsgsBoundingBoxReversed;
		this.hideFeatureInfo = wmtsConfig.hideFeatureInfo;
		// Bounds that parseEntireBounds rejects leave entireBounds null; a non-numeric value lets
		// NumberFormatException from Double.parseDouble leave the constructor.
		if (wmtsConfig.customEntireBounds != null) {
			Rectangle2D entireBounds = parseEntireBounds(wmtsConfig.customEntireBounds);
			if (entireBounds != null) {
				this.entireBounds = entireBounds;
			}
		}
		
		// The map constructor takes every configured set as given, with no filtering by scale set
		// name.
		if(wmtsConfig.tileMatrixSets != null && wmtsConfig.tileMatrixSets.length > 0){
			this.tileMatrixSets = wmtsConfig.tileMatrixSets;
		} else{
			logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_SCALESETS_NULL));
		}
		// Comma-separated names; empty pieces are dropped, so "a,,b" yields a and b, but pieces
		// are not trimmed, so " b" never matches "b".
		if (wmtsConfig.maps != null && wmtsConfig.maps.length() > 0) {
			String[] mapNames = wmtsConfig.maps.split(",");
			for (int i = 0; i < mapNames.length; i++) {
				if (mapNames[i].length() > 0) {
					layerNames.add(mapNames[i]);
				}
			}
		}
		// Split without trimming, so "all, Custom" yields "all" and " Custom", and the second
		// never matches a scale set name.
		if (StringUtils.isNotBlank(wmtsConfig.disableTileMatrixSetLimits)) {
			this.disableTileMatrixSetLimits = Arrays.asList(wmtsConfig.disableTileMatrixSetLimits.split(","));
		}
		
		// Must run last, because it reads map, layerNames, tileMatrixSets and entireBounds set
		// above.
		fillTileMatrixSetList();
	}
	
	/**
	 * 构造函数。
	 * 
	 * @param image 影像对象
	 * 
	 * @param wmtsConfig WMTS 服务配置对象
	 * 
	 * @param baseUrl 服务地址
	 */
	public WMTSGetCapabilities(Image image, WMTSConfig wmtsConfig, String baseUrl) {
		if (image == null) {
			throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT,
					"map"));
		}
		if (baseUrl == null) {
			throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT,
					"baseUrl"));
		}
		if (wmtsConfig == null) {
			throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT,
					"config"));
		}
		// 自定义地图服务的比例尺
		applyConfig(wmtsConfig);
		
		// Same argument checks as the map constructor; from here the image takes the place of the
		// map.
		this.image = image;
		this.baseUrl = baseUrl;
		if (wmtsConfig.identification == null) {
			logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_IDENTIFICATION_NULL));
		}
		this.identification = wmtsConfig.identification;
		if (wmtsConfig.provider == null) {
			logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_SERVICEPROVIDER_NULL));
		}
		this.provider = wmtsConfig.provider;
		this.epsgsBoundingBoxReversed = wmtsConfig.epsgsBoundingBoxReversed;
		this.hideFeatureInfo = wmtsConfig.hideFeatureInfo;
		if (StringUtils.isNotBlank(wmtsConfig.disableTileMatrixSetLimits)) {
			this.disableTileMatrixSetLimits = Arrays.asList(wmtsConfig.disableTileMatrixSetLimits.split(","));
		}
		if (wmtsConfig.customEntireBounds != null) {
			Rectangle2D entireBounds = parseEntireBounds(wmtsConfig.customEntireBounds);
			if (entireBounds != null) {
				this.entireBounds = entireBounds;
			}
		}
		
		// Unlike the map constructor, only Custom, ChinaPublicServices and GoogleMapsCompatible
		// sets (any case) are kept; if none match, the array ends up empty and no sets are built.
		if(wmtsConfig.tileMatrixSets != null && wmtsConfig.tileMatrixSets.length > 0){
			TileMatrixSet[] tileMatrixSetArray = wmtsConfig.tileMatrixSets;
			List<TileMatrixSet> tempList = new ArrayList<TileMatrixSet>();
			for (TileMatrixSet tileMatrixSet : tileMatrixSetArray) {
				if (tileMatrixSet.wellKnownScaleSet.equalsIgnoreCase("Custom") ||
						tileMatrixSet.wellKnownScaleSet.equalsIgnoreCase("ChinaPublicServices") ||
						tileMatrixSet.wellKnownScaleSet.equalsIgnoreCase("GoogleMapsCompatible")) {
					tempList.add(tileMatrixSet);
				}
				this.tileMatrixSets = tempList.toArray(new TileMatrixSet[tempList.size()]);
			}
		} else{
			logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_SCALESETS_NULL));
		}
		// Same comma splitting as for maps; the names filter collection names of the image.
		if (wmtsConfig.maps != null && wmtsConfig.maps.length() > 0) {
			String[] mapNames = wmtsConfig.maps.split(",");
			for (int i = 0; i < mapNames.length; i++) {
				if (mapNames[i].length() > 0) {
					layerNames.add(mapNames[i]);
				}
			}
		}
		// Runs last for the same reason as in the map constructor.
		fillTileMatrixSetList();
	}
	
	private void applyConfig(WMTSConfig config) {
		// Explicitly configured sets take priority; then the configuration is left untouched.
		if (config.tileMatrixSets != null && config.tileMatrixSets.length > 0) {
			return;
		}
		// With no scale set name there is nothing to synthesize, and tileMatrixSets stays as
		// configured.
		if (config.wellKnownScaleSet == null) {
			return;
		}

		// Enum.valueOf is case-sensitive, so any name other than Custom must spell a
		// WellknownScale constant exactly; otherwise it falls back to Custom with a warning.
		if (!config.wellKnownScaleSet.equalsIgnoreCase(CUSTOM_SCALE_SET)) {
			try {
				Enum.valueOf(WellknownScale.class, config.wellKnownScaleSet);
			} catch (Exception e) {
				logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WELLKNOWNSCALESET_NOTEXIST, config.wellKnownScaleSet));
				// Mutates the caller's configuration object, so later reads of
				// config.wellKnownScaleSet also see Custom.
				config.wellKnownScaleSet = CUSTOM_SCALE_SET;
			}
		}

		WellknownScaleSets.getWellknownScale(config.wellKnownScaleSet);
		// The single synthesized set copies dpi, tile size and scales from the top-level
		// configuration and is written back into config for the constructor to read.
		TileMatrixSet tms = new TileMatrixSet();
		config.tileMatrixSets = new TileMatrixSet[] { tms };
		for (TileMatrixSet tileMatrixSet : config.tileMatrixSets) {
			tileMatrixSet.wellKnownScaleSet = config.wellKnownScaleSet;
			tileMatrixSet.dpi = config.dpi;
			tileMatrixSet.tileWidth = config.tileWidth;
			tileMatrixSet.tileHeight = config.tileHeight;
			tileMatrixSet.scales = config.scales;
		}			
	}

	/**
	 * 初始化 TileMatrixSet 列表。
	 */
	protected void fillTileMatrixSetList() {
		// Layer names come from the map, or from the image when no map is set.
		if (this.map == null && this.image == null) {
			throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_GETMAP_NULL));
		}
		List<String> layers = map != null ? map.getMapNames() : image.getCollectionNames();
		for (String name : layers) {
			// The filter is checked against the raw name; an empty filter accepts every layer.
			if (layerNames.size() == 0 || layerNames.contains(name)) {

				String layerName = name;
				// Lookups use the decoded name, while layerName keeps the raw form because
				// writeContents compares raw names against nonEarthLayers.
				name = Reference.decode(name);
				WMTSParameter mapParam = map != null ? getMapWMTSParameter(map, name)
						: getImageWMTSParameter(image, name);
				// A layer without default parameters is marked non-earth and gets no sets.
				if (mapParam == null) {
					this.nonEarthLayers.add(layerName);
					continue;
				}

				logger.debug("mapParam: scale:{}, bounds:{}", mapParam.scale, mapParam.bounds);
				logger.debug("mapParam: prj:{}", mapParam.prjCoordSys.type.toString());

				// Dynamic projections are fetched once per layer and reused for each configured
				// set.
				List<PrjCoordSys> prjCoordSyses = this.getDynamicPrjCoordSyses(name);
				// Planar (PCS_NON_EARTH) layers take only the first Custom set and stop; moon
				// geographic layers likewise take only a Custom set; every other layer builds each
				// set and keeps those its projections allow.
				for (TileMatrixSet tms : tileMatrixSets) {
					try {
						if (mapParam.prjCoordSys.type.equals(PrjCoordSysType.PCS_NON_EARTH)) {
							// Without any Custom set configured, a planar layer is marked
							// non-earth once, a warning is logged and its remaining sets are
							// skipped.
							if (containsScaleSet(CUSTOM_SCALE_SET)) {
								// 大部分源为平面直角坐标系的情况
								if (tms.wellKnownScaleSet.equalsIgnoreCase(CUSTOM_SCALE_SET)) {
									TileMatrixSet tileMatrixSet = buildTileMatrixSet(mapParam, tms);
									this.getTileMatrixSetList().add(tileMatrixSet);
									break;
								}
							} else {
								// 切图配置时，只配置了非自定义比例尺
								if (!nonEarthLayers.contains(layerName)) // 去除重复的图层名称
								{
									nonEarthLayers.add(layerName);
								}
								logger.warn(resourceManager.getMessage(
										WMTSResource.WMTSRESOURSE_PLANARCRS_SCALESET_UNVALID, name));
								break;
							}
						} else {
							if (CoordSysType.GCS_MOON_2000.equals(mapParam.prjCoordSys.coordSystem.type)) {
								// 大部分源为月球经纬坐标系的情况
								if (tms.wellKnownScaleSet.equalsIgnoreCase(CUSTOM_SCALE_SET)) {
									TileMatrixSet tileMatrixSet = buildTileMatrixSet(mapParam, tms);
									this.getTileMatrixSetList().add(tileMatrixSet);
									break;
								}
							} else {

								TileMatrixSet tileMatric = buildTileMatrixSet(mapParam, tms);
								addMatrixSetIfSupported(tileMatric, prjCoordSyses);
							}
						}
					} catch (IllegalArgumentException e) {
						TileMatrixSet tileMatric = buildTileMatrixSet(mapParam, tms);
						addMatrixSetIfSupported(tileMatric, prjCoordSyses);
						logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT), "mapName",
								e.getCause());
					}
				}
				// Compares against all names the source reports, not just the filtered ones; with
				// 3 layers and a filter of 2 that are both non-earth, 2 ≠ 3 and nothing is thrown.
				if (nonEarthLayers.size() == layers.size()) {
					throw new WMTSServiceException(resourceManager.getMessage(
							WMTSResource.WMTSRESOURSE_PLANARCRS_SCALESET_UNVALID, mapParam.name));
				}
			}
		}
		
	}

	private List<PrjCoordSys> getDynamicPrjCoordSyses(String name) {
		List<PrjCoordSys> prjCoordSyses;
		try {
			// Asks whichever source is set for the projections it can serve this layer in.
			prjCoordSyses = this.map == null ? image.getDynamicPrjCoordsyses(name) : map
					.getDynamicPrjCoordsyses(name);
		} catch (MapException | ImageException e) {
			// A failure yields an empty list, which addMatrixSetIfSupported treats as supporting
			// every set.
			prjCoordSyses = new ArrayList<PrjCoordSys>();
			logger.debug("", e);
		}
		return prjCoordSyses;
	}

	private void addMatrixSetIfSupported(TileMatrixSet tileMatric, List<PrjCoordSys> dynamicPrjCoordSyses) {
		// 动态投影总是放开（和虚拟坐标系），其他的按照配置判断
		boolean supported = false;
		if (dynamicPrjCoordSyses != null && dynamicPrjCoordSyses.size() > 0) {
			for (PrjCoordSys prjCoordSys : dynamicPrjCoordSyses) {
				// && binds tighter than ||, so this reads PCS_ALL, or a positive code whose URN is
				// contained in supportedCRS, or -1000 with the EPSG::0 URN; e.g. code 4326 matches
				// "urn:ogc:def:crs:EPSG::4326".
				if (PrjCoordSysType.PCS_ALL.equals(prjCoordSys.type) || prjCoordSys.epsgCode > 0
						&& tileMatric.supportedCRS.contains("urn:ogc:def:crs:EPSG::" + prjCoordSys.epsgCode)
						|| prjCoordSys.epsgCode == -1000 && tileMatric.supportedCRS.contains("urn:ogc:def:crs:EPSG::0")) {
					supported = true;
					break;
				} else if (prjCoordSys.epsgCode == -1 && tileMatric.wellKnownScaleSet.equalsIgnoreCase(CUSTOM_SCALE_SET)) {
					supported = true;
					break;
				} else if (prjCoordSys.epsgCode == -1000 && tileMatric.wellKnownScaleSet.equalsIgnoreCase(CUSTOM_SCALE_SET)) {
					supported = true;
					break;
				}
			}
		} else {
			// map 不支持动态投影时，总是支持相应投影的地图
			supported = true;
		}
		if (supported) {
			this.getTileMatrixSetList().add(tileMatric);
		}
	}

	private TileMatrixSet buildTileMatrixSet(WMTSParameter mapParam, TileMatrixSet tms) {
		// Mutates the caller's parameter object; with entireBounds set, its bounds are replaced
		// before any extent is derived.
		mapParam.returnImage = true;
		if (entireBounds != null) {
			mapParam.bounds = entireBounds;
		}
		/*
		 * 自定义比例尺（Custom）可配置图块大小以及 dpi，未配置时使用默认值；
		 * ChinaPublicServices 系列比例尺固定使用 96 dpi。
		 */
		int tileHeight = defaultTileHeight;
		int tileWidth = defaultTileWidth;
		if (tms.wellKnownScaleSet.equalsIgnoreCase(CUSTOM_SCALE_SET)) {
			// Assigns the shared field, not a local. Later sets, addScaleMembers and
			// buildScaleMembers all read whatever value was set last.
			this.dpi = tms.dpi != null && tms.dpi > 0 ? tms.dpi : this.dpi;
			// A missing or non-positive Custom tile size falls back to 256.
			tileHeight = tms.tileHeight != null && tms.tileHeight > 0 ? tms.tileHeight : defaultTileHeight;
			tileWidth = tms.tileWidth != null && tms.tileWidth > 0 ? tms.tileWidth : defaultTileWidth;
		} else if (tms.wellKnownScaleSet.equalsIgnoreCase("ChinaPublicServices") ||
				tms.wellKnownScaleSet.equalsIgnoreCase(WellknownScale.ChinaPublicServicesCGCS2000.name())) {
			// These sets force dpi 96 into the shared field, so a Custom set built later without
			// its own dpi inherits 96.
			this.dpi = 96;
		}
		TileMatrixSet tileMatrixSet = new TileMatrixSet();
		// A configured matrix list is used verbatim, and supportedCRS comes from the layer's own
		// CRS.
		if (tms.matrixList != null) {
			// 最高优先级，自定义子配置项
			this.tileMatrixList = tms.matrixList;
			String epsgCode = getSupportedCRS(mapParam);
			tileMatrixSet.supportedCRS = epsgCode;
		} else {
			// 二优先级，就是 WellknownScaleSets 的配置项，同时支持了栅格金字塔（tms.scales 非空）
			List<ScaleMember> scaleMemberList = new ArrayList<ScaleMember>();
			PrjCoordSys prjCoordSys = new PrjCoordSys();
			// 比例尺按地图的真实坐标单位计算
			Rectangle2D newBounds = mapParam.bounds;
			if (mapParam.prjCoordSys != null) {
				prjCoordSys = mapParam.prjCoordSys;
			}
			// A layer with no coordinate unit is treated as measured in degrees.
			Unit unit = Unit.DEGREE;
			if (mapParam.prjCoordSys != null && mapParam.prjCoordSys.coordUnit != null) {
				unit = mapParam.prjCoordSys.coordUnit;
			}
			if (tms.wellKnownScaleSet.equalsIgnoreCase(CUSTOM_SCALE_SET)) {
				// Each entry is parsed as a plain number and its reciprocal handed to
				// addScaleMembers; "0.001,0.0005" gives 1000 and 2000, while a zero gives
				// Infinity.
				if (tms.scales != null && !tms.scales.isEmpty()) {
					String[] scales = tms.scales.split(",");
					double[] pixelSizes = new double[scales.length];
					for (int i = 0; i < scales.length; i++) {
						pixelSizes[i] = 1 / Double.parseDouble(scales[i]);
					}
					// Conversion uses the layer's dpi, while addScaleMembers recomputes
					// denominators with the shared dpi.
					addScaleMembers(pixelSizes, scaleMemberList, unit, mapParam.dpi);
				} else {
					// With no scales configured, levels come from the layer's visible scales or a
					// halving pyramid.
					scaleMemberList = buildScaleMembers(mapParam, unit);
				}
				tileMatrixSet.supportedCRS = getSupportedCRS(mapParam);
			} else {
				WellknownScaleSets.WellknownScaleInfo info = wellknownScaleInfoCache.get(tms.wellKnownScaleSet);
				// The first lookup of a name resolves the scale set and throws when it has no CRS
				// or bounds; later lookups of the same spelling reuse the cached info.
				if (info == null) {
					info = WellknownScaleSets.getWellknownScaleInfo(WellknownScaleSets.getWellknownScale(tms.wellKnownScaleSet));
					if (info.prjCoordSys == null || info.bounds == null) {
						throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_SCALESETNAME_NOT_MATCH_WELLKNOWNSCALE, tms.wellKnownScaleSet));
					}
					wellknownScaleInfoCache.put(tms.wellKnownScaleSet, info);
				}
				prjCoordSys = info.prjCoordSys;
				newBounds = info.bounds;
				// For code 3857 this gives "urn:ogc:def:crs:EPSG::3857".
				String epsgCode = String.format("urn:ogc:def:crs:EPSG::%d", info.prjCoordSys.epsgCode);
				tileMatrixSet.supportedCRS = epsgCode;
				scaleMemberList = new WellknownScaleSets().getScaleMemberList(WellknownScaleSets.getWellknownScale(tms.wellKnownScaleSet));
			}
			// The Custom flag lets createTileMatrixFromBounds apply a tileset's own origin.
			this.tileMatrixList = buildTileMatrices(scaleMemberList, newBounds, prjCoordSys, tileHeight, tileWidth,
					mapParam.name, tms.wellKnownScaleSet.equalsIgnoreCase(CUSTOM_SCALE_SET));

		}
		
		// The default identifier is scale set plus layer, e.g. "Custom_World"; writeContents and
		// writeBoundingBoxes rebuild it the same way to find the match.
		tileMatrixSet.identifier = StringUtils.isBlank(tms.identifier) ? tms.wellKnownScaleSet + "_" + mapParam.name : tms.identifier;
		tileMatrixSet.wellKnownScaleSet = tms.wellKnownScaleSet;
		tileMatrixSet.tileMatrixs = new ArrayList<TileMatrix>();
		tileMatrixSet.tileMatrixs.addAll(this.tileMatrixList);
		// Records the shared dpi as it stands after this call's update, which is the dpi the
		// denominators above were computed with.
		tileMatrixSet.dpi = this.dpi;
		tileMatrixSet.tileWidth = tileWidth;
		tileMatrixSet.matrixList = tms.matrixList;
		
		return tileMatrixSet;
	}

	private List<ScaleMember> buildScaleMembers(WMTSParameter mapParam, Unit unit) {
		List<ScaleMember> scaleMemberList = new ArrayList<ScaleMember>();
		// Visible scales, when enabled, give one level each and skip the pyramid.
		if (mapParam.visibleScalesEnabled) {
			addScaleMembers(mapParam.visibleScales, scaleMemberList, unit, mapParam.dpi);
		} else {
			double pixelSize = 0;
			double scaleDenominator = 0;
			// 地图默认 17 级，影像 24 级
			int maxScaleNum = 17;
			// 影像按坐标系的全球宽度计算
			if (image != null && mapParam.prjCoordSys != null) {
				// Images use the CRS's full width; a geographic CRS gives 360, and a viewer 256
				// pixels wide gives 1.40625 units per pixel at level 0.
				pixelSize = getGlobalWidth(mapParam.prjCoordSys.epsgCode) / mapParam.viewer.getWidth();
				maxScaleNum = 24;
			} else {
				// Maps use their own bounds width divided by the viewer width.
				pixelSize = mapParam.bounds.width() / mapParam.viewer.getWidth();
			}
			// Denominator is the reciprocal of the scale TileTool computes from this resolution,
			// using the shared dpi.
			scaleDenominator = 1 / TileTool.resolutionToScale(pixelSize, dpi, unit);
			// Each level halves both values; the image example goes 1.40625, 0.703125, 0.3515625
			// and so on for 24 levels.
			for (int i = 0; i < maxScaleNum; i++) {
				scaleMemberList.add(new ScaleMember(scaleDenominator, pixelSize));
				scaleDenominator /= 2.0;
				pixelSize /= 2.0;
			}
		}
		return scaleMemberList;
	}

	/**
	 * 获取全球宽度
	 * 
	 * @param epsgCode 坐标系的 EPSG 编码
	 * @return 地理坐标系为 360 度，否则为赤道周长
	 */
	private static double getGlobalWidth(int epsgCode) {
		CoordinateReferenceSystem crs = null;
		try {
			// The true flag asks GeoTools for longitude-first axis order.
			crs = CRS.decode("EPSG:" + epsgCode, true);
		} catch (FactoryException e) {
			// 尝试从配置文件中获取该坐标系的范围
			if (ImageServiceCommonUtil.getBoundsByConfig(epsgCode) != null) {
				return EARTH_CIRCUMFERENCE;
			}
			logger.error(WMTSResource.WMTSRESOURCE_GETGLOBALBOUNDSERROR, epsgCode);
		}
		
		double globalWidth = EARTH_CIRCUMFERENCE;
		// A geographic CRS, or one that could not be resolved at all, is measured as 360 degrees.
		if (crs instanceof GeographicCRS || crs == null) {
			// 地理坐标系或无法解析的坐标系
			globalWidth = DEGREE_SPAN;
		}
		return globalWidth;
	}

	private void addScaleMembers(double[] scales, List<ScaleMember> scaleMemberList, Unit unit, double dpi) {
		double[] pixelSizes = new double[scales.length];
		for (int i = 0; i < scales.length; i++) {
			// Each scale becomes a resolution using the supplied dpi.
			pixelSizes[i] = TileTool.scaleToResolution(scales[i], dpi, unit);
			
			// Converting back with the shared dpi makes the denominator agree with the dpi written
			// into the set.
			double correctedScales = TileTool.resolutionToScale(pixelSizes[i], this.dpi, unit);
			scaleMemberList.add(new ScaleMember(1 / correctedScales, pixelSizes[i]));
		}
	}

	private List<TileMatrix> buildTileMatrices(List<ScaleMember> scaleMemberList, Rectangle2D bounds,
			PrjCoordSys prjCoordSys, int tileHeight, int tileWidth, String mapName, boolean isCustom) {
		// The running index becomes the matrix identifier "0", "1", and so on, in list order.
		int i = 0;
		List<TileMatrix> tileMatrices = new ArrayList<TileMatrix>();
		for (ScaleMember scaleMember : scaleMemberList) {
			TileMatrix tile;
			// Images tile the whole CRS extent; maps tile the given bounds.
			if (image != null) {
				tile = createTileMatrix(scaleMember, i, prjCoordSys, tileHeight, tileWidth);
			} else {
				tile = createTileMatrixFromBounds(scaleMember, i, bounds, prjCoordSys, tileHeight, tileWidth, mapName, isCustom);
			}
			tileMatrices.add(tile);
			++i;
		}
		return tileMatrices;
	}

	private TileMatrix createTileMatrix(ScaleMember scaleMember, int i, PrjCoordSys prjCoordSys, int tileHeight,
			int tileWidth) {
		double resolution = scaleMember.getPixelSize();
		
		TileMatrix tile = new TileMatrix();
		
		// 普通图源的处理
		Rectangle2D bounds = getCoordSysBounds(prjCoordSys);
		// Rows and columns both come from WMTSMapUtil.getTileCount for the extent at this
		// resolution.
		tile.matrixHeight = countTiles(bounds.height(), resolution, tileHeight);
		tile.matrixWidth = countTiles(bounds.width(), resolution, tileWidth);
		
		tile.tileHeight = tileHeight;
		tile.tileWidth = tileWidth;
		tile.identifier = Integer.toString(i);
		tile.scaleDenominator = scaleMember.getScaleDenominator();
		tile.resolution = scaleMember.getPixelSize();
		
		// Geographic systems and codes listed as reversed put top before left, so a geographic
		// extent gives "90.0 -180.0".
		if (PrjCoordSysConversionTool.isGCS(prjCoordSys)) {
			tile.topLeftCorner = bounds.getTop() + " " + bounds.getLeft();
		} else if (WMTSConfigTool.isNeedToBeReversed(prjCoordSys, epsgsBoundingBoxReversed)) {
			tile.topLeftCorner = bounds.getTop() + " " + bounds.getLeft();
		} else {
			// 投影坐标系
			tile.topLeftCorner = bounds.getLeft() + " " + bounds.getTop();
		}
		
		return tile;
	}
	
	private TileMatrix createTileMatrixFromBounds(ScaleMember scaleMember, int i, Rectangle2D bounds,
			PrjCoordSys prjCoordSys, int tileHeight, int tileWidth, String mapName, boolean isCustom) {
		double resolution = scaleMember.getPixelSize();
		
		TileMatrix tile = new TileMatrix();		
		// Sizes start from the full bounds and may be recomputed below from a tileset origin.
		tile.matrixHeight = countTiles(bounds.height(), resolution, tileHeight);
		tile.matrixWidth = countTiles(bounds.width(), resolution, tileWidth);
		tile.tileHeight = tileHeight;
		tile.tileWidth = tileWidth;
		tile.identifier = Integer.toString(i);
		tile.scaleDenominator = scaleMember.getScaleDenominator();
		tile.resolution = scaleMember.getPixelSize();
		
		double left, top;
		left = bounds.getLeft();
		top = bounds.getTop();


		// 用于适应配置了虚拟原点，切图的原点设置为虚拟原点，并修改这种情况下矩阵的宽和高
		// 虚拟原点的功能目前只对 Custom 有效
		if (isCustom && map instanceof Tileable) {
			// Only the first tileset's metadata is consulted for an origin.
			TilesetInfo[] infos = ((Tileable) map).getTilesetInfos(mapName);
			if (infos != null && infos.length != 0 && infos[0].metaData != null && infos[0].metaData.originalPoint != null) {
				left = infos[0].metaData.originalPoint.x;
				top = infos[0].metaData.originalPoint.y;
				// With an origin, rows run from its y down to the bottom and columns from its x to
				// the right; bounds 0 to 1000 wide with origin x -200 give a span of 1200.
				tile.matrixHeight = countTiles(top - bounds.getBottom(), resolution, tileHeight);
				tile.matrixWidth = countTiles(bounds.getRight() - left, resolution, tileWidth);
			}
		}
		
		// Same axis order rule as createTileMatrix, applied to the possibly shifted origin.
		if (PrjCoordSysConversionTool.isGCS(prjCoordSys) || WMTSConfigTool.isNeedToBeReversed(prjCoordSys, epsgsBoundingBoxReversed)) {
			tile.topLeftCorner = top + " " + left;
		} else {
			// 投影坐标系
			tile.topLeftCorner = left + " " + top;
		}
		
		return tile;
	}

	/**
	 * @param length  待切片的地图长度
	 * @param resolution 单位分辨率（地图长度/像素）
	 * @param tileSize 切图的尺寸
	 * @return 图块数
	 */
	private int countTiles(double length, double resolution, int tileSize) {
		// Delegates to WMTSMapUtil, which decides how a partly covered tile is counted.
		return WMTSMapUtil.getTileCount(length, resolution, tileSize);
	}

	private String getSupportedCRS(WMTSParameter mapParam) {
		// Derived from the layer's own CRS.
		return WMTSMapUtil.getSupportedCRS(mapParam.prjCoordSys);
	}

	/**
	 * 获取 Capabilities 的文档对象。
	 * 
	 * @return Capabilities 的文档对象
	 * 
	 * @throws OGCException 返回 OGCException
	 */
	public final Document getDoc() throws OGCException {
		Document out = null;
		// The whole capabilities text is built as a string first and then parsed by
		// Utils.string2Document.
		String result = buildCapabilitiesXml();
		out = Utils.string2Document(result);
		return out;
	}

	/**
	 * 获取图层中的非地理坐标系的图层
	 * 
	 * @return 非地理坐标系的图层名称
	 */
	protected List<String> getNonEarthLayers() {
		// Returns the live list that fillTileMatrixSetList filled and writeContents consults.
		return nonEarthLayers;
	}

	/**
	 * 设置图层中的非地理坐标系的图层
	 * 
	 * @param nonEarthLayers 非地理坐标系的图层名称
	 */
	protected void setNonEarthLayers(List<String> nonEarthLayers) {
		// Replacing the list changes which layers writeContents leaves out.
		this.nonEarthLayers = nonEarthLayers;
	}

	/**
	 * 组织Capabilities字符串。
	 * 
	 * @return WMTS GetCapabilities.xml
	 */
	private String buildCapabilitiesXml() {
		StringBuilder sb = new StringBuilder();
		// Sections follow in a fixed order: identification, provider, operations metadata,
		// contents, then the metadata URL.
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<Capabilities xmlns=\"http://www.opengis.net/wmts/1.0\"\n");
		sb.append("xmlns:ows=\"http://www.opengis.net/ows/1.1\"\n");
		sb.append("xmlns:xlink=\"http://www.w3.org/1999/xlink\"\n");
		sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n");
		sb.append("xmlns:gml=\"http://www.opengis.net/gml\" ");
		// The schema location and the ServiceMetadataURL below are both built from baseUrl.
		sb.append("xsi:schemaLocation=\"http://www.opengis.net/wmts/1.0 " + baseUrl
                + "/wmts,1.0,wmtsGetCapabilities_response.xsd\"\n");
		sb.append("version=\"1.0.0\">\n");
		writeServiceIdentification(sb);
		Utils.setServiceProviderXML(sb, provider);
		writeOperationsMetadata(sb);
		writeContents(sb);
		sb.append("<ServiceMetadataURL xlink:href=\"" + baseUrl + "/1.0.0/WMTSCapabilities.xml\"/>\n");
		sb.append("</Capabilities>");
		return sb.toString();
	}

	private Rectangle2D parseEntireBounds(String strEntireBounds) {
		Rectangle2D bounds = null;
		// Expects "left,bottom,right,top", e.g. "0,0,100,50"; Double.parseDouble tolerates
		// whitespace around each value.
		String[] values = strEntireBounds.trim().split(",");
		if (values.length == 4) {
			double left = Double.parseDouble(values[0]);
			double bottom = Double.parseDouble(values[1]);
			double right = Double.parseDouble(values[2]);
			double top = Double.parseDouble(values[3]);
			// Only the first problem found is logged; equal left and right or equal bottom and top
			// still count as valid.
			if (left > right) {
				logger.warn(resourceManager
						.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_CUSTOMENTIREBOUNDS_LEFTMORETHANRIGHT));
			} else if (bottom > top) {
				logger.warn(resourceManager
						.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_CUSTOMENTIREBOUNDS_BOTTOMMORETHANTOP));
			} else {
				bounds = new Rectangle2D(left, bottom, right, top);
			}
		} else {
			// Any count other than four values returns null.
			logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_CUSTOMENTIREBOUNDS_BBOXUNVALID));
		}
		return bounds;
	}

	/**
	 * 设置服务标识元数据对象写入 Capabilities 的方法
	 * 
	 */
	private void writeServiceIdentification(StringBuilder sb) {
		// The node is built in a fresh XML document and appended to sb as text.
		Node serviceIdNod = XMLWriter.writeChildNode(XMLWriter.createDocument("1.0", "utf-8"), "ows:ServiceIdentification");
		if (this.identification != null) {
			// A null title falls back to the fixed default title string.
			XMLWriter.writeChildNode(serviceIdNod, "ows:Title", identification.title != null ? identification.title
					: "Web Map Tile Service - SuperMap");
			if (identification.description != null) {
				XMLWriter.writeChildNode(serviceIdNod, "ows:Abstract", identification.description);
			}
			// Keywords are added through Utils from the identification object.
			Utils.getKeywordsNode(identification, serviceIdNod);
		} else {
			XMLWriter.writeChildNode(serviceIdNod, "ows:Title", "Web Map Tile Service - SuperMap");
		}
		// Service type and version are written whether or not identification exists.
		XMLWriter.writeChildNode(serviceIdNod, "ows:ServiceType", "OGC WMTS");
		XMLWriter.writeChildNode(serviceIdNod, "ows:ServiceTypeVersion", "1.0.0");
		if (this.identification != null) {
			if (identification.fees != null) {
				XMLWriter.writeChildNode(serviceIdNod, "ows:Fees", identification.fees);
			}
			if (identification.accessConstraints != null) {
				XMLWriter.writeChildNode(serviceIdNod, "ows:AccessConstraints", identification.accessConstraints);
			}
		}
		sb.append(serviceIdNod.toString());
	}
	
	private List<String> getTileMatrixSetIdentifiers(List<TileMatrixSet> tileMatrixSetList) {
		List<String> identifiers = new ArrayList<String>();
		// A null list yields an empty identifier list rather than an exception.
		if (tileMatrixSetList != null) {
			for (TileMatrixSet tileMatrixSet : tileMatrixSetList) {
				identifiers.add(tileMatrixSet.identifier);
			}
		}
		return identifiers;
	}

	/**
	 * 设置内容元数据对象写入 Capabilities 的方法。
	 * 
	 */
	private void writeContents(StringBuilder sb) {
		sb.append("<Contents>\n");
		if (map == null && image == null) {
			logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_GETMAPPARAMETER_NULL));
		} else {
			// Walks the same names as fillTileMatrixSetList, keeping filtered layers that are not
			// marked non-earth.
			List<String> layers = map != null ? map.getMapNames() : image.getCollectionNames();
			TileMatrixSet tileMatrixSet = null;
			StringBuilder identifierBuilder = null;
			List<String> tileMatrixSetIdentifiers = getTileMatrixSetIdentifiers(this.tileMatrixSetList);
			for (String mapNameStr : layers) {
				if ((layerNames.size() == 0 || layerNames.contains(mapNameStr)) && !nonEarthLayers.contains(mapNameStr)) {
					List<LayerMatrixSetMap> links = new ArrayList<LayerMatrixSetMap>();
					// Each configured set's identifier is rebuilt as in buildTileMatrixSet and
					// linked only if it was built; GoogleMapsCompatible with no identifier on
					// layer "World" links as "GoogleMapsCompatible_World".
					for (int i = 0; i < tileMatrixSets.length; i++) {
						identifierBuilder = new StringBuilder();
						tileMatrixSet = tileMatrixSets[i];				
						String tileMatrixSetIdentifier = identifierBuilder
								.append(StringUtils.isBlank(tileMatrixSet.identifier) ? tileMatrixSet.wellKnownScaleSet + "_"+ mapNameStr : tileMatrixSet.identifier)
								.toString();
						if (tileMatrixSetIdentifiers.contains(tileMatrixSetIdentifier)) {
							links.add(new LayerMatrixSetMap(mapNameStr, tileMatrixSetIdentifier));
						}
					}
					// Called even without links, in which case only title, identifier and style
					// are written.
					writeLayer(sb, links, mapNameStr);
				}
			}
			if (getTileMatrixSetList() == null) {
				return;
			}
			// All built sets are written after every layer, as siblings inside Contents.
			for (TileMatrixSet tms : getTileMatrixSetList()) {
				writeTileMatrixSet(sb, tms);
			}
		}
		sb.append("</Contents>\n");
	}

	private void writeTileMatrixSet(StringBuilder sb, TileMatrixSet tileMatrixSet) {
		sb.append("  <TileMatrixSet>\n");
		
		writeElement(sb, "  ", OWS_IDENTIFIER_TAG, tileMatrixSet.identifier, null);
		
		if (tileMatrixSet.supportedCRS != null) {
			writeElement(sb, "  ", "ows:SupportedCRS", tileMatrixSet.supportedCRS, null);
		}
		
		writeElement(sb, "  ", "WellKnownScaleSet", tileMatrixSet.wellKnownScaleSet, null);
		
		// Custom sets state the dpi used; other sets state the pixel-size assumption instead.
		if (tileMatrixSet.wellKnownScaleSet.equalsIgnoreCase(CUSTOM_SCALE_SET)) {
			sb.append("<!--The dpi of current tile matrix set is " + tileMatrixSet.dpi
					+ ",the following scales has calculated based on it.-->");
		} else {
			sb.append("<!--The dpi of current tile matrix set assumes 0.28mm as the physical distance of a pixel,which defined by OGC specification.-->");
		}
		
		try {
			for (TileMatrix tileMatrix : tileMatrixSet.tileMatrixs) {
				writeTileMatrix(sb, tileMatrix, false);
			}
		} catch (NoSuchElementException e) {
			logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_GETMAPPARAMETER_NULL));
		}
		sb.append("  </TileMatrixSet>\n");
	}

	private void writeTileMatrix(StringBuilder sb, TileMatrix tileMatrix, boolean isEmptyRange) {
		sb.append(INDENT + "<TileMatrix>\n");
		// The only caller in this class passes false, so this abstract is not written by the shown
		// paths.
		if (isEmptyRange) {
			sb.append("      <ows:Abstract>The grid was not well-defined, the scale therefore assumes 1m per map unit.</ows:Abstract>");
		}
		// Math.pow(2, 32) - 1 exceeds the int range, so the cast saturates at 2147483647, which is
		// written for non-positive matrix sizes.
		int maxValue = (int) (Math.pow(2, 32) - 1);
		writeElement(sb, "  ", OWS_IDENTIFIER_TAG, tileMatrix.identifier, null);
		writeElement(sb, "  ", "ScaleDenominator", String.valueOf(tileMatrix.scaleDenominator), null);
		// Resolution goes out inside an XML comment, so it is readable but not part of the
		// document tree.
		sb.append("<!--<Resolution>" + tileMatrix.resolution + "</Resolution>-->");
		writeElement(sb, "  ", "TopLeftCorner", tileMatrix.topLeftCorner, null);
		writeElement(sb, "  ", "TileWidth", String.valueOf(tileMatrix.tileWidth), null);
		writeElement(sb, "  ", "TileHeight", String.valueOf(tileMatrix.tileHeight), null);
		writeElement(sb, "  ", "MatrixWidth", String.valueOf(tileMatrix.matrixWidth > 0 ? tileMatrix.matrixWidth
				: maxValue), null);
		writeElement(sb, "  ", "MatrixHeight", String.valueOf(tileMatrix.matrixHeight > 0 ? tileMatrix.matrixHeight
				: maxValue), null);
		sb.append(INDENT + "</TileMatrix>\n");
	}

	private void writeStyle(StringBuilder sb) {
		// Every layer gets the same default style, PNG tiles and XML feature info.
		sb.append("    <Style isDefault=\"true\">\n");
		writeElement(sb, INDENT, OWS_IDENTIFIER_TAG, "default", null);
		sb.append("    </Style>\n");
		writeElement(sb, INDENT, "Format", "image/png", null);
		writeElement(sb, INDENT, "InfoFormat", "application/xml", null);
	}

	private void writeLayer(StringBuilder sb, List<LayerMatrixSetMap> links, String mapNameStr) {
		// Parameters are fetched again using the name as the source lists it.
		WMTSParameter mapParam = map != null ? getMapWMTSParameter(map, mapNameStr)
				: getImageWMTSParameter(image, mapNameStr);	
		sb.append("  <Layer>\n");
		writeElement(sb, INDENT, "ows:Title", mapParam.name, null);
		writeElement(sb, INDENT, OWS_IDENTIFIER_TAG, mapParam.name, null);
		// With no links only the default style is written, with no bounding boxes or resource
		// URLs.
		if (links != null && links.size() > 0) {
			if (entireBounds != null) {
				// A new Rectangle2D is built from entireBounds before writeBoundingBoxes runs.
				mapParam.bounds = new Rectangle2D(entireBounds);
			}
			writeBoundingBoxes(sb, mapParam);

			writeStyle(sb);
			// Planar layers get one link, to "Custom_" plus the layer name, and both resource
			// templates unconditionally.
			if (mapParam.prjCoordSys.type.equals(PrjCoordSysType.PCS_NON_EARTH)) {
				sb.append("    <TileMatrixSetLink>\n");
				writeElement(sb, INDENT, "TileMatrixSet", CUSTOM_SCALE_SET + "_" + mapParam.name, null);
				sb.append("    </TileMatrixSetLink>\n");
				sb.append("    <ResourceURL format=\"image/png\" resourceType=\"tile\"" + " template=\"" + baseUrl
						+ "/" + urlEncode(mapParam.name)
						+ "/default/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.png" + "\"/>\n");
				sb.append("    <ResourceURL format=\"application/xml\" resourceType=\"FeatureInfo\"" + " template=\""
						+ baseUrl + "/" + urlEncode(mapParam.name)
						+ "/default/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}/{J}/{I}.xml" + "\"/>\n");
			} else {
				for (LayerMatrixSetMap linkName : links) {
					sb.append("    <TileMatrixSetLink>\n");
					writeElement(sb, INDENT, "TileMatrixSet", linkName.tileMatrixSetLink, null);
					
					// The linked set's scale name is found by identifier, ignoring case; it stays
					// empty when nothing matches.
					String scaleName = "";
					for (TileMatrixSet tileMatrixSet : getTileMatrixSetList()) {
						if (tileMatrixSet.identifier.equalsIgnoreCase(linkName.tileMatrixSetLink)) {
							scaleName = tileMatrixSet.wellKnownScaleSet;
							break;
						}
					}
				
					// Limits are skipped for "all", for listed scale names and for Custom sets.
					boolean disableLimit = disableTileMatrixSetLimits.contains("all") 
							|| disableTileMatrixSetLimits.contains(scaleName);
					if (!disableLimit && !scaleName.equalsIgnoreCase(CUSTOM_SCALE_SET)) {
						WellknownScaleSets.WellknownScaleInfo info = WellknownScaleSets
								.getWellknownScaleInfo(WellknownScaleSets.getWellknownScale(scaleName));
						Rectangle2D scaleBounds = info.bounds;
						Rectangle2D layerBounds = mapParam.bounds;
						// Layer bounds are moved into the scale set's CRS before being compared
						// with its bounds.
						layerBounds = CoordinateConversionTool.convert(layerBounds, mapParam.prjCoordSys,
								info.prjCoordSys);
						// Limits are written only when some edge differs by more than the
						// tolerance in boundsMatchScaleSet.
						if (!boundsMatchScaleSet(scaleBounds, layerBounds, scaleName)){
							sb.append("      <TileMatrixSetLimits>\n");
							writeTileMatrixLimits(sb, scaleBounds, layerBounds, scaleName);
							sb.append("      </TileMatrixSetLimits>\n");
						}
					}
					sb.append("    </TileMatrixSetLink>\n");
				}
				// The layer name is URL-encoded in each template, while placeholders such as
				// {TileRow} stay literal for clients to fill.
				sb.append("    <ResourceURL format=\"image/png\" resourceType=\"tile\"" + " template=\"" + baseUrl
						+ "/" + urlEncode(mapParam.name)
						+ "/default/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.png" + "\"/>\n");
				// The feature-info template is written only when feature info is not hidden,
				// matching writeOperationsMetadata.
				if (!hideFeatureInfo) {
					sb.append("    <ResourceURL format=\"application/xml\" resourceType=\"FeatureInfo\"" + " template=\""
							+ baseUrl + "/" + urlEncode(mapParam.name)
							+ "/default/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}/{J}/{I}.xml" + "\"/>\n");
				}
			}
		} else {
			writeStyle(sb);
		}
		sb.append("  </Layer>\n");
	}

	private boolean boundsMatchScaleSet(Rectangle2D srcBounds, Rectangle2D dstBounds, String scaleName) {
		WellknownScale wellknownScale =  WellknownScaleSets.getWellknownScale(scaleName);
		WellknownScaleSets scaleSets = new WellknownScaleSets();	
		int size = scaleSets.getScaleMemberSize(wellknownScale);
		// The tolerance is 256 pixels at the finest level, the last scale member; a finest pixel
		// size of 0.5 allows 128 units per edge.
		double pixelSize = scaleSets.getScaleMember(wellknownScale, size-1).getPixelSize();
		// Every one of the four edges must lie within the tolerance for the bounds to match.
		if (Math.abs(srcBounds.getLeft() - dstBounds.getLeft()) > pixelSize * 256)
		{
			return false;
		}
		if (Math.abs(srcBounds.getRight() - dstBounds.getRight()) > pixelSize * 256)
		{
			return false;
		}
		if (Math.abs(srcBounds.getTop() - dstBounds.getTop()) > pixelSize * 256)
		{
			return false;
		}
		if (Math.abs(srcBounds.getBottom() - dstBounds.getBottom()) > pixelSize * 256)
		{
			return false;
		}
		return true;
	}
	
	private void writeTileMatrixLimits(StringBuilder sb, Rectangle2D infiniteBounds, Rectangle2D layerBounds,
			String scaleName) {
		// The limited area is the intersection: larger left and bottom, smaller right and top.
		double left = infiniteBounds.getLeft() < layerBounds.getLeft() ? layerBounds.getLeft() : infiniteBounds
				.getLeft();
		double right = infiniteBounds.getRight() < layerBounds.getRight() ? infiniteBounds.getRight() : layerBounds
				.getRight();
		double top = infiniteBounds.getTop() < layerBounds.getTop() ? infiniteBounds.getTop() : layerBounds.getTop();
		double bottom = infiniteBounds.getBottom() < layerBounds.getBottom() ? layerBounds.getBottom() : infiniteBounds
				.getBottom();
		Rectangle2D resultBounds = new Rectangle2D(left, bottom, right, top);
		// One TileMatrixLimits element is written per level of the scale set, numbered from 0.
		int maxScale = new WellknownScaleSets().getScaleMemberSize(WellknownScaleSets.getWellknownScale(scaleName));
		for (int i = 0; i < maxScale; i++) {
			double resolution = new WellknownScaleSets().getScaleMember(WellknownScaleSets.getWellknownScale(scaleName), i)
					.getPixelSize();
			// Offsets are counted in 256-pixel tiles from the set's left and top edges, whatever
			// tile size the set itself uses.
			int offsetLeft = countTiles(Math.abs(infiniteBounds.getLeft() - resultBounds.getLeft()), resolution, 256);
			int offsetRight = countTiles(Math.abs(infiniteBounds.getLeft() - resultBounds.getRight()), resolution, 256);
			int offsetTop = countTiles(Math.abs(infiniteBounds.getTop() - resultBounds.getTop()), resolution, 256);
			int offsetBottom = countTiles(Math.abs(infiniteBounds.getTop() - resultBounds.getBottom()), resolution, 256);
			sb.append("    <TileMatrixLimits>\n");
			writeElement(sb, INDENT, "TileMatrix", Integer.toString(i), null);
			// Each count minus one becomes a zero-based row or column index.
			writeElement(sb, INDENT, "MinTileRow", String.valueOf(offsetTop - 1), null);
			writeElement(sb, INDENT, "MaxTileRow", String.valueOf(offsetBottom - 1), null);
			writeElement(sb, INDENT, "MinTileCol", String.valueOf(offsetLeft - 1), null);
			writeElement(sb, INDENT, "MaxTileCol", String.valueOf(offsetRight - 1), null);
			sb.append("    </TileMatrixLimits>\n");
		}
	}

	private String urlEncode(String temp) {
		String result = temp;
		try {
			// URLEncoder applies form encoding, so a space becomes "+" and "/" becomes "%2F".
			result = URLEncoder.encode(temp, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	private void writeBoundingBoxes(StringBuilder sb, WMTSParameter mapParam) {
		if (entireBounds != null) {
			// Mutates the parameter so the boxes use entireBounds when one is configured.
			mapParam.bounds = entireBounds;
		}
		// Collects the distinct EPSG codes of linked sets; a scale set without its own CRS
		// contributes the layer's code.
		List<Integer> boundsValues = new ArrayList<Integer>();
		List<String> tms = getTileMatrixSetIdentifiers(this.tileMatrixSetList);
		for (TileMatrixSet tileMatrixSet : tileMatrixSets) {
			String tileMatrixSetIdentifier = StringUtils.isBlank(tileMatrixSet.identifier) ? tileMatrixSet.wellKnownScaleSet + "_" + mapParam.name : tileMatrixSet.identifier;
			if (tms.contains(tileMatrixSetIdentifier)) {
				WellknownScaleSets.WellknownScaleInfo info = WellknownScaleSets.getWellknownScaleInfo(WellknownScaleSets
						.getWellknownScale(tileMatrixSet.wellKnownScaleSet));
				if (info.prjCoordSys == null) {
					if (!boundsValues.contains(mapParam.prjCoordSys.epsgCode)) {
						boundsValues.add(mapParam.prjCoordSys.epsgCode);
					}
				} else {
					if (!boundsValues.contains(info.prjCoordSys.epsgCode)) {
						boundsValues.add(info.prjCoordSys.epsgCode);
					}
				}
			}
		}
		if (boundsValues.size() > 0) {
			// Planar layers always get a single box in their own CRS.
			if (mapParam.prjCoordSys.type.equals(PrjCoordSysType.PCS_NON_EARTH)) {
				writeCrsBoundingBox(sb, mapParam);
			} else {
				for (int i = 0; i < boundsValues.size(); i++) {
					// 4326 gives a WGS84 box, 3857 a Web Mercator box, and any other code a box in
					// the layer's CRS.
					if (boundsValues.get(i) == 4326) {
						writeWgs84BoundingBox(sb, mapParam);
					} else if (boundsValues.get(i) == 3857) {
						writeWebMercatorBoundingBox(sb, mapParam);
					} else {
						writeCrsBoundingBox(sb, mapParam);
					}
				}
			}
		}
	}
	
	private void writeWgs84BoundingBox(StringBuilder sb, WMTSParameter mapParam) {
		Rectangle2D bounds = mapParam.bounds;
		if(mapParam.prjCoordSys.epsgCode != 4326)
		{
			double temp = bounds.getRight();
			// The bounds are transformed to WGS 1984 whenever the layer is not already 4326.
			bounds = CoordinateConversionTool.convert(bounds,mapParam.prjCoordSys,PrjCoordSysConversionTool.getWGS1984());
			// When the right edge changes sign and jumps by more than 180, it is clamped to 180,
			// as when a projected right edge lands on -180 after transformation.
			if( bounds != null && ( temp < 0 ) != (bounds.getRight() < 0 ) && Math.abs( bounds.getRight() - temp ) > 180 )
			{
				bounds.setRight( 180 );
			}
		}
		// A null result, from the layer or the conversion, throws instead of writing an empty box.
		if ( bounds == null ){
			throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_BOUNDS_NULL));
		}
		sb.append("    <ows:WGS84BoundingBox crs=\"urn:ogc:def:crs:OGC:2:84\">\n");
		sb.append("      <ows:LowerCorner>" + bounds.getLeft() + " " + bounds.getBottom() + "</ows:LowerCorner>\n");
		sb.append("      <ows:UpperCorner>" + bounds.getRight() + " " + bounds.getTop() + "</ows:UpperCorner>\n");
		sb.append("    </ows:WGS84BoundingBox>\n");
	}

	private void writeWebMercatorBoundingBox(StringBuilder sb, WMTSParameter mapParam) {
		Rectangle2D boundingBox = mapParam.bounds;
		// Bounds are converted only when the layer is not already in 3857.
		if (mapParam.prjCoordSys.epsgCode != 3857) {
			boundingBox = CoordinateConversionTool.convert(boundingBox, mapParam.prjCoordSys,
					PrjCoordSysConversionTool.getWebMercator());
		}
		if ( boundingBox == null ){
			throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_BOUNDS_NULL));
		}
		sb.append("    <ows:BoundingBox crs=\"urn:ogc:def:crs:EPSG::3857\">\n");
		sb.append("      <ows:LowerCorner>" + boundingBox.getLeft() + " " + boundingBox.getBottom()
				+ "</ows:LowerCorner>\n");
		sb.append("      <ows:UpperCorner>" + boundingBox.getRight() + " " + boundingBox.getTop()
				+ "</ows:UpperCorner>\n");
		sb.append("    </ows:BoundingBox>\n");
	}

	private void writeCrsBoundingBox(StringBuilder sb, WMTSParameter mapParam) {
		Rectangle2D boundingBox = mapParam.bounds;
		String supportedCRS = getSupportedCRS(mapParam);
		sb.append(String.format("    <ows:BoundingBox crs=\"%s\">\n", supportedCRS));
		// Reversed codes write bottom before left and top before right; others write left before
		// bottom.
		if(WMTSConfigTool.isNeedToBeReversed(mapParam.prjCoordSys, epsgsBoundingBoxReversed)) {
			// 一些层外部应用参考需要按照 top/left 顺序来取值，默认是按照 left/top 取值。
			sb.append("      <ows:LowerCorner>" + boundingBox.getBottom() + " " + boundingBox.getLeft()
					+ "</ows:LowerCorner>\n");
			sb.append("      <ows:UpperCorner>" + boundingBox.getTop() + " " + boundingBox.getRight()
					+ "</ows:UpperCorner>\n");
		} else {
			sb.append("      <ows:LowerCorner>" + boundingBox.getLeft() + " " + boundingBox.getBottom()
					+ "</ows:LowerCorner>\n");
			sb.append("      <ows:UpperCorner>" + boundingBox.getRight() + " " + boundingBox.getTop()
					+ "</ows:UpperCorner>\n");
		}

		sb.append("    </ows:BoundingBox>\n");
	}

	/**
	 * 设置操作元数据对象写入 Capabilities 的方法。
	 * 
	 */
	private void writeOperationsMetadata(StringBuilder sb) {
		sb.append("<ows:OperationsMetadata>\n");
		// Only GetCapabilities carries a parameter, declaring application/xml as its accepted
		// format.
		writeOperation(sb, "GetCapabilities", baseUrl,
                buildAllowedValuesParameter("AcceptFormats", "application/xml")); 
		writeOperation(sb, "GetTile", baseUrl);
		// GetFeatureInfo is listed only when feature info is not hidden.
		if (!hideFeatureInfo) {
			writeOperation(sb, "GetFeatureInfo", baseUrl);
		}
		sb.append("</ows:OperationsMetadata>\n");
	}
	
	private String buildAllowedValuesParameter(String name, String value){
		StringBuilder sb = new StringBuilder();
		sb.append("    <ows:Parameter name=\"" + name + "\">\n");
		sb.append("      <ows:AllowedValues>\n");
		sb.append("        <ows:Value>" + value + "</ows:Value>\n");
		sb.append("      </ows:AllowedValues>\n");
		sb.append("    </ows:Parameter>\n");
		return sb.toString();
	}

	private void writeOperation(StringBuilder sb, String operationTitle, String baseUrl, String... parameters) {
		sb.append("  <ows:Operation name=\"" + operationTitle + "\">\n");
		sb.append("    <ows:DCP>\n");
		sb.append("      <ows:HTTP>\n");
		// One Get entry per request type except SOAP, each restricting GetEncoding to that type's
		// name.
		for (WMTSRequestType value : WMTSRequestType.values()) {
			if (!value.equals(WMTSRequestType.SOAP)) {
				sb.append("        <ows:Get xlink:href=\"" + baseUrl + "?\">\n");
				sb.append("          <ows:Constraint name=\"GetEncoding\">\n");
				sb.append("            <ows:AllowedValues>\n");
				sb.append("              <ows:Value>" + value.name() + "</ows:Value>\n");
				sb.append("            </ows:AllowedValues>\n");
				sb.append("          </ows:Constraint>\n");
				sb.append("        </ows:Get>\n");
			}
		}
		sb.append("      </ows:HTTP>\n");
		sb.append("    </ows:DCP>\n");
		// Parameters are prebuilt XML fragments appended without escaping.
		for (String parameter : parameters) {
			sb.append(parameter);
		}
		sb.append("  </ows:Operation>\n");
	}

    private void writeElement(StringBuilder sb, String indent, String eleTitle, String eleValue, String defaultValue) {
        // With both value and default null nothing is written; callers here pass a null default,
        // so a null value omits the element.
        if (defaultValue != null || eleValue != null) {
            // A default is written as given, while a real value is escaped first.
            eleValue = eleValue == null ? defaultValue : escapeXml(eleValue);
            sb.append(indent + "<" + eleTitle + ">" + eleValue + "</" + eleTitle + ">\n");
        }
    }

	private String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // & is replaced first so the entities added after it are not escaped again; "a<b&c"
        // becomes "a&lt;b&amp;c", and quotes are left as they are.
        value = value.replaceAll("&", "&amp;");
        value = value.replaceAll("%", "&#37;");
        value = value.replaceAll("<", "&lt;");
        value = value.replaceAll(">", "&gt;");
        return value;
	}

	/**
	 * 设置TileMatrixSet集合
	 * 
	 * @param tileMatrixSetList TileMatrixSet集合
	 */
	public final void setTileMatrixSetList(List<TileMatrixSet> tileMatrixSetList) {
		// Replacing the list changes which sets are linked and written, since the writers read
		// this field.
		this.tileMatrixSetList = tileMatrixSetList;
	}

	/**
	 * 取TileMatrixSet集合
	 * 
	 * @return TileMatrixSet集合
	 */
	public List<TileMatrixSet> getTileMatrixSetList() {
		// Returns the live list that fillTileMatrixSetList appends to.
		return this.tileMatrixSetList;
	}

	/**
	 * 根据影像名称获取影像服务参数
	 */
	protected WMTSParameter getImageWMTSParameter(Image serviceImage, String name) {
		WMTSParameter wmtsParameter = null;
		try {
			// A null default parameter means the name is unknown to the image, and null is
			// returned.
			ImageServiceParameter parameter = serviceImage.getDefaultImageServiceParameter(name);
			if (parameter == null) {
				return null;
			}
			// The WMTS parameter is built from a new ImageServiceParameter constructed from the
			// default.
			ImageServiceParameter imageGetMapParam = new ImageServiceParameter(parameter);
			wmtsParameter = WMTSParameter.getImageWMTSParameter(imageGetMapParam);
		} catch (ImageException e) {
			// Errors are logged and yield null, which fillTileMatrixSetList treats as a non-earth
			// layer.
			logger.error(Tool.getExceptionMsg("GetDefaultMapParameter " + name + " failed", e));
			return null;
		}
		if (wmtsParameter != null) {
			// A non-positive EPSG code is filled in from the CRS definition so later URN and
			// bounds lookups have a code.
			if (wmtsParameter.prjCoordSys.epsgCode <= 0) {
				wmtsParameter.prjCoordSys.epsgCode = PrjCoordSysConversionTool.getEpsgCode(wmtsParameter.prjCoordSys);
			}
		}
		return wmtsParameter;
	}

	/**
	 * 根据地图名称获取默认地图服务参数
	 */
	protected WMTSParameter getMapWMTSParameter(Map serviceMap, String name) {
		WMTSParameter wmtsParameter = null;
		try {
			// Mirrors getImageWMTSParameter for map layers, with the same null and error handling.
			MapParameter parameter = serviceMap.getDefaultMapParameter(name);
			if (parameter == null) {
				return null;
			}
			MapParameter mapGetMapParam = new MapParameter(parameter);
			wmtsParameter = WMTSParameter.getMapWMTSParameter(mapGetMapParam);
		} catch (MapException e) {
			logger.error(Tool.getExceptionMsg("GetDefaultMapParameter " + name + " failed", e));
			return null;
		}

		if (wmtsParameter != null) {
			// Same EPSG fill-in as for images.
			if (wmtsParameter.prjCoordSys.epsgCode <= 0) {
				wmtsParameter.prjCoordSys.epsgCode = PrjCoordSysConversionTool.getEpsgCode(wmtsParameter.prjCoordSys);
			}
		}
		return wmtsParameter;
	}
	
	private boolean containsScaleSet(String scaleSet) {
		// Compares names ignoring case and stops at the first match.
		for (TileMatrixSet tileMatrixSet : tileMatrixSets) {
			if (tileMatrixSet.wellKnownScaleSet.equalsIgnoreCase(scaleSet)) {
				return true;
			}
		}
		return false;
	}
	
	public String getEpsgsBoundingBoxReversed() {
		return epsgsBoundingBoxReversed;
	}	
	
	private static Rectangle2D getCoordSysBounds(PrjCoordSys prjCoordSys) {
		// A whole-globe degree extent is the default whenever nothing better resolves.
		Rectangle2D bounds = new Rectangle2D(-180, -90, +180, +90);
		
		int epsgCode = prjCoordSys.epsgCode;
		// A non-positive code takes the CRS type's value when that is positive and writes it back
		// into the passed object.
		if (epsgCode <= 0) {
			if(prjCoordSys.type != null && prjCoordSys.type.value() > 0){
				epsgCode = prjCoordSys.type.value();
				prjCoordSys.epsgCode = epsgCode;
			}else
			{
				// With no usable code, geographic systems get degrees and all others a fixed
				// square projected extent.
				bounds = PrjCoordSysConversionTool.isGCS(prjCoordSys)?new Rectangle2D(-180, -90, +180, +90):new Rectangle2D(
						-20037508.342789244, -20037508.342789244, 
						20037508.342789244, 20037508.342789244);
				return bounds;
			}
		}

		// 3857 uses a fixed extent without consulting GeoTools.
		if (epsgCode == 3857) {
			bounds = new Rectangle2D(-20037508.342787, -20037508.342787, 
					20037508.342787, 20037508.342787);
		} else {
			try {
				// Decoded longitude-first; geographic systems return degrees, projected ones the
				// envelope of their domain of validity.
				CoordinateReferenceSystem crs = CRS.decode("EPSG:" + epsgCode, true);				
				
				if(crs instanceof GeographicCRS) {
					bounds = new Rectangle2D(-180, -90, +180, +90);
					return bounds;
				}
				Envelope envelope = CRS.getEnvelope(crs);
				double left = envelope.getMinimum(0);
				double right = envelope.getMaximum(0);
				double top = envelope.getMaximum(1);
				double bottom = envelope.getMinimum(1);
				return new Rectangle2D(left, bottom, right, top);
			} catch (FactoryException e) {
				// 尝试从配置文件中获取(比如 4490， 4544 等)
				Rectangle2D boundsByConfig = ImageServiceCommonUtil.getBoundsByConfig(epsgCode);
				if (boundsByConfig != null) {
					return boundsByConfig;
				}
				logger.error(e.getMessage());
			}
		}
		return bounds;		
	}

}
