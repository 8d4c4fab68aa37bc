/*
 * Serves WMS requests for one or more named maps. The maps come from a Map component, or from an
 * Image component when no Map is given. The constructor picks which maps to expose and stores, per
 * map name, its advertised SRS and CRS codes and a projection helper. Capabilities are built once,
 * under a lock, on the first request. That build also installs the layer-name transformer that the
 * GetMap, GetFeatureInfo and GetLegendGraphic paths use to decode client layer names. GetMap hides
 * every layer except the requested ones, turns SLD style filters into themes and renders;
 * GetFeatureInfo runs a nearest-feature search around the clicked point for each query layer.
 */
package com.torrerio.services.wms;

import com.alibaba.fastjson.JSON;
import com.google.common.annotations.VisibleForTesting;
import com.torrerio.services.OGCException;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ArcGISLayer;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.RangeMode;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SpatialDisplayFilter;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.components.commontypes.ThemeGraph;
import com.torrerio.services.components.commontypes.ThemeGraphItem;
import com.torrerio.services.components.commontypes.ThemeGridUnique;
import com.torrerio.services.components.commontypes.ThemeGridUniqueItem;
import com.torrerio.services.components.commontypes.ThemeRange;
import com.torrerio.services.components.commontypes.ThemeRangeItem;
import com.torrerio.services.components.commontypes.ThemeType;
import com.torrerio.services.components.commontypes.ThemeUnique;
import com.torrerio.services.components.commontypes.ThemeUniqueItem;
import com.torrerio.services.components.commontypes.UGCGridLayer;
import com.torrerio.services.components.commontypes.UGCImageLayer;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMS;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSFeatureInfo;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;
import com.torrerio.services.ogc.ContactInformation;
import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureMember;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LegendUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.utils.Utils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.xml.namespace.QName;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class DefaultWMS implements WMS {
    /**
     * Versions 1.0.0 and 1.1.1 make queryFeatureInfoMap read the request's srs value; any other
     * version string makes it read crs.
     */
    private static final String VERSION_1_0_0 = "1.0.0";
    private static final String VERSION_1_1_1 = "1.1.1";

    /**
     * Used by calculateDpi to turn degrees into metres. One degree of arc on a sphere of radius r
     * spans π·r/180, so with this fallback radius one degree is about 111319.49 m.
     */
    private static final double DEGREES_180 = 180;
    private static final double EARTH_RADIUS = 6378137.0;
    /**
     * Matches any string whose first character is a digit. toValidXmlName puts a 'z' in front of
     * such names so they are legal XML names.
     */
    private static final Pattern NUMERIC_PREFIX_PATTERN = Pattern.compile("^\\d.*$");
    /**
     * Advertised as the GetMap output formats in every capabilities document built by
     * buildCapabilities.
     */
    private static final String[] IMAGE_FORMATS = {"image/png", "image/bmp", "image/jpeg",
            "image/gif"};

    /**
     * Supplies the localized messages for exceptions and log lines, and the localized logger
     * below.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.OGC");
    private static LocLogger logger = LogUtil.getLocLogger(DefaultWMS.class, resourceManager);

    /**
     * At least one of these is non-null, which the constructor enforces. Whenever map is non-null
     * it is used for parameters, rendering and feature search, and image is consulted only when
     * map is null.
     */
    private final Map map;
    private final Image image;
    /**
     * Guards the one-time capabilities build in ensureInitialized, so concurrent first requests do
     * not both build.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final ServiceDescription serviceDescription;
    /**
     * Set to true after the first successful build in ensureInitialized; getCapabilities neither
     * reads nor sets it.
     */
    private boolean initialized = false;
    /**
     * Replaced by every buildCapabilities call and used by the request paths to translate between
     * advertised and real layer names. It stays null until the first build, or until the test hook
     * sets it.
     */
    private WMSLayerNameTransformer layerNameTransformer;
    /**
     * Built from the configured SLD; it supplies layer style info for capabilities and the style
     * filters that renderMap turns into themes.
     */
    private WMSLayerStyleHelper layerStyleHelper;

    /**
     * One entry per exposed map, filled only in the constructor; findEntity scans it linearly by
     * exact map name.
     */
    private List<WMSEntity> entities = new ArrayList<WMSEntity>();
    /**
     * Projection helper per map name, filled in the constructor and read from request threads in
     * buildCapabilities, queryFeatureInfoMap and renderMap.
     */
    private java.util.Map<String, WMSPrjUtil> prjUtils = new ConcurrentHashMap<String, WMSPrjUtil>();
    /**
     * True when no map name was configured and every map is exposed. In that case no map title is
     * advertised, every top-level layer is queryable, and feature queries are widened to all leaf
     * layers of the map.
     */
    private boolean useAllMaps = false;
    /**
     * When true, the sublayers of a group are advertised as top-level layers, and no top-level
     * layer of the map is added itself.
     */
    private boolean mapNameNotLayerGroup = false;
    /**
     * Decides the index order in which buildLayers, addSubLayer and collectLayers walk layer
     * lists; the constructor replaces it according to the configuration.
     */
    private LoopStrategy loopStrategy = new ForwardLoopStrategy();

    /**
     * Classpath folder that holds the static legend images for group, image, grid and unknown
     * layers.
     */
    private static final String THEME_IMAGE_DIR = "staticFiles/Theme/image/";

    /**
     * Settles the service description and the entity list first, because both
     * initEntityProjections and the prjUtils setup need each entity's map name and the backing
     * component. If the configured map name is not among the available maps, the first available
     * map is used. With no configured name, every map becomes an entity. An ImageException or
     * MapException while reading default parameters is rethrown as OGCException, so a half-built
     * instance is never returned.
     */
    public DefaultWMS(Map map, Image image, WMSConfig wmsConfig) throws OGCException {
        ServiceDescription serviceDescription = wmsConfig.serviceDescription;
        this.mapNameNotLayerGroup = wmsConfig.mapNameIsNotLayerGroup;
        // reverseLayerOrder picks the loop strategy that every layer walk in this class uses.
        loopStrategy = wmsConfig.reverseLayerOrder ? new ReverseLoopStrategy() : new ForwardLoopStrategy();
        if (image == null && map == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("DefaultWMS.constructor_ServiceDescription.mapImpl.null"));
        }
        // With no configured description, the defaults are read from the Spring XML on the
        // classpath by getCapabilitiesHeadInfo; a given one is wrapped in a new
        // ServiceDescription.
        if (serviceDescription == null) {
            this.serviceDescription = getCapabilitiesHeadInfo();
        } else {
            this.serviceDescription = new ServiceDescription(serviceDescription);
        }
        // When map is null, the names come from the image component's collections.
        List<String> mapNames = map == null ? image.getCollectionNames() : map.getMapNames();
        String mapName = wmsConfig.mapName;
        if (StringUtils.isEmpty(mapName)) {
            useAllMaps = true;
            for (String name : mapNames) {
                WMSEntity entity = new WMSEntity();
                entity.mapName = name;
                entities.add(entity);
            }
        } else {
            useAllMaps = false;
            mapName = mapName.trim();
            if (!mapNames.contains(mapName)) {
                mapName = mapNames.get(0);
            }
            WMSEntity entity = new WMSEntity();
            entity.mapName = mapName;
            entities.add(entity);
        }
        // The list can only be empty here when no map name was configured and the component
        // reports no maps.
        if (entities.isEmpty()) {
            throw new OGCException(resourceManager.getMessage("DefaultWMS.constructor_ServiceDescription.mapName.illegal", mapName));
        }

        layerStyleHelper = new WMSLayerStyleHelper(wmsConfig.sld);
        this.image = image;
        this.map = map;
        for (WMSEntity entity : entities) {
            initEntityProjections(entity, this.map, image);
            // Drops null and whitespace-only codes, so the capabilities and the projection helper
            // see only real codes.
            entity.srs = removeBlankStrings(entity.srs);
            entity.crs = removeBlankStrings(entity.crs);
            try {
                WMSParameter wmsParameter = null;
                wmsParameter = (this.map == null) ? WMSParameter.getImageWMSParameter(this.image.getDefaultImageServiceParameter(entity.mapName)) : WMSParameter.getMapWMSParameter(this.map.getDefaultMapParameter(entity.mapName));

                WMSPrjUtilBase wmsPrjUtils;
                // A missing projection, a missing projection type or a non-earth projection gets
                // the non-earth helper. Any other projection gets the default helper, which is
                // given the entity's cleaned SRS and CRS lists.
                if (wmsParameter.prjCoordSys == null || wmsParameter.prjCoordSys.type == null || wmsParameter.prjCoordSys.type.equals(PrjCoordSysType.PCS_NON_EARTH)) {
                    wmsPrjUtils = new WMSPrjUtilFroNonEarth(wmsParameter);
                } else {
                    wmsPrjUtils = new DefaultWMSPrjUtil(wmsParameter, entity.srs, entity.crs);
                }
                this.prjUtils.put(entity.mapName, wmsPrjUtils);
            } catch (ImageException e) {
                throw new OGCException(e);
            } catch (MapException e) {
                throw new OGCException(e);
            }
        }
    }

    /**
     * Builds the CRS list for one map. It starts with the map's own EPSG code, then adds each
     * dynamic projection's code, and a PCS_ALL projection adds EPSG:4326, EPSG:3857 and CRS:84;
     * duplicates are skipped. When nothing was found, those three codes are the default. The
     * finally block always assigns crs, and srs as the same list without CRS:84. A MapException or
     * ImageException is only logged, so both arrays are still set from whatever was collected
     * before the failure.
     */
    private void initEntityProjections(WMSEntity entity, Map map, Image image) {
        List<String> supportedCRSList = new ArrayList<String>();
        try {
            WMSParameter wmsParameter = null;
            wmsParameter = (map == null) ? WMSParameter.getImageWMSParameter(image.getDefaultImageServiceParameter(entity.mapName)) : WMSParameter.getMapWMSParameter(map.getDefaultMapParameter(entity.mapName));

            if (wmsParameter != null && wmsParameter.prjCoordSys != null) {
                int epsgCode = wmsParameter.prjCoordSys.epsgCode;
                // A code of zero or less means the projection carries none, so one is derived from
                // its parameters; if that also gives no positive code, EPSG:0 is listed.
                if (epsgCode <= 0) {
                    epsgCode = PrjCoordSysConversionTool.getEpsgCode(wmsParameter.prjCoordSys);
                }
                if (epsgCode > 0) {
                    supportedCRSList.add("EPSG:" + epsgCode);
                } else {
                    supportedCRSList.add("EPSG:0");
                }
            }

            // 添加各地图指定的投影。
            List<PrjCoordSys> dynamicPrjCoordsyses = map == null ? image.getDynamicPrjCoordsyses(entity.mapName) : map.getDynamicPrjCoordsyses(entity.mapName);
            if (dynamicPrjCoordsyses != null) {
                for (PrjCoordSys prjCoordSys : dynamicPrjCoordsyses) {
                    if (prjCoordSys == null) {
                        continue;
                    }
                    // PCS_ALL adds the three fixed codes instead of an EPSG code of its own.
                    if (PrjCoordSysType.PCS_ALL.equals(prjCoordSys.type)) {
                        if (!supportedCRSList.contains("EPSG:4326")) {
                            supportedCRSList.add("EPSG:4326");
                        }
                        if (!supportedCRSList.contains("EPSG:3857")) {
                            supportedCRSList.add("EPSG:3857");
                        }
                        if (!supportedCRSList.contains("CRS:84")){
                            supportedCRSList.add("CRS:84");
                        }
                    } else {
                        // Dynamic projections without a positive EPSG code are ignored.
                        if (prjCoordSys.epsgCode > 0 && !supportedCRSList.contains("EPSG:" + prjCoordSys.epsgCode)) {
                            supportedCRSList.add("EPSG:" + prjCoordSys.epsgCode);
                        }
                    }
                }
            }
            // Reached when the map has no projection and no dynamic projection with a usable code.
            if (supportedCRSList.isEmpty()){
                supportedCRSList.add("EPSG:4326");
                supportedCRSList.add("EPSG:3857");
                supportedCRSList.add("CRS:84");
            }
        } catch (MapException e) {
            logger.debug("", e);
        } catch (ImageException e) {
            logger.debug("", e);
        } finally {
            entity.crs = supportedCRSList.toArray(new String[supportedCRSList.size()]);
            // The remove runs after crs has been copied into its array, so crs keeps CRS:84 and
            // only srs loses it.
            supportedCRSList.remove("CRS:84");
            entity.srs = supportedCRSList.toArray(new String[supportedCRSList.size()]);
        }
    }

    /**
     * Derives the DPI that the map's default scale implies. The view width is converted to metres,
     * with degrees, minutes and seconds all multiplied by the per-degree length, and passed to
     * Tool.getDPI with the viewer's pixel width and wmsParameter.scale. Example with the fallback
     * radius and a view 10 degrees wide: deletaX is about 111319.49 and mapScale about 1113194.9
     * m. For projected or non-earth maps deletaX stays 1, so the width is used as it is.
     */
    private static double calculateDpi(WMSParameter wmsParameter) {
        double mapScale;
        double deletaX = 1.0d;

        if (wmsParameter.prjCoordSys != null && !PrjCoordSysType.PCS_NON_EARTH.equals(wmsParameter.prjCoordSys.type)) {
            Unit unit = wmsParameter.prjCoordSys.coordUnit;
            if (Unit.DEGREE.equals(unit) || Unit.MINUTE.equals(unit) || Unit.SECOND.equals(unit)) {//角度投影,把角度距离转换为 m 为单位的距离
                double equatorDen = EARTH_RADIUS;
                // The spheroid's axis replaces the fallback radius. A RuntimeException anywhere
                // along that chain of fields, such as a null datum, keeps the fallback value.
                try {
                    equatorDen = wmsParameter.prjCoordSys.coordSystem.datum.spheroid.axis;
                } catch (RuntimeException e) {
                    logger.debug("RuntimeException occur when get axis of spheroid.", e);
                }
                deletaX = Math.PI * equatorDen / DEGREES_180;
            }
        }
        mapScale = wmsParameter.viewBounds.width() * deletaX;

        double dpi = Tool.getDPI(wmsParameter.viewer.getWidth(), mapScale, wmsParameter.scale);
        logger.debug("services dpi is " + dpi);
        return dpi;
    }

    /**
     * Always returns a new array; a null input gives an empty array, never null.
     */
    private String[] removeBlankStrings(String[] srsList) {
        List<String> result = new ArrayList<String>();
        if (srsList != null) {
            for (String srs : srsList) {
                if (!isBlankString(srs)) {
                    result.add(srs);
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }

    private boolean isBlankString(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Builds capabilities on the first request of any kind and never again, holding the lock so
     * two first requests do not both build. The first request's version is the one used for that
     * build. If the build throws, initialized stays false and the next request tries again.
     */
    private void ensureInitialized(String version) throws OGCException {
        lock.lock();
        try {
            if (!initialized) {
                buildCapabilities(version);
                initialized = true;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public WMSCapabilities getCapabilities(String version) throws OGCException {
        return buildCapabilities(version);
    }

    /**
     * Fills the fixed exception and format lists, a copy of the service description, the title and
     * the layer tree. Each map's projection helper then adds bounds to the same document. The
     * layer-name transformer is built from the finished document and encodes its layer names, so
     * the names clients see are the encoded ones that later requests must send back. An
     * InvalidLayerException escaping buildLayers becomes OGCException.
     */
    private WMSCapabilities buildCapabilities(String version) throws OGCException {
        WMSCapabilities theCapabilities = new WMSCapabilities();
        try {
            theCapabilities.exceptionTypes = new String[]{"application/vnd.ogc.se_xml", "XML"};
            theCapabilities.featureInfoFormats = new String[]{"application/vnd.ogc.wms_xml", "text/xml", "text/html", "application/geojson"};
            theCapabilities.mapFormats = IMAGE_FORMATS;
            theCapabilities.version = version;
            theCapabilities.serviceDescription = new ServiceDescription(this.serviceDescription);
            theCapabilities.mapTitle = buildMapTitle();
            theCapabilities.layers = buildLayers();

            // Every entity's helper writes into the one shared document, so with several maps all
            // of them contribute bounds.
            for (WMSEntity entity : entities){
                prjUtils.get(entity.mapName).setLayerBounds(theCapabilities, mapNameNotLayerGroup);
            }

            WMSLayerNameTransformer layerNameTransformer = new WMSLayerNameTransformer(theCapabilities);
            layerNameTransformer.encoderLayerName(theCapabilities.layers);
            this.layerNameTransformer = layerNameTransformer;
        } catch (InvalidLayerException e) {
            throw new OGCException(e);
        }
        return theCapabilities;
    }

    /**
     * Walks each map's top-level layers in loop-strategy order and converts each one; layers that
     * fail conversion are logged and skipped. A top-level layer is queryable when all maps are
     * exposed or when it has no sublayers. Otherwise it is a non-queryable group whose sublayers
     * are either nested under it or, with mapNameNotLayerGroup, added straight to the result.
     * Sublayers are handled only when the map has bounds, and a failing sublayer is skipped
     * silently.
     */
    private List<WMSLayer> buildLayers() throws InvalidLayerException, OGCException {
        List<WMSLayer> layers = new ArrayList<WMSLayer>();
        for (WMSEntity entity : entities) {
            WMSParameter wmsParameter = getWMSParameter(entity.mapName);
            if (wmsParameter != null) {
                // One DPI per map, reused for every layer's style info.
                double dpi = calculateDpi(wmsParameter);
                int layerCount = wmsParameter.layers.size();
                for (int i = loopStrategy.getStart(layerCount); loopStrategy.condition(i, layerCount); i += loopStrategy.getStep()) {
                    Layer layer = wmsParameter.layers.get(i);
                    WMSLayer wmsLayer = null;
                    try {
                        wmsLayer = convertLayer(layer, wmsParameter.bounds, dpi);
                    } catch (InvalidLayerException e1) {
                        logger.debug("convertUGCMapLayerToWMSLayer failed", e1);
                        continue;
                    }
                    if (wmsLayer != null) {
                        if (useAllMaps || !hasSubLayers(layer)) {
                            wmsLayer.queryable = true;
                        } else {
                            wmsLayer.queryable = false;
                            int subcount = layer.subLayers.size();
                            for (int j = loopStrategy.getStart(subcount); loopStrategy.condition(j, subcount); j += loopStrategy.getStep()) {
                                Layer subLayer = layer.subLayers.get(j);
                                // A null sublayer is only logged here; it then makes convertLayer
                                // throw, and the catch below skips it.
                                if (subLayer == null) {
                                    logger.debug(resourceManager.getMessage("DefaultWMS.nullLayer"), new Object[]{wmsParameter.name, String.valueOf(loopStrategy.getCode(j, subcount))});
                                }
                                try {
                                    if (wmsParameter.bounds != null && !mapNameNotLayerGroup) {
                                        addSubLayer(wmsLayer, subLayer, wmsParameter.bounds, dpi);
                                    } else if (wmsParameter.bounds != null) {
                                        collectLayers(layers, subLayer, wmsParameter.bounds, dpi);
                                    }
                                } catch (InvalidLayerException e) {
                                    // 跳过无效的子图层
                                }
                            }
                        }
                        // With mapNameNotLayerGroup set, no top-level layer is added here, group
                        // or not; only the sublayers collected above reach the result.
                        if (!mapNameNotLayerGroup) {
                            layers.add(wmsLayer);
                        }
                    }
                }
            }
        }
        return layers;
    }

    /**
     * With a single configured map, the title is that map's description, or its name when the
     * description is blank. With all maps exposed there is no title.
     */
    private String buildMapTitle() throws OGCException {
        if (useAllMaps) {
            return null;
        }
        WMSParameter wmsParameter = getWMSParameter(entities.get(0).mapName);
        if (StringUtils.isNotBlank(wmsParameter.description)) {
            return wmsParameter.description;
        } else {
            return wmsParameter.name;
        }
    }

    /**
     * Copies the advertised fields of one layer; the title is the caption when it is not blank and
     * the name otherwise. A null layer, or one without bounds, throws InvalidLayerException so
     * that callers can skip it. UGC-type layers also get style info, and their scales are inverted
     * into denominators: a minScale of 0.0001 gives a MinScaleDenominator of 10000. A scale of 0
     * leaves its denominator unset.
     */
    private WMSLayer convertLayer(Layer layer, Rectangle2D bounds, double dpi) throws InvalidLayerException {
        if (layer == null) {
            throw new InvalidLayerException();
        }
        if (layer.bounds == null) {
            logger.debug(resourceManager.getMessage("DefaultWMS.nullLayerBounds", layer.name));
            throw new InvalidLayerException();
        }
        WMSLayer wmsLayer = new WMSLayer();
        wmsLayer.name = layer.name;
        wmsLayer.caption = layer.caption;
        wmsLayer.description = layer.description;
        wmsLayer.queryable = layer.queryable;

        wmsLayer.bounds = new Rectangle2D(layer.bounds);
        // layer caption 不为空则用 caption 否则用名字
        if (StringUtils.isNotBlank(layer.caption)) {
            wmsLayer.title = layer.caption;
        } else {
            wmsLayer.title = layer.name;
        }
        wmsLayer.visible = layer.visible;

        if (layer instanceof UGCLayer && layer.type.equals(LayerType.UGC)) {
            UGCLayer ugcLayer = (UGCLayer) layer;
            layerStyleHelper.setWMSLayerStyleInfo(wmsLayer, ugcLayer, dpi);
            if(ugcLayer.minScale != 0) {
                wmsLayer.MinScaleDenominator =1/ ugcLayer.minScale;
            }
            if(ugcLayer.maxScale != 0) {
                wmsLayer.MaxScaleDenominator =1/ ugcLayer.maxScale;
            }
        }
        return wmsLayer;
    }

    /**
     * Converts one layer and appends it to the parent before recursing. If this layer's own
     * conversion fails it is not added, and the exception reaches the caller; failing
     * grandchildren are only logged and skipped. Leaves are queryable and groups are not.
     */
    private void addSubLayer(WMSLayer parentWMSLayer, Layer layer, Rectangle2D bounds, double dpi) throws InvalidLayerException {
        WMSLayer subWmsLayer = convertLayer(layer, bounds, dpi);
        // 添加子图层
        parentWMSLayer.subLayers.add(subWmsLayer);
        if (hasSubLayers(layer)) {
            subWmsLayer.queryable = false;
            int count = layer.subLayers.size();
            for (int j = loopStrategy.getStart(count); loopStrategy.condition(j, count); j += loopStrategy.getStep()) {
                try {
                    addSubLayer(subWmsLayer, layer.subLayers.get(j), bounds, dpi);
                } catch (InvalidLayerException e) {
                    logger.debug("", e);
                    continue;
                }
            }
        } else {
            subWmsLayer.queryable = true;
        }
    }

    /**
     * Works like addSubLayer, except that the converted layer goes into the flat list instead of
     * under a parent. Its own sublayers are still nested under it, and it is added only after they
     * are.
     */
    private void collectLayers(List<WMSLayer> wmsLayers, Layer subLayer, Rectangle2D bounds, double dpi) throws InvalidLayerException {
        WMSLayer wmsLayer = convertLayer(subLayer, bounds, dpi);
        if (hasSubLayers(subLayer)) {
            wmsLayer.queryable = false;
            int count = subLayer.subLayers.size();
            for (int j = loopStrategy.getStart(count); loopStrategy.condition(j, count); j += loopStrategy.getStep()) {
                try {
                    addSubLayer(wmsLayer, subLayer.subLayers.get(j), bounds, dpi);
                } catch (InvalidLayerException e) {
                    logger.debug("", e);
                }
            }
        } else {
            wmsLayer.queryable = true;
        }
        wmsLayers.add(wmsLayer);
    }

    /**
     * Reads the default service description from the wmsConfiguration bean, a map of strings, in
     * config/WMSCapabilitisConfig.xml on the classpath. The context is created on each call and
     * closed in finally, even when the bean lookup or the cast fails. Keys missing from the map
     * leave the matching fields null.
     */
    protected static ServiceDescription getCapabilitiesHeadInfo() throws OGCException {
        String springPath = "config/WMSCapabilitisConfig.xml";
        ClassPathXmlApplicationContext springContext = new ClassPathXmlApplicationContext(springPath);
        try {
            Object temp = springContext.getBean("wmsConfiguration");
            java.util.Map<String, String> wmsConfiguration = (java.util.Map<String, String>) temp;
            ServiceDescription description = new ServiceDescription();
            description.name = wmsConfiguration.get("Name");
            description.title = wmsConfiguration.get("Title");
            description.serviceAbstract = wmsConfiguration.get("Abstract");
            description.onlineResource = wmsConfiguration.get("OnlineResource");
            description.fees = wmsConfiguration.get("Fees");
            description.accessConstraints = wmsConfiguration.get("AccessConstraints");
            // Always a one-element array, which holds null when the Keyword entry is missing.
            description.keywords = new String[1];
            description.keywords[0] = wmsConfiguration.get("Keyword");
            description.onlineResource = wmsConfiguration.get("OnlineResource");
            ContactInformation contactInfor = new ContactInformation();
            contactInfor.person = wmsConfiguration.get("ContactPerson");
            contactInfor.organization = wmsConfiguration.get("ContactOrganization");
            contactInfor.position = wmsConfiguration.get("CotactPosition");
            contactInfor.addressType = wmsConfiguration.get("AddressType");
            contactInfor.address = wmsConfiguration.get("Address");
            contactInfor.city = wmsConfiguration.get("City");
            contactInfor.stateOrProvince = wmsConfiguration.get("StateOrProvince");
            contactInfor.postCode = wmsConfiguration.get("PostCode");
            contactInfor.country = wmsConfiguration.get("Country");
            contactInfor.voiceTelephone = wmsConfiguration.get("ContactVoiceTelephone");
            contactInfor.facsimileTelephone = wmsConfiguration.get("ContactFacsimileTelephone");
            contactInfor.electronicMailAddress = wmsConfiguration.get("ContactElectronicMailAddress");
            description.contactInformation = contactInfor;
            return description;
        } finally {
            springContext.close();
        }
    }

    /**
     * Decodes the layer names carried in wmsParams, then runs the queries. With a map name, the
     * whole query goes to that map's entity. Without one, each query layer name is treated as a
     * map name, and names that match no entity are skipped. When all maps are exposed, each such
     * query is widened to every leaf layer of that map. The records of all results are flattened
     * into one array of field rows.
     */
    @Override
    public WMSFeatureInfo[] getFeatureInfo(String version,
                                           WMSQueryParameter wmsParams) throws OGCException {
        this.ensureInitialized(version);
        layerNameTransformer.decodeLayerName(wmsParams);
        List<WMSFeatureInfo> list = new LinkedList<WMSFeatureInfo>();
        if (StringUtils.isNotBlank(wmsParams.mapName)) {
            addFeatureInfos(
                    list,
                    queryFeatureInfos(version, wmsParams,
                            findEntity(wmsParams.mapName),
                            getWMSParameter(wmsParams.mapName)));
        } else {
            // Here the query layer names stand for map names, not layer names.
            for (int i = 0; i < wmsParams.queryLayers.length; i++) {
                String queryLayer = wmsParams.queryLayers[i];
                WMSEntity entity = findEntity(queryLayer);
                if (entity != null) {
                    WMSParameter wmsParameter = getWMSParameter(queryLayer);
                    WMSQueryParameter wmsQueryParameter = new WMSQueryParameter(wmsParams);
                    if (useAllMaps) {
                        wmsQueryParameter = buildQueryParameter(
                                wmsParameter, wmsParams);
                    }
                    addFeatureInfos(list, queryFeatureInfos(version,
                            wmsQueryParameter, entity, wmsParameter));
                }
            }
        }

        return list.toArray(new WMSFeatureInfo[list.size()]);
    }

    /**
     * Returns the per-layer results of getFeatureInfoMap as a list in that map's iteration order.
     * A null map becomes an empty list.
     */
    public List<QueryResult> getFeatureInfos(String version,
                                             WMSQueryParameter wmsParams) throws OGCException {
        java.util.Map<Layer, QueryResult> featureInfos = getFeatureInfoMap(version, wmsParams);
        if (featureInfos == null) {
            return new ArrayList<QueryResult>();
        }
        return featureInfos.values().stream().collect(Collectors.toList());
    }

    /**
     * Works like getFeatureInfo but keeps the results keyed by the layer that answered. Without a
     * map name, only the first query layer that names an entity is queried and its map returned;
     * later names are not visited. Returns null when no query layer names an entity.
     */
    @Override
    public java.util.Map<Layer, QueryResult> getFeatureInfoMap(String version,
                                                    WMSQueryParameter wmsParams) throws OGCException {
        this.ensureInitialized(version);
        layerNameTransformer.decodeLayerName(wmsParams);

        if (StringUtils.isNotBlank(wmsParams.mapName)) {
            return queryFeatureInfoMap(
                    version,
                    wmsParams,
                    findEntity(wmsParams.mapName),
                    getWMSParameter(wmsParams.mapName));
        } else {
            // The return inside the loop ends the walk at the first query layer that has an
            // entity.
            for (int i = 0; i < wmsParams.queryLayers.length; i++) {
                String queryLayer = wmsParams.queryLayers[i];
                WMSEntity entity = findEntity(queryLayer);
                if (entity == null) {
                    continue;
                }
                WMSParameter wmsParameter = getWMSParameter(queryLayer);
                WMSQueryParameter wmsQueryParameter = new WMSQueryParameter(wmsParams);
                if (useAllMaps) {
                    wmsQueryParameter = buildQueryParameter(
                            wmsParameter, wmsParams);
                }
                return queryFeatureInfoMap(
                        version, wmsQueryParameter,
                        entity, wmsParameter);
            }
        }

        return null;
    }

    /**
     * Builds a WFS 1.0.0 feature collection from the feature-info results. Each valid feature
     * becomes one member, typed by its dataset name cut at '@'. A member holds a geometry property
     * when the geometry type maps to a GML type, plus one property per field. Names are then made
     * XML-safe by normalizeMembers.
     */
    public FeatureCollection getFeatureCollection(String version,
                                                  WMSQueryParameter wmsParams) throws OGCException {
        List<QueryResult> queryResults = getFeatureInfos(version, wmsParams);
        FeatureCollection featureCollection = new FeatureCollection();
        for (QueryResult queryResult : queryResults) {
            for (int i = 0; i < queryResult.recordsets.length; i++) {
                Recordset recordset = queryResult.recordsets[i];
                if (DefaultWMS.isEmptyRecordset(recordset)) {
                    continue;
                }
                int fieldCount = recordset.fields.length;
                for (int j = 0; j < recordset.features.length; j++) {
                    Feature feature = recordset.features[j];
                    if (DefaultWMS.isInvalidFeature(feature, fieldCount)) {
                        continue;
                    }
                    FeatureMember member = new FeatureMember();
                    String typeName = "";
                    // A dataset name of the form name@source keeps only the part before '@'; for
                    // example Roads@World gives Roads.
                    if (recordset.datasetName.indexOf("@") > -1){
                        typeName = recordset.datasetName.substring(0,
                                recordset.datasetName.indexOf("@"));
                    } else {
                        typeName = recordset.datasetName;
                    }
                    if (typeName.indexOf("#") > -1){
                        typeName = typeName.substring(0,
                                recordset.datasetName.indexOf("#"));
                    }
                    member.type = new FeatureType();
                    member.type.name = new QName("http://www.openplans.org/topp",
                            typeName, "topp");
                    if (feature.geometry != null) {
                        // The member id is the type name, a dot and the geometry id, for example
                        // Roads.12.
                        member.id = typeName + "." + feature.geometry.id;
                        Property property = new Property();
                        property.value = feature.geometry;
                        Geometry geometry = feature.geometry;
                        // More than one part selects the multi variant of each GML type. Any other
                        // geometry type leaves property.type null, so no geometry property is
                        // added.
                        switch(feature.geometry.type) {
                            case POINT:
                                if (geometry.parts.length > 1) {
                                    property.type = PropertyType.GML_MULTI_POINT;
                                } else {
                                    property.type = PropertyType.GML_POINT;
                                }
                                break;
                            case LINE:
                                if (geometry.parts.length > 1) {
                                    property.type = PropertyType.GML_MULTI_LINE;
                                } else {
                                    property.type = PropertyType.GML_LINE;
                                }
                                break;
                            case REGION:
                                if (geometry.parts.length > 1) {
                                    property.type = PropertyType.GML_MULTI_POLYGON;
                                } else {
                                    property.type = PropertyType.GML_POLYGON;
                                }
                                break;
                            default:
                                break;
                        }
                        if (property.type != null) {
                            property.name = new QName("the_geom");
                            member.propertyList.add(property);
                        }
                    }
                    for (int k = 0; k < recordset.fields.length; k++) {
                        Property property = new Property();
                        property.name = new QName(recordset.fields[k]);
                        // fieldTypes[k] must be the exact name of a PropertyType constant, or
                        // valueOf throws IllegalArgumentException.
                        property.type = PropertyType.valueOf(recordset.fieldTypes[k]);
                        property.value = feature.fieldValues[k];
                        member.propertyList.add(property);
                    }
                    featureCollection.add(member);
                }
            }
        }
        normalizeMembers(featureCollection);
        return featureCollection;
    }

    /**
     * 将featureCollection中不符合XML规则的部分进行处理
     *
     * @param featureCollection 要处理的FeatureCollection
     */
    private void normalizeMembers(FeatureCollection featureCollection) {
        // Null members and null property lists are skipped. For each property only the prefix goes
        // through toValidXmlName; the namespace and local part are kept unchanged.
        List<FeatureMember> memberList = featureCollection.memberList;
        if (null == memberList) {
            return;
        }
        for (int i = 0; i < memberList.size(); i++) {
            FeatureMember member = memberList.get(i);
            if (null == member) {
                continue;
            }
            // 处理FeatureId字段
            member.id = sanitizeFeatureId(member.id);
            // 处理FeatureType字段
            if (null != member.type && null != member.type.name) {
                member.type.name = sanitizeQName(member.type.name);
            }
            // Field
            List<Property> propertyList = member.propertyList;
            if (null == propertyList) {
                continue;
            }
            for (int j = 0; j < propertyList.size(); j++) {
                Property property = propertyList.get(j);
                QName qName = property.name;
                property.name = new QName(qName.getNamespaceURI(), qName.getLocalPart(), toValidXmlName(qName.getPrefix()));
            }
        }
    }

    /**
     * 使QName的localPart, prefix等字段符合XML命名规则
     *
     * @param name 原始QName
     * @return 规范后的QName
     */
    private QName sanitizeQName(QName name) {
        // Both the local part and the prefix get the leading-digit rule, while the namespace URI
        // is kept; for example local part 2roads becomes z2roads.
        return new QName(name.getNamespaceURI(), toValidXmlName(name.getLocalPart()), toValidXmlName(name.getPrefix()));
    }

    /**
     * 使名称符合XML命名规则
     * <p>
     * 如果一个元素或者属性包含的名称以数字开头，需要在该名称前增加一个前导字符'z'
     *
     * @param name 源名称
     * @return 处理后的名称
     */
    private String toValidXmlName(String name) {
        // Null passes through unchanged. Example: 3roads becomes z3roads, and roads3 stays as it
        // is.
        if (null == name) {
            return null;
        }
        String prefix = name;
        if (NUMERIC_PREFIX_PATTERN.matcher(prefix).find()) {
            prefix = 'z' + prefix;
        }
        return prefix;
    }

    /**
     * 对FeatureId进行处理
     * FeatureId由以"."分割的三部分组成，每部分分别为{prefix}, typeName, number(数字id)
     * 本方法中仅对prefix, typeName进行规范化处理
     *
     * @param id 源FeatureId
     * @return 规范后的FeatureId
     */
    private String sanitizeFeatureId(String id) {
        if (null == id) {
            return null;
        }
        // 按.进行分割
        String[] splited = id.split("\\.");
        // FeatureId长度不等于3，说明不是正常的ID，直接返回
        if (3 != splited.length) {
            return id;
        }
        return toValidXmlName(splited[0]) + "." + toValidXmlName(splited[1]) + "." + splited[2];
    }

    /**
     * Makes a new query parameter from the request and replaces its query layers with the names of
     * every leaf layer of the map, collected depth-first. Groups contribute only their leaves.
     */
    private WMSQueryParameter buildQueryParameter(WMSParameter wmsParameter,
                                                  WMSQueryParameter wmsParams) {
        WMSQueryParameter wmsQueryParameter = new WMSQueryParameter(wmsParams);
        List<String> names = new ArrayList<String>();
        LayerCollection layerCollection = new LayerCollection();
        for (Layer layer : wmsParameter.layers) {
            layerCollection.add(layer);
        }
        collectLayerNames(names, layerCollection);
        wmsQueryParameter.queryLayers = names.toArray(new String[names.size()]);
        return wmsQueryParameter;
    }

    /**
     * Null layers are skipped. A layer with sublayers contributes only its descendants, never its
     * own name. The method fills names and returns that same list.
     */
    private List<String> collectLayerNames(List<String> names,
                                           LayerCollection subLayers) {
        for (int i = 0; i < subLayers.size(); i++) {
            Layer layer = subLayers.get(i);
            if (layer != null) {
                if (hasSubLayers(layer)) {
                    collectLayerNames(names, layer.subLayers);
                } else {
                    names.add(layer.name);
                }
            }
        }
        return names;
    }

    /**
     * List form of queryFeatureInfoMap, in the iteration order of its HashMap.
     */
    private List<QueryResult> queryFeatureInfos(String version,
                                                WMSQueryParameter wmsParams, WMSEntity entity,
                                                WMSParameter wmsParameter) throws OGCException {

        java.util.Map<Layer, QueryResult> queryResultMap = queryFeatureInfoMap(version, wmsParams, entity, wmsParameter);

        return queryResultMap.values().stream().collect(Collectors.toList());
    }

    /**
     * Prepares the map state and then runs one nearest-feature search per query layer. The request
     * bounds are first converted from the requested SRS or CRS into the map's projection. They
     * then become the view bounds, with the request's pixel size as the viewer, so the projection
     * helper can turn the click position into a map point. The search tolerance comes from the
     * default map parameter with these settings applied. Each layer name must resolve through the
     * transformer, or that layer is skipped.
     */
    private java.util.Map<Layer, QueryResult> queryFeatureInfoMap(String version,
                                                   WMSQueryParameter wmsParams, WMSEntity entity,
                                                   WMSParameter wmsParameter) throws OGCException {
        PrjCoordSys srsOrCrs = null;
        if (version.trim().equals(VERSION_1_0_0) || version.trim()
                .equals(VERSION_1_1_1)) {
            srsOrCrs = PrjCoordSysConversionTool.decode(wmsParams.srs);
        } else {
            srsOrCrs = PrjCoordSysConversionTool.decode(wmsParams.crs);
        }
        // Must run before viewBounds is set, because the converted bounds become the view bounds.
        convertBounds(wmsParameter.prjCoordSys, srsOrCrs, wmsParams);
        wmsParameter.viewer = new Rectangle(0, 0, wmsParams.width,
                wmsParams.height);
        wmsParameter.viewBounds = wmsParams.bounds;
        Point2D queryPoint = prjUtils.get(entity.mapName).getQueryCenter(wmsParams);
        Geometry geometry = Geometry.fromPoint2D(queryPoint);
        // An image-backed service has no feature search, so it returns an empty map; the
        // projection steps above have still run.
        if (map == null) {
            return new HashMap<Layer, QueryResult>();
        }
        double tolerance = 0.0;
        try {
            MapParameter mapParameter = applyMapParameter(
                    map.getDefaultMapParameter(entity.mapName), wmsParameter);
            // Derived by Utils.getMaxDistance from the prepared parameter, with 1.0 as its second
            // argument. If reading the default parameter fails, the tolerance stays 0 and
            // findNearestResult makes only one attempt.
            tolerance = Utils.getMaxDistance(mapParameter, 1.0d);
        } catch (MapException e) {
            logger.warn("getMapParameter is error", e);
        }
        int expectCount = wmsParams.featureCount;
        QueryParameterSet querySet = null;
        Layer tempLayer = null;
        java.util.Map<Layer, QueryResult> returnValues = new HashMap<Layer, QueryResult>();
        for (int i = 0; i < wmsParams.queryLayers.length; i++) {
            // The resolved layer becomes the key of the returned map.
            tempLayer = layerNameTransformer.getLayerByDecodedName(wmsParams.queryLayers[i]);
            if (tempLayer == null) {
                continue;
            }
            querySet = new QueryParameterSet();
            querySet.queryParams = new QueryParameter[1];
            querySet.queryParams[0] = new QueryParameter();
            querySet.expectCount = wmsParams.featureCount;
            querySet.queryParams[0].name = wmsParams.queryLayers[i];
            // layerDefs is a JSON object keyed by layer name; when it is missing, or has no entry
            // for this layer, no attribute filter is set.
            querySet.queryParams[0].attributeFilter = getJsonValue(wmsParams.queryLayers[i], wmsParams.layerDefs);
            QueryResult result = findNearestResult(geometry, tolerance, querySet,
                    expectCount, wmsParameter.name, wmsParams.bounds);
            if (result != null) {
                returnValues.put(tempLayer, result);
            }
        }
        return returnValues;
    }

    /**
     * Returns null for a blank key, for an empty JSON string, or for a key missing from the
     * object; in the last case the JSONException is logged at debug level.
     */
    private String getJsonValue(String key, String jsonParameters){
        if(StringUtils.isBlank(key) || StringUtils.isEmpty(jsonParameters)){
            return null;
        }
        JSONObject jsonObject = new JSONObject(jsonParameters);
        String value = null;
        try {
            value = jsonObject.getString(key);
        } catch (JSONException e) {
            logger.debug(e.getMessage(), e);
        }
        return value;
    }

    /**
     * Any exception from the components, checked or not, is wrapped in an OGCException whose
     * localized message names the map.
     */
    private WMSParameter getWMSParameter(String mapName) throws OGCException {
        WMSParameter wmsParameter;
        try {
            wmsParameter = (this.map == null) ?
                    WMSParameter.getImageWMSParameter(this.image.getDefaultImageServiceParameter(mapName)) : WMSParameter.getMapWMSParameter(this.map.getDefaultMapParameter(mapName));
            return wmsParameter;
        } catch (Exception e) {
            String message = resourceManager.getMessage("DefaultWMS.getDefaultMapState.getDefaultMapParameter.failed", mapName);
            throw new OGCException(message, e);
        }
    }

    /**
     * Flattens the records of each result into the list, keeping the order of the results.
     */
    private void addFeatureInfos(List<WMSFeatureInfo> list,
                                 List<QueryResult> queryResults) {
        for (QueryResult queryResult : queryResults) {
            addFeatureInfo(list, queryResult);
        }
    }

    /**
     * Adds one WMSFeatureInfo per feature whose value count equals the recordset's field count;
     * empty recordsets and mismatched features are skipped. Names, captions and values are copied
     * into new arrays of fieldCount length.
     */
    private void addFeatureInfo(List<WMSFeatureInfo> list, QueryResult queryResult) {
        for (int i = 0; i < queryResult.recordsets.length; i++) {
            Recordset recordset = queryResult.recordsets[i];
            if (DefaultWMS.isEmptyRecordset(recordset)) {
                continue;
            }
            int fieldCount = recordset.fields.length;
            for (int j = 0; j < recordset.features.length; j++) {
                Feature feature = recordset.features[j];
                if (DefaultWMS.isInvalidFeature(feature, fieldCount)) {
                    continue;
                }
                WMSFeatureInfo wmsFeatureInfo = new WMSFeatureInfo();
                wmsFeatureInfo.fieldNames = new String[fieldCount];
                wmsFeatureInfo.fieldValues = new String[fieldCount];
                wmsFeatureInfo.fieldCaptions = new String[fieldCount];

                System.arraycopy(recordset.fields, 0, wmsFeatureInfo.fieldNames,
                        0, fieldCount);
                // Requires fieldCaptions to hold at least fieldCount entries, or arraycopy throws
                // IndexOutOfBoundsException.
                System.arraycopy(recordset.fieldCaptions, 0,
                        wmsFeatureInfo.fieldCaptions, 0, fieldCount);
                System.arraycopy(recordset.features[j].fieldValues, 0,
                        wmsFeatureInfo.fieldValues, 0, fieldCount);

                list.add(wmsFeatureInfo);
            }
        }

    }

    /**
     * A feature is kept only when it has exactly one value per field; with 3 fields and 2 values
     * it is skipped.
     */
    private static boolean isInvalidFeature(Feature feature, int fieldCount) {
        return feature == null || feature.fieldValues == null || feature.fieldValues.length != fieldCount;
    }

    /**
     * Null fields, zero fields or null features mean there is nothing to report. An empty features
     * array passes this check but produces no rows.
     */
    private static boolean isEmptyRecordset(Recordset recordset) {
        return recordset == null || recordset.fields == null || recordset.fields.length == 0 || recordset.features == null;
    }

    /**
     * Repeats the nearest search with a growing tolerance until enough features are found.
     * Tolerance t is tried first, then 2t, then 4t; after that the doubled value 8t exceeds the 4t
     * ceiling and the loop stops. It also stops after a null result, after a result whose
     * currentCount reaches expectCount, or at once when t is 0. An IllegalArgumentException from
     * findNearest switches to a bounds query over queryArea, whose result is returned directly.
     * Any other failure becomes an OGCException that uses the exception's message, or its toString
     * when the message is null.
     */
    private QueryResult findNearestResult(Geometry geometry, double tolerance,
                                          QueryParameterSet querySet, int expectCount, String mapName,
                                          Rectangle2D queryArea) throws OGCException {
        QueryResult result = null;
        double currentTolerance = tolerance;
        double ensureTolerance = tolerance * 4.0d;
        do {
            try {
                result = map.findNearest(geometry, currentTolerance,
                        querySet, mapName);
                currentTolerance = currentTolerance * 2.0;
            } catch (IllegalArgumentException e) {
                try {
                    return map.queryByBounds(mapName, queryArea, querySet);
                } catch (Exception ex) {
                    throw new OGCException(ex.getMessage().toString(), ex);
                }
            } catch (Exception e) {
                String msg = e.getMessage();
                if (msg == null) {
                    msg = e.toString();
                }
                throw new OGCException(msg, e);
            }
        } while (result != null && result.currentCount < expectCount
                && currentTolerance > 0 && currentTolerance <= ensureTolerance);
        return result;
    }

    /**
     * Maps a pixel position to map coordinates, flipping y because pixel rows grow downward while
     * map y grows upward. Example: view bounds 0..100 by 0..50, a 200 by 100 viewer and pixel (50,
     * 20) give ratios of 0.5 on both axes, so x = 25 and y = (100 - 20) · 0.5 = 40. Returns null
     * when either rectangle is not valid.
     */
    protected static Point2D pointPixelToPoint2D(Point pixelPoint,
                                                 MapParameter wmsParameter) {
        Point2D point = null;
        if (wmsParameter.viewBounds.isValid() && wmsParameter.viewer.isValid()) {
            point = new Point2D();
            double stepRatioX = (wmsParameter.viewBounds.rightTop.x - wmsParameter.viewBounds.leftBottom.x)
                    / (wmsParameter.viewer.rightBottom.x - wmsParameter.viewer.leftTop.x);
            double stepRatioY = (wmsParameter.viewBounds.rightTop.y - wmsParameter.viewBounds.leftBottom.y)
                    / (wmsParameter.viewer.rightBottom.y - wmsParameter.viewer.leftTop.y);
            point.x = wmsParameter.viewBounds.leftBottom.x
                    + pixelPoint.x * stepRatioX;
            point.y = wmsParameter.viewBounds.leftBottom.y
                    + (wmsParameter.viewer.rightBottom.y
                    - wmsParameter.viewer.leftTop.y - pixelPoint.y)
                    * stepRatioY;
        }
        return point;
    }

    /**
     * With a map name, renders that one map. Otherwise each requested layer name is treated as a
     * map name, and when no layers are given but an SLD body is, the names come from the SLD. A
     * single image is returned as it is; several images are merged in request order. An empty list
     * also goes to mergeImages.
     */
    @Override
    public byte[] getMap(String version, WMSMapParameter wmsMapParams)
            throws OGCException {
        ensureInitialized(version);
        if (StringUtils.isNotBlank(wmsMapParams.mapName)) {
            return renderMap(findEntity(wmsMapParams.mapName),
                    wmsMapParams);
        } else {
            WMSMapParameter wmsMapParameter = new WMSMapParameter(wmsMapParams);
            // The SLD fallback fills only the copy; the original layers stay empty.
            if (ArrayUtils.isEmpty(wmsMapParams.layers)
                    && StringUtils.isNotBlank(wmsMapParams.sldBody)) {
                wmsMapParameter.layers = layerStyleHelper
                        .getWMSMapLayerInfo(wmsMapParams.sldBody);
            }
            List<byte[]> images = new ArrayList<byte[]>();
            // Decoding happens on the copy, while renderMap receives the original wmsMapParams and
            // decodes its names again itself.
            layerNameTransformer.decodeLayerName(wmsMapParameter);
            for (int i = 0; i < wmsMapParameter.layers.length; i++) {
                WMSEntity entity = findEntity(wmsMapParameter.layers[i]);
                if (entity != null) {
                    // Every map after the first is rendered transparent so the merged images can
                    // be stacked; the flag is set on the caller's wmsMapParams and stays set.
                    if (i != 0) {
                        wmsMapParams.transparent = true;
                    }
                    byte[] image = renderMap(entity, wmsMapParams);
                    images.add(image);
                }
            }
            if (images.size() == 1) {
                return images.get(0);
            }
            return mergeImages(images, wmsMapParams);
        }
    }

    /**
     * Draws a legend icon for the first requested layer that is found in the map's layer tree.
     * Each name is decoded first, and the raw name is used when decoding gives nothing. Group,
     * image and grid layers, themes without a rule, vector layers of other dataset types and
     * layers not found get a static image, scaled to the requested size and encoded as PNG. Line,
     * point and region vector layers, and themes with a rule, get a symbol rendered by the map's
     * getResource. An empty array comes back when neither applies or getResource fails.
     */
    @Override
    public byte[] getLegendGraphic(String version, WMSMapParameter wmsMapParams)
            throws MapException {
        List<Layer> layers = this.map.getMapParameter(wmsMapParams.mapName).layers;
        WMSMapParameter wmsMapParameter = new WMSMapParameter(wmsMapParams);
        Layer layer = null;
        for (int j = 0; j < wmsMapParameter.layers.length; j++) {
            String decodedname = layerNameTransformer.getRealLayerName(wmsMapParameter.layers[j]);
            if (StringUtils.isEmpty(decodedname)) {
                decodedname = wmsMapParameter.layers[j];
            }
            layer = findLayerByName(layers, decodedname);
            if (layer != null) {
                break;
            }
        }
        String rule = wmsMapParams.rule;
        String imagePath = "";
        ResourceType resourceType = null;
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        Style style = null;
        // The group check comes first, so a group gets the group image whatever its layer type.
        if (layer != null && isLayerGroup(layer)) {
            imagePath = classLoader.getResource(THEME_IMAGE_DIR
                    + "layerGroup.png").toString();
        } else if (layer instanceof UGCImageLayer) {
            imagePath = classLoader.getResource(THEME_IMAGE_DIR +
                    "ImageLayerImage.png").toString();
        } else if (layer instanceof UGCThemeLayer) {
            UGCThemeLayer themeLayer = ((UGCThemeLayer) layer);
            Theme theme = themeLayer.theme;
            // A non-empty rule selects one theme item's symbol; without a rule, the whole theme's
            // legend image is used.
            if (rule != null && !rule.equals("")) {
                ResourceParameter parameter = buildThemeResourceParameter(
                        themeLayer, rule);
                resourceType = parameter.type;
                style = parameter.style;
            } else {
                imagePath = getThemeImageUrl(theme);
            }
        } else if (layer instanceof UGCVectorLayer) {
            UGCVectorLayer vectorLayer = ((UGCVectorLayer) layer);
            style = vectorLayer.style;
            // Vector layers of any other dataset type fall back to a static image for that type.
            DatasetType type = vectorLayer.datasetInfo.type;
            if (DatasetType.LINE.equals(type)) {
                resourceType = ResourceType.SYMBOLLINE;
            } else if (DatasetType.POINT.equals(type)) {
                resourceType = ResourceType.SYMBOLMARKER;
            } else if (DatasetType.REGION.equals(type)) {
                resourceType = ResourceType.SYMBOLFILL;
            } else {
                imagePath = getVectorImageUrl(type);
            }
        } else if (layer instanceof UGCGridLayer) {
            imagePath = classLoader.getResource(THEME_IMAGE_DIR + "ImageLayerGrid.png").toString();
        } else {
            imagePath = classLoader.getResource(THEME_IMAGE_DIR + "ImageLayerUnknown.png").toString();
        }
        // A static image path wins over a symbol; both are unset only when a theme gives neither.
        if (StringUtils.isNotBlank(imagePath)) {
            BufferedImage bufferedImage = getBufferedImage(imagePath,
                    wmsMapParams.width, wmsMapParams.height);
            return encodeImage(bufferedImage, "png");
        } else if (style != null && resourceType != null) {
            ResourceParameter parameter = new ResourceParameter();
            parameter.style = style;
            parameter.outputOption = new ImageOutputOption();
            parameter.height = wmsMapParams.height;
            parameter.width = wmsMapParams.width;
            parameter.type = resourceType;
            parameter.mapName = wmsMapParams.mapName;
            try {
                return this.map.getResource(parameter, null);
            } catch (MapException e) {
                return new byte[0];
            }
        }
        return new byte[0];
    }

    /**
     * Searches the sublayers of every top-level layer before the top-level names, so a sublayer
     * wins over a top-level layer with the same name. Top-level matching is exact and
     * case-sensitive, and blank names never match.
     */
    private Layer findLayerByName(List<Layer> layers, String decodedname) {
        for (int j = 0; j < layers.size(); j++) {
            Layer tempLayer = findSubLayerByName(layers.get(j), decodedname);
            if (tempLayer != null) {
                return tempLayer;
            }
        }
        for (int i = 0; i < layers.size(); i++) {
            if (StringUtils.isNotBlank(layers.get(i).name)
                    && layers.get(i).name.equals(decodedname)) {
                return layers.get(i);
            }
        }
        return null;
    }

    /**
     * Checks the direct children by name through LayerCollection.get, then recurses into each
     * child depth-first. Returns null for a layer without sublayers.
     */
    private Layer findSubLayerByName(Layer parent, String decodedname) {
        if (parent.subLayers != null && parent.subLayers.size() > 0) {
            for (int i = 0; i < parent.subLayers.size(); i++) {
                LayerCollection subLayers = parent.subLayers;
                Layer result = subLayers.get(decodedname);
                if (result != null) {
                    return result;
                }
                for (int i1 = 0; i1 < subLayers.size(); i1++) {
                    Layer subSubLayer = findSubLayerByName(subLayers.get(i1),
                            decodedname);
                    if (subSubLayer != null) {
                        return subSubLayer;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null theme gives a null path, which leaves getLegendGraphic to return an empty array
     * unless a symbol was set.
     */
    private String getThemeImageUrl(Theme theme) {
        if (theme == null) {
            return null;
        }
        return LegendUtils.getThemeImageAddress(theme, Thread.currentThread()
                .getContextClassLoader());
    }

    /**
     * Turns a numeric rule index into the style of that item in the layer's theme, with a symbol
     * type from the dataset type; grid datasets count as fill. Unique and graph themes fall back
     * to their default style or leader-line style when the index is out of range or the item has
     * no style. Range and grid-unique themes have no fallback, and the grid-unique style is a new
     * Style holding only the item's colour as foreground fill. Style and type are set only when
     * both were found.
     */
    private ResourceParameter buildThemeResourceParameter(UGCThemeLayer layer,
                                                          String rule) {
        ResourceParameter parameter = new ResourceParameter();
        Style ruleStyle = null;
        ResourceType type = null;
        // A rule that is not made up only of digits is rejected with an HTTP 404.
        if (!Pattern.compile("^\\d+$").matcher(rule).matches()) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "");
        }
        DatasetType datasetType = layer.datasetInfo.type;
        if (DatasetType.LINE.equals(datasetType)) {
            type = ResourceType.SYMBOLLINE;
        } else if (DatasetType.POINT.equals(datasetType)) {
            type = ResourceType.SYMBOLMARKER;
        } else if (DatasetType.REGION.equals(datasetType)) {
            type = ResourceType.SYMBOLFILL;
        } else if (DatasetType.GRID.equals(datasetType)) {
            type = ResourceType.SYMBOLFILL;
        }
        // Only digits reach this point, so the value is never negative; a value beyond int range
        // makes Integer.valueOf throw NumberFormatException.
        int index = Integer.valueOf(rule);
        Theme theme = layer.theme;

        if (ThemeType.UNIQUE.equals(theme.type)
                && ((ThemeUnique) layer.theme).items != null) {
            ThemeUniqueItem[] items = ((ThemeUnique) layer.theme).items;
            if (isIndexInRange(index, items.length)) {
                ruleStyle = items[index].style;
            }
            if (ruleStyle == null) {
                ruleStyle = ((ThemeUnique) layer.theme).defaultStyle;
            }
        }
        if (ThemeType.GRAPH.equals(theme.type) && layer.theme instanceof ThemeGraph
                && ((ThemeGraph) layer.theme).items != null) {
            ThemeGraphItem[] items = ((ThemeGraph) layer.theme).items;
            if (isIndexInRange(index, items.length)) {
                ruleStyle = items[index].uniformStyle;
            }
            if (ruleStyle == null) {
                ruleStyle = ((ThemeGraph) layer.theme).leaderLineStyle;
            }
        }
        if (ThemeType.RANGE.equals(theme.type) && layer.theme instanceof ThemeRange
                && ((ThemeRange) layer.theme).items != null) {
            ThemeRangeItem[] items = ((ThemeRange) layer.theme).items;
            if (isIndexInRange(index, items.length)) {
                ruleStyle = items[index].style;
            }
        }
        if (ThemeType.GRIDUNIQUE.equals(theme.type) &&
                layer.theme instanceof ThemeGridUnique
                && ((ThemeGridUnique) layer.theme).items != null) {
            ThemeGridUniqueItem[] items = ((ThemeGridUnique) layer.theme).items;
            if (isIndexInRange(index, items.length)) {
                ruleStyle = new Style();
                ruleStyle.fillForeColor = items[index].color;
            }
        }
        // A partial result leaves both fields null, which getLegendGraphic then treats as no
        // symbol.
        if (ruleStyle != null && type != null) {
            parameter.style = ruleStyle;
            parameter.type = type;
        }
        return parameter;
    }

    private boolean isIndexInRange(int index, int len) {
        return index >= 0 && index < len;
    }

    /**
     * An IOException from the writer is rethrown unchecked as IllegalStateException.
     */
    private byte[] encodeImage(BufferedImage bufferedImage, String format) {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        try {
            ImageIO.write(bufferedImage, format, byteOutputStream);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return byteOutputStream.toByteArray();
    }

    /**
     * Opens the image URL, decodes the image and draws it scaled into a new ARGB image of exactly
     * width by height, so legend icons always match the requested size. Bad URLs and read failures
     * become IllegalStateException carrying the path, and the stream is closed quietly after
     * reading.
     */
    public BufferedImage getBufferedImage(String imagePath, int width,
                                          int height) {
        InputStream inputStream;
        try {
            inputStream = new URL(imagePath).openStream();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(imagePath, e);
        } catch (IOException e) {
            throw new IllegalStateException(imagePath, e);
        }
        BufferedImage resultImage = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = resultImage.getGraphics();
        BufferedImage image = null;
        try {
            image = ImageIO.read(inputStream);
        } catch (IOException e) {
            throw new IllegalStateException(imagePath, e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        // Scaling happens here: the decoded image is stretched to fill the whole target, whatever
        // its own size.
        graphics.drawImage(image, 0, 0, width, height, null);
        return resultImage;
    }

    private String getVectorImageUrl(DatasetType type) {
        return LegendUtils.getVectorImageAddress(type, Thread.currentThread()
                .getContextClassLoader());
    }

    /**
     * A layer with at least one sublayer counts as a group for the legend.
     */
    private boolean isLayerGroup(Layer layer) {
        if (layer.subLayers.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Renders one map for a GetMap request. It reads the map's default parameters, derives their
     * DPI, runs the request through the map's projection helper and sizes the viewer to the
     * request, shrinking one side so the aspect matches the bounds. It then hides every layer
     * except the requested ones, sets the background, and applies the SLD style filters as a
     * spatial style map or as unique or range themes. Finally it writes the prepared settings onto
     * a default parameter, renders through the map component, or the image component when there is
     * none, and builds the output for the requested size.
     */
    private byte[] renderMap(WMSEntity entity, WMSMapParameter wmsParams)
            throws OGCException {
        ImageOutputOption outputOption = new ImageOutputOption();
        outputOption.transparent = wmsParams.transparent;
        // The format is upper-cased before mapping; only PNG, GIF, BMP and JPEG map to an output
        // format, and anything else leaves it null.
        outputOption.format = toOutputFormat(wmsParams.format.toUpperCase(Locale.ENGLISH));

        WMSParameter wmsParameter = null;
        boolean isAdjustViewerAspect;
        try {
            wmsParameter = this.map == null ?
                    WMSParameter.getImageWMSParameter(this.image
                            .getDefaultImageServiceParameter(entity.mapName)) : WMSParameter.getMapWMSParameter(map
                    .getDefaultMapParameter(entity.mapName));
            // Holds the DPI from calculateDpi, which is then passed to the style helper twice.
            double scale = calculateDpi(wmsParameter);

            java.util.Map<String, Object> stylesAndQueryParams = this.layerStyleHelper
                    .setWMSMapLayerInfo(wmsParams, scale);
            // The projection helper gets the request and the parameter before the viewer and
            // aspect are set from the request.
            prjUtils.get(entity.mapName).tranform(wmsParams, wmsParameter);
            // The viewer starts at the request's size. adjustViewerAspect may then shrink one
            // side, and its result is passed to the image builder together with the requested
            // size.
            wmsParameter.viewer = new Rectangle(0, 0, wmsParams.width, wmsParams.height);
            // 按坐标范围的宽高比调整视口，返回是否做了调整
            isAdjustViewerAspect = adjustViewerAspect(
                    wmsParameter.viewBounds, wmsParameter.viewer);
            // Map-backed services use layerDefs as the display filter; image-backed ones use
            // sqlFilter.
            wmsParameter.displayFilter = this.map == null ?
                    wmsParams.sqlFilter : wmsParams.layerDefs;
            // Must follow the displayFilter assignment, because buildLayerParameter reads it to
            // attach per-layer definitions.
            wmsParameter = buildLayerParameter(wmsParameter, wmsParams.layers);
            layerNameTransformer.decodeLayerName(wmsParams);

            // 如果是透明背景,则背景的设置的颜色无效
            if (!outputOption.transparent && !"0xGGGGGG".equals(wmsParams.bgcolor)) {
                // Reached only for an opaque request whose bgcolor differs from the literal
                // compared above. parseColor throws IllegalArgumentException on a non-hex colour,
                // and none of the catches here handles it.
                if (wmsParameter.backgroundStyle == null) {
                    wmsParameter.backgroundStyle = new Style();
                }
                wmsParameter.backgroundStyle.fillForeColor = parseColor(wmsParams.bgcolor);
            }

            // Gives, per layer name, either an identity map from Style to its filter, a SQL string
            // or a SpatialDisplayFilter, or some other object; the checks below decide how it is
            // applied.
            java.util.Map<String, Object> layerNameStyleMap = layerStyleHelper
                    .getStyleAndQueryParameter(wmsParams, wmsParameter,
                            stylesAndQueryParams, scale);
            boolean isSimpleDisplayFilterExpression = false;
            boolean isStyleHasComplexCondition = false;
            boolean isOnlyEqualCondition = false;
            boolean hasSpatailFilter = false;
            // Decision order: a spatial filter wins, then the simple, only-equal and range cases.
            // Anything else is logged as unsupported, and no style info is applied.
            Collection<Object> styleFilterMaps = layerNameStyleMap.values();
            if (canUseSimpleDisplayFilter(styleFilterMaps)) {
                isSimpleDisplayFilterExpression = true;
            }
            if(containsSpatialFilter(styleFilterMaps)){
                hasSpatailFilter = true;
            }
            // The range and only-equal checks run only when the simple case did not match, and the
            // first map that passes either one ends the scan.
            if (!isSimpleDisplayFilterExpression) {
                for (Object object : styleFilterMaps) {
                    if (object instanceof java.util.Map) {
                        IdentityHashMap<Style, Object> styleFilterMap = (IdentityHashMap<Style, Object>) object;
                        if (isRangeConditionMap(styleFilterMap)) {
                            isStyleHasComplexCondition = true;
                            break;
                        }
                        if (isOnlyEqualConditionMap(styleFilterMap)) {
                            isOnlyEqualCondition = true;
                            break;
                        }
                    }
                }
            }
            // Only the single pair picked by mergeStyleFilters is applied on this path.
            if(hasSpatailFilter){
                java.util.Map<String, Object> layerNameFirstStyleMap = mergeStyleFilters(layerNameStyleMap, wmsParams, wmsParameter);
                this.layerStyleHelper.setMapParameterStyleInfo(wmsParams,
                        wmsParameter, layerNameFirstStyleMap, false);
            } else if (isSimpleDisplayFilterExpression || isOnlyEqualCondition || isStyleHasComplexCondition) {

                java.util.Map<String, Object> layerNameThemeMap = buildThemes(layerNameStyleMap,
                        isStyleHasComplexCondition, isOnlyEqualCondition, isSimpleDisplayFilterExpression);

                this.layerStyleHelper.setMapParameterStyleInfo(wmsParams,
                        wmsParameter, layerNameThemeMap, false);
            } else {
                logger.error("WMS services not support complex rules");
            }
        } catch (MapException e) {
            throw new OGCException(e);
        } catch (NullPointerException e) {
            throw new OGCException(e);
        } catch (ImageException e) {
            throw new OGCException(e);
        }
        // Set after the try, so both render paths ask for binary image output.
        wmsParameter.returnType = ReturnType.BINARY;
        wmsParameter.returnImage = true;
        OutputMapImage outputImage = null;
        try {
            if (this.map != null) {// map对象存在
                // The map path writes the prepared settings onto the default parameter itself,
                // while the image path works on a new parameter built in applyImageParameter.
                MapParameter defaultMapParameter = this.map
                        .getDefaultMapParameter(entity.mapName);
                defaultMapParameter = applyMapParameter(defaultMapParameter,
                        wmsParameter);
                outputImage = OutputMapImage.getOutputMapImage(this.map
                        .viewByBounds(defaultMapParameter.viewBounds,
                                defaultMapParameter, outputOption));
            } else {// map对象不存在,image对象存在
                ImageServiceParameter tempImageParameter = this.image
                        .getDefaultImageServiceParameter(entity.mapName);
                tempImageParameter = applyImageParameter(tempImageParameter,
                        wmsParameter);
                // The image path disables caching on its parameter before rendering.
                tempImageParameter.cacheEnabled = false;
                outputImage = OutputMapImage
                        .getOutputImageserviceImage(this.image.viewByBounds(
                                tempImageParameter.viewBounds,
                                tempImageParameter, outputOption));
            }
        } catch (MapException e) {
            // Render failures become OGCException with the code GetMapException.
            OGCException theE = new OGCException(true, e.getMessage(), e);
            theE.setCode("GetMapException");
            throw theE;
        } catch (ImageException e) {
            OGCException theE = new OGCException(true, e.getMessage(), e);
            theE.setCode("GetMapException");
            throw theE;
        }

        // The builder gets the requested size and the adjust flag, so a viewer shrunk above can
        // still be delivered at the requested size.
        WMSServiceImageDataBuilder builder = WMSServiceImageDataBuilder
                .newInstance(outputImage, new Dimension(wmsParams.width,
                                wmsParams.height), wmsParams.format,
                        isAdjustViewerAspect);
        return builder.build();
    }

    /**
     * Returns true for a null or empty collection, as soon as a value is not a Map, or as soon as
     * a single-entry map has a filter that is blank, not a String, or free of the listed spatial
     * operator names, which are matched ignoring case. Returns false only when every value is a
     * map and none qualifies. Example: {style → Kind = 'A'} gives true, and {style →
     * st_within(...)} gives false.
     */
    public boolean canUseSimpleDisplayFilter(Collection<Object> styleFilterMapList) {

        if (styleFilterMapList == null || styleFilterMapList.size() == 0) {
            return true;
        }

        for (Object styleFilterMapObject : styleFilterMapList) {
            if (styleFilterMapObject instanceof java.util.Map) {
                Set<Entry<Style, Object>> entrySet = ((IdentityHashMap<Style, Object>) styleFilterMapObject)
                        .entrySet();
                if (entrySet.size() == 1) {
                    Object filter = entrySet.iterator().next().getValue();
                    String styleSqlFilter = "";
                    if(filter instanceof String){
                        styleSqlFilter = (String) entrySet.iterator().next().getValue();
                    }
                    if (StringUtils.isBlank(styleSqlFilter) || !StringUtils.containsAnyIgnoreCase(styleSqlFilter, "st_intersects", "st_equals", "st_disjoint", "st_touches", "st_within", "st_overlaps",
                            "st_crosses", "st_contains", "st_bbox", "st_beyond", "st_dwithin")) {
                        return true;
                    }
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at the first value of the collection and, when it is a map, at that map's first
     * entry; the result is true when that entry's filter is a SpatialDisplayFilter object. An
     * empty collection gives false.
     */
    private boolean containsSpatialFilter(Collection<Object> styleFilterMapList) {
        Iterator<Object> iterator = styleFilterMapList.iterator();
        if (!iterator.hasNext()) {
            return false;
        }
        // 只检查第一个过滤条件集合中的第一个条件
        Object styleFilterMapObject = iterator.next();
        if (styleFilterMapObject instanceof java.util.Map) {
            Set<Entry<Style,Object>> entrySet = ((IdentityHashMap<Style, Object>) styleFilterMapObject)
                    .entrySet();
            return entrySet.iterator().next().getValue() instanceof SpatialDisplayFilter;
        }
        return false;
    }


    /**
     * Builds a one-entry map that pairs the last layer name in styleFilters' iteration order with
     * the last map among its values. The key or the value is null when there is no entry or no map
     * value.
     */
    private java.util.Map<String, Object> mergeStyleFilters(java.util.Map<String, Object> styleFilters, WMSMapParameter wmsParams, WMSParameter wmsParameter) throws MapException, OGCException {

        Collection<Object> styleFilterMapList = styleFilters.values();
        IdentityHashMap<Style,Object> firstStyleFilterMap = null;
        for (Object styleFilterMapObject : styleFilterMapList){
            if(styleFilterMapObject instanceof java.util.Map){
                firstStyleFilterMap = (IdentityHashMap<Style, Object>) styleFilterMapObject;
            }
        }

        java.util.Map<String, Object> layerNameFirstStyleMap = new HashMap<String, Object>();
        String layerName = null;
        for (Entry<String, Object> layerObjectEntry : styleFilters.entrySet()) {
            layerName = layerObjectEntry.getKey();
        }
        layerNameFirstStyleMap.put(layerName, firstStyleFilterMap);
        return layerNameFirstStyleMap;
    }

    /**
     * True when the first 20 entries at most are all simple equality tests on the same field, e.g.
     * Kind = 'A' and Kind = 'B'. A spatial filter, a non-equality expression or a second field
     * name gives false, and an empty map gives true. The field name is everything before '='
     * without trimming, so 'Kind =' and 'Kind=' count as different fields.
     */
    private boolean isOnlyEqualConditions(IdentityHashMap<Style, Object> styleFilterMap) {
        String fieldName = null;
        boolean isOnlyEqual = true;
        int count = 0;
        for (Iterator<Entry<Style, Object>> iterator = styleFilterMap.entrySet()
                .iterator(); iterator.hasNext() && count < 20; count++) {
            QueryParameterSet querySet = new QueryParameterSet();
            QueryParameter[] queryParams = new QueryParameter[1];
            Entry<Style, Object> next = iterator.next();
            if(next.getValue() instanceof SpatialDisplayFilter){
                return false;
            }
            String exp = (String) next.getValue();
            if (isOnlyEqualCondition(exp)) {
                int index = exp.indexOf("=");
                if (fieldName == null) {
                    fieldName = exp.substring(0, index);
                } else {
                    if (!fieldName.equals(exp.substring(0, index))) {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
        return isOnlyEqual;
    }

    private boolean isOnlyEqualConditionMap(
            IdentityHashMap<Style, Object> styleFilterMap) {
        return isOnlyEqualConditions(styleFilterMap);
    }

    /**
     * Checks at most the first three entries. Each must hold both a lower (> or >=) and an upper
     * (< or <=) comparison against an integer, e.g. Pop > 10 AND Pop <= 20. A spatial filter gives
     * false, and an empty map counts as a range map.
     */
    private boolean isRangeConditionMap(
            IdentityHashMap<Style, Object> styleFilterMap) {
        int count = 0;
        for (Iterator<Entry<Style, Object>> iterator = styleFilterMap.entrySet()
                .iterator(); iterator.hasNext() && count < 3; count++) {
            Entry<Style, Object> next = iterator.next();
            if(next.getValue() instanceof SpatialDisplayFilter){
                return false;
            }
            String exp = (String) next.getValue();
            if (!isRangeCondition(exp)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns each layer's style map into a theme of the kind chosen by the caller. Only-equal gives
     * a unique theme with one item per style; the complex case gives a custom-interval range
     * theme; any other case passes the value through unchanged. The only-equal flag is checked
     * first, so it wins when both are set.
     */
    private java.util.Map<String, Object> buildThemes(java.util.Map<String, Object> layerNameStyleMap,
                                            boolean isStyleHasComplexCondition, boolean isOnlyEqualCondition, boolean isSimpleDisplayFilterExpression) {
        java.util.Map<String, Object> layerNameThemeMap = new HashMap<String, Object>();
        for (Entry<String, Object> entry : layerNameStyleMap.entrySet()) {
            if (isOnlyEqualCondition) {
                ThemeUnique themeUnique = new ThemeUnique();
                themeUnique.uniqueExpression = "";
                List<ThemeUniqueItem> themeUniqueItemList = new ArrayList<ThemeUniqueItem>();
                IdentityHashMap<Style, String> styleFilterMap = (IdentityHashMap<Style, String>) entry.getValue();
                for (Entry<Style, String> entryStyle : styleFilterMap
                        .entrySet()) {
                    Style style = entryStyle.getKey();
                    String exp = entryStyle.getValue();
                    // Example: Kind = 'A' sets uniqueExpression to Kind and adds an item A with
                    // caption A. The expression is overwritten by each entry, so the last entry's
                    // field is the one kept.
                    int index = exp.indexOf("=");
                    themeUnique.uniqueExpression = exp.substring(0, index)
                            .trim();
                    String unique = exp.substring(index + 1, exp.length())
                            .trim().replace("'", "");
                    ThemeUniqueItem themeUniqueItem = new ThemeUniqueItem();
                    themeUniqueItem.style = style;
                    themeUniqueItem.unique = unique;
                    themeUniqueItem.caption = unique;
                    themeUniqueItemList.add(themeUniqueItem);
                }
                themeUnique.items = themeUniqueItemList
                        .toArray(new ThemeUniqueItem[themeUniqueItemList.size()]);
                layerNameThemeMap.put(entry.getKey(), themeUnique);
            } else if (isStyleHasComplexCondition) {
                ThemeRange themeRange = new ThemeRange();
                themeRange.rangeMode = RangeMode.CUSTOMINTERVAL;
                List<ThemeRangeItem> themeRangeItemList = new ArrayList<ThemeRangeItem>();
                IdentityHashMap<Style, String> styleFilterMap = (IdentityHashMap<Style, String>) entry.getValue();
                for (Entry<Style, String> entryStyle : styleFilterMap
                        .entrySet()) {
                    Style style = entryStyle.getKey();
                    String exp = entryStyle.getValue();
                    // Splits only on the upper-case word AND. Example: Pop > 10 AND Pop <= 20
                    // takes start 10 from the part containing '>' and end 20 from the other part.
                    // When the first part has no '>', it is read as the maximum instead. The range
                    // expression, here Pop, comes from the first bound parsed.
                    String[] expArray = exp.split("AND");
                    ThemeRangeItem themeRangeItem = new ThemeRangeItem();
                    String minimum = "";
                    String maximum = "";
                    if (expArray[0].contains(">")) {
                        minimum = expArray[0];
                        if (expArray.length > 1) {
                            maximum = expArray[1];
                        }
                    } else {
                        maximum = expArray[0];
                        if (expArray.length > 1) {
                            minimum = expArray[1];
                        }
                    }
                    themeRangeItem.caption = exp;
                    if (StringUtils.isNotBlank(minimum)) {
                        int index = minimum.indexOf(">");
                        if (StringUtils.isBlank(themeRange.rangeExpression)) {
                            themeRange.rangeExpression = minimum.substring(0,
                                    index).trim();
                        }
                        // After '>', a >= skips two characters and a plain > skips one;
                        // Double.parseDouble throws NumberFormatException when the bound is not a
                        // number.
                        if (minimum.contains(">=")) {
                            themeRangeItem.start = Double.parseDouble(minimum
                                    .substring(index + 2, minimum.length())
                                    .trim());
                        } else {
                            themeRangeItem.start = Double.parseDouble(minimum
                                    .substring(index + 1, minimum.length())
                                    .trim());
                        }
                    }
                    if (StringUtils.isNotBlank(maximum)) {
                        int index = maximum.indexOf("<");
                        if (StringUtils.isBlank(themeRange.rangeExpression)) {
                            themeRange.rangeExpression = maximum.substring(0,
                                    index).trim();
                        }
                        if (maximum.contains("<=")) {
                            themeRangeItem.end = Double.parseDouble(maximum
                                    .substring(index + 2, maximum.length())
                                    .trim());
                        } else {
                            themeRangeItem.end = Double.parseDouble(maximum
                                    .substring(index + 1, maximum.length())
                                    .trim());
                        }
                    }
                    themeRangeItem.style = style;
                    themeRangeItemList.add(themeRangeItem);
                }
                themeRange.items = themeRangeItemList
                        .toArray(new ThemeRangeItem[themeRangeItemList.size()]);
                // The range parameter is set to the item count.
                themeRange.rangeParameter = themeRange.items.length;
                layerNameThemeMap.put(entry.getKey(), themeRange);
            } else {
                layerNameThemeMap.put(entry.getKey(), entry.getValue());
            }
        }
        return layerNameThemeMap;
    }

    /**
     * True when the condition holds both a lower comparison (>= or >) and an upper one (<= or <)
     * of a word against digits; Pop > 10 AND Pop <= 20 matches, Pop > 10 alone does not.
     */
    private boolean isRangeCondition(String condition) {
        return (condition.matches(".*\\s*\\w+\\s*>=\\s*\\d+\\s*.*") || condition
                .matches(".*\\s*\\w+\\s*>\\s*\\d+\\s*.*"))
                && (condition.matches(".*\\s*\\w+\\s*<=\\s*\\d+\\s*.*") || condition
                .matches(".*\\s*\\w+\\s*<\\s*\\d+\\s*.*"));
    }

    /**
     * The whole string must be a field, '=' and one value token without spaces; Kind = 'A'
     * matches, while Kind = 'A B' and Kind >= 3 do not.
     */
    public boolean isOnlyEqualCondition(String sqlCondition) {
        return sqlCondition.matches("\\s*\\w+\\s*=\\s*\\S+\\s*");
    }

    /**
     * Builds a new parameter from the default, then writes the prepared WMS settings over it,
     * display filter included. A null default throws ImageException.
     */
    private ImageServiceParameter applyImageParameter(
            ImageServiceParameter defaultParameter, WMSParameter wmsParameter)
            throws ImageException {
        if (defaultParameter == null) {
            throw new ImageException("imageServiceParameter is null");
        }
        ImageServiceParameter parameter = new ImageServiceParameter(
                defaultParameter);
        parameter.name = wmsParameter.name;
        parameter.returnImage = wmsParameter.returnImage;
        parameter.viewBounds = wmsParameter.viewBounds;
        parameter.viewer = wmsParameter.viewer;
        parameter.prjCoordSys = wmsParameter.prjCoordSys;
        parameter.backgroundStyle = wmsParameter.backgroundStyle;
        parameter.returnType = wmsParameter.returnType;
        parameter.dynamicProjection = wmsParameter.dynamicProjection;
        parameter.layers = wmsParameter.layers;
        parameter.bounds = wmsParameter.bounds;
        parameter.scale = wmsParameter.scale;
        parameter.displayFilter = wmsParameter.displayFilter;
        return parameter;
    }

    /**
     * Writes the prepared settings onto the given default parameter and returns that same object;
     * unlike the image variant, it does not set displayFilter. A null default throws MapException.
     */
    private MapParameter applyMapParameter(MapParameter defaultParameter,
                                         WMSParameter wmsParameter) throws MapException {
        if (defaultParameter == null) {
            throw new MapException("imageServiceParameter is null");
        }
        defaultParameter.name = wmsParameter.name;
        defaultParameter.returnImage = wmsParameter.returnImage;
        defaultParameter.viewBounds = wmsParameter.viewBounds;
        defaultParameter.viewer = wmsParameter.viewer;
        defaultParameter.prjCoordSys = wmsParameter.prjCoordSys;
        defaultParameter.backgroundStyle = wmsParameter.backgroundStyle;
        defaultParameter.returnType = wmsParameter.returnType;
        defaultParameter.dynamicProjection = wmsParameter.dynamicProjection;
        defaultParameter.layers = wmsParameter.layers;
        defaultParameter.bounds = wmsParameter.bounds;
        defaultParameter.scale = wmsParameter.scale;
        return defaultParameter;
    }

    /**
     * Exact, case-sensitive match on the map name; returns null when no entity has that name.
     */
    private WMSEntity findEntity(String mapName) {
        for (WMSEntity entity : entities) {
            if (entity.mapName.equals(mapName)) {
                return entity;
            }
        }
        return null;
    }

    // 把多张byte[]格式的图合成一张图
    private byte[] mergeImages(List<byte[]> imageByteArr, WMSMapParameter wmsParams) {
        // Draws each non-empty image at the origin at its own size onto a transparent canvas of
        // the requested size, with later images on top; an image that fails to decode is logged
        // and skipped. The result is written in the request's format, or PNG when the format is
        // blank, and an empty array comes back if writing fails.
        BufferedImage resultImage = new BufferedImage(wmsParams.width, wmsParams.height, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = resultImage.getGraphics();
        try {
            for (int i = 0; i < imageByteArr.size(); i++) {
                byte[] imageByte = imageByteArr.get(i);
                if (ArrayUtils.isNotEmpty(imageByte)) {
                    BufferedImage image = null;
                    try (ByteArrayInputStream inputStream = new ByteArrayInputStream(imageByte)){
                        image = ImageIO.read(inputStream);
                        graphics.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
                    } catch (IOException ex) {
                        logger.debug(Tool.getExceptionMsg(ex.getClass().getName(), ex));
                    }
                }
            }
        } finally {
            graphics.dispose();
        }
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        try {
            ImageIO.write(resultImage, StringUtils.isNotBlank(wmsParams.format) ? wmsParams.format : "PNG",
                    byteOutputStream);
            return byteOutputStream.toByteArray();
        } catch (IOException e) {
            logger.debug(Tool.getExceptionMsg("IOException", e));
        } finally {
            IOUtils.closeQuietly(byteOutputStream);
        }
        return new byte[0];
    }

    /**
     * 调整成真实宽高比例
     *
     * @param bounds 地图范围
     * @param viewer 视口
     * @return 是否调整了视口
     */
    private boolean adjustViewerAspect(Rectangle2D bounds, Rectangle viewer) {
        // Shrinks the viewer's height or width so its aspect matches the bounds. Example: bounds
        // 200 by 100 and a 256 by 256 viewer give 200·256 > 100·256, so the height becomes
        // 100·256/200 = 128. A computed side of 0 is raised to 1, and ratios within 1e-10 of each
        // other return false with no change.
        double mapHeight = bounds.height();
        double mapWidth = bounds.width();
        int viewerWidth = viewer.getWidth();
        int viewerHeight = viewer.getHeight();
        double mapRatio = 0;
        double viewerRatio = 0;
        boolean adjusted = false;

        if (Math.abs((mapWidth / mapHeight) - ((double) viewerWidth / viewerHeight)) < 1e-10) {
            return false;
        }
        // Cross-multiplying compares mapWidth/mapHeight with viewerWidth/viewerHeight without
        // dividing.
        if ((mapWidth * viewerHeight) > (mapHeight * viewerWidth)) {// 高过长
            int suitableHeight = (int) (mapHeight * viewerWidth / mapWidth);
            viewer.rightBottom.y = suitableHeight != 0 ? suitableHeight : 1;
            adjusted = true;
        } else if ((mapWidth * viewerHeight) < (mapHeight * viewerWidth)) {// 长过高
            int suitableWidth = (int) (mapWidth * viewerHeight / mapHeight);
            viewer.rightBottom.x = suitableWidth != 0 ? suitableWidth : 1;
            adjusted = true;
        }
        return adjusted;
    }

    /**
     * Expects an upper-case format. PNG, GIF, BMP and JPEG each map to an output format, and
     * anything else gives null.
     */
    private OutputFormat toOutputFormat(String format) {
        OutputFormat imageFormat = null;
        if ("PNG".equals(format)) {
            imageFormat = OutputFormat.PNG;
        } else if ("GIF".equals(format)) {
            imageFormat = OutputFormat.GIF;
        } else if ("BMP".equals(format)) {
            imageFormat = OutputFormat.BMP;
        } else if ("JPEG".equals(format)) {
            imageFormat = OutputFormat.JPG;
        }

        return imageFormat;
    }

    /**
     * Example: 0xFF8000 parses to 16744448, giving red 255, green 128 and blue 0; bits above the
     * low 24 are ignored.
     */
    private Color parseColor(String color) {
        int value = parseHex(color);
        return new Color((value & 0xFF0000) >> 16, (value & 0xFF00) >> 8, value & 0xFF);
    }

    /**
     * Changes the map's layer tree so that only the requested layers show. First every layer is
     * hidden, and the ones already hidden are remembered. Then, for each requested name, the first
     * top-level layer whose tree contains it is made visible and moved to the front, so the last
     * requested layer ends up first. Visibility and scale signs are then settled, the parents of
     * requested sublayers are forced visible, and for map services the per-layer definitions from
     * the display filter are joined with AND onto the matching visible layers. Returns the object
     * it was given.
     */
    private WMSParameter buildLayerParameter(WMSParameter wmsParameter, String[] visibleLayers)
            throws OGCException {
        WMSParameter layerPara = wmsParameter;
        List<Layer> layers = layerPara.layers;
        //缓存请求之前不可见的图层
        List<Layer> solitaryPreVisbleLayers = new ArrayList<Layer>();
        for (int i = 0; i < layerPara.layers.size(); i++) {
            hideLayer(layerPara.layers.get(i), solitaryPreVisbleLayers);
        }
        //被请求的图层
        List<Layer> requestedLayer = new ArrayList<Layer>();
        //被请求子图层的父
        List<Layer> layersToSetVisible = new ArrayList<Layer>();
        //被请求后可见的所有图层
        List<Layer> layersVisible = new ArrayList<Layer>();
        // Each name stops at its first match, so one name never shows two top-level layers.
        for (int i = 0; i < visibleLayers.length; i++) {
            for (int j = 0; j < layers.size(); j++) {
                Layer layer = layers.get(j);
                boolean found = isLayerExist(layer, visibleLayers[i],
                        requestedLayer, layersToSetVisible, layersVisible);
                if (found) {
                    if (j != 0) {
                        Layer temp = layers.get(j);
                        layers.remove(j);
                        layers.add(0, temp);
                    }
                    break;
                }
            }
        }
        updateLayerVisibility(layers, solitaryPreVisbleLayers, layersVisible);
        for (Layer layer : layersToSetVisible) {
            layer.visible = true;
        }
        if (this.map != null) {
            // Keys are decoded to real layer names before matching; a null filter gives an empty
            // map.
            HashMap<String, String>  subLayerDefsMap = parseLayerDefs(wmsParameter.displayFilter);
            for (Layer layer : layersVisible) {
                if(subLayerDefsMap.containsKey(layer.name)){
                    if(layer instanceof UGCLayer) {
                        // An existing filter is kept and joined with AND; for example A>1 plus B<2
                        // gives A>1 AND B<2.
                        if(((UGCLayer) layer).displayFilter == null){
                            ((UGCLayer) layer).displayFilter = subLayerDefsMap.get(layer.name);
                        } else {
                            ((UGCLayer) layer).displayFilter += " AND " + subLayerDefsMap.get(layer.name);
                        }
                    }
                    if(layer instanceof ArcGISLayer){
                        if(((ArcGISLayer) layer).subLayerDefs == null){
                            ((ArcGISLayer) layer).subLayerDefs = subLayerDefsMap.get(layer.name);
                        } else {
                            ((ArcGISLayer) layer).subLayerDefs += " AND " + subLayerDefsMap.get(layer.name);
                        }
                    }
                }
            }
        }
        return layerPara;
    }

    /**
     * Parses the JSON object with fastjson and keys it again by real layer name; when two keys
     * decode to the same name, only one of their values is kept.
     */
    private HashMap<String, String> parseLayerDefs(String layerDefs){
        HashMap<String, String> subLayerDefsJson = new HashMap<String, String>();
        if(null == layerDefs){
            return subLayerDefsJson;
        }
        HashMap<String, String> layersDefsJson = JSON.parseObject(layerDefs, HashMap.class);
        for(String key: layersDefsJson.keySet()){
            subLayerDefsJson.put(layerNameTransformer.getRealLayerName(key),layersDefsJson.get(key));
        }
        return subLayerDefsJson;
    }

    /**
     * Top-level layers in the visible list get the scale range that hideLayer negated flipped
     * back. Then each layer's subtree is settled using the layer's current visibility.
     */
    private void updateLayerVisibility(List<Layer> layers, List<Layer> solitaryPrevisibleLayers, List<Layer> shouldUpdateLayerVisible) {
        for (int i = 0; i < layers.size(); i++) {
            Layer layer = layers.get(i);
            if(shouldUpdateLayerVisible.contains(layer)){
                negateScaleRange(layer);
            }
            updateSubLayerVisibility(layer, solitaryPrevisibleLayers, layer.visible, shouldUpdateLayerVisible);
        }
    }

    /**
     * Under a visible parent, sublayers that were hidden before the request stay hidden. If every
     * sublayer is hidden, the UGCMapLayer ones are shown and recorded as visible, and every
     * child's scale sign is flipped back. Under a hidden parent, children recorded as visible get
     * their scales flipped back, and the rest get the widest range from resetScaleRange. The
     * recursion passes each child's own visibility down.
     */
    private void updateSubLayerVisibility(Layer layer, List<Layer> solitaryPrevisibleLayers
            ,boolean layerIsSrcVisible, List<Layer> shouldUpdateLayerVisible) {
        LayerCollection subLayers = layer.subLayers;
        if (subLayers != null) {
            boolean allSublayerNoVisble = true;
            for (int i = 0; i < subLayers.size() && allSublayerNoVisble; i++) {
                allSublayerNoVisble = allSublayerNoVisble && !subLayers.get(i).visible;
            }
            for (int i = 0; i < subLayers.size(); i++) {
                Layer subLayer = subLayers.get(i);
                if(layerIsSrcVisible){
                    //请求之前不可见的图层保持不可见
                    if(solitaryPrevisibleLayers.contains(subLayer)){
                        subLayer.visible = false;
                    }
                    //子图层都不可见时，显示地图子图层
                    else if (allSublayerNoVisble && subLayer instanceof UGCMapLayer) {
                        subLayer.visible = true;
                        if(!shouldUpdateLayerVisible.contains(subLayer)){
                            shouldUpdateLayerVisible.add(subLayer);
                        }
                    }
                    negateScaleRange(subLayer);
                }else {
                    //不可见
                    if(shouldUpdateLayerVisible.contains(subLayer)){
                        negateScaleRange(subLayer);
                    }else {
                        resetScaleRange(subLayer);
                    }
                }
                updateSubLayerVisibility(subLayer, solitaryPrevisibleLayers, subLayer.visible, shouldUpdateLayerVisible);
            }
        }
    }

    /**
     * Widest range: max becomes Double.MAX_VALUE and min becomes Double.MIN_VALUE, which is the
     * smallest positive double, not a negative one.
     */
    private void resetScaleRange(Layer layer) {
        if (layer instanceof UGCMapLayer) {
            ((UGCMapLayer) layer).maxScale = Double.MAX_VALUE;
            ((UGCMapLayer) layer).minScale = Double.MIN_VALUE;
        }
    }

    /**
     * Flips the sign of non-zero scales; applied after hideLayer, it restores the original value,
     * e.g. 0.001 → -0.001 → 0.001.
     */
    private void negateScaleRange(Layer layer) {
        if (layer instanceof UGCMapLayer) {
            UGCMapLayer mapLayer = (UGCMapLayer) layer;
            if (mapLayer.maxScale != 0) {
                mapLayer.maxScale = -mapLayer.maxScale;
            }
            if (mapLayer.minScale != 0) {
                mapLayer.minScale = -mapLayer.minScale;
            }
        }
    }

    private boolean hasSubLayers(Layer layer) {
        if (layer.subLayers != null && layer.subLayers.size() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Hides a layer and its whole subtree, adding each layer that was already hidden to the list
     * so updateSubLayerVisibility can keep it hidden. UGCMapLayer scales are negated here, and
     * negateScaleRange later undoes this for the layers that end up visible.
     */
    private void hideLayer(Layer layer, List<Layer> solitarySrcVisibleLayers) {
        if(!layer.visible){
            solitarySrcVisibleLayers.add(layer);
        }
        layer.visible = false;
        if (hasSubLayers(layer)) {
            for (int i = 0; i < layer.subLayers.size(); i++) {
                hideLayer(layer.subLayers.get(i), solitarySrcVisibleLayers);
            }
        }

        if (layer instanceof UGCMapLayer) {
            UGCMapLayer mapLayer = (UGCMapLayer) layer;
            if (mapLayer.maxScale != 0) {
                mapLayer.maxScale = -mapLayer.maxScale;
            }
            if (mapLayer.minScale != 0) {
                mapLayer.minScale = -mapLayer.minScale;
            }
        }
    }

    /**
     * A name that the transformer marks as a map layer matches this top-level layer by real name,
     * ignoring case, and records it in all three lists. Any other name is searched for among the
     * sublayers.
     */
    @VisibleForTesting
    protected boolean isLayerExist(Layer layer, String name, List<Layer> requestedLayer,
                                   List<Layer> layersToSetVisible, List<Layer> layersVisible) throws OGCException {
        if (layerNameTransformer.isMapLayer(name)
                && layer.name.equalsIgnoreCase(layerNameTransformer.getRealLayerName(name))) {
            layer.visible = true;
            requestedLayer.add(layer);
            layersToSetVisible.add(layer);
            layersVisible.add(layer);
            return true;
        }
        return searchSubLayers(layer, name, requestedLayer, layersToSetVisible, layersVisible);
    }

    /**
     * The nested counterpart of isLayerExist: only names that are not map-layer names match a
     * sublayer directly, and a group that does not match is searched further. Blank names never
     * match.
     */
    private boolean matchSubLayer(Layer layer,
                                  String name, List<Layer> requestedLayer, List<Layer> layersToSetVisible, List<Layer> layersVisible) throws OGCException {
        if (StringUtils.isBlank(name)) {
            return false;
        }
        if (!layerNameTransformer.isMapLayer(name)
                && layer.name.equalsIgnoreCase(layerNameTransformer.getRealLayerName(name))) {
            layer.visible = true;
            requestedLayer.add(layer);
            layersToSetVisible.add(layer);
            layersVisible.add(layer);
            return true;
        } else if (hasSubLayers(layer)) {
            return searchSubLayers(layer, name, requestedLayer, layersToSetVisible, layersVisible);
        }
        return false;
    }

    /**
     * Tries the children from last to first and returns at the first match. A match moves the
     * matched child to the front of its parent's sublayers. Each parent on the path that is a
     * UGCMapLayer records itself as the recursion returns, the top-level one included.
     */
    private boolean searchSubLayers(Layer layer, String name, List<Layer> requestedLayer, List<Layer> layersToSetVisible, List<Layer> layersVisible) throws OGCException {
        for (int i = layer.subLayers.size() - 1; i >= 0; i--) {
            if (matchSubLayer(layer.subLayers.get(i), name, requestedLayer, layersToSetVisible, layersVisible)) {
                if (layer instanceof UGCMapLayer) {
                    layersToSetVisible.add(layer);
                }
                if (i != 0) {
                    Layer temp = layer.subLayers.get(i);
                    layer.subLayers.remove(i);
                    layer.subLayers.add(0, temp);
                }
                return true;
            }
        }
        return false;

    }

    /**
     * Reads an optional 0x prefix and then hex digits in either case; any other character throws
     * IllegalArgumentException. Example: 0x00FF00 gives 65280, and an empty string gives 0.
     */
    private int parseHex(String color) {
        String colorTable = "0123456789abcdef";
        String lowerColor = color.toLowerCase(Locale.ENGLISH);
        if (lowerColor.startsWith("0x")) {
            lowerColor = lowerColor.substring(2);
        }

        int result = 0;

        for (int i = 0; i < lowerColor.length(); i++) {
            int index = colorTable.indexOf(lowerColor.charAt(i));
            if (index == -1) {
                throw new IllegalArgumentException();
            }
            result = 16 * result + index;
        }
        return result;
    }

    /**
     * Thrown by convertLayer for a null layer or one without bounds; every caller catches it to
     * skip that layer.
     */
    private static class InvalidLayerException extends Exception {
        /**
         * 统一序列化版本号
         */
        private static final long serialVersionUID = 1L;

        InvalidLayerException() {
            super();
        }


    }

    /**
     * Overwrites wmsParams.bounds, so the caller's request object holds map coordinates
     * afterwards.
     */
    private void convertBounds(PrjCoordSys descatPrjCoordSys, PrjCoordSys srcPrjCoordSys, WMSQueryParameter wmsParams) {
        // descatPrjCoordSys 目标 prj
        // srcPrjCoordSys 请求的 prj
        wmsParams.bounds = CoordinateConversionTool.convert(wmsParams.bounds, srcPrjCoordSys, descatPrjCoordSys);
    }

    /**
     * Lets tests install a transformer without building capabilities.
     */
    @VisibleForTesting
    protected void setLayerNamesTransformer(WMSLayerNameTransformer layerNamesTransformer) {
        this.layerNameTransformer = layerNamesTransformer;
    }

    /**
     * Per-map record built in the constructor: the map name plus the codes advertised for the SRS
     * and CRS parameters.
     */
    static class WMSEntity {
        public String mapName;
        public String[] srs;
        public String[] crs;
    }
}
