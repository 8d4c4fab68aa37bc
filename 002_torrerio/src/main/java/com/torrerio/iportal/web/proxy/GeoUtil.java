/*
 * Decides whether a proxied map, tile or feature request lies inside a region permission, and
 * trims the response or rewrites the query when it only partly does. isAllowedRequest works out
 * the geographic extent of the requested tile from its URL, its query or a remote JSON
 * description. It stores that extent and its coordinate system as request attributes and compares
 * it with the union of the permission geometries. The clipping methods cut image or vector tiles
 * to a clip geometry, and the two rewrite methods turn REST map and data queries into an ID lookup
 * followed by a spatial filter. Two short-lived Guava caches keep unioned permission geometries
 * and coordinate systems between calls.
 */
package com.torrerio.iportal.web.proxy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.JsonUtil;
import com.torrerio.iportal.web.utils.LayerAnalyzerUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.providers.util.GeoPackageGeometryConversion;
import com.torrerio.services.rest.commontypes.GetFeatureMode;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.wdtinc.mapbox_vector_tile.adapt.jts.IGeometryFilter;
import com.wdtinc.mapbox_vector_tile.adapt.jts.JtsAdapter;
import com.wdtinc.mapbox_vector_tile.adapt.jts.TileGeomResult;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerParams;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import no.ecc.vectortile.VectorTileDecoder;
import no.ecc.vectortile.VectorTileEncoder;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.keyvalue.DefaultKeyValue;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.geotools.geometry.jts.GeometryBuilder;
import org.locationtech.jts.awt.PointTransformation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.WKTWriter;
import org.locationtech.jts.operation.polygonize.Polygonizer;
import org.slf4j.cal10n.LocLogger;

import org.locationtech.jts.geom.util.GeometryFixer;
import org.locationtech.jts.io.WKTReader;

/**
 * Every member is static, so the only state shared between calls is the two caches, the logger and
 * the GeometryFactory; per-request results travel as HttpServletRequest attributes.
 */
public class GeoUtil {

    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    protected static final LocLogger logger = LogUtil.getLocLogger(GeoUtil.class, resourceManager);
    private static final long PRJ_CACHE_EXPIRE_SECONDS = 60L;
    /**
     * Caches a coordinate system per URL for 60 seconds after each write, up to 100 entries.
     * Values are wrapped in Optional because a Guava loader may not return null. The loader below
     * always yields an empty Optional, so getUnchecked reports a miss as empty, and a value only
     * becomes present after a caller fetches it remotely and puts it.
     */
    private static LoadingCache<String, Optional<PrjCoordSys>> prjCoordSysCache = CacheBuilder.newBuilder().initialCapacity(10)
            .maximumSize(100).expireAfterWrite(PRJ_CACHE_EXPIRE_SECONDS, TimeUnit.SECONDS)
            .build(new CacheLoader<String, Optional<PrjCoordSys>>() {
                @Override
                public Optional<PrjCoordSys> load(String key) throws Exception {
                    return loadPrjCoordSys(key);
                }

                // Always empty, so lookups never load anything by themselves;
                // getPrjCoordSysFromRequest and getPrjCoordSysByUrl fill the cache explicitly.
                private Optional<PrjCoordSys> loadPrjCoordSys(String key) {
                    return Optional.empty();
                }
            });
    /**
     * Case-insensitive and matched against the whole URL, so ".../maps/World/tileImage.png" and
     * ".../maps/World/zxyTileImage.png" both match. A trailing query string would not match, but
     * callers pass getRequestURI, which carries none.
     */
    private static final String MAP_TILE_PATTERN = "(?i).*/(image|tileImage|tileFeature|zxyTileImage.*)" +
            "[.](webp|png|bmp|gif|jpg|mvt|rjson|json|html|xml|kml)";
    /**
     * Each test compiles the pattern and requires the entire URL to match; every predicate below
     * pairs a private pattern with a public test in the same way.
     */
    public static final Predicate<String> IS_REST_MAP_TILE = url -> Pattern.compile(MAP_TILE_PATTERN).matcher(url).matches();
    private static final String MAP_QUERY_RESULTS_PATTERN = "(?i).*/services/.+/rest/maps/.+/queryResults[.](rjson|json)";
    public static final Predicate<String> IS_REST_MAP_QUERY_RESULTS = url -> Pattern.compile(MAP_QUERY_RESULTS_PATTERN).matcher(url).matches();
    /**
     * Matches, for example,
     * ".../services/map-world/restjsr/v1/vectortile/maps/World/tiles/3/6/2.mvt"; getMvtTileBounds
     * later reads the three numbers between "/tiles/" and ".mvt".
     */
    private static final String RESTJSR_VECTOR_TILE_PATTERN = "(?i).*/services/.+/restjsr/v1/vectortile/maps/.+/tiles/\\d+/\\d+/\\d+[.]mvt";
    public static final Predicate<String> IS_RESTJSR_VECTOR_TILE = url -> Pattern.compile(RESTJSR_VECTOR_TILE_PATTERN).matcher(url).matches();
    /**
     * The optional "/name" groups let both ".../datasources/D/datasets/S/tileFeature.mvt" and
     * ".../datasources/name/D/datasets/name/S/tileFeature.mvt" match.
     */
    private static final String REST_DATA_VECTOR_TILE_PATTERN = "(?i).*/services/.+/rest/data/datasources(/name)?/.+/datasets(/name)?/.+/tileFeature[.]mvt";
    public static final Predicate<String> IS_REST_DATA_VECTOR_TILE = url -> Pattern.compile(REST_DATA_VECTOR_TILE_PATTERN).matcher(url).matches();
    private static final String REST_DATA_FEATURE_RESULTS_PATTERN = "(?i).*/services/.+/rest/data/featureResults[.](rjson|json)";
    public static final Predicate<String> IS_REST_DATA_FEATURE_RESULTS = url -> Pattern.compile(REST_DATA_FEATURE_RESULTS_PATTERN).matcher(url).matches();
    /**
     * Accepts any path that ends in three numeric segments plus ".png" behind at least two further
     * segments, such as ".../World/default/3/5/7.png", so it is not limited to one service type.
     */
    private static final String WMTS_REST_TILE_PATTERN = "(?i).*/.+(/.+)?/.+/\\d+/\\d+/\\d+[.]png";
    public static final Predicate<String> IS_WMTS_REST_TILE = url -> Pattern.compile(WMTS_REST_TILE_PATTERN).matcher(url).matches();
    /**
     * Matches data files under a realspace path or index route, for example
     * ".../rest/realspace/datas/Terrain/data/path/0/tile.s3mb".
     */
    private static final String REALSPACE_TILE_DATA_PATTERN = "(?i).*/services/.+/rest/realspace/datas/.+/data/(path|index)/.+/.+[.](s3m|s3mb|png|jpeg|bil|scvb|scvd|kml|kmz|scvo)";
    public static final Predicate<String> IS_REALSPACE_TILE_DATA = url -> Pattern.compile(REALSPACE_TILE_DATA_PATTERN).matcher(url).matches();
    private static final String RESTJSR_IMAGE_TILE_PATTERN = "(?i).*/services/.+/restjsr/collections/.+/tile[.](jpg|png|webp)";
    public static final Predicate<String> IS_RESTJSR_IMAGE_TILE = url -> Pattern.compile(RESTJSR_IMAGE_TILE_PATTERN).matcher(url).matches();
    private static final String PRJ_COORD_SYS_KEY = "prjCoordSys";
    private static final String TOKEN_KEY = "token";
    private static final String TOKEN_NAME_KEY = "tokenName";
    private static final String VIEW_BOUNDS_KEY = "viewBounds";
    private static final String WIDTH_KEY = "width";
    private static final String HEIGHT_KEY = "height";
    private static final String SCALE_KEY = "scale";
    private static final String TRANSPARENT_KEY = "transparent";
    private static final String EPSG_PREFIX = "EPSG:";
    private static final String EPSG_4326 = EPSG_PREFIX + 4326;
    private static final String JSON_SUFFIX = ".json";
    private static final String START_RECORD_KEY = "startRecord";
    private static final String EXPECT_COUNT_KEY = "expectCount";
    private static final String QUERY_OPTION_KEY = "queryOption";
    private static final String SPATIAL_QUERY_MODE_KEY = "spatialQueryMode";
    private static final String HAS_GEOMETRY_KEY = "hasGeometry";
    private static final String GET_FEATURE_MODE_KEY = "getFeatureMode";
    private static final String GEOMETRY_KEY = "geometry";
    private static final String RETURN_CONTENT_KEY = "returnContent";
    private static final String ATTRIBUTE_FILTER_KEY = "attributeFilter";
    private static final String FIELDS_KEY = "fields";
    private static final String QUERY_PARAMETER_KEY = "queryParameter";
    private static final String MAX_FEATURES_KEY = "maxFeatures";
    private static final String DATASET_INFO_KEY = "datasetInfo";
    /**
     * Request attribute names: setOriginalTileAttributes stores the tile's envelope polygon and
     * coordinate system while bounds are resolved, and isAllowedRequest stores the clip geometry
     * under TILE_CLIP_POLYGON when a tile is only partly permitted.
     */
    public static final String ORIGINAL_TILE_POLYGON = "originalTilePolygon";
    public static final String ORIGINAL_TILE_PRJ_COORD_SYS = "originalTilePrjCoordSys";
    public static final String TILE_CLIP_POLYGON = "tileClipPolygon";
    /**
     * Passed to JtsAdapter.createTileGeom in clipToTile so that no geometry is dropped by
     * filtering before clipping.
     */
    public static final IGeometryFilter ACCEPT_ALL_FILTER = geometry -> true;
    /**
     * A single shared factory with default settings, used to rebuild clipped tile geometry in
     * clipToTile.
     */
    private static final GeometryFactory geometryFactory = new GeometryFactory();
    private static final String SRS_KEY = "SRS";
    private static final String CRS_KEY = "CRS";
    /**
     * Caches the union of a permission geometry list for 10 seconds, keyed by
     * calcRegionPermHashCode of that list. As with prjCoordSysCache, the loader yields empty, so a
     * value appears only once getUnionGeometry computes it and puts it.
     */
    private static LoadingCache<Integer, Optional<Geometry>> unionGeometryCache = CacheBuilder.newBuilder().initialCapacity(10)
            .maximumSize(100).expireAfterWrite(10L, TimeUnit.SECONDS)
            .build(new CacheLoader<Integer, Optional<Geometry>>() {
                @Override
                public Optional<Geometry> load(Integer key) throws Exception {
                    return Optional.empty();
                }
            });

    /**
     * Returns true when the request may proceed. An empty or absent permission union allows
     * everything, as does a request that is neither a recognised tile URL nor carries a query
     * string. Otherwise the tile extent is resolved and the union is moved into the tile's
     * coordinate system. The request is allowed when the union contains or equals the tile, or
     * overlaps it or lies within it; in those partial cases the union is stored as
     * TILE_CLIP_POLYGON. A tile that is disjoint or only touches the union, or whose extent or
     * coordinate system is unknown, is refused.
     */
    public static boolean isAllowedRequest(HttpServletRequest request,
                                           List<com.torrerio.services.components.commontypes.Geometry> geometryList,
                                           SourceType sourceType) throws IOException {
        Geometry unionGeometry = getUnionGeometry(geometryList).orElse(null);
        if (unionGeometry == null || unionGeometry.isEmpty()) {
            return true;
        }
        boolean isRestJsrVectorTile = IS_RESTJSR_VECTOR_TILE.test(request.getRequestURI());
        boolean isRestDataVectorTile = IS_REST_DATA_VECTOR_TILE.test(request.getRequestURI());
        boolean isWmtsRestTile = IS_WMTS_REST_TILE.test(request.getRequestURI());
        boolean isRestJsrImageTile = IS_RESTJSR_IMAGE_TILE.test(request.getRequestURI());
        boolean isRestMapTile = IS_REST_MAP_TILE.test(request.getRequestURI());
        String queryString = request.getQueryString();
        // Only this early return looks at the servlet's own query string; resolveTileBounds parses
        // the query of the proxy target URL held in a request attribute instead.
        if (!isRestJsrVectorTile && !isRestDataVectorTile && !isWmtsRestTile && !isRestJsrImageTile
                && !isRestMapTile && StringUtils.isBlank(queryString)) {
            return true;
        }
        // Besides returning the tile polygon, this stores width, height, transparent and format as
        // request attributes, and the tile polygon with its coordinate system whenever
        // setOriginalTileAttributes is reached.
        Polygon polygon = resolveTileBounds(request, sourceType, isRestJsrVectorTile, isRestDataVectorTile,
                isWmtsRestTile, isRestJsrImageTile, isRestMapTile);
        // A null polygon is only logged here; the allMatch check below then leaves the request
        // refused.
        if (null == polygon) {
            logger.warn("The calculation of the geographic extend of this tile has failed.\n" +
                    "The original URL for the requested tile is : \n{}\n", request.getAttribute("proxyTargetRequestUrl"));
        }
        // validate rebuilds an invalid polygonal union through a Polygonizer and can return null
        // when no polygon comes out, which also ends in refusal.
        Geometry validateGeometry = validate(unionGeometry);
        Object tilePrjCoordSys = request.getAttribute(ORIGINAL_TILE_PRJ_COORD_SYS);
        AtomicBoolean isAllowRequest = new AtomicBoolean(false);
        // The tile polygon, the rebuilt union and the tile coordinate system must all be present
        // before any spatial test runs.
        if (Stream.of(polygon, validateGeometry, tilePrjCoordSys).allMatch(Objects::nonNull)) {
            PrjCoordSys prjCoordSys = (PrjCoordSys) tilePrjCoordSys;
            // The permission union is held in WGS 1984; it is reprojected into the tile's system
            // except for EPSG codes 4326, 4490 and 4214, whose coordinates are compared as they
            // are.
            if (!Arrays.asList(4326, 4490, 4214).contains(prjCoordSys.epsgCode)) {
                validateGeometry = CoordinateConversionTool.convert(validateGeometry, PrjCoordSysConversionTool.getWGS1984(), prjCoordSys);
            }
            Optional.ofNullable(validateGeometry)
                    .ifPresent(geom -> {
                        // JTS predicates decide the case: contains or equals means the whole tile
                        // is permitted, while overlaps or within means only part of it is. For
                        // example a union square (0,0)-(10,10) and a tile (5,5)-(15,15) overlap,
                        // so the union is recorded as the clip shape. A tile that only shares an
                        // edge with the union matches neither branch and stays refused.
                        if (geom.contains(polygon) || geom.equals(polygon)) {
                            isAllowRequest.set(true);
                        } else if (geom.overlaps(polygon) || geom.within(polygon)) {
                            // 瓦片部分位于权限范围内时，记录裁剪范围
                            request.setAttribute(TILE_CLIP_POLYGON, geom);
                            // An empty permission list would hash to -1, but one never reaches
                            // this point because an empty union returned true earlier.
                            request.setAttribute("regionPermHashCode", calcRegionPermHashCode(geometryList));
                            isAllowRequest.set(true);
                        }
                    });
        }
        return isAllowRequest.get();
    }

    /**
     * Unions the permission list once and reuses the result from unionGeometryCache for ten
     * seconds. A miss comes back empty from the cache's loader, so the union is computed by
     * unionGeometries and put under the list's hash. An empty result is put as well and is
     * therefore recomputed on the next call. Null or empty lists give empty without touching the
     * cache.
     */
    private static Optional<org.locationtech.jts.geom.Geometry> getUnionGeometry(List<com.torrerio.services.components.commontypes.Geometry> geometries) {
        Optional<org.locationtech.jts.geom.Geometry> result = Optional.empty();
        if (CollectionUtils.isNotEmpty(geometries)) {
            Integer geometryHashcode = calcRegionPermHashCode(geometries);
            result = unionGeometryCache.getUnchecked(geometryHashcode);
            if (!result.isPresent()) {
                result = GeoUtil.unionGeometries(geometries);
                unionGeometryCache.put(geometryHashcode, result);
            }
        }
        return result;
    }

    /**
     * Combines the geometries' hash codes in list order with HashCodeBuilder, so the same
     * geometries in a different order give a different key. Null or empty lists return -1.
     */
    public static Integer calcRegionPermHashCode(List<com.torrerio.services.components.commontypes.Geometry>  regionPermGeometries) {
        if (CollectionUtils.isNotEmpty(regionPermGeometries)) {
            HashCodeBuilder builder = new HashCodeBuilder();
            for (com.torrerio.services.components.commontypes.Geometry g : regionPermGeometries) {
                builder.append(g.hashCode());
            }
            return builder.toHashCode();
        } else {
            return -1;
        }
    }

    /**
     * Redraws an image tile so only pixels inside the clip geometry remain. tilePolygon is the
     * tile's geographic envelope, which buildClipPath uses to map the clip shape into pixels.
     * tileClipPolygon is expected to be a Polygon or MultiPolygon, since anything else fails the
     * cast below. The result is encoded with ImageIO in the given format, and an IOException
     * yields an empty byte array.
     */
    public static byte[] clipTileImage(BufferedImage originalTile, String format, Polygon tilePolygon, Object tileClipPolygon) {
        int width = originalTile.getWidth(), height = originalTile.getHeight();
        boolean isJpg = StringUtils.equalsAnyIgnoreCase(format, "jpeg", "jpg");
        // JPEG has no alpha channel, so it gets a three-byte BGR canvas cleared to white; other
        // formats get an ABGR canvas whose area outside the clip stays transparent.
        int pixelFormat = isJpg ? BufferedImage.TYPE_3BYTE_BGR : BufferedImage.TYPE_4BYTE_ABGR;
        final BufferedImage bufferedImage = new BufferedImage(width, height, pixelFormat);
        final Graphics2D graphics2D = bufferedImage.createGraphics();
        if (isJpg) {
            graphics2D.setBackground(Color.WHITE);
            graphics2D.clearRect(0, 0, width, height);
        }
        if (tileClipPolygon instanceof Polygon) {
            graphics2D.setClip(buildClipPath((Polygon) tileClipPolygon, tilePolygon, width, height));
            graphics2D.drawImage(originalTile, 0, 0, null);
        } else {
            // MultiPolygon 的每个子面分别裁剪后叠加
            MultiPolygon multiPolygon = (MultiPolygon) tileClipPolygon;
            // Graphics2D holds one clip shape at a time, so each part is drawn into its own
            // transparent ARGB layer with its own clip and then composited onto the canvas; parts
            // that are not polygons are skipped.
            for (int i = 0; i < multiPolygon.getNumGeometries(); i++) {
                org.locationtech.jts.geom.Geometry geom = multiPolygon.getGeometryN(i);
                if (geom instanceof Polygon) {
                    GeneralPath clipPath = buildClipPath((Polygon) geom, tilePolygon, width, height);
                    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g2d = image.createGraphics();
                    g2d.setClip(clipPath);
                    g2d.drawImage(originalTile, 0, 0, null);
                    g2d.dispose();
                    graphics2D.drawImage(image, 0, 0, null);
                }
            }
        }
        graphics2D.dispose();
        // If ImageIO has no writer for the format it writes nothing, and the returned array is
        // then empty as well.
        try (ByteArrayOutputStream imgStream = new ByteArrayOutputStream()) {
            ImageIO.write(bufferedImage, format, imgStream);
            return imgStream.toByteArray();
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }
        return ArrayUtils.EMPTY_BYTE_ARRAY;
    }

    /**
     * Cuts a Mapbox vector tile down to the clip geometry. clipToTile first turns the clip
     * geometry into tile space. Each decoded feature is made valid if needed and dropped if it
     * does not touch the clip shape; otherwise it is replaced by its intersection with that shape
     * and keeps its layer name and attributes. When no clip shape results, or decoding or encoding
     * throws IOException, an empty array is returned.
     */
    public static byte[] clipMvtTile(byte[] originalTile, Polygon tilePolygon, Object tileClipPolygon) {
        org.locationtech.jts.geom.Geometry clippedPolygon = clipToTile((org.locationtech.jts.geom.Geometry) tileClipPolygon, tilePolygon);
        if (null != clippedPolygon) {
            try {
                VectorTileDecoder tileDecoder = new VectorTileDecoder();
                VectorTileDecoder.FeatureIterable features = tileDecoder.decode(originalTile);
                VectorTileEncoder tileEncoder = new VectorTileEncoder();
                features.forEach(feature -> {
                    org.locationtech.jts.geom.Geometry geom = feature.getGeometry();
                    // JTS overlay operations can throw on invalid input, so such geometry goes
                    // through fixGeometry first; features still invalid afterwards are left out.
                    if (!geom.isValid()) {
                        geom = fixGeometry(geom);
                    }
                    if (geom.isValid() && !clippedPolygon.disjoint(geom)) {
                        org.locationtech.jts.geom.Geometry geometryToAdd = clippedPolygon.intersection(geom);
                        // Empty intersections are not encoded, so a kept feature always carries
                        // some geometry.
                        if (!geometryToAdd.isEmpty()) {
                            tileEncoder.addFeature(feature.getLayerName(), feature.getAttributes(), geometryToAdd);
                        }
                    }
                });
                return tileEncoder.encode();
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
            }
        }
        return ArrayUtils.EMPTY_BYTE_ARRAY;
    }

    /**
     * Repairs geometry through a WKT round trip: the input is written with up to three dimensions
     * and read back. It then passes through GeometryFixer with collapsed parts kept, and is
     * written and read once more so the result comes from a new WKTReader. Any exception returns
     * the input unchanged, and null returns null.
     */
    public static org.locationtech.jts.geom.Geometry fixGeometry(org.locationtech.jts.geom.Geometry geometry) {
        if (geometry == null) return geometry;
        org.locationtech.jts.io.WKTWriter writer = new org.locationtech.jts.io.WKTWriter(3);
        String wktString = writer.write(geometry);
        WKTReader reader = new WKTReader();
        try {
            org.locationtech.jts.geom.Geometry fixGeometry = GeometryFixer.fix(reader.read(wktString), true);
            org.locationtech.jts.io.WKTWriter fixedWriter = new org.locationtech.jts.io.WKTWriter(3);
            String fixedWktString = fixedWriter.write(fixGeometry);
            return new org.locationtech.jts.io.WKTReader().read(fixedWktString);
        } catch (Exception ignore) {

        }
        return geometry;
    }

    /**
     * Projects the clip geometry into tile space with the MVT adapter, using the tile polygon's
     * envelope and a 256 by 256 layer. Each resulting geometry is split by
     * GeoPackageGeometryConversion.getGeosFromMultiPolygonWithHoles, the parts are combined into
     * one geometry, and that geometry is repaired if invalid. Returns null when nothing falls
     * inside the tile or the result stays invalid, which clipMvtTile treats as nothing to keep.
     */
    private static org.locationtech.jts.geom.Geometry clipToTile(org.locationtech.jts.geom.Geometry geometry, Polygon tilePolygon) {
        Envelope tileEnv = tilePolygon.getEnvelope().getEnvelopeInternal();
        MvtLayerParams params = new MvtLayerParams(256, 256);
        TileGeomResult mvtTileGeomResult = JtsAdapter.createTileGeom(JtsAdapter.flatFeatureList(geometry), tileEnv, geometryFactory,
                params, ACCEPT_ALL_FILTER);
        List<Geometry> splitMultiPolygonGeometries = new ArrayList<>();
        for (Geometry multiPolygon : mvtTileGeomResult.mvtGeoms) {
            List<Geometry> fixedGeometries = GeoPackageGeometryConversion.getGeosFromMultiPolygonWithHoles(multiPolygon);
            splitMultiPolygonGeometries.addAll(fixedGeometries);
        }
        // mvtGeoms is rewritten in place so that buildGeometry below sees only the split parts.
        mvtTileGeomResult.mvtGeoms.clear();
        mvtTileGeomResult.mvtGeoms.addAll(splitMultiPolygonGeometries);
        org.locationtech.jts.geom.Geometry clippedGeometry = CollectionUtils.isNotEmpty(mvtTileGeomResult.mvtGeoms) ? geometryFactory.buildGeometry(mvtTileGeomResult.mvtGeoms) : null;
        if (null != clippedGeometry && !clippedGeometry.isValid()) {
            clippedGeometry = fixGeometry(clippedGeometry);
        }
        return null != clippedGeometry && clippedGeometry.isValid() ? clippedGeometry : null;
    }

    /**
     * Chooses how to find the tile extent from the URL shape and the source type. Restjsr
     * collection image tiles, and REST map tiles without a query, are measured from a JSON
     * description fetched from the server. Otherwise the query of the proxy target URL is parsed
     * and passed to the WMS, map service, WMTS or dataset routine. Width, height, transparency and
     * format default to 256, 256, true and png, and are always stored on the request; for WMTS
     * they keep those defaults.
     */
    private static Polygon resolveTileBounds(HttpServletRequest request, SourceType sourceType, boolean isRestJsrVectorTile,
                                             boolean isRestDataVectorTile, boolean isWmtsRestTile, boolean isRestJsrImageTile,
                                             boolean isRestMapTile) throws IOException {
        if (isRestJsrImageTile) {
            return getBoundsFromRemoteJson(request, "$.tileImage.imageServiceParameter.viewBounds",
                    "$.tileImage.imageServiceParameter.prjCoordSys", "$.width", "$.height");
        } else if (isRestMapTile && StringUtils.isBlank(request.getQueryString())) {
            return getBoundsFromRemoteJson(request, "$.mapParam.viewBounds", "$.mapParam.prjCoordSys",
                    "$.mapParam.viewer.width", "$.mapParam.viewer.height");
        }
        Polygon polygon = null;
        // Taken from the proxyTargetRequestUrl attribute, not from the servlet request: it is
        // empty when that URL has no "?" and null when the attribute is missing.
        String queryString = getProxyTargetRequestUrlAndQueryString(request).getValue();
        int width = 256, height = 256;
        boolean transparent = true;
        String format = "png";
        if (isRestJsrVectorTile || isRestDataVectorTile || isWmtsRestTile || isRestMapTile || StringUtils.isNotBlank(queryString)) {
            Map parameters = HttpUtil.getURLParameters(queryString);
            Map queryParam = new CaseInsensitiveMap(parameters); // convert query parameter key to lower case
            // WMS is recognised by a BBOX parameter; upper-case names work because the map is
            // case-insensitive. Transparency is true only when TRANSPARENT is present and reads as
            // true, and a FORMAT of "image/png" gives "png".
            if (SourceType.WMS.equals(sourceType) && queryParam.containsKey("BBOX")) {
                polygon = getWmsBounds(request, queryParam);
                width = NumberUtils.toInt((String) queryParam.get("WIDTH"), 256);
                height = NumberUtils.toInt((String) queryParam.get("HEIGHT"), 256);
                transparent = StringUtils.isNotBlank((String) queryParam.get("TRANSPARENT")) &&
                        BooleanUtils.toBoolean((String) queryParam.get("TRANSPARENT"));
                if (StringUtils.containsIgnoreCase((String) queryParam.get("FORMAT"), "image/")) {
                    format = StringUtils.substringAfter((String) queryParam.get("FORMAT"), "image/");
                }
            } else if (LayerAnalyzerUtils.mapServiceTypes.contains(sourceType)) {
                // Restjsr vector tiles take their extent from the tile path and the map's style;
                // other map tiles use x, y, z, scale or viewBounds. The format is the URI's
                // extension, so ".../tileImage.PNG" gives "PNG".
                polygon = isRestJsrVectorTile ? getMvtTileBounds(request, queryParam) : getMapServiceBounds(request, queryParam);
                width = NumberUtils.toInt((String) queryParam.get(WIDTH_KEY), 256);
                height = NumberUtils.toInt((String) queryParam.get(HEIGHT_KEY), 256);
                transparent = StringUtils.isNotBlank((String) queryParam.get(TRANSPARENT_KEY)) &&
                        BooleanUtils.toBoolean((String) queryParam.get(TRANSPARENT_KEY));
                String proxyTargetRequestUrl = request.getRequestURI();
                if (StringUtils.endsWithAny(proxyTargetRequestUrl, ".png", ".bmp", ".gif", ".jpg", ".PNG", ".BMP", ".GIF", ".JPG")) {
                    format = StringUtils.substringAfterLast(proxyTargetRequestUrl, ".");
                }
            } else if (SourceType.WMTS.equals(sourceType)) {
                polygon = isWmtsRestTile ? getWmtsBounds(request) : getWmtsBoundsWithParams(request, queryParam);
            } else if (Arrays.asList(SourceType.DATA, SourceType.DATASET).contains(sourceType)) {
                // Datasets are measured like map tiles, but against the dataset's own bounds and
                // coordinate system; transparency and format keep their defaults.
                polygon = getDatasetBounds(request, queryParam);
                width = NumberUtils.toInt((String) queryParam.get(WIDTH_KEY), 256);
                height = NumberUtils.toInt((String) queryParam.get(HEIGHT_KEY), 256);
            }
        }
        request.setAttribute(WIDTH_KEY, width);
        request.setAttribute(HEIGHT_KEY, height);
        request.setAttribute(TRANSPARENT_KEY, transparent);
        request.setAttribute("format", format);
        return polygon;
    }

    /**
     * Replaces the image extension of the proxy target URL with .json, fetches it with the same
     * query and a timeout argument of 60000, and reads bounds, coordinate system, width and height
     * from the given JSON paths. For example ".../collections/c1/tile.png" with query "x=1" is
     * fetched as ".../collections/c1/tile.json?x=1". When the response is not JSON or has no
     * bounds, null is returned and 256, 256, not transparent and the URL's format are stored.
     */
    private static Polygon getBoundsFromRemoteJson(HttpServletRequest request, String boundsPath, String prjCoordSysPath,
                                             String widthPath, String heightPath) throws IOException {
        Polygon tileEnvelopPolygon = null;
        DefaultKeyValue<String, String> proxyRequest = getProxyTargetRequestUrlAndQueryString(request);
        String proxyTargetRequestUrl = proxyRequest.getKey();
        String format = "png";
        int width = 256, height = 256;
        boolean transparent = false;
        if (StringUtils.endsWithAny(proxyTargetRequestUrl, ".jpg", ".png", ".webp")) {
            format = StringUtils.substringAfterLast(proxyTargetRequestUrl, ".");
        }
        String jsonUrl = RegExUtils.replaceAll(proxyTargetRequestUrl, "(?i)[.](jpg|png|webp)", JSON_SUFFIX);
        String queryParam = proxyRequest.getValue();
        String json = UrlTool.getResourceByUrl(jsonUrl + "?" + queryParam, null, null, false, 60000);
        if (JsonUtil.isJsonString(json)) {
            Rectangle2D viewBounds = JSONPath.read(json, boundsPath, Rectangle2D.class);
            if (null != viewBounds) {
                PrjCoordSys prjCoordSys = JSONPath.read(json, prjCoordSysPath, PrjCoordSys.class);
                // GeometryBuilder.box takes two opposite corners, so left/top with right/bottom
                // still gives the full rectangle.
                tileEnvelopPolygon = new GeometryBuilder().box(viewBounds.getLeft(),
                        viewBounds.getTop(),
                        viewBounds.getRight(),
                        viewBounds.getBottom()
                );
                setOriginalTileAttributes(request, tileEnvelopPolygon, prjCoordSys);
                width = JSONPath.read(json, widthPath, Integer.class);
                height = JSONPath.read(json, heightPath, Integer.class);
                // Transparency comes from the proxy target's query parameter and is false when
                // that parameter is absent.
                transparent = BooleanUtils.toBoolean(HttpUtil.getURLParameters(queryParam).get(TRANSPARENT_KEY));
            }
        }
        request.setAttribute(WIDTH_KEY, width);
        request.setAttribute(HEIGHT_KEY, height);
        request.setAttribute(TRANSPARENT_KEY, transparent);
        request.setAttribute("format", format);
        return tileEnvelopPolygon;
    }

    public static DefaultKeyValue<String, String> getProxyTargetRequestUrlAndQueryString(HttpServletRequest request) {
        DefaultKeyValue<String, String> keyValue = new DefaultKeyValue<>();
        Optional.ofNullable(request).ifPresent(req -> {
            Object proxyTargetRequestUrl = req.getAttribute("proxyTargetRequestUrl");
            if (proxyTargetRequestUrl instanceof String) {
                String attribute = (String) proxyTargetRequestUrl;
                keyValue.setKey(StringUtils.substringBefore(attribute, "?"));
                keyValue.setValue(StringUtils.substringAfter(attribute, "?"));
            }
        });
        return keyValue;
    }

    /**
     * Rebuilds the geographic extent of a map image tile. The map description is fetched from the
     * JSON form of the tile URL. The origin defaults to the top-left of the map bounds, or of the
     * whole coordinate system when a zoom level z is given. Scale comes from the URL, else from z,
     * else from viewBounds; it is turned into a resolution at 96 dpi and gives the bounds of tile
     * x, y of width by height pixels. Returns null when the description or a scale is missing.
     */
    private static Polygon getMapServiceBounds(HttpServletRequest request, Map<String, String> lowerCaseKeyMap) throws IOException {
        Double scale = UrlTool.parseParamValue(SCALE_KEY, lowerCaseKeyMap, Double.class, null);
        int x = UrlTool.parseParamValue("x", lowerCaseKeyMap, Integer.class, 0);
        int y = UrlTool.parseParamValue("y", lowerCaseKeyMap, Integer.class, 0);
        Integer z = UrlTool.parseParamValue("z", lowerCaseKeyMap, Integer.class, null);
        int width = UrlTool.parseParamValue(WIDTH_KEY, lowerCaseKeyMap, int.class, 256);
        int height = UrlTool.parseParamValue(HEIGHT_KEY, lowerCaseKeyMap, int.class, 256);
        Point2D origin = UrlTool.parseParamValue("origin", lowerCaseKeyMap, Point2D.class, null);
        boolean isZoomLevel = (z != null);
        DefaultKeyValue<String, String> proxyTargetRequestUrl = getProxyTargetRequestUrlAndQueryString(request);
        String requestUrl = getMapUrl(proxyTargetRequestUrl.getKey(), lowerCaseKeyMap);
        MapParameter mapParameter = getMapParameter(requestUrl, isDataItemService(request));
        if (null == mapParameter) return null;
        Rectangle2D originViewBounds = null;
        // An explicit origin parameter skips this block and leaves originViewBounds null, so scale
        // can then only come from the URL or from viewBounds.
        if (null == origin) {
            if (!isZoomLevel) {
                originViewBounds = mapParameter.bounds;
            } else {
                Rectangle2D envelope;
                // Degree-based maps use the whole-world range; others use the envelope known for
                // their EPSG code, and the map's bounds when there is none.
                if (Unit.DEGREE.equals(mapParameter.prjCoordSys.coordUnit)) {
                    envelope = new Rectangle2D(-180, -90, 180, 90);
                } else {
                    envelope = CoordinateConversionTool.getEnvelope(mapParameter.prjCoordSys.epsgCode);
                }
                originViewBounds = null != envelope ? envelope : mapParameter.bounds;
            }
            origin = new Point2D(originViewBounds.getLeft(), originViewBounds.getTop());
        }
        // 用于判定后续的scale，是否是通过计算获取的，还是请求URL参数里的
        boolean isScaleUrlParam = scale != null;
        if (null == scale && isZoomLevel && null != originViewBounds) {
            scale = computeScale(originViewBounds, z, 0 == width ? 256 : width, mapParameter.prjCoordSys.coordUnit);
        }
        Rectangle viewer = new Rectangle(0, 0, width, height);
        // 使用viewBounds计算瓦片的地理范围
        Rectangle2D viewBounds = parseViewBounds(lowerCaseKeyMap);
        // viewBounds overrides a scale computed from z but not one given in the URL; its width
        // over the tile width is the resolution. For example viewBounds 1000 units wide over a
        // 256-pixel tile gives 3.90625 units per pixel.
        if (null != viewBounds && !isScaleUrlParam) {
            scale = TileTool.resolutionToScale((viewBounds.width()) / viewer.getWidth(), 96.0, mapParameter.prjCoordSys.coordUnit);
        }
        if (null == scale) return null;
        final Rectangle2D maxTileBound = TileTool.getBounds(x, y,
                TileTool.scaleToResolution(scale, 96.0, mapParameter.prjCoordSys.coordUnit), width, height, origin);
        PrjCoordSys prjCoordSysFromRequest = UrlTool.parseParamValue("prjCoordSys", lowerCaseKeyMap, PrjCoordSys.class, null);
        PrjCoordSys prjCoordSys = null;
        // A coordinate system named in the request wins, looked up by its EPSG code; if none is
        // given or the lookup returns null, the map's own system is used.
        if (null != prjCoordSysFromRequest) {
            prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(prjCoordSysFromRequest.epsgCode);
        }
        if (null == prjCoordSys) {
            prjCoordSys = mapParameter.prjCoordSys;
        }
        Polygon tileEnvelopPolygon = new GeometryBuilder().box(maxTileBound.getLeft(),
                maxTileBound.getTop(),
                maxTileBound.getRight(),
                maxTileBound.getBottom()
        );
        setOriginalTileAttributes(request, tileEnvelopPolygon, prjCoordSys);
        return tileEnvelopPolygon;
    }


    /**
     * Reads the isDataItemService flag of the ServiceInfo stored as the "serviceInfo" attribute,
     * or false when the attribute is absent; the flag is passed on to the fetch in
     * getMapParameter.
     */
    private static boolean isDataItemService(HttpServletRequest request) {
        AtomicBoolean flag = new AtomicBoolean(false);
        Optional.ofNullable(request.getAttribute("serviceInfo")).ifPresent(attr -> {
            ServiceInfo serviceInfo = (ServiceInfo) attr;
            flag.set(serviceInfo.isDataItemService);
        });
        return flag.get();
    }

    /**
     * Accepts viewBounds either as JSON for a Rectangle2D or as four comma-separated numbers such
     * as "0,0,1000,500". Any other count of values gives null, and a value that is not a number
     * becomes 0.0.
     */
    private static Rectangle2D parseViewBounds(Map<String, String> queryParam) {
        Rectangle2D viewBounds = null;
        if (queryParam != null && queryParam.containsKey(VIEW_BOUNDS_KEY)) {
            String stringFormatViewBounds = queryParam.get(VIEW_BOUNDS_KEY);
            if (StringUtils.isNotBlank(stringFormatViewBounds)) {
                if (JsonUtil.isJsonString(stringFormatViewBounds)) {
                    viewBounds = JSON.parseObject(stringFormatViewBounds, Rectangle2D.class);
                } else {
                    String[] bounds = stringFormatViewBounds.split(",");
                    if (bounds.length == 4) {
                        viewBounds = new Rectangle2D(NumberUtils.toDouble(bounds[0]),
                                NumberUtils.toDouble(bounds[1]),
                                NumberUtils.toDouble(bounds[2]),
                                NumberUtils.toDouble(bounds[3]));
                    }
                }
            }
        }
        return viewBounds;
    }

    /**
     * Same steps as getMapServiceBounds, but bounds and coordinate system come from the
     * datasetInfo object of the fetched JSON, and no coordinate system from the request is
     * considered.
     */
    private static Polygon getDatasetBounds(HttpServletRequest request, Map<String, String> lowerCaseKeyMap) throws IOException {
        Double scale = UrlTool.parseParamValue(SCALE_KEY, lowerCaseKeyMap, Double.class, null);
        int x = UrlTool.parseParamValue("x", lowerCaseKeyMap, Integer.class, 0);
        int y = UrlTool.parseParamValue("y", lowerCaseKeyMap, Integer.class, 0);
        Integer z = UrlTool.parseParamValue("z", lowerCaseKeyMap, Integer.class, null);
        int width = UrlTool.parseParamValue(WIDTH_KEY, lowerCaseKeyMap, int.class, 256);
        int height = UrlTool.parseParamValue(HEIGHT_KEY, lowerCaseKeyMap, int.class, 256);
        Point2D origin = UrlTool.parseParamValue("origin", lowerCaseKeyMap, Point2D.class, null);
        boolean isZoomLevel = (z != null);
        DefaultKeyValue<String, String> proxyTargetRequestUrl = getProxyTargetRequestUrlAndQueryString(request);
        String requestUrl = getMapUrl(proxyTargetRequestUrl.getKey(), lowerCaseKeyMap);
        DatasetInfo datasetInfo = getDatasetInfo(requestUrl);
        if (null == datasetInfo) return null;
        Rectangle2D originViewBounds = null;
        if (null == origin) {
            if (!isZoomLevel) {
                originViewBounds = datasetInfo.bounds;
            } else {
                Rectangle2D envelope;
                if (Unit.DEGREE.equals(datasetInfo.prjCoordSys.coordUnit)) {
                    envelope = new Rectangle2D(-180, -90, 180, 90);
                } else {
                    envelope = CoordinateConversionTool.getEnvelope(datasetInfo.prjCoordSys.epsgCode);
                }
                originViewBounds = null != envelope ? envelope : datasetInfo.bounds;
            }
            origin = new Point2D(originViewBounds.getLeft(), originViewBounds.getTop());
        }
        // 用于判定后续的scale，是否是通过计算获取的，还是请求URL参数里的
        boolean isCalcScaleFromParam = scale != null;
        if (null == scale && isZoomLevel && null != originViewBounds) {
            scale = computeScale(originViewBounds, z, 0 == width ? 256 : width, datasetInfo.prjCoordSys.coordUnit);
        }
        Rectangle viewer = new Rectangle(0, 0, width, height);
        // 使用viewBounds计算瓦片的地理范围
        Rectangle2D viewBounds = parseViewBounds(lowerCaseKeyMap);
        if (null != viewBounds && !isCalcScaleFromParam) {
            scale = TileTool.resolutionToScale((viewBounds.width()) / viewer.getWidth(), 96.0, datasetInfo.prjCoordSys.coordUnit);
        }
        if (null == scale) return null;
        final Rectangle2D maxTileBound = TileTool.getBounds(x, y,
                TileTool.scaleToResolution(scale, 96.0, datasetInfo.prjCoordSys.coordUnit), width, height, origin);
        Polygon tileEnvelopPolygon = new GeometryBuilder().box(maxTileBound.getLeft(),
                maxTileBound.getTop(),
                maxTileBound.getRight(),
                maxTileBound.getBottom()
        );
        setOriginalTileAttributes(request, tileEnvelopPolygon, datasetInfo.prjCoordSys);
        return tileEnvelopPolygon;
    }

    /**
     * Derives the extent of a restjsr vector tile from the three numbers in its path. The map
     * description and its style.json supply the index bounds, whose top-left is the origin. The
     * first number, with a 512-pixel tile, gives the scale; computeScaleRatio turns it into the
     * resolution used with the second and third numbers as column and row. The result is clamped
     * to the map bounds. Returns null if a remote document or the index bounds are missing.
     */
    private static Polygon getMvtTileBounds(HttpServletRequest request,
                                            Map<String, String> restMapParameters) throws IOException {
        Polygon polygon = null;
        DefaultKeyValue<String, String> urlAndParam = getProxyTargetRequestUrlAndQueryString(request);
        String tileIndexStr = StringUtils.substringBetween(request.getRequestURI(), "/tiles/", ".mvt");
        String[] strIndexArr = tileIndexStr.split("/");
        // A path ending ".../tiles/3/6/2.mvt" gives "3/6/2"; anything that does not split into
        // exactly three parts yields null, and non-numeric parts become 0.
        if (ArrayUtils.getLength(strIndexArr) == 3) {
            int xTileIndex = NumberUtils.toInt(strIndexArr[0]);
            int yTileIndex = NumberUtils.toInt(strIndexArr[1]);
            int zTileIndex = NumberUtils.toInt(strIndexArr[2]);
            int width = 512;
            int height = 512;
            String requestUrl = getMapUrl(urlAndParam.getKey(), restMapParameters);
            MapParameter mapParameter = getMapParameter(requestUrl, isDataItemService(request));
            if (null == mapParameter) return polygon;
            // The style sits beside the map JSON, so ".../maps/World.json?token=t" becomes
            // ".../maps/World/style.json?token=t".
            String styleUrl = StringUtils.replace(requestUrl, JSON_SUFFIX, "/style.json");
            JSONObject styleJson = getRemoteJson(styleUrl);
            if (null == styleJson) return polygon;
            Rectangle2D envBox = getIndexBounds(mapParameter, styleJson);
            if (null == envBox) return polygon;
            Point2D origin = new Point2D(envBox.getLeft(), envBox.getTop());
            double scale = computeScale(envBox, xTileIndex, 512, mapParameter.coordUnit);
            double ratio = computeScaleRatio(mapParameter, scale);
            // 计算单个瓦片的地理范围
            Rectangle2D bounds = TileTool.getBounds(yTileIndex, zTileIndex, ratio, 512, 512, origin);
            // Keeps the tile inside the map's bounds, so an edge tile reaching past the data is
            // trimmed before it is compared with the permission geometry.
            clampBounds(bounds, mapParameter.bounds);
            polygon = new GeometryBuilder().box(bounds.getLeft(), bounds.getTop(), bounds.getRight(), bounds.getBottom());
            setOriginalTileAttributes(request, polygon, mapParameter.prjCoordSys);
        }
        return polygon;
    }

    /**
     * Fetches the URL and parses it as MapParameter; a response that is not JSON gives null, and
     * IOExceptions from the fetch propagate.
     */
    private static MapParameter getMapParameter(String requestUrl, boolean isDataItemService) throws IOException {
        String json = UrlTool.getResourceByUrl(requestUrl, null, null, isDataItemService);
        if (JsonUtil.isJsonString(json)) {
            return JSON.parseObject(json, MapParameter.class);
        }
        return null;
    }

    /**
     * Reads the datasetInfo object of the fetched JSON, or null when the response is not JSON.
     */
    private static DatasetInfo getDatasetInfo(String requestUrl) throws IOException {
        String json = UrlTool.getResourceByUrl(requestUrl, null);
        if (JsonUtil.isJsonString(json)) {
            return JSON.parseObject(json).getObject(DATASET_INFO_KEY, DatasetInfo.class);
        }
        return null;
    }

    private static JSONObject getRemoteJson(String requestUrl) throws IOException {
        String json = UrlTool.getResourceByUrl(requestUrl, null);
        if (JsonUtil.isJsonString(json)) {
            return JSON.parseObject(json);
        }
        return null;
    }

    /**
     * Picks the tiling index bounds in this order: without style metadata,
     * CoordinateConversionTool.getIndexBounds of the map's system; with metadata but no
     * indexbounds array, the EPSG envelope; otherwise the first four numbers of
     * metadata.indexbounds. If that yields nothing, the map bounds are used. A null style is
     * handled like empty metadata.
     */
    private static Rectangle2D getIndexBounds(MapParameter mapParameter, JSONObject styleJson) {
        if (ObjectUtils.allNull(mapParameter, styleJson)) return null;
        PrjCoordSys prjCoordSys = null != mapParameter ? mapParameter.prjCoordSys : null;
        JSONObject metadata = null != styleJson ? styleJson.getJSONObject("metadata") : new JSONObject();
        Rectangle2D envBox = null;
        if (null == metadata || metadata.isEmpty()) {
            if (prjCoordSys != null) {
                envBox = CoordinateConversionTool.getIndexBounds(prjCoordSys);
            }
        } else {
            JSONArray indexBounds = (JSONArray) metadata.get("indexbounds");
            if (null == indexBounds || indexBounds.isEmpty()) {
                envBox = null != prjCoordSys ? CoordinateConversionTool.getEnvelope(prjCoordSys.epsgCode) : null;
            } else {
                envBox = new Rectangle2D(indexBounds.getDoubleValue(0), indexBounds.getDoubleValue(1),
                        indexBounds.getDoubleValue(2), indexBounds.getDoubleValue(3));
            }
        }
        if (null == envBox && null != mapParameter) {
            envBox = mapParameter.bounds;
        }
        return envBox;
    }

    /**
     * Shrinks bounds in place to their overlap with source, taking top as the larger y value. For
     * example a tile spanning left -10 to right 50 against a source of 0 to 40 becomes 0 to 40. If
     * either argument is null, nothing changes.
     */
    private static void clampBounds(Rectangle2D bounds, Rectangle2D source) {
        if (null == bounds || null == source) return;
        double left = bounds.getLeft(), right = bounds.getRight(), top = bounds.getTop(),
                bottom = bounds.getBottom();
        // 瓦片左边界不能小于原始参数的左边界
        bounds.setLeft(Math.max(left, source.getLeft()));
        // 瓦片右边界不能大于原始参数的右边界
        bounds.setRight(Math.min(right, source.getRight()));
        // 瓦片上边界不能大于原始参数的上边界
        bounds.setTop(Math.min(top, source.getTop()));
        // 瓦片下边界不能小于原始参数的下边界
        bounds.setBottom(Math.max(bottom, source.getBottom()));
    }

    /**
     * Returns the map scale times the map's units per pixel, divided by the given scale. For a map
     * at scale 0.0001 whose viewBounds span 1000 units over a 500-pixel viewer (2 units per
     * pixel), a scale of 0.00005 gives 0.0001 × 2 / 0.00005 = 4.
     */
    private static double computeScaleRatio(MapParameter mapParameter, double scale) {
        double viewRatio = mapParameter.viewBounds.width() / mapParameter.viewer.getWidth();
        return mapParameter.scale * viewRatio / scale;
    }

    /**
     * The resolution is the bounds width over the tile width over 2^zoom, then converted to a
     * scale at 96 dpi. For a 360-degree world on 256-pixel tiles at zoom 2 this is 360 / 256 / 4 =
     * 0.3515625 degrees per pixel.
     */
    private static double computeScale(Rectangle2D bounds, int zoom, int width, Unit coordUnit) {
        double dpi = 96.0;
        double resolution = bounds.width() / width / Math.pow(2, zoom);
        return TileTool.resolutionToScale(resolution, dpi, coordUnit);
    }

    /**
     * Builds the tile polygon from a WMS BBOX of four comma-separated numbers. The coordinate
     * system comes from CRS or SRS as chosen by parseCrsParam, and with neither usable the method
     * returns null. A BBOX value that is not a number makes Double.parseDouble throw.
     */
    private static Polygon getWmsBounds(HttpServletRequest request, Map<String, String> lowerCaseKeyMap) {
        /**
         * WMS 1.1.1 使用SRS参数
         * WMS 1.3.0 使用CRS参数
         */
        Polygon polygon = null;
        String bbox = lowerCaseKeyMap.get("BBOX");
        if (StringUtils.isNotBlank(bbox)) {
            String[] bounds = bbox.split(",");
            if (bounds.length == 4) {
                String version = lowerCaseKeyMap.get("version");
                String crs = lowerCaseKeyMap.get("CRS");
                CrsParam crsParam = parseCrsParam(version, crs, lowerCaseKeyMap.get("SRS"));
                double left = Double.parseDouble(bounds[0]), bottom = Double.parseDouble(bounds[1]),
                        right = Double.parseDouble(bounds[2]), top = Double.parseDouble(bounds[3]);
                if (!Arrays.asList("SRS", "CRS").contains(crsParam.system)) {
                    return polygon;
                }
                // WMS 1.3.0 with CRS EPSG:4326 gives the box in latitude, longitude order, so the
                // values are reordered into x as longitude and y as latitude. Example: BBOX
                // "30,100,40,120" becomes the box with x from 100 to 120 and y from 30 to 40.
                if ("CRS".equals(crsParam.system) && StringUtils.equalsIgnoreCase(crs, "EPSG:4326")) {
                    polygon = new GeometryBuilder().box(bottom, right, top, left);
                } else {
                    polygon = new GeometryBuilder().box(left, top, right, bottom);
                }
                PrjCoordSys prjCoordSys = null;
                String prjCoordSysStr = crsParam.code;
                // The text after "EPSG:" is taken as the code, so "EPSG:3857" gives 3857; codes
                // starting with "CRS:" are decoded whole, and anything else leaves the coordinate
                // system null.
                String epsgCode = prjCoordSysStr.substring(prjCoordSysStr.indexOf(EPSG_PREFIX) + EPSG_PREFIX.length());
                if (prjCoordSysStr.startsWith(EPSG_PREFIX) && NumberUtils.isCreatable(epsgCode)) {
                    prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(Integer.parseInt(epsgCode));
                } else if (prjCoordSysStr.startsWith("CRS:")) {
                    prjCoordSys = PrjCoordSysConversionTool.decode(prjCoordSysStr);
                }
                setOriginalTileAttributes(request, polygon, prjCoordSys);
            }
        }
        return polygon;
    }

    /**
     * Chooses which WMS parameter names the coordinate system. Only SRS gives SRS, and only CRS
     * gives CRS. Both with version 1.1.1 give SRS and with 1.3.0 give CRS, while both with a blank
     * version give CRS. Both with any other version, or neither, give nulls, which getWmsBounds
     * treats as unknown.
     */
    private static CrsParam parseCrsParam(String version, String crs, String srs) {
        String code = null, system = null;
        if (StringUtils.isBlank(crs) && StringUtils.isNotBlank(srs)) {
            system = "SRS";
            code = srs;
        } else if (StringUtils.isNotBlank(srs) && StringUtils.isNotBlank(version)) {
            if (StringUtils.equals(version, "1.1.1")) {
                code = srs;
                system = "SRS";
            }
            if (StringUtils.equals(version, "1.3.0")) {
                code = crs;
                system = "CRS";
            }
        } else if (StringUtils.isNotBlank(crs)) {
            code = crs;
            system = "CRS";
        }
        return new CrsParam(code, system);
    }

    /**
     * Result of parseCrsParam: the code text, such as "EPSG:3857", and which parameter it came
     * from, "SRS" or "CRS"; both are null when neither could be used.
     */
    private static class CrsParam {
        public String code;
        public String system;

        public CrsParam(String code, String system) {
            this.code = code;
            this.system = system;
        }
    }


    /**
     * When the query has no tilematrixset, parameters parsed from the full request URL are merged
     * into the given map, changing the caller's map, before WMTSParser computes the bounds.
     */
    private static Polygon getWmtsBoundsWithParams(HttpServletRequest request, Map<String, String> lowerCaseKeyMap) throws IOException {
        if (!lowerCaseKeyMap.containsKey("tilematrixset")) {
            lowerCaseKeyMap.putAll(WMTSParser.getUrlParameters(request.getRequestURL().toString()));
        }
        return WMTSParser.getWMTSTileBounds(request, lowerCaseKeyMap);
    }

    private static Polygon getWmtsBounds(HttpServletRequest request) throws IOException {
        return WMTSParser.getWMTSTileBounds(request);
    }

    /**
     * Turns the part of a clip polygon that lies inside the tile into a pixel path. The
     * intersection is mapped from the tile envelope onto a width by height raster, each point is
     * clamped to the raster, and each component starts a new subpath. For example, with a tile
     * envelope of 0..100 by 0..100 on 256 pixels, the point (50, 25) maps to pixel (128, 192).
     */
    private static GeneralPath buildClipPath(Polygon geometry, Polygon clipEnvelop, int width, int height) {
        org.locationtech.jts.geom.Geometry intersectionGeometry = geometry.intersection(clipEnvelop);
        AffineTransform transform = getTileEnvelopeToPixelTransform(clipEnvelop.getEnvelope().getEnvelopeInternal(),
                new java.awt.Rectangle(0, 0, width, height));
        PointTransformation pointTransform = (Coordinate src, java.awt.geom.Point2D dest) -> {
            final java.awt.geom.Point2D source = new java.awt.geom.Point2D.Double(src.x, src.y);
            transform.transform(source, dest);
        };
        GeneralPath generalPath = new GeneralPath();
        int num = intersectionGeometry.getNumGeometries();
        for (int i = 0; i < num; i++) {
            Geometry currentGeom = intersectionGeometry.getGeometryN(i);
            Coordinate[] coords = currentGeom.getCoordinates();
            java.awt.geom.Point2D pointDest = new java.awt.geom.Point2D.Double();
            for (int j = 0; j < coords.length; j++) {
                Coordinate coordinate = coords[j];
                pointTransform.transform(coordinate, pointDest);
                double x = pointDest.getX();
                double y = pointDest.getY();
                // 像素坐标限制在瓦片范围内
                if (x < 0) {
                    x = 0;
                }
                if (y < 0) {
                    y = 0;
                }
                if (x > width) {
                    x = width;
                }
                if (y > height) {
                    y = height;
                }
                // The first vertex of each component moves the pen; each later one draws a line to
                // its clamped pixel.
                if (j == 0) {
                    generalPath.moveTo(x, y);
                } else {
                    generalPath.lineTo(x, y);
                }
            }
        }
        // When the intersection is empty no moveTo was issued and closePath throws; this is logged
        // and the empty path is returned, which clips away the whole image.
        try {
            generalPath.closePath();
        } catch (Exception e) {
            logger.warn(e.getMessage());
        }
        return generalPath;
    }

    /**
     * Maps envelope coordinates to raster pixels: it moves the envelope's minimum corner to the
     * origin, scales to the raster size, then flips Y so larger map Y values move up the image.
     * For an envelope of 0..100 by 0..50 and a 256 by 256 raster, (100, 50) maps to (256, 0) and
     * (0, 0) maps to (0, 256).
     */
    public static AffineTransform getTileEnvelopeToPixelTransform(Envelope env, java.awt.Rectangle destRect) {
        double destWidth = destRect.getWidth();
        double envWidth = env.getWidth();
        double destHeight = destRect.getHeight();
        double envHeight = env.getHeight();
        // move envelope origin to 0,0
        AffineTransform transX = AffineTransform.getTranslateInstance(-env.getMinX(), -env
                .getMinY());
        // scale envelope to size of destRect
        AffineTransform scaleX = AffineTransform.getScaleInstance(
                destWidth / envWidth,
                destHeight / envHeight);
        // flip the Y axis
        AffineTransform flipY = new AffineTransform(1, 0, 0, -1, 0, destRect.getHeight());

        // concatenate applies the later transform first, so points are translated, then scaled,
        // then flipped.
        AffineTransform trans = new AffineTransform(flipY);
        trans.concatenate(scaleX);
        trans.concatenate(transX);
        return trans;
    }

    /**
     * Under the Servlet API a null value removes the attribute, so a missing coordinate system
     * clears any earlier one.
     */
    private static void setOriginalTileAttributes(HttpServletRequest request, Polygon originalTilePolygon, PrjCoordSys originalTilePrjCoordSys) {
        request.setAttribute(ORIGINAL_TILE_POLYGON, originalTilePolygon);
        request.setAttribute(ORIGINAL_TILE_PRJ_COORD_SYS, originalTilePrjCoordSys);
    }

    /**
     * Returns the value of the first cookie named exactly "JSESSIONID", or null when there is no
     * such cookie or no cookies at all.
     */
    public static String getJsessionId(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        if (cookies == null || cookies.length < 1) {
            return null;
        }
        String jsessionId = null;
        for (Cookie cookie : cookies) {
            if (cookie.getName().equals("JSESSIONID")) {
                jsessionId = cookie.getValue();
                break;
            }
        }
        return jsessionId;
    }

    /**
     * Turns a tile URL into the URL of its map's JSON description and copies the access parameters
     * across. A "/tileImage", "/tileFeature", "/tiles/z/x/y" or "/image" segment and everything
     * after it becomes ".json", so ".../maps/World/tileImage.png" turns into
     * ".../maps/World.json". Then token, prjCoordSys and the parameter named by tokenName are
     * added or updated from the request parameters. A blank URL is returned unchanged.
     */
    protected static String getMapUrl(String urlLower, Map<String, String> restMapParameters) {
        AtomicReference<String> url = new AtomicReference<>(urlLower);
        ActionOnCondition.of(StringUtils.isNotBlank(urlLower)).ifTrue(() -> {
            ActionOnCondition.of(StringUtils.containsAnyIgnoreCase(urlLower, "/tileImage.", "/tileFeature.", "/tiles/", "/image."))
                    .ifTrue(() -> url.set(RegExUtils.replaceAll(urlLower, "(?i)/(tileImage|tileFeature|tiles/\\d+/\\d+/\\d+|image).*", JSON_SUFFIX)));
            // tokenName holds the name of a further parameter, whose value is copied under that
            // same name.
            Optional.ofNullable(restMapParameters).ifPresent(params -> {
                String token = restMapParameters.get(TOKEN_KEY);
                url.set(UrlTool.addOrUpdateUrlParam(url.get(), TOKEN_KEY, token));
                String prjCoordSys = restMapParameters.get(PRJ_COORD_SYS_KEY);
                url.set(UrlTool.addOrUpdateUrlParam(url.get(), PRJ_COORD_SYS_KEY, prjCoordSys));
                String tokenName = restMapParameters.get(TOKEN_NAME_KEY);
                String tokenValue = restMapParameters.get(tokenName);
                url.set(UrlTool.addOrUpdateUrlParam(url.get(), tokenName, tokenValue));
            });
        });
        return url.get();
    }

    /**
     * Converts each permission geometry to JTS and unions it into an initially empty polygon; null
     * conversions are skipped and invalid ones go through validate first. The result is an empty
     * geometry, not an absent one, when every entry is skipped. isAllowedRequest and
     * getAllowRestDataGetFeatureResult treat an empty union as no restriction.
     */
    public static Optional<org.locationtech.jts.geom.Geometry> unionGeometries(
            List<com.torrerio.services.components.commontypes.Geometry> geometryList) {
        if (CollectionUtils.isEmpty(geometryList)) return Optional.empty();
        List<org.locationtech.jts.geom.Geometry> jtsGeometries = getJtsGeometries(geometryList);
        if (CollectionUtils.isEmpty(geometryList)) return Optional.empty();
        org.locationtech.jts.geom.Geometry unionGeometry = new GeometryBuilder().polygon();
        for (org.locationtech.jts.geom.Geometry jtsGeometry : jtsGeometries) {
            if (null != jtsGeometry) {
                jtsGeometry = jtsGeometry.isValid() ? jtsGeometry : validate(jtsGeometry);
                unionGeometry = unionGeometry.union(jtsGeometry);
            }
        }
        return Optional.ofNullable(unionGeometry);
    }

    /**
     * Keeps list order and passes each converted result through as returned; unionGeometries skips
     * any null among them.
     */
    protected static List<org.locationtech.jts.geom.Geometry> getJtsGeometries(List<com.torrerio.services.components.commontypes.Geometry> geometries) {
        List<org.locationtech.jts.geom.Geometry> result = new ArrayList();
        for (com.torrerio.services.components.commontypes.Geometry geom : geometries) {
            result.add(GeoPackageGeometryConversion.getJtsGeometry(geom));
        }
        return result;
    }

    /**
     * Checks one REST data feature response against the permission union. It returns the body
     * unchanged when the feature is allowed and the string "401" when it is not. A blank body or
     * an absent union returns the body as is. The test needs a JSON feature with geometry, so when
     * the URL does not end in .json or .rjson, or did not ask for hasGeometry, the feature is
     * fetched again as JSON with hasGeometry=true.
     */
    public static String getAllowRestDataGetFeatureResult(HttpRequestBase requestBase, String responseBody,
                                                          List<com.torrerio.services.components.commontypes.Geometry> geometryList) {
        if (StringUtils.isBlank(responseBody)) return responseBody;
        org.locationtech.jts.geom.Geometry geometry = unionGeometries(geometryList).orElse(null);
        if (geometry == null || geometry.isEmpty()) {
            return responseBody;
        }

        URI uri = requestBase.getURI();
        final String queryPath = uri.getPath();
        final String restMapGetFeatureUrl = uri.toString();

        String queryParam = uri.getQuery();
        boolean hasJsonSuffixInRequestUrl = StringUtils.endsWithAny(StringUtils.substringBefore(restMapGetFeatureUrl, "?").toLowerCase(), JSON_SUFFIX, ".rjson");
        Map<String, String> queryParams = HttpUtil.getURLParameters(queryParam);
        Map<String, String> ciQueryParams = new CaseInsensitiveMap(queryParams);
        boolean hasGeometry = BooleanUtils.toBoolean(ciQueryParams.get(HAS_GEOMETRY_KEY));

        String jsonResponseResult = responseBody;
        // 1. 非JSON结尾和无geometry，请求json图形返回
        // 2. 前端有返回json且包含geometry情况，不处理，直接以前端返回为准
        if (!hasJsonSuffixInRequestUrl || !hasGeometry) {
            // Only the path's extension is swapped, so ".../features/12.xml?token=t" becomes
            // ".../features/12.json?token=t" before hasGeometry=true is set. If this refetch
            // throws, the original body is tested instead.
            String jsonFeatureUrl = StringUtils.replace(restMapGetFeatureUrl, queryPath, StringUtils.substringBefore(queryPath, ".") + JSON_SUFFIX);
            jsonFeatureUrl = UrlTool.addOrUpdateUrlParam(jsonFeatureUrl, HAS_GEOMETRY_KEY, "true");
            try {
                jsonResponseResult = UrlTool.getResourceByUrl(jsonFeatureUrl, null);
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
            }
        }
        // isFeatureInGeometry returns false for anything that is not JSON, so an unreadable
        // response is refused too.
        if (!isFeatureInGeometry(requestBase, jsonResponseResult, geometry)) {
            return "401";
        }
        return responseBody;
    }

    /**
     * Parses the body as a Feature, and no feature or no geometry counts as inside. The union is
     * moved into the dataset's coordinate system, read via the request URL, unless that system is
     * unknown or has code 4326, 4490 or 4214. Any shared point then counts as inside, while parse
     * or conversion errors are logged and count as outside.
     */
    private static boolean isFeatureInGeometry(HttpRequestBase requestBase, String responseBody, Geometry geometry) {
        if (JsonUtil.isJsonString(responseBody)) {
            try {
                Feature feature = JSON.parseObject(responseBody, Feature.class);
                if (feature == null || feature.geometry == null) return true;
                PrjCoordSys prjCoordSys = getPrjCoordSysFromRequest(requestBase);
                List<Integer> ignoreEpsgCodes = Arrays.asList(4326, 4490, 4214);
                if (prjCoordSys != null && !ignoreEpsgCodes.contains(prjCoordSys.epsgCode)) {
                    geometry = CoordinateConversionTool.convert(geometry, PrjCoordSysConversionTool.getWGS1984(), prjCoordSys);
                }
                return !geometry.disjoint(GeoPackageGeometryConversion.getJtsGeometry(feature.geometry));
            } catch (Exception e) {
                logger.warn(e.getMessage(), e);
            }
        }
        return false;
    }

    /**
     * Finds the coordinate system of the dataset a GET feature URL addresses; other methods give
     * null. Name and index forms of the datasource and dataset segments are normalised, and the
     * dataset URL comes from a ".../datasources/D/datasets/S/features" path or a
     * ".../rest/data/feature/D-S-F" path. Its JSON is fetched with the original query, and
     * datasetInfo.prjCoordSys is cached under the dataset URL for 60 seconds.
     */
    static PrjCoordSys getPrjCoordSysFromRequest(HttpRequestBase requestBase) throws IOException {
        String method = requestBase.getMethod();
        String url = requestBase.getURI().toString();
        String dataFeatureUrl = null;
        String queryParams = StringUtils.substringAfter(url, "?");
        if (HttpGet.METHOD_NAME.equalsIgnoreCase(method)) {
            // For example ".../datasources/name/World/datasets/name/Countries/features/5.json"
            // becomes ".../datasources/World/datasets/Countries/features/5.json", and cutting at
            // the last "/features" leaves ".../datasources/World/datasets/Countries".
            url = url.replace("/datasources/name/", "/datasources/").replace("/datasets/name/", "/datasets/");
            url = url.replace("/datasources/index/", "/datasources/").replace("/datasets/index/", "/datasets/");
            if (url.contains("/rest/data/datasources/")) {
                dataFeatureUrl = StringUtils.substringBeforeLast(url, "/features");
            } else if (url.contains("/rest/data/feature")) {
                // ".../rest/data/feature/1-2-3.json" gives "1-2-3", split into three parts; the
                // first two must be numeric and yield ".../rest/data/datasources/1/datasets/2".
                String datasetIndexInfo = StringUtils.substringBeforeLast(StringUtils.substringAfterLast(url, "/rest/data/feature/"), ".");
                String[] datasetInfos = StringUtils.isNotBlank(datasetIndexInfo) ? datasetIndexInfo.split("-") : null;
                if (datasetInfos != null && datasetInfos.length == 3 && NumberUtils.isNumber(datasetInfos[0]) && NumberUtils.isNumber(datasetInfos[1])) {
                    dataFeatureUrl = StringUtils.substringBeforeLast(url, "/feature") + "/datasources/" + datasetInfos[0] + "/datasets/" + datasetInfos[1];
                }
            }
            Optional<PrjCoordSys> prjCoordSysOptional = Optional.empty();
            if (StringUtils.isNotBlank(dataFeatureUrl)) {
                prjCoordSysOptional = prjCoordSysCache.getUnchecked(dataFeatureUrl);
                if (!prjCoordSysOptional.isPresent()) {
                    String dataFeatureInfo = UrlTool.getResourceByUrl(dataFeatureUrl + JSON_SUFFIX + "?" + queryParams, null);
                    if (StringUtils.isNotBlank(dataFeatureInfo)) {
                        JSONObject jsonObject = JSON.parseObject(dataFeatureInfo).getJSONObject(DATASET_INFO_KEY);
                        // A dataset without a coordinate system caches an empty Optional, which
                        // reads as a miss on the next call and triggers another fetch.
                        prjCoordSysOptional = Optional.ofNullable(jsonObject.getObject(PRJ_COORD_SYS_KEY, PrjCoordSys.class));
                        prjCoordSysCache.put(dataFeatureUrl, prjCoordSysOptional);
                    }
                }
            }
            return prjCoordSysOptional.orElse(null);
        }
        return null;
    }

    /**
     * Rewrites a REST map queryResults POST so that it returns only features inside the permission
     * union. The body must be JSON with a string at queryParameters.queryOption. The query is
     * first sent as an attribute-only lookup through FeatureUtil to collect feature IDs per layer.
     * Each layer is then restricted to its IDs, the original option and paging are restored, and
     * the request becomes an intersecting spatial query against the union. The original URI is put
     * back at the end.
     */
    public static void wrapRestMapQueryResultsRequest(CloseableHttpClient proxyClient, HttpPost proxyPost,
                                                      List<com.torrerio.services.components.commontypes.Geometry> geometryList) {
        String requestParams = null;
        try {
            // The body is read as UTF-8 text; a missing entity or a read error is logged and the
            // request is left as it is.
            requestParams = IOUtils.toString(proxyPost.getEntity().getContent(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            return;
        }
        if (!JsonUtil.isJsonString(requestParams)) {
            return;
        }
        Object eval = JSONPath.eval(requestParams, "$.queryParameters.queryOption");
        if (eval instanceof String) {
            URI uri = proxyPost.getURI();
            String jsonString = uri.toString();
            JSONObject queryParamObj = JSON.parseObject(requestParams);
            // Without a primary-key field there is nothing to filter IDs by, so the request gets
            // no further changes.
            String restMapFeaturePrimaryKey = FeatureUtil.getRestMapFeaturePrimaryKey(proxyClient, jsonString, queryParamObj);
            if (StringUtils.isBlank(restMapFeaturePrimaryKey)) return;
            String queryOption = (String) eval;
            JSONObject jsonObject = queryParamObj.getJSONObject("queryParameters");
            Integer originStartRecord = jsonObject.getInteger(START_RECORD_KEY);
            Integer originExpectCount = jsonObject.getInteger(EXPECT_COUNT_KEY);
            // For the ID lookup the query option becomes ATTRIBUTE, startRecord is cleared,
            // expectCount is set to 0 and returnContent=true is put on the URL; the original
            // values were saved just above for restoring.
            jsonObject.put(QUERY_OPTION_KEY, "ATTRIBUTE");
            jsonObject.put(START_RECORD_KEY, null);
            jsonObject.put(EXPECT_COUNT_KEY, 0);
            jsonString = UrlTool.addOrUpdateUrlParam(jsonString, RETURN_CONTENT_KEY, "true");
            proxyPost.setURI(URI.create(jsonString));
            // 更新新的请求参数
            proxyPost.setEntity(
                    new ByteArrayEntity(StringUtils.getBytes(queryParamObj.toJSONString(), StandardCharsets.UTF_8)));
            // Maps each layer name to the IDs found; layers in queryParams are matched by their
            // "name" field.
            Map<String, List<String>> mapIds = FeatureUtil.getRestMapFeatureIds(proxyClient, proxyPost, jsonString, queryParamObj);
            if (!mapIds.isEmpty()) {
                JSONArray queryParams = jsonObject.getJSONArray("queryParams");
                for (int i = 0; i < queryParams.size(); i++) {
                    JSONObject obj = queryParams.getJSONObject(i);
                    List<String> idList = mapIds.get(obj.getString("name"));
                    // 图层没有对应的要素ID时不设置过滤条件
                    Optional.ofNullable(idList).ifPresent(ids -> {
                        // Example: primary key "SmID" with IDs 3 and 7 gives the filter "SmID in
                        // (3,7)", replacing any earlier attributeFilter of that layer.
                        obj.put(ATTRIBUTE_FILTER_KEY, String.format("%s in %s", restMapFeaturePrimaryKey, idList.stream().collect(Collectors.joining(",", "(", ")"))));
                    });
                }
                // The map's coordinate system is read from the sibling prjCoordSys resource, so
                // ".../maps/World/queryResults.json?returnContent=true" becomes
                // ".../maps/World/prjCoordSys.json?returnContent=true".
                PrjCoordSys prjCoordSys = getPrjCoordSysByUrl(StringUtils.replaceIgnoreCase(jsonString, "queryResults", "prjCoordSys"));
                jsonObject.put(QUERY_OPTION_KEY, queryOption);
                jsonObject.put(START_RECORD_KEY, originStartRecord);
                jsonObject.put(EXPECT_COUNT_KEY, originExpectCount);
                // queryMode and spatialQueryMode go at the top level of the body, beside
                // queryParameters.
                queryParamObj.put("queryMode", MapCapability.SpatialQuery);
                queryParamObj.put(SPATIAL_QUERY_MODE_KEY, SpatialQueryMode.INTERSECT);
                getUnionGeometry(geometryList).ifPresent(g -> {
                    com.torrerio.services.components.commontypes.Geometry geometry = null;
                    // The union stays in WGS 1984 when the map's system is unknown or EPSG 4326,
                    // and is otherwise converted into the map's system before it is written into
                    // the body.
                    if (prjCoordSys == null || prjCoordSys.epsgCode == 4326) {
                        geometry = GeoPackageGeometryConversion.getGeometry(g);
                    } else {
                        geometry = GeoPackageGeometryConversion.
                                getGeometry(g, PrjCoordSysConversionTool.getWGS1984(), prjCoordSys);
                    }
                    queryParamObj.put(GEOMETRY_KEY, geometry);
                });
                // 更新请求参数
                proxyPost.setEntity(
                        new ByteArrayEntity(StringUtils.getBytes(queryParamObj.toJSONString(), StandardCharsets.UTF_8)));
            } else {
                // With no IDs found the original body text is sent unchanged.
                proxyPost.setEntity(
                        new ByteArrayEntity(StringUtils.getBytes(requestParams, StandardCharsets.UTF_8)));
            }
            // Puts back the URI that was swapped for the returnContent=true form during the
            // lookup.
            proxyPost.setURI(uri);
        }
    }

    /**
     * Looks the URL up in prjCoordSysCache and fetches and parses it on a miss. A fetch error is
     * logged and gives null without caching. A parsed result is cached for 60 seconds, and a null
     * parse caches an empty value, which reads as a miss next time.
     */
    private static PrjCoordSys getPrjCoordSysByUrl(String jsonString) {
        return prjCoordSysCache.getUnchecked(jsonString).orElseGet(() -> {
            String params = null;
            try {
                params = UrlTool.getResourceByUrl(jsonString, null);
            } catch (Exception e) {
                logger.warn(e.getMessage(), e);
                return null;
            }
            PrjCoordSys prjCoordSys = JSON.parseObject(params, PrjCoordSys.class);
            prjCoordSysCache.put(jsonString, Optional.ofNullable(prjCoordSys));
            return prjCoordSys;
        });
    }


    /**
     * Rewrites a REST data featureResults POST in two rounds. The body must be JSON with a
     * getFeatureMode. First it asks FeatureUtil for the IDs of every matching feature, without
     * geometry or fields. If IDs come back, the query becomes an attribute filter on those IDs
     * combined with an intersection against the union, with the original hasGeometry, maxFeatures
     * and fields restored. With no IDs the original body is sent, and the original URI is restored
     * either way.
     */
    public static void wrapRestDataFeatureResultsRequest(CloseableHttpClient proxyClient, HttpPost proxyPost,
                                                         List<com.torrerio.services.components.commontypes.Geometry> geometryList) {
        String requestParams = null;
        try {
            requestParams = IOUtils.toString(proxyPost.getEntity().getContent(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            return;
        }
        if (!JsonUtil.isJsonString(requestParams)) {
            // A body that is not JSON is written back unchanged.
            proxyPost.setEntity(
                    new ByteArrayEntity(StringUtils.getBytes(requestParams, StandardCharsets.UTF_8)));
            return;
        }
        JSONObject queryParamObj = JSON.parseObject(requestParams);
        GetFeatureMode getFeatureMode = queryParamObj.getObject(GET_FEATURE_MODE_KEY, GetFeatureMode.class);
        if (getFeatureMode != null) {
            URI uri = proxyPost.getURI();
            String jsonString = uri.toString();
            String dataFeaturePrimaryKey = FeatureUtil.getDataSetFeaturePrimaryKey(proxyClient, jsonString, queryParamObj);
            if (StringUtils.isBlank(dataFeaturePrimaryKey)) return;
            // An absent hasGeometry is treated as true when it is restored later.
            Boolean hasGeomBoolean = Optional.ofNullable(queryParamObj.getBoolean(HAS_GEOMETRY_KEY)).orElse(true);
            AtomicReference<Object> fields = new AtomicReference<>();
            Object originMaxFeatures = queryParamObj.get(MAX_FEATURES_KEY);
            // maxFeatures is raised to Integer.MAX_VALUE for the ID lookup; the original value,
            // possibly null, is put back afterwards.
            queryParamObj.put(MAX_FEATURES_KEY, Integer.MAX_VALUE);
            JSONObject jsonObject = queryParamObj.getJSONObject(QUERY_PARAMETER_KEY);
            // 暂存原始返回字段，查询ID时置空
            Optional.ofNullable(jsonObject).ifPresent(obj -> {
                fields.set(obj.get(FIELDS_KEY));
                obj.put(FIELDS_KEY, new String[0]);
            });
            // The lookup requests no geometry and an empty field list, while fromIndex 0 and
            // toIndex Integer.MAX_VALUE on the URL cover the whole result range.
            queryParamObj.put(HAS_GEOMETRY_KEY, false);
            String restDataGetFeatureUrl = UrlTool.addOrUpdateUrlParam(jsonString, RETURN_CONTENT_KEY, "true");
            restDataGetFeatureUrl = UrlTool.addOrUpdateUrlParam(restDataGetFeatureUrl, "fromIndex", "0");
            restDataGetFeatureUrl = UrlTool.addOrUpdateUrlParam(restDataGetFeatureUrl, "toIndex", String.valueOf(Integer.MAX_VALUE));
            proxyPost.setURI(URI.create(restDataGetFeatureUrl));
            // 更新新的请求参数
            proxyPost.setEntity(
                    new ByteArrayEntity(StringUtils.getBytes(queryParamObj.toJSONString(), StandardCharsets.UTF_8)));
            List<String> fidList = FeatureUtil.getDataSetFeatureIds(proxyClient, proxyPost, restDataGetFeatureUrl, queryParamObj);
            if (CollectionUtils.isNotEmpty(fidList)) {
                queryParamObj.put(ATTRIBUTE_FILTER_KEY, String.format("%s in %s", dataFeaturePrimaryKey, fidList.stream().collect(Collectors.joining(",", "(", ")"))));
                queryParamObj.put(GET_FEATURE_MODE_KEY, GetFeatureMode.SPATIAL_ATTRIBUTEFILTER);
                // EnumUtils returns INNERINTERSECT when SpatialQueryMode defines it and INTERSECT
                // otherwise.
                queryParamObj.put(SPATIAL_QUERY_MODE_KEY, EnumUtils.getEnum(SpatialQueryMode.class, "INNERINTERSECT", SpatialQueryMode.INTERSECT));
                queryParamObj.put(HAS_GEOMETRY_KEY, hasGeomBoolean);
                queryParamObj.put(MAX_FEATURES_KEY, originMaxFeatures);
                // 恢复原始SQL中的过滤条件字段信息
                Optional.ofNullable(jsonObject).ifPresent(obj -> {
                    obj.put(FIELDS_KEY, fields.get());
                    queryParamObj.put(QUERY_PARAMETER_KEY, obj);
                });
                // The union is sent in its WGS 1984 coordinates, tagged with that system, without
                // conversion.
                getUnionGeometry(geometryList).ifPresent(g -> {
                    com.torrerio.services.components.commontypes.Geometry geometry = GeoPackageGeometryConversion.getGeometry(g);
                    // 权限范围几何对象使用WGS1984坐标系
                    geometry.prjCoordSys = PrjCoordSysConversionTool.getWGS1984();
                    queryParamObj.put(GEOMETRY_KEY, geometry);
                });
                // 更新请求参数
                proxyPost.setEntity(
                        new ByteArrayEntity(StringUtils.getBytes(queryParamObj.toJSONString(), StandardCharsets.UTF_8)));
            } else {
                proxyPost.setEntity(
                        new ByteArrayEntity(StringUtils.getBytes(requestParams, StandardCharsets.UTF_8)));
            }
            proxyPost.setURI(uri);
        }
    }

    /**
     * Returns polygonal geometry in a valid form and passes any other type through unchanged. A
     * valid polygon or multipolygon comes back normalised by norm(). An invalid polygon has its
     * rings rebuilt by a Polygonizer. An invalid multipolygon first has each part passed through
     * buffer(0) and unioned, and the rings of the result are polygonized. polygonsToGeometry
     * merges the faces and returns null when there are none.
     */
    public static Geometry validate(Geometry g) {
        if (!(g instanceof Polygon) && !(g instanceof MultiPolygon)) {
            return g;
        }
        boolean isValid = false;
        try {
            // An exception from isValid is logged at debug level, and the geometry is then treated
            // as invalid.
            isValid = g.isValid();
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        }
        if (isValid) {
            return g.norm();
        }
        final Polygonizer polygonizer = new Polygonizer();
        if (g instanceof Polygon) {
            addPolygonRings((Polygon) g, polygonizer);
        } else {
            Geometry geometry = bufferUnion(g);
            int numOfGeoms = geometry.getNumGeometries();
            while (numOfGeoms-- > 0) {
                addPolygonRings((Polygon) geometry.getGeometryN(numOfGeoms), polygonizer);
            }
        }
        final Collection<Polygon> newPolygons = polygonizer.getPolygons();
        return polygonsToGeometry(newPolygons, g.getFactory());
    }

    /**
     * Applies buffer(0) to each part and unions the results in order, giving one polygonal
     * geometry; at least one part is required, since part 0 is read first.
     */
    private static Geometry bufferUnion(final Geometry g) {
        Geometry geometry = g.getGeometryN(0).buffer(0.0);
        for (int i = 1; i < g.getNumGeometries(); ++i) {
            geometry = geometry.union(g.getGeometryN(i).buffer(0.0));
        }
        return geometry;
    }

    /**
     * Feeds the exterior ring and every interior ring, last hole first, to the polygonizer as
     * separate linework.
     */
    static void addPolygonRings(final Polygon polygon, final Polygonizer polygonizer) {
        addRingToPolygonizer(polygon.getExteriorRing(), polygonizer);
        int numOfRings = polygon.getNumInteriorRing();
        while (numOfRings-- > 0) {
            addRingToPolygonizer(polygon.getInteriorRingN(numOfRings), polygonizer);
        }
    }

    /**
     * The polygonizer needs noded linework. A LinearRing is first turned into a plain LineString,
     * and uniting it with its own first point makes JTS node the line at each self-crossing. A
     * bow-tie ring thus yields two closed loops that the polygonizer can turn into faces.
     */
    static void addRingToPolygonizer(LineString ring, final Polygonizer polygonizer) {
        if (ring instanceof LinearRing) {
            ring = ring.getFactory().createLineString(ring.getCoordinateSequence());
        }
        polygonizer.add(ring.union(ring.getFactory().createPoint(ring.getCoordinateN(0))));
    }

    /**
     * Merges the polygonizer output: none gives null and one is returned as is. With several, the
     * first is kept and each later polygon that is valid is merged in by symmetric difference,
     * while invalid ones are skipped.
     */
    static Geometry polygonsToGeometry(final Collection<Polygon> polygons, final GeometryFactory factory) {
        switch (polygons.size()) {
            case 0:
                return null;
            case 1:
                return polygons.iterator().next();
            default:
                final Iterator<Polygon> iter = polygons.iterator();
                Geometry geometry = iter.next();
                while (iter.hasNext()) {
                    final Polygon polygon = iter.next();
                    if (polygon.isValid()) {
                        geometry = geometry.symDifference((Geometry) polygon);
                    }
                }
                return geometry;
        }
    }

}
