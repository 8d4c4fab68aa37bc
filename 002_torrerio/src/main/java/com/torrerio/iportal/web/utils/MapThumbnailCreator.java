/*
 * Renders a map thumbnail PNG from a ViewerMap by driving ImageMagick through IM4JavaUtil.
 * createViewerMapThumbnail sizes a canvas from the map extent and resolution, then asks
 * createLayerSubImage for each usable layer's image source (a request URL or a file from a
 * provider-specific helper). It creates a blank canvas on the first usable layer and composes each
 * source onto it at that layer's pixel offset. It then draws feature and marker layers onto the
 * same temp file as vector overlays, and copies the result to the final thumbnail path. The
 * imageMagickPath and tmpImgPrefix fields are shared by every step and are set only when thumbnail
 * settings exist.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.commontypes.Feature;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.LayerStyle;
import com.torrerio.iportal.web.commontypes.LayerType;
import com.torrerio.iportal.web.commontypes.LineStyle;
import com.torrerio.iportal.web.commontypes.Marker;
import com.torrerio.iportal.web.commontypes.PointStyle;
import com.torrerio.iportal.web.commontypes.PolygonStyle;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.GeometryClipper;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.im4java.core.IM4JavaException;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * iPortal 地图缩略图生成
 */
public class MapThumbnailCreator {
    /**
     * Built once in the static block so that every instance logs through the same localized
     * logger.
     */
    private static TypedResourceManager<IPortalResource> resourceManager;
    private static LocLoggerFactory loggerFactory;
    private static LocLogger logger;
    /**
     * Goes into the temp file name and is passed on to each provider helper; it stays null when
     * the constructor finds no thumbnail settings.
     */
    private String tmpImgPrefix = null;
    private String imageMagickPath = null;
    static {
        resourceManager = new TypedResourceManager(IPortalResource.class);
        loggerFactory = new LocLoggerFactory(resourceManager);
        logger = loggerFactory.getLocLogger(MapThumbnailCreator.class);
    }

    /**
     * Both fields stay null unless every link of the settings chain is present, and a null
     * imageMagickPath makes createViewerMapThumbnail return null straight away.
     */
    public MapThumbnailCreator(String tmpImgPrefix)  {
        if (IportalSettingManager.getInstance() != null && IportalSettingManager.getInstance().getIportalSetting() != null &&
                IportalSettingManager.getInstance().getIportalSetting().thumbnailSetting != null) {
            this.imageMagickPath = IportalSettingManager.getInstance().getIportalSetting().thumbnailSetting.imageMagickPath;
            this.tmpImgPrefix =tmpImgPrefix;
        }
    }

    /**
     * 生成地图缩略图
     *
     * @param map
     * @return 图片位置
     */
    public String createViewerMapThumbnail(ViewerMap map) {
        // Without an ImageMagick location no image command can run, so no thumbnail is produced
        // and null is returned.
        if (StringUtils.isBlank(this.imageMagickPath)) {
            return null;
        }
        String mapThumbnailPath = "";
        String id = "";
        // A map without an id falls back to the current time in milliseconds, so it still gets its
        // own temp folder and thumbnail name.
        if (map.id == null) {
            id = String.valueOf(System.currentTimeMillis());
        } else {
            id = map.id.toString();
        }
        String path = "";
        String thumbnailPath = "";
        if(CollectionUtils.isNotEmpty(map.layers)) {
            try {
                // Working image path is resources/thumbnail/temp/<id>/<prefix>_map<id>.png; for id
                // 42 and prefix abc that is temp/42/abc_map42.png.
                path = Tool.getApplicationPath("./resources/thumbnail/temp/" + id + "/" + this.tmpImgPrefix +"_" + "map" + id + ".png");
                File zipFile = new File(path);
                File parentFile = zipFile.getParentFile();
                if (!parentFile.exists()) {
                    // The temp folder must exist before ImageMagick can write the canvas into it.
                    FileUtils.forceMkdir(parentFile);
                }

                // Final location is resources/thumbnail/map<id>.png, e.g. map42.png; the temp
                // image is copied here only after all drawing succeeds.
                mapThumbnailPath = Tool.getApplicationPath("./resources/thumbnail/" + "map" + id + ".png");
                int validLayerCount = 0;
                // Passed unchanged as "100" to every composeImage call below.
                String percents = "100";
                String oppPrecent = "100";

                double resolution = map.resolution;
                Rectangle2D mapExtent = map.extent;
                // Canvas size is extent span divided by resolution, rounded up: left 0, right
                // 1000, resolution 3 gives ceil(333.33) = 334 pixels. Math.abs keeps the size
                // positive even if the extent edges are reversed.
                int width = (int) Math.ceil(Math.abs((mapExtent.getRight() - mapExtent.getLeft()) / resolution));
                int height = (int) Math.ceil(Math.abs((mapExtent.getTop() - mapExtent.getBottom()) / resolution));

                // 确定 提高效率,通过计算出来实际有效的图层 和 图层位置，不需要每个图片都生成出来再统一来处理。
                LayerSubImageInfo subImageInfo = null;
                String oppacity = "";
                for (int i = 0; i < map.layers.size(); i++) {

                    Layer layer = map.layers.get(i);
                    // A null isVisible counts as visible; only an explicit false hides the layer.
                    if (layer.type == null || (layer.isVisible != null && !layer.isVisible)) {
                        continue;
                    }
                    // Tianditu layers marked as overlays are left out of this raster pass.
                    if ((layer.type.equals(SourceType.TIANDITU_VEC) || layer.type.equals(SourceType.TIANDITU_IMG) ||
                            layer.type.equals(SourceType.TIANDITU_TER)) && layer.layerType.equals(LayerType.OVERLAY_LAYER)){
                        continue;
                    }

                    // An empty imagePath means the layer's source type has no raster branch in
                    // createLayerSubImage, so it adds nothing and does not count as a valid layer.
                    subImageInfo = createLayerSubImage(layer, map);
                    if (subImageInfo == null || StringUtils.isBlank(subImageInfo.imagePath)) {
                        continue;
                    }

                    validLayerCount++;

                    // 第一次是添加图层的操作，是需要创建 底图 图片
                    if (validLayerCount == 1) {
                        IM4JavaUtil.createImage(width, height, path, imageMagickPath);
                    }
                    // Opacity 0..1 becomes a percentage string, e.g. 0.5 gives "50.0".
                    oppacity = String.valueOf(layer.opacity * 100.0);

                    IM4JavaUtil.composeImage(subImageInfo.startX, subImageInfo.startY, path,
                            subImageInfo.imagePath, percents, oppacity, imageMagickPath);
                }

                // Without at least one composed raster there is no canvas to draw on or copy, so
                // null is returned.
                if (validLayerCount == 0) {
                    return null;
                }

                // The loop starts at index 1, so the first layer in the list is never drawn in
                // this vector pass; hidden layers are skipped, and layer types other than feature
                // and marker fall through the switch.
                for (int i = 1; i < map.layers.size(); i++) {
                    Layer layer = map.layers.get(i);
                    if (layer.isVisible != null && !layer.isVisible) {
                        continue;
                    }
                    switch (layer.layerType) {
                        case FEATURE_LAYER:
                            drawFeatureLayer(path, layer, map);
                            break;
                        case MARKER_LAYER:
                            drawMarkerLayer(path, layer, map);
                            break;
                        default:
                            break;
                    }
                }

                // 将生成的图片拷贝到缩略图位置
                IM4JavaUtil.copyImage(path, mapThumbnailPath, imageMagickPath);
            } catch (IOException e) {
                logger.warn("create thumbnail exception.", e);
                mapThumbnailPath = null;
            } catch (InterruptedException e) {
                logger.warn("create thumbnail exception.", e);
                mapThumbnailPath = null;
                // Restores the interrupt flag that catching InterruptedException cleared, so
                // callers can still see it.
                Thread.currentThread().interrupt();
            } catch (IM4JavaException e) {
                logger.warn("create thumbnail exception.", e);
                mapThumbnailPath = null;
            } catch (JSONException e) {
                logger.warn("convert feature layer style exception while creating thumbnail.", e);
                mapThumbnailPath = null;
            }
        }

        return mapThumbnailPath;
    }

    /**
     * Works out where a layer's image sits on the canvas and builds its image source: a
     * GetMap-style URL for SuperMap REST and WMS, or a file from a provider helper for tile
     * services. Types with no case get an empty imagePath.
     */
    private LayerSubImageInfo createLayerSubImage(Layer layer, ViewerMap map) throws ClientProtocolException, IOException,
            InterruptedException, IM4JavaException {
        if (layer.type == null) {
            return null;
        }
        String imagePath = "";

        // The area actually requested for the layer is derived from the layer bounds and the map
        // extent, and all pixel values below come from it.
        Rectangle2D layerExtent = MapThumbnailUtil.getLayerExtent(layer.bounds, map.extent);
        double resolution = map.resolution;
        // Floor is used here, unlike the ceil used for the canvas, so a layer covering the whole
        // extent is never wider or taller than the canvas.
        int width = (int) Math.floor(Math.abs((layerExtent.getRight() - layerExtent.getLeft()) / resolution));
        int height = (int) Math.floor(Math.abs((layerExtent.getTop() - layerExtent.getBottom()) / resolution));
        int startX = (int) Math.floor(Math.abs((layerExtent.getLeft() - map.extent.getLeft()) / resolution));
        // Offsets count from the map's left and top edges because image rows grow downward: map
        // left 0, top 1000, layer left 200, top 800, resolution 10 gives startX 20, startY 20.
        int startY = (int) Math.floor(Math.abs((map.extent.getTop() - layerExtent.getTop()) / resolution));

        LayerSubImageInfo subImageInfo = new LayerSubImageInfo();
        subImageInfo.height = height;
        subImageInfo.width = width;
        subImageInfo.startX = startX;
        subImageInfo.startY = startY;

        switch (layer.type) {
            case SUPERMAP_REST:
                // The layer extent is serialized as JSON and sent as the viewBounds parameter.
                String bounds = JSON.toJSONString(layerExtent);
                // Everything after "?" in the layer URL is dropped; only the token parameter is
                // read back from it and added again.
                String[] mapServiceUrlArray = StringUtils.split(layer.url, "?");
                String token = UrlTool.getParamValueFromUrl(layer.url, "token");
                String mapServiceUrl = encodeUrlPath(mapServiceUrlArray[0]);
                String baseUrl = mapServiceUrl + "/image.png?viewBounds=" + bounds;
                if(StringUtils.isNotEmpty(token)){
                    // 缩略图需要url上带有 内置tokon
                	baseUrl = UrlTool.addOrUpdateUrlParam(baseUrl, "token", token);
                }
                // Restricts the request to the chosen sublayers when the layer names any.
                String layerIndexs = LayerAnalyzerUtils.getLayersID(layer);
                if(!StringUtils.isBlank(layerIndexs)){
                    baseUrl = baseUrl + "&layersID=" + layerIndexs;
                }
                baseUrl = baseUrl + "&width=" + width + "&height=" + height + "&transparent=true";
                // The projection parameter is sent only for a positive EPSG code.
                if (map.epsgCode > 0) {
                    baseUrl = baseUrl + "&prjCoordSys={\"epsgCode\":" + map.epsgCode + "}";
                }
                // Percent-encodes the JSON characters in the query, e.g. {"epsgCode":3857} becomes
                // %7b%22epsgCode%22:3857%7d.
                imagePath = StringUtils.replace(StringUtils.replace(StringUtils.replace(baseUrl, "\"", "%22"),
                        "{", "%7b"), "}", "%7d").replace("[", "%5b").replace("]", "%5d");
                break;
            case WMS:
                // The WMS version read from the layer URL picks between a 1.1.1 request and a
                // 1.3.0 request.
                Map params = LayerAnalyzerUtils.analyzeWmsParameter(layer.url, null);
                String version = (String) params.get("version");
                String wmsPath = StringUtils.substringBefore(layer.url, "?");
                wmsPath = encodeUrlPath(wmsPath);
                wmsPath = wmsPath + "?";

                if (StringUtils.isBlank(layer.name)) {
                    // A blank layer name is replaced by "0" on the layer object itself, so the
                    // change outlives this call.
                    layer.name = "0";
                }

                String wmsUrl = "";
                String wmsUrlWithSize = "";
                // A blank or 1.1.1 version uses SRS with the map's EPSG code and a
                // minx,miny,maxx,maxy bounding box.
                if (StringUtils.isBlank(version) || version.equals("1.1.1")) {
                    wmsUrl = wmsUrl + wmsPath + "LAYERS=" + layer.name + "&SERVICE=WMS&VERSION=1.1.1"
                            + "&REQUEST=GetMap&STYLES=&FORMAT=image/png";
                    wmsUrlWithSize = wmsUrl + "&SRS=EPSG:" + map.epsgCode + "&WIDTH=" + width + "&HEIGHT=" + height;
                    String boundStr = layerExtent.leftBottom.x + "," + layerExtent.leftBottom.y + ","
                            + layerExtent.rightTop.x + "," + layerExtent.rightTop.y;
                    imagePath = wmsUrlWithSize + "&BBOX=" + boundStr;
                } else {
                    String epsgCRS = (String) params.get("epsgCRS");
                    if (StringUtils.isBlank(epsgCRS)) {
                        // When no EPSG CRS can be read from the URL, the 1.3.0 request falls back
                        // to CRS:84.
                        epsgCRS = "CRS:84";
                    }
                    wmsUrl = wmsUrl + wmsPath + "LAYERS=" + layer.name + "&SERVICE=WMS&VERSION=1.3.0"
                            + "&REQUEST=GetMap&STYLES=&FORMAT=image/png";
                    wmsUrlWithSize = wmsUrl + "&CRS=" + epsgCRS + "&WIDTH=" + width + "&HEIGHT=" + height;
                    String boundStr = "";
                    // The number after the last colon is the CRS code: EPSG:4326 gives 4326 and
                    // CRS:84 gives 84. For codes that need it, the 1.3.0 bounding box is written
                    // latitude-first (y,x).
                    boolean needInverseWMS130Bounds = LayerAnalyzerUtils.needInverseWMS130Bounds(Integer.parseInt(StringUtils.substringAfterLast(epsgCRS, ":")));
                    if (needInverseWMS130Bounds) {
                        boundStr = layerExtent.leftBottom.y + "," + layerExtent.leftBottom.x + ","
                                + layerExtent.rightTop.y + "," + layerExtent.rightTop.x;
                    } else {
                        boundStr = layerExtent.leftBottom.x + "," + layerExtent.leftBottom.y + ","
                                + layerExtent.rightTop.x + "," + layerExtent.rightTop.y;
                    }
                    imagePath = wmsUrlWithSize + "&BBOX=" + boundStr;
                }
                break;
            case WMTS:
                // Tile-based sources are rendered by provider helpers that share this instance's
                // ImageMagick path and temp prefix and return the image location.
                imagePath = new WMTSThumbnail(imageMagickPath, tmpImgPrefix).createSubImage(layer, map);
                break;
            case CLOUD:
                imagePath = new CloudMapThumbnail(imageMagickPath, tmpImgPrefix).creatSubImage(layer, map);
                break;
            case TIANDITU_VEC:
            case TIANDITU_IMG:
            case TIANDITU_TER:
                imagePath = new TiandituThumbnail(imageMagickPath, tmpImgPrefix).creatSubImage(layer, map);
                break;
            case BAIDU:
                imagePath = new BaiduThumbnail(imageMagickPath, tmpImgPrefix).creatSubImage(layer, map);
                break;
            case SIWEI:
                imagePath = new SiweiThumbnail(imageMagickPath, tmpImgPrefix).createSubImage(layer, map);
                break;
            case OSM:
                imagePath = new OSMThumbnail(imageMagickPath, tmpImgPrefix).creatSubImage(layer, map);
                break;
            // Unsupported types keep the empty imagePath, and the caller skips the layer for that
            // reason.
            default:
                break;
        }

        subImageInfo.imagePath = imagePath;

        return subImageInfo;
    }

    /**
     * Only the last path segment (the text after the final "/") is checked and encoded when it is
     * not already UTF-8 encoded. StringUtils.replace swaps every occurrence of that text in the
     * URL, not only the last segment.
     */
    private String encodeUrlPath(String url) {
        String path = StringUtils.substring(url, StringUtils.lastIndexOf(url, "/") + 1);
        if (!LayerAnalyzerUtils.isEncodedByUTF8(path)) {
            url = StringUtils.replace(url, path, LayerAnalyzerUtils.encodeName(path));
        }
        return url;
    }
    /**
     * Position (top-left pixel on the canvas), size and icon location of one marker image for
     * batch drawing.
     */
    public static class IMMarkerInfo {
        public int x;
        public int y;
        public int width;
        public int height;
        public String markerPath;
        public IMMarkerInfo(int x,int y, int width, int height, String markerPath) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.markerPath = markerPath;
        }
    }
    /**
     * Canvas pixel position and style of one point symbol drawn without an icon image.
     */
    public static class IMPointInfo {
        public int x;
        public int y;
        public PointStyle pointStyle;

        public IMPointInfo(int x, int y, PointStyle pointStyle) {
            this.x = x;
            this.y = y;
            this.pointStyle = pointStyle;
        }
    }

    /**
     * Draws a marker layer in place: the output path equals the input path, so the canvas file is
     * overwritten with the markers added.
     */
    private void drawMarkerLayer(String imagePath, Layer layer, ViewerMap map) throws IOException, InterruptedException, IM4JavaException {
        if(layer.layerType == null || layer.layerType != LayerType.MARKER_LAYER){
            return;
        }
        List<IMMarkerInfo> markers = new ArrayList<IMMarkerInfo>();
        Rectangle2D mapExtent = map.extent;
        for (Marker marker : layer.markers) {
            // Only the first point of each marker geometry is used as its anchor.
            Point2D point = marker.getGeometry().getPoints().get(0);
            if(isPointInExtent(mapExtent, point)){
                int[] pointPixel = toPixelCoordinates(mapExtent, point, map.resolution);
                // The icon is downloaded only to learn its size; an icon that ImageIO cannot
                // decode is skipped.
                BufferedImage bufferedImage = ImageIO.read(new URL(marker.getIcon()));
                if (bufferedImage == null) {
                    continue;
                }
                int w = bufferedImage.getWidth();
                int h = bufferedImage.getHeight();
                int startX = w/2;
                int startY = h;
                // Anchors the icon at its bottom centre: a 20x34 icon at pixel (100,200) is placed
                // with its top-left at (90,166).
                markers.add(new IMMarkerInfo(pointPixel[0]-startX, pointPixel[1]-startY, w, h, marker.getIcon()));
            }
        }

        if(CollectionUtils.isNotEmpty(markers)){
            IM4JavaUtil.batchAddMarkersToImage(imagePath,markers,layer.opacity,imagePath,this.imageMagickPath);
        }
    }

    /**
     * 点是否在给定的bounds在
     * @param mapExtent bounds
     * @param point 点
     * @return true - 在bounds里面（或者边上）
     */
    private boolean isPointInExtent(Rectangle2D mapExtent, Point2D point) {
        // Edges count as inside, so a point exactly on the extent border is still drawn.
        if (point.x < mapExtent.getLeft()
                || point.x > mapExtent.getRight()) {
            return false;
        }

        if (point.y < mapExtent.getBottom()
                || point.y > mapExtent.getTop()) {
            return false;
        }
        return true;
    }

    /**
     * Converts map coordinates to canvas pixels by flooring the distance from the left and top
     * edges: left 0, top 1000, resolution 10 and point (155,973) give (15,2). Because of Math.abs
     * a point outside the extent also gets positive pixels, which is why callers filter with
     * isPointInExtent or clip first.
     */
    private int[] toPixelCoordinates(Rectangle2D extent, Point2D geoPoint, double resolution) {
        int x = 0;
        int y = 0;
        x = (int) Math.floor(Math.abs((geoPoint.x - extent.getLeft()) / resolution));
        y = (int) Math.floor(Math.abs((extent.getTop() - geoPoint.y) / resolution));
        return new int[]{x, y};
    }

    /**
     * 只绘制 layer 中的 features 中的部分几何对象
     * @param imagePath
     * @param layer
     * @param map
     * @throws JSONException
     * @throws IOException
     * @throws InterruptedException
     * @throws IM4JavaException
     */
    private void drawFeatureLayer(String imagePath, Layer layer, ViewerMap map) throws JSONException, IOException, InterruptedException, IM4JavaException {
        // Layers of any other type are ignored here, even if they carry features.
        if (!LayerType.FEATURE_LAYER.equals(layer.layerType)) {
            return;
        }

        ArrayList<IMPointInfo> points = new ArrayList<IMPointInfo>();
        //marker点信息
        ArrayList<IMMarkerInfo> markers = new ArrayList<IMMarkerInfo>();
        // Lines and polygons are drawn one ImageMagick call per feature as they are met, while
        // points and markers are collected and drawn in two batches afterwards. Points and markers
        // therefore end up above the layer's lines and polygons.
        for (Feature feature : layer.features) {
            if (feature.getGeometry() == null) {
                continue;
            }
            // Geometry types other than point, line and polygon are skipped without error.
            if (StringUtils.equals(feature.getGeometry().getType(), "point")) {
                collectPointFeature(map, layer, feature, markers, points);
            } else if (StringUtils.equals(feature.getGeometry().getType(), "line")) {
                drawLineFeature(imagePath, map, layer, feature);

            } else if (StringUtils.equals(feature.getGeometry().getType(), "polygon")) {
                drawPolygonFeature(imagePath, map, layer, feature);
            }
        }

        if (CollectionUtils.isNotEmpty(points)) {
            IM4JavaUtil.batchAddPointsToImage(imagePath, points, layer.opacity, imageMagickPath, map.id);
        }

        if(CollectionUtils.isNotEmpty(markers)){
            IM4JavaUtil.batchAddMarkersToImage(imagePath,markers,layer.opacity,imagePath,this.imageMagickPath);
        }
    }

    /**
     * Sorts one point feature into the icon list when its style names an external graphic,
     * otherwise into the plain point list; points outside the map extent are dropped.
     */
    private void collectPointFeature(ViewerMap map, Layer layer, Feature feature, List<IMMarkerInfo> markers, List<IMPointInfo> points) throws JSONException {
        Rectangle2D mapExtent = map.extent;
        Point2D point = feature.getGeometry().getPoints().get(0);
        if(!isPointInExtent(mapExtent,point)){
            return;
        }
        PointStyle pointStyle = resolvePointStyle(layer.style, feature);

        int[] sPoint = toPixelCoordinates(mapExtent,point,map.resolution);
        String markImage = pointStyle.getExternalGraphic();
        if(StringUtils.isNotBlank(markImage)){
            // A relative icon path must contain static/images/markers; it is rebuilt as the part
            // of the local directory services URL before "services", then apps/, then the path
            // from static/images/markers onward. Paths without that marker folder are dropped.
            if(!markImage.startsWith("http")){
                int index = markImage.indexOf("static/images/markers");
                if (index < 0) {
                    return;
                }
                String remainPath = markImage.substring(index);
                String localDirectoryServiceUrl = LocalServicesRegister.getInstance().getLocalDirectoryServicesURL();
                index = localDirectoryServiceUrl.indexOf("services");
                markImage = localDirectoryServiceUrl.substring(0,index) + "apps/" + remainPath;
            }
            // The style's graphic offsets shift the pixel position, and width and height are
            // truncated to whole pixels.
            markers.add(new IMMarkerInfo(sPoint[0] + (int)pointStyle.getGraphicXOffset(),
                    sPoint[1] + (int)pointStyle.getGraphicYOffset(),(int)pointStyle.getGraphicWidth(),
                    (int)pointStyle.getGraphicHeight(),markImage));
        }else{
            points.add(new IMPointInfo(sPoint[0], sPoint[1], pointStyle));
        }
    }

    /**
     * Clips the line to the map extent and draws each clipped part as its own polyline.
     */
    private void drawLineFeature(String imagePath, ViewerMap map, Layer layer, Feature feature) throws JSONException, InterruptedException, IOException, IM4JavaException {
        // services 里面用的几何类型
        Rectangle2D region = map.extent;
        GeometryClipper.ClipResult rst = GeometryClipper.clip(toServicesGeometry(feature.getGeometry()), region);
        // Nothing is drawn when the line lies entirely outside the extent.
        if (rst.geometry.points.length == 0) {
            return;
        }
        LineStyle lineStyle = resolveLineStyle(layer.style, feature);
        int offset = 0;
        List<Point2D> geoPoints = Arrays.asList(rst.geometry.points);
        int start = 0;
        int end;
        for (int i = 0, partLength = rst.geometry.parts.length; i < partLength; i++) {
            // Parts hold point counts, so parts [3,2] select points 0..2 and then 3..4; start
            // carries the running position between parts.
            end = start + rst.geometry.parts[offset++];
            List<Point2D> subPoints = geoPoints.subList(start, end);
            int[][] sPoints = new int[subPoints.size()][2];
            for (int j = 0; j < subPoints.size(); j++) {
                sPoints[j] = toPixelCoordinates(region, subPoints.get(j), map.resolution);
            }
            IM4JavaUtil.addPolylineToImage(imagePath, sPoints, lineStyle, layer.opacity, imageMagickPath, map.id);
            start = end;
        }
    }

    /**
     * Same part-by-part scheme as drawLineFeature, but each clipped part is drawn as a filled
     * polygon.
     */
    private void drawPolygonFeature(String imagePath, ViewerMap map, Layer layer, Feature feature) throws InterruptedException, IOException, IM4JavaException, JSONException {
        Rectangle2D region = map.extent;
        GeometryClipper.ClipResult rst = GeometryClipper.clip(toServicesGeometry(feature.getGeometry()), region);
        if (rst.geometry.points.length == 0) {
            return;
        }
        PolygonStyle polygonStyle = resolvePolygonStyle(layer.style, feature);
        int offset = 0;
        List<Point2D> geoPoints = Arrays.asList(rst.geometry.points);
        int start = 0;
        int end;
        for (int i = 0, partLength = rst.geometry.parts.length; i < partLength; i++) {
            end = start + rst.geometry.parts[offset++];
            List<Point2D> subPoints = geoPoints.subList(start, end);
            int[][] sPoints = new int[subPoints.size()][2];
            for (int j = 0; j < subPoints.size(); j++) {
                sPoints[j] = toPixelCoordinates(region, subPoints.get(j), map.resolution);
            }
            IM4JavaUtil.addPolygonToImage(imagePath, sPoints, polygonStyle, layer.opacity, imageMagickPath, map.id);
            start = end;
        }
    }

    /**
     * Style precedence is built-in default, then the layer's point style, then the feature's own
     * JSON style. Each one replaces the previous object as a whole, so the defaults here apply
     * only when neither the layer nor the feature supplies a style.
     */
    private PointStyle resolvePointStyle(LayerStyle layerStyle, Feature feature) throws JSONException {
        PointStyle style = new PointStyle();
        style.setFillColor("#1abd9c");
        style.setStrokeColor("#3498db");
        style.setPointRadius(6.0);
        style.setStrokeWidth(1.0);

        if (layerStyle != null && layerStyle.getPointStyle() != null) {
            style = layerStyle.getPointStyle();
        }
        if (StringUtils.isNotBlank(feature.getStyle())) {
            style = JsonConverter.parseJson(feature.getStyle(), PointStyle.class);
        }
        return style;
    }

    /**
     * Same precedence as resolvePointStyle: built-in default, then the layer's line style, then
     * the feature's JSON, each replacing the whole object.
     */
    private LineStyle resolveLineStyle(LayerStyle layerStyle, Feature feature) throws JSONException {
        LineStyle style = new LineStyle();
        style.setStrokeColor("#3498db");
        style.setStrokeWidth(1.5);
        style.setStrokeLinecap("round");
        style.setStrokeDashstyle("solid");

        if (layerStyle != null && layerStyle.getLineStyle() != null) {
            style = layerStyle.getLineStyle();
        }
        if (StringUtils.isNotBlank(feature.getStyle())) {
            style = JsonConverter.parseJson(feature.getStyle(), LineStyle.class);
        }
        return style;
    }

    /**
     * Same precedence as resolvePointStyle, applied to polygon fill and stroke.
     */
    private PolygonStyle resolvePolygonStyle(LayerStyle layerStyle, Feature feature) throws JSONException {
        PolygonStyle style = new PolygonStyle();
        style.setFillColor("#1abd9c");
        style.setStrokeColor("#3498db");
        style.setStrokeWidth(1.0);
        style.setStrokeLinecap("round");
        style.setStrokeDashstyle("solid");

        if (layerStyle != null && layerStyle.getPolygonStyle() != null) {
            style = layerStyle.getPolygonStyle();
        }
        if (StringUtils.isNotBlank(feature.getStyle())) {
            style = JsonConverter.parseJson(feature.getStyle(), PolygonStyle.class);
        }
        return style;
    }

    /**
     * Converts a polygon to REGION and a line to LINE, keeping all points in one part whose count
     * equals the point total. Any other type returns null, which is why callers pass only lines
     * and polygons.
     */
    private Geometry toServicesGeometry(com.torrerio.iportal.web.commontypes.Geometry feature) {
        // convert to a services REGION or LINE geometry with a single part
        Geometry geom = new Geometry();
        if ("polygon".equals(feature.getType())) {
            geom.type = GeometryType.REGION;
        } else if ("line".equals(feature.getType())) {
            geom.type = GeometryType.LINE;
        } else {
            return null;
        }
        int pointCount = feature.getPoints().size();
        geom.points = feature.getPoints().toArray(new Point2D[pointCount]);
        geom.parts = new int[]{pointCount};
        return geom;
    }

    /**
     * Result of createLayerSubImage: the sub-image source and its pixel offset and size on the
     * canvas. imagePath may be a request URL, a file produced by a helper, or empty when the type
     * is unsupported.
     */
    public static class LayerSubImageInfo {
        public String imagePath;
        public int startX;
        public int startY;
        public int width;
        public int height;
    }
}
