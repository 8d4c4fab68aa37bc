/*
 * Serves one map made of every dataset in a Shapefile directory. setProviderContext must run
 * first: it reads the config, builds a ShapeFileDataProvider over the same directory and charset,
 * and fixes the single map name. getDefaultMapParameter rebuilds the defaults on each call: a root
 * collection with one vector layer per dataset, plus the union of their bounds. getMapImage merges
 * the caller's parameter with those defaults, draws the visible vector layers with the GeoTools
 * StreamingRenderer and encodes the result through ImageIO. All four queries share one routine
 * that pairs a data-provider query with a spatial predicate, and getResource draws legend symbols.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.LayerFieldsQueryParameter;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.UGCLayerType;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.resource.ARMPResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.FeatureLayer;
import org.geotools.map.MapContent;
import org.geotools.renderer.lite.StreamingRenderer;
import org.geotools.styling.SLD;
import org.opengis.feature.simple.SimpleFeature;
import org.slf4j.cal10n.LocLogger;

/**
 * Shapefile 目录地图服务提供者：目录中的全部 .shp 文件组成一幅地图，每个文件一个图层（"数据集名@目录名"），
 * 用 GeoTools 的简单样式出图（面填充灰色、黑色边线，点为圆形标记），图层的 style 与图例即是这一样式。地图名取配置的名称，未配置时为目录名。
 * 查询经同一目录上的 {@link ShapeFileDataProvider} 完成。
 */
public class ShapeFileMapProvider implements MapProvider, ProviderContextAware {

    private static final ResourceManager message = new TypedResourceManager<>(ARMPResource.class);

    private static final LocLogger logger = LogUtil.getLocLogger(ShapeFileMapProvider.class, message);

    /**
     * Edge length in pixels of the default square viewport; it is also the divisor that turns the
     * full-extent width into a resolution.
     */
    private static final int DEFAULT_VIEWER_SIZE = 256;

    /**
     * DPI used both for the default scale and for the millimetre-to-pixel factor below.
     */
    private static final double DEFAULT_DPI = 96;

    /**
     * Joins dataset and directory names into layer and recordset names; datasetName splits them
     * again at the last occurrence.
     */
    private static final char LAYER_NAME_SEPARATOR = '@';

    /** 96 DPI 下一个像素的毫米数：样式的线宽与标记大小以毫米计。 */
    private static final double PIXEL_MM = 25.4 / DEFAULT_DPI;

    /**
     * Kept so that file output can find the output path and the public site prefix.
     */
    private ShapeFileMapProviderSetting setting;

    /**
     * Every dataset read, every feature query and every field lookup goes through this provider.
     */
    private ShapeFileDataProvider data;

    /**
     * The only name checkMapName accepts.
     */
    private String mapName;

    @Override
    public void setProviderContext(ProviderContext providerContext) {
        // A null config, meaning no config of this type, is rejected before any field is set, so a
        // failed call leaves the provider unconfigured.
        ShapeFileMapProviderSetting config = providerContext.getConfig(ShapeFileMapProviderSetting.class);
        if (config == null) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.INVALID_CONFIG_TYPE));
        }
        this.setting = config;
        this.data = new ShapeFileDataProvider(config.getShpDir(), config.getCharset());
        // A null or blank configured name falls back to the datasource name reported by the data
        // provider.
        this.mapName = StringUtils.isNotBlank(config.getName()) ? config.getName() : data.getDatasourceName();
    }

    @Override
    public List<String> getNames() {
        return Collections.singletonList(mapName);
    }

    private void checkMapName(String name) {
        // The comparison is exact and case-sensitive, and a null name fails it, so every public
        // entry that checks the name throws IllegalArgumentException for unknown or null names.
        if (!mapName.equals(name)) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.MAP_NOTEXIST, name));
        }
    }

    @Override
    public MapParameter getMapParameter(String name) {
        // No map state is stored, so the current parameter is always the freshly rebuilt default.
        return getDefaultMapParameter(name);
    }

    /**
     * 默认状态：全幅显示全部图层，256×256 的视口，96 DPI 下的比例尺，坐标系取第一个数据集的 .prj。
     */
    @Override
    public MapParameter getDefaultMapParameter(String name) {
        checkMapName(name);
        String datasourceName = data.getDatasourceName();
        UGCMapLayer root = new UGCMapLayer();
        root.name = mapName;
        root.caption = mapName;
        root.type = LayerType.UGC;
        root.ugcLayerType = UGCLayerType.LAYERCOLLECTION;
        root.subLayers = new LayerCollection();
        Rectangle2D bounds = null;
        // Each dataset becomes one queryable vector layer with the fixed simple style; its fields
        // are looked up again on every call.
        for (DatasetInfo datasetInfo : data.getDatasetInfos(datasourceName)) {
            UGCVectorLayer layer = new UGCVectorLayer();
            layer.name = datasetInfo.name + LAYER_NAME_SEPARATOR + datasourceName;
            layer.caption = datasetInfo.name;
            layer.type = LayerType.UGC;
            layer.ugcLayerType = UGCLayerType.VECTOR;
            layer.datasetInfo = datasetInfo;
            layer.style = simpleStyle();
            layer.bounds = datasetInfo.bounds;
            layer.queryable = true;
            layer.fields = data.getFieldInfos(datasourceName, datasetInfo.name);
            root.subLayers.add(layer);
            if (datasetInfo.bounds != null) {
                // Datasets without bounds are skipped. If every dataset lacks bounds, the map
                // bounds, view bounds, center and scale all stay null or unset.
                bounds = bounds == null ? new Rectangle2D(datasetInfo.bounds) : Rectangle2D.union(bounds, datasetInfo.bounds);
            }
        }
        root.bounds = bounds;
        root.queryable = true;
        MapParameter parameter = new MapParameter();
        parameter.name = mapName;
        parameter.layers = new ArrayList<>(Collections.singletonList(root));
        parameter.bounds = bounds;
        // viewBounds is a new Rectangle2D object, so assigning to it elsewhere does not swap out
        // bounds.
        parameter.viewBounds = bounds == null ? null : new Rectangle2D(bounds);
        // Midpoint of the extent: leftBottom (0,0) and rightTop (100,50) give a center of (50,25).
        parameter.center = bounds == null ? null : new Point2D((bounds.leftBottom.x + bounds.rightTop.x) / 2,
                (bounds.leftBottom.y + bounds.rightTop.y) / 2);
        parameter.viewer = new Rectangle(0, 0, DEFAULT_VIEWER_SIZE, DEFAULT_VIEWER_SIZE);
        parameter.prjCoordSys = data.getDatasourceInfo(datasourceName).prjCoordSys;
        // Falls back to metres when the .prj yields no coordinate system or no unit.
        parameter.coordUnit = parameter.prjCoordSys != null && parameter.prjCoordSys.coordUnit != null
                ? parameter.prjCoordSys.coordUnit : Unit.METER;
        parameter.distanceUnit = Unit.METER;
        // A zero-width extent leaves scale unset instead of passing a zero resolution.
        if (bounds != null && bounds.width() > 0) {
            // Resolution is the extent width spread over 256 pixels; for example, a width of 25600
            // gives 100 units per pixel, which TileTool converts to a scale at 96 DPI.
            parameter.scale = TileTool.resolutionToScale(bounds.width() / DEFAULT_VIEWER_SIZE, DEFAULT_DPI, parameter.coordUnit);
        }
        parameter.returnImage = true;
        return parameter;
    }

    @Override
    public MapParameter setDefaultMapParameter(MapParameter defaultMapParameter) {
        throw new UnsupportedOperationException();
    }

    // ---------------------------------------------------------------- 出图

    /**
     * 按 viewBounds 与 viewer 出图，只画 mapParameter 的图层中可见的那些（未给图层时全部）。
     */
    @Override
    public MapImage getMapImage(MapParameter mapParameter, ImageOutputOption outputOption) {
        if (mapParameter == null) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.NULL_MAPPARAMETER));
        }
        checkMapName(mapParameter.name);
        // The defaults supply any missing view bounds, viewer and layers below.
        MapParameter defaultParameter = getDefaultMapParameter(mapParameter.name);
        MapImage result = new MapImage();
        // Defaults are filled into this new object, so the caller's parameter object keeps its own
        // field values.
        result.mapParam = new MapParameter(mapParameter);
        if (result.mapParam.viewBounds == null) {
            result.mapParam.viewBounds = defaultParameter.viewBounds;
        }
        if (result.mapParam.viewer == null) {
            result.mapParam.viewer = defaultParameter.viewer;
        }
        if (result.mapParam.layers == null || result.mapParam.layers.isEmpty()) {
            result.mapParam.layers = defaultParameter.layers;
        }
        // When no image is wanted, only the merged parameter is returned; the caller's returnImage
        // decides this.
        if (!mapParameter.returnImage) {
            return result;
        }
        Rectangle viewer = result.mapParam.viewer;
        Rectangle2D viewBounds = result.mapParam.viewBounds;
        if (viewer.getWidth() <= 0 || viewer.getHeight() <= 0) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.INVALID_VIEWER));
        }
        // A missing output option means a default ImageOutputOption, whose format and colours
        // apply.
        ImageOutputOption option = outputOption == null ? new ImageOutputOption() : outputOption;
        // A background fill colour in the map parameter overrides the output option's back colour.
        com.torrerio.services.components.commontypes.Color back = result.mapParam.backgroundStyle != null
                && result.mapParam.backgroundStyle.fillForeColor != null ? result.mapParam.backgroundStyle.fillForeColor
                : option.backColor;
        BufferedImage image = render(visibleLayers(result.mapParam.layers), viewBounds, viewer.getWidth(),
                viewer.getHeight(), option.transparent && !isJpeg(option.format), back);
        byte[] imageData = encode(image, option.format);
        // A missing return type means raw encoded bytes.
        ReturnType returnType = mapParameter.returnType == null ? ReturnType.BINARY : mapParameter.returnType;
        if (ReturnType.BINARY.equals(returnType)) {
            result.imageData = imageData;
            result.lastModified = System.currentTimeMillis();
        } else if (ReturnType.BUFFEREDIMAGE.equals(returnType)) {
            result.image = image;
        } else {
            // Other return types write the bytes to a randomly named file under the configured
            // output path, with the extension taken from the format.
            File file = new File(setting.getOutputPath(), UUID.randomUUID().toString() + '.' + formatName(option.format));
            try {
                FileUtils.writeByteArrayToFile(file, imageData);
            } catch (IOException e) {
                logger.warn(message.getMessage(ARMPResource.WRITEFILE_IO_EXCEPTION, file.getPath()), e);
                throw new IllegalStateException(e.getMessage(), e);
            }
            if (ReturnType.FILEURI.equals(returnType)) {
                result.imageUrl = file.getPath();
            } else {
                // The site gets a trailing slash unless it is empty or already has one: a site of
                // "out" and file "x.png" give "out/x.png" before URL encoding.
                String site = StringUtils.defaultString(setting.getOutputSite());
                result.imageUrl = Tool.encodeURLWithUTF8((site.endsWith("/") || site.isEmpty() ? site : site + '/') + file.getName());
            }
        }
        return result;
    }

    @Override
    public MapImage viewEntire(String name, MapParameter defaultMapParameter, ImageOutputOption outputOption) {
        // The given parameter, or the default one, is copied and then forced to this map name and
        // the full map bounds, so the whole extent is drawn.
        MapParameter parameter = new MapParameter(defaultMapParameter == null ? getDefaultMapParameter(name) : defaultMapParameter);
        parameter.name = name;
        parameter.viewBounds = getDefaultMapParameter(name).bounds;
        return getMapImage(parameter, outputOption);
    }

    /** 可见的矢量图层，按图层顺序；先画的在下面，所以倒序返回。 */
    private List<UGCVectorLayer> visibleLayers(List<Layer> layers) {
        List<UGCVectorLayer> visible = new ArrayList<>();
        collectVisible(layers, visible);
        Collections.reverse(visible);
        return visible;
    }

    private void collectVisible(List<Layer> layers, List<UGCVectorLayer> visible) {
        for (Layer layer : layers) {
            // An invisible group hides all its children, because the recursion never enters it.
            if (layer == null || !layer.visible) {
                continue;
            }
            // A layer with sublayers counts only as a container. A leaf is drawn only if it is a
            // UGCVectorLayer whose name resolves to a dataset present in the directory.
            if (layer.subLayers != null && !layer.subLayers.isEmpty()) {
                collectVisible(layer.subLayers, visible);
            } else if (layer instanceof UGCVectorLayer
                    && data.containsDataset(data.getDatasourceName(), datasetName(layer.name))) {
                visible.add((UGCVectorLayer) layer);
            }
        }
    }

    /**
     * 各图层的要素经其 displayFilter（SQL 条件）筛选后出图。
     */
    private BufferedImage render(List<UGCVectorLayer> layers, Rectangle2D viewBounds, int width, int height,
            boolean transparent, com.torrerio.services.components.commontypes.Color back) {
        // The alpha channel exists only when transparency is requested. Pixels then start fully
        // transparent, because the background fill below is skipped.
        BufferedImage image = new BufferedImage(width, height, transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        MapContent content = new MapContent();
        try {
            if (!transparent) {
                // Only the red, green and blue parts of the background colour are used.
                graphics.setColor(back == null ? java.awt.Color.WHITE : new java.awt.Color(back.red, back.green, back.blue));
                graphics.fillRect(0, 0, width, height);
            }
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            for (UGCVectorLayer layer : layers) {
                String datasetName = datasetName(layer.name);
                ShapeFileDataProvider.ShapeFile shapeFile = data.shapeFile(datasetName);
                // Features are pre-filtered to the view bounds and the layer's displayFilter
                // before rendering, so the renderer sees only this subset.
                List<SimpleFeature> features = data.query(data.getDatasourceName(), datasetName,
                        ShapeFileDataProvider.inBounds(viewBounds), layer.displayFilter);
                // The drawing style comes from SLD.createSimpleStyle on the schema, not from
                // layer.style.
                content.addLayer(new FeatureLayer(new ListFeatureCollection(shapeFile.schema, features),
                        SLD.createSimpleStyle(shapeFile.schema)));
            }
            StreamingRenderer renderer = new StreamingRenderer();
            renderer.setMapContent(content);
            // The envelope is built from the view bounds with no coordinate reference system
            // attached.
            renderer.paint(graphics, new java.awt.Rectangle(width, height), new ReferencedEnvelope(viewBounds.leftBottom.x,
                    viewBounds.rightTop.x, viewBounds.leftBottom.y, viewBounds.rightTop.y, null));
        } finally {
            // Both the map content and the graphics are released even when a query or the renderer
            // throws.
            content.dispose();
            graphics.dispose();
        }
        return image;
    }

    private static boolean isJpeg(OutputFormat format) {
        return OutputFormat.JPG.equals(format);
    }

    /**
     * A null or unlisted format, PNG included, maps to "png".
     */
    private static String formatName(OutputFormat format) {
        if (isJpeg(format)) {
            return "jpg";
        } else if (OutputFormat.GIF.equals(format)) {
            return "gif";
        } else if (OutputFormat.BMP.equals(format)) {
            return "bmp";
        }
        return "png";
    }

    private static byte[] encode(BufferedImage image, OutputFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // ImageIO.write returns false when no writer accepts the image type, such as an ARGB
            // image written as BMP or JPEG. The image is then flattened onto white RGB and written
            // again.
            if (!ImageIO.write(image, formatName(format), out)) {
                BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = rgb.createGraphics();
                try {
                    graphics.setColor(java.awt.Color.WHITE);
                    graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
                    graphics.drawImage(image, 0, 0, null);
                } finally {
                    graphics.dispose();
                }
                // Discards any bytes from the failed first attempt.
                out.reset();
                if (!ImageIO.write(rgb, formatName(format), out)) {
                    // A second refusal reports the format name in an IllegalStateException.
                    throw new IllegalStateException(formatName(format));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- 查询

    @Override
    public QueryResult queryBySQL(String name, QueryParameterSet queryParameterSet) {
        // The spatial predicate accepts everything, so only the attribute filter inside the data
        // provider query selects features.
        return query(name, queryParameterSet, feature -> true);
    }

    @Override
    public QueryResult queryByBounds(String name, Rectangle2D bounds, QueryParameterSet queryParameterSet) {
        return query(name, queryParameterSet, ShapeFileDataProvider.inBounds(bounds));
    }

    @Override
    public QueryResult queryByDistance(String name, Geometry geometry, double distance,
            QueryParameterSet queryParameterSet) {
        return query(name, queryParameterSet, ShapeFileDataProvider.withinDistance(geometry, distance));
    }

    @Override
    public QueryResult queryByGeometry(String name, Geometry geometry, SpatialQueryMode spatialQueryMode,
            QueryParameterSet queryParameterSet) {
        return query(name, queryParameterSet, ShapeFileDataProvider.spatial(geometry, spatialQueryMode));
    }

    /**
     * 每个查询参数一个记录集：图层名（"数据集名@目录名"或数据集名）、属性过滤条件与 ids 选出要素，expectCount 限制各记录集的要素数。
     */
    private QueryResult query(String name, QueryParameterSet queryParameterSet, Predicate<SimpleFeature> spatialFilter) {
        checkMapName(name);
        // A missing parameter set or parameter list fails before any dataset is touched.
        if (queryParameterSet == null || queryParameterSet.queryParams == null) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.PARAM_NULL));
        }
        String datasourceName = data.getDatasourceName();
        QueryResult result = new QueryResult();
        List<Recordset> recordsets = new ArrayList<>();
        for (QueryParameter queryParameter : queryParameterSet.queryParams) {
            // Accepts both "dataset@directory" and a bare dataset name.
            String datasetName = datasetName(queryParameter.name);
            // Works on a copy so that the caller's QueryParameter keeps its layer name.
            QueryParameter byDataset = new QueryParameter(queryParameter);
            byDataset.name = datasetName;
            // The spatial predicate runs in memory over every feature the attribute query returns.
            List<SimpleFeature> found = data.query(datasourceName, byDataset).stream().filter(spatialFilter)
                    .collect(Collectors.toList());
            // totalCount counts matches before the limit and currentCount counts them after it:
            // with expectCount 10 and 25 matches, totalCount grows by 25 and currentCount by 10.
            // An expectCount of 0 or less means no limit.
            result.totalCount += found.size();
            if (queryParameterSet.expectCount > 0 && found.size() > queryParameterSet.expectCount) {
                found = found.subList(0, queryParameterSet.expectCount);
            }
            ShapeFileDataProvider.ShapeFile shapeFile = data.shapeFile(datasetName);
            List<Feature> features = data.toFeatures(shapeFile, found, queryParameter.fields);
            if (QueryOption.ATTRIBUTE.equals(queryParameterSet.queryOption)) {
                // An attribute-only query returns features with their geometry cleared.
                features.forEach(feature -> feature.geometry = null);
            }
            Recordset recordset = new Recordset();
            // The recordset always carries the full "dataset@directory" name, even when the
            // request used a bare dataset name.
            recordset.datasetName = datasetName + LAYER_NAME_SEPARATOR + datasourceName;
            recordset.features = features.toArray(new Feature[0]);
            List<String> names = ShapeFileDataProvider.selectFields(shapeFile, queryParameter.fields);
            List<FieldInfo> fieldInfos = new ArrayList<>();
            // Field metadata follows the schema's field order, keeping only the names selected for
            // the query, so the requested order is not preserved.
            for (FieldInfo fieldInfo : shapeFile.fieldInfos()) {
                if (names.contains(fieldInfo.name)) {
                    fieldInfos.add(fieldInfo);
                }
            }
            recordset.fields = fieldInfos.stream().map(f -> f.name).toArray(String[]::new);
            recordset.fieldCaptions = fieldInfos.stream().map(f -> f.caption).toArray(String[]::new);
            recordset.fieldTypes = fieldInfos.stream().map(f -> f.type).toArray(FieldType[]::new);
            result.currentCount += recordset.features.length;
            recordsets.add(recordset);
        }
        result.recordsets = recordsets.toArray(new Recordset[0]);
        return result;
    }

    /** 图层名 "数据集名@目录名" 中的数据集名。 */
    private static String datasetName(String layerName) {
        // Strips from the last separator: "roads@dir" gives "roads" and "a@b@c" gives "a@b". A
        // name without a separator, or null, is returned as is.
        return layerName != null && layerName.indexOf(LAYER_NAME_SEPARATOR) >= 0
                ? StringUtils.substringBeforeLast(layerName, String.valueOf(LAYER_NAME_SEPARATOR)) : layerName;
    }

    @Override
    public List<FieldInfo> getFieldsByLayerName(String name, LayerFieldsQueryParameter layerFieldsQueryParameter) {
        checkMapName(name);
        // The layer name may be the full "dataset@directory" form or a bare dataset name.
        return data.getFieldInfos(data.getDatasourceName(), datasetName(layerFieldsQueryParameter.layerName));
    }

    @Override
    public boolean support(String name, MapCapability capability) {
        // The same five capabilities are reported whatever map name is passed.
        return MapCapability.MapImage.equals(capability) || MapCapability.SqlQuery.equals(capability)
                || MapCapability.BoundsQuery.equals(capability) || MapCapability.SpatialQuery.equals(capability)
                || MapCapability.DistanceQuery.equals(capability);
    }

    /** 距离 minDistance 以内的要素，expectCount 限制各记录集的要素数。 */
    @Override
    public QueryResult findNearest(String name, Geometry geometry, double minDistance, QueryParameterSet queryParameterSet) {
        // Returns every feature within minDistance, through the distance query, and applies no
        // nearest-first sorting of its own.
        return queryByDistance(name, geometry, minDistance, queryParameterSet);
    }

    // ---------------------------------------------------------------- 不支持的操作

    @Override
    public Overview getOverview(MapParameter mapParameter, ImageOutputOption outputOption) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getResource(String name, ResourceParameter resourceParameter) {
        throw new UnsupportedOperationException();
    }

    /**
     * 按样式画出 width×height 的符号图片（图例）：点符号为图片中心的圆形标记，线符号横穿图片中部，面符号铺满图片；
     * 不用控制点。
     */
    @Override
    public byte[] getResource(String name, ResourceParameter resourceParameter, Point2D[] controPonits) {
        checkMapName(name);
        int width = resourceParameter.width;
        int height = resourceParameter.height;
        Style style = resourceParameter.style == null ? simpleStyle() : resourceParameter.style;
        ResourceType type = resourceParameter.type;
        // Style sizes are in millimetres and are turned into pixels here. The default marker of 6
        // × PIXEL_MM becomes a 6-pixel circle, centred at (5,5) to (11,11) in a 16×16 image.
        double size = style.markerSize / PIXEL_MM;
        Shape shape = ResourceType.SYMBOLMARKER.equals(type)
                ? new Ellipse2D.Double((width - size) / 2, (height - size) / 2, size, size)
                : ResourceType.SYMBOLLINE.equals(type) ? new Line2D.Double(0, height / 2.0, width, height / 2.0)
                : new java.awt.geom.Rectangle2D.Double(0.5, 0.5, width - 1, height - 1);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Line symbols are only stroked, never filled.
            if (!ResourceType.SYMBOLLINE.equals(type) && style.fillForeColor != null) {
                graphics.setColor(awtColor(style.fillForeColor));
                graphics.fill(shape);
            }
            if (style.lineColor != null) {
                graphics.setColor(awtColor(style.lineColor));
                // Line width converts the same way; the default PIXEL_MM gives a 1-pixel stroke.
                graphics.setStroke(new BasicStroke((float) (style.lineWidth / PIXEL_MM)));
                graphics.draw(shape);
            }
        } finally {
            graphics.dispose();
        }
        // A missing output option encodes as PNG.
        return encode(image, resourceParameter.outputOption == null ? null : resourceParameter.outputOption.format);
    }

    /** 出图所用的 SLD.createSimpleStyle：灰色填充、1 像素宽的黑色边线、6 像素的圆形标记。 */
    private static Style simpleStyle() {
        Style style = new Style();
        style.fillForeColor = new com.torrerio.services.components.commontypes.Color(128, 128, 128);
        style.lineColor = new com.torrerio.services.components.commontypes.Color(0, 0, 0);
        // Sizes are stored in millimetres so that getResource, dividing by PIXEL_MM, gets back
        // exactly 1 pixel of line width and 6 pixels of marker size.
        style.lineWidth = PIXEL_MM;
        style.markerSize = 6 * PIXEL_MM;
        return style;
    }

    private static java.awt.Color awtColor(com.torrerio.services.components.commontypes.Color color) {
        // Only the red, green and blue parts are copied, so the result is opaque.
        return new java.awt.Color(color.red, color.green, color.blue);
    }

    @Override
    public boolean updateMap(MapParameter mapParameter) {
        // Map parameters are never stored, so no update is applied.
        return false;
    }

    @Override
    public MeasureResult measureDistance(String name, Point2D[] points, MeasureParameter measureParameter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public MeasureResult measureArea(String name, Point2D[] points, MeasureParameter measureParameter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clearCache(String name, Rectangle2D cacheBounds) {
        // 出图不缓存，没有要清的。
    }

    @Override
    public VectorStyle getVectorStyle(String name, String[] layerNames, VectorStyleType vectorStyleType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public VectorStyle getVectorStyle(VectorStyleParameter parameter) {
        throw new UnsupportedOperationException();
    }
}
