/*
 * Serves maps either from a workspace or, when only datasources are configured, from one map per
 * datasource built from its listed datasets. setProviderContext must run before validate, which
 * opens the workspace or datasources that all later calls read; dispose releases them. Most
 * requests open a fresh engine map through openMap, apply the request's view, query or update, and
 * dispose the map in a finally block, so no engine map outlives a call. Parameters and results
 * pass through CommontypesConversion, and client-set default map parameters, kept per map name,
 * take precedence over the engine's own map state.
 */
package com.torrerio.services.providers;

import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Resources;
import com.torrerio.data.Symbol;
import com.torrerio.data.Workspace;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerSettingVector;
import com.torrerio.mapping.Layers;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.LayerFieldsQueryParameter;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.spi.ConfigValidatable;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.providers.util.CartoCSSConverter;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.providers.util.MeasureUtil;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 基于工作空间（或一组数据源）的地图服务提供者：按地图名打开引擎的地图，出图、查询和量算，参数和结果经 CommontypesConversion 转换。
 * 只给出数据源时，每个数据源是一幅由其（所列的）数据集组成的地图。
 */
public class UGCMapProvider implements MapProvider, ProviderContextAware, ConfigValidatable, Disposable {

    /**
     * Null until setProviderContext runs; validate rejects a null setting, and output, overview
     * and resource paths read it later.
     */
    private UGCMapProviderSetting setting;

    /**
     * Set by validate only when a workspace path is given or no datasource list exists; stays null
     * in datasource-only mode, where updateMap returns false, clearCache does nothing and symbol
     * lookup throws.
     */
    private Workspace workspace;

    /**
     * Datasource-only maps keyed by map name; the LinkedHashMap keeps insertion order, which
     * getNames reports before any workspace maps.
     */
    private final Map<String, Datasource> listedDatasources = new LinkedHashMap<String, Datasource>();

    /**
     * Per map name, the dataset names to turn into layers; a map with no entry gets every dataset
     * of its datasource in openMap.
     */
    private final Map<String, List<String>> includedDatasets = new HashMap<String, List<String>>();

    /** setDefaultMapParameter 设下的默认地图参数，按地图名；没有的地图按引擎中的地图给出。 */
    private final Map<String, MapParameter> defaultMapParameters = new ConcurrentHashMap<String, MapParameter>();

    @Override
    public void setProviderContext(ProviderContext context) {
        // Only stores the config; nothing is opened until validate.
        this.setting = context.getConfig(UGCMapProviderSetting.class);
    }

    /**
     * 经 WorkspaceContainer 打开工作空间（或打开配置的数据源）；没有许可时以许可的拒绝信息失败。
     */
    @Override
    public void validate() throws InvalidConfigException {
        if (setting == null) {
            throw new InvalidConfigException("UGCMapProviderSetting is missing");
        }
        // A non-blank workspace path wins over any datasource list, and with neither given
        // openWorkspace is still called with the blank path.
        if (StringUtils.isNotBlank(setting.getWorkspacePath()) || setting.getDatasourceInfos() == null) {
            workspace = UGCDataProvider.openWorkspace(setting.getWorkspacePath(), this);
        } else {
            // Fills listedDatasources and includedDatasets in place; this is the only place in
            // this class where they are populated.
            UGCDataProvider.openListedDatasources(Arrays.asList(setting.getDatasourceInfos()), listedDatasources, includedDatasets);
        }
    }

    @Override
    public List<String> getNames() {
        // Listed datasource names come first, then the workspace map names in workspace order;
        // duplicates are kept as they are.
        List<String> names = new ArrayList<String>(listedDatasources.keySet());
        for (int i = 0; workspace != null && i < workspace.getMaps().getCount(); i++) {
            names.add(workspace.getMaps().get(i));
        }
        return names;
    }

    private com.torrerio.mapping.Map openMap(String mapName) {
        // The caller owns the returned map and must dispose it; an unknown name throws
        // IllegalArgumentException before any map is created.
        Datasource listed = listedDatasources.get(mapName);
        if (listed == null && !getNames().contains(mapName)) {
            throw new IllegalArgumentException("map " + mapName + " does not exist");
        }
        // workspace is null here in datasource-only mode; the map is still created and then filled
        // from the listed datasource.
        com.torrerio.mapping.Map map = DefaultMapFactory.INSTANCE.newMap(workspace);
        if (listed != null) {
            Datasets datasets = listed.getDatasets();
            List<String> included = includedDatasets.get(mapName);
            for (int i = 0; i < datasets.getCount(); i++) {
                // Without an included list every dataset becomes a layer; for example datasets A,
                // B, C with included [A, C] give layers A and C, in datasource order.
                if (included == null || included.contains(datasets.get(i).getName())) {
                    map.getLayers().add(datasets.get(i), true);
                }
            }
            // Name and full extent are set so that toMapParameter reports the map name and a view
            // covering all layers.
            map.setName(mapName);
            map.viewEntire();
        } else if (!map.open(mapName)) {
            map.dispose();
            throw new IllegalArgumentException("map " + mapName + " does not open");
        }
        return map;
    }

    private MapParameter toMapParameter(com.torrerio.mapping.Map map) {
        // Snapshots the engine map's current state, so a view set by the caller beforehand is
        // reflected; a null layer collection gives an empty layer list.
        MapParameter parameter = new MapParameter();
        parameter.name = map.getName();
        parameter.description = map.getDescription();
        parameter.bounds = CommontypesConversion.getRectangle2D(map.getBounds());
        parameter.viewBounds = CommontypesConversion.getRectangle2D(map.getViewBounds());
        parameter.center = CommontypesConversion.getPoint2D(map.getCenter());
        parameter.scale = map.getScale();
        parameter.prjCoordSys = CommontypesConversion.getPrjCoordSys(map.getPrjCoordSys());
        parameter.layers = new ArrayList<com.torrerio.services.components.commontypes.Layer>();
        Layers layers = map.getLayers();
        for (int i = 0; layers != null && i < layers.getCount(); i++) {
            parameter.layers.add(CommontypesConversion.fromUGOLayer(layers.get(i)));
        }
        return parameter;
    }

    @Override
    public MapParameter getMapParameter(String mapName) {
        // Delegates to the default parameter, so a stored default also answers this call.
        return getDefaultMapParameter(mapName);
    }

    @Override
    public MapParameter getDefaultMapParameter(String mapName) {
        // A stored default is answered with a new MapParameter built from it, so callers do not
        // get the stored instance itself.
        MapParameter defaultMapParameter = defaultMapParameters.get(mapName);
        if (defaultMapParameter != null) {
            return new MapParameter(defaultMapParameter);
        }
        // Otherwise the engine map is opened only to read its state and disposed right after.
        com.torrerio.mapping.Map map = openMap(mapName);
        try {
            return toMapParameter(map);
        } finally {
            map.dispose();
        }
    }

    /**
     * 把请求的图片大小与范围（或中心点和比例尺）设到引擎的地图上。
     */
    private static void setView(com.torrerio.mapping.Map map, MapParameter mapParameter) {
        // Image size is the absolute pixel span between the viewer corners, e.g. leftTop (0,0) and
        // rightBottom (256,-256) give 256 by 256; with either corner missing the map keeps its
        // current size.
        if (mapParameter.viewer != null && mapParameter.viewer.leftTop != null && mapParameter.viewer.rightBottom != null) {
            map.setImageSize(new Dimension(Math.abs(mapParameter.viewer.rightBottom.x - mapParameter.viewer.leftTop.x),
                    Math.abs(mapParameter.viewer.rightBottom.y - mapParameter.viewer.leftTop.y)));
        }
        // viewBounds wins; center and scale are used only without it, and a scale of zero or less
        // is ignored.
        if (mapParameter.viewBounds != null) {
            map.setViewBounds(CommontypesConversion.getUGORectangle2D(mapParameter.viewBounds));
        } else {
            if (mapParameter.center != null) {
                map.setCenter(new com.torrerio.data.Point2D(mapParameter.center.x, mapParameter.center.y));
            }
            if (mapParameter.scale > 0) {
                map.setScale(mapParameter.scale);
            }
        }
    }

    /**
     * 按请求的范围（或中心点和比例尺）与图片大小出图。
     */
    @Override
    public MapImage getMapImage(MapParameter mapParameter, ImageOutputOption outputOption) {
        com.torrerio.mapping.Map map = openMap(mapParameter.name);
        try {
            setView(map, mapParameter);
            MapImage mapImage = new MapImage();
            mapImage.image = map.outputMapToBitmap();
            // Read after rendering, so mapParam carries the bounds, center and scale the engine
            // actually drew with.
            mapImage.mapParam = toMapParameter(map);
            // lastModified is the time of rendering, not of the map data.
            mapImage.lastModified = System.currentTimeMillis();
            return mapImage;
        } finally {
            map.dispose();
        }
    }

    @Override
    public MapImage viewEntire(String mapname, MapParameter defaultMapParameter, ImageOutputOption outputOption) {
        com.torrerio.mapping.Map map = openMap(mapname);
        try {
            // The full extent replaces any view, and the image size is whatever the freshly opened
            // map has.
            map.viewEntire();
            MapImage mapImage = new MapImage();
            mapImage.image = map.outputMapToBitmap();
            mapImage.mapParam = toMapParameter(map);
            return mapImage;
        } finally {
            map.dispose();
        }
    }

    @Override
    public boolean support(String mapname, MapCapability capability) {
        // Any capability is reported as supported for every known map name.
        return getNames().contains(mapname);
    }

    @Override
    public QueryResult queryBySQL(String mapName, QueryParameterSet queryParameterSet) {
        // No spatial object, so query builds a plain attribute query from each parameter.
        return query(mapName, null, null, 0, queryParameterSet);
    }

    @Override
    public QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet queryParameterSet) {
        // The bounds become an engine rectangle queried in INTERSECT mode.
        return query(mapName, CommontypesConversion.getUGORectangle2D(bounds), SpatialQueryMode.INTERSECT, 0, queryParameterSet);
    }

    @Override
    public QueryResult queryByDistance(String mapName, Geometry geometry, double distance, QueryParameterSet queryParameterSet) {
        // A geometry with a null mode selects the engine's distance query inside query.
        return query(mapName, CommontypesConversion.getUGOGeometry(geometry), null, distance, queryParameterSet);
    }

    @Override
    public QueryResult queryByGeometry(String mapName, Geometry geometry, SpatialQueryMode spatialQueryMode, QueryParameterSet queryParameterSet) {
        // A null spatialQueryMode here also leads query into the distance branch, with distance 0.
        return query(mapName, CommontypesConversion.getUGOGeometry(geometry), spatialQueryMode, 0, queryParameterSet);
    }

    /**
     * 每个查询参数按名称找到地图的图层，在其矢量数据集上查询：mode 为空而有几何对象时是距离查询。
     */
    private QueryResult query(String mapName, Object spatialObject, SpatialQueryMode mode, double distance, QueryParameterSet set) {
        com.torrerio.mapping.Map map = openMap(mapName);
        QueryResult result = new QueryResult();
        try {
            List<Recordset> recordsets = new ArrayList<Recordset>();
            // Each parameter is matched to a layer by name; parameters without such a layer or
            // with a non-vector dataset are skipped, so recordsets can be shorter than
            // queryParams.
            for (QueryParameter parameter : set.queryParams) {
                Layer layer = map.getLayers().get(parameter.name);
                Dataset dataset = layer == null ? null : layer.getDataset();
                if (!(dataset instanceof DatasetVector)) {
                    continue;
                }
                DatasetVector vector = (DatasetVector) dataset;
                com.torrerio.data.Recordset found;
                if (spatialObject instanceof com.torrerio.data.Geometry && mode == null) {
                    found = vector.query((com.torrerio.data.Geometry) spatialObject, distance, parameter.attributeFilter, CursorType.STATIC);
                } else {
                    // QueryHelper builds the attribute part; the spatial object and mode are added
                    // only when an object is present, the mode being mapped by enum constant name,
                    // so both enums need matching names.
                    com.torrerio.data.QueryParameter ugoParameter = QueryHelper.getQueryParameter(parameter, vector);
                    if (spatialObject != null) {
                        ugoParameter.setSpatialQueryObject(spatialObject);
                        ugoParameter.setSpatialQueryMode((com.torrerio.data.SpatialQueryMode) com.torrerio.data.SpatialQueryMode.parse(
                                com.torrerio.data.SpatialQueryMode.class, mode.name()));
                    }
                    found = vector.query(ugoParameter);
                }
                // totalCount adds every matching record, while currentCount adds only the features
                // in the recordset QueryHelper builds from record 0 with set.expectCount, so the
                // two differ when fewer features are returned than matched.
                result.totalCount += found.getRecordCount();
                Recordset recordset = QueryHelper.getRecordset(found, 0, set.expectCount);
                recordsets.add(recordset);
                result.currentCount += recordset.features == null ? 0 : recordset.features.length;
            }
            // The recordsets keep the order of the parameters that matched a vector layer.
            result.recordsets = recordsets.toArray(new Recordset[recordsets.size()]);
            return result;
        } finally {
            map.dispose();
        }
    }

    @Override
    public MeasureResult measureDistance(String mapName, Point2D[] points, MeasureParameter measureParameter) {
        com.torrerio.mapping.Map map = openMap(mapName);
        try {
            MeasureResult result = new MeasureResult();
            result.unit = measureParameter.unit;
            // The map is opened only for its projection; the requested unit goes to MeasureUtil
            // with it and is echoed in the result.
            result.distance = MeasureUtil.measureDistance(points, measureParameter.unit, map.getPrjCoordSys());
            return result;
        } finally {
            map.dispose();
        }
    }

    @Override
    public MeasureResult measureArea(String mapName, Point2D[] points, MeasureParameter measureParameter) {
        com.torrerio.mapping.Map map = openMap(mapName);
        try {
            MeasureResult result = new MeasureResult();
            result.unit = measureParameter.unit;
            // The points become one region whose geodesic area is computed against the map's
            // projection.
            result.area = Geometrist.computeGeodesicArea(new GeoRegion(CommontypesConversion.getUGOPoint2Ds(points)), map.getPrjCoordSys());
            return result;
        } finally {
            map.dispose();
        }
    }

    /**
     * 地图中该名称的图层所用矢量数据集的字段。
     */
    @Override
    public List<FieldInfo> getFieldsByLayerName(String mapName, LayerFieldsQueryParameter layerFieldsQueryParameter) {
        com.torrerio.mapping.Map map = openMap(mapName);
        try {
            Layer layer = map.getLayers().get(layerFieldsQueryParameter.layerName);
            // A missing layer and a layer without a vector dataset throw the same
            // IllegalArgumentException.
            if (layer == null || !(layer.getDataset() instanceof DatasetVector)) {
                throw new IllegalArgumentException("layer " + layerFieldsQueryParameter.layerName + " of map " + mapName + " has no vector dataset");
            }
            return UGCDataProvider.fieldInfos((DatasetVector) layer.getDataset());
        } finally {
            map.dispose();
        }
    }

    @Override
    public void clearCache(String mapName, Rectangle2D cacheBounds) {
        // Datasource-only providers have no workspace cache; the bounds go to WorkspaceContainer
        // with its two remaining arguments null.
        if (workspace != null) {
            WorkspaceContainer.clearCache(workspace, cacheBounds, null, null);
        }
    }

    @Override
    public MapParameter setDefaultMapParameter(MapParameter defaultMapParameter) {
        // Stored as a new MapParameter under its name, replacing and returning any earlier entry
        // (null if none); a null name makes ConcurrentHashMap throw.
        return defaultMapParameters.put(defaultMapParameter.name, new MapParameter(defaultMapParameter));
    }

    /**
     * 把参数中的说明、投影、范围和图层（可见性、专题图、矢量图层的风格）设到引擎的地图上，存回工作空间；
     * 只列出数据源时的地图不存在工作空间中，返回 false。
     */
    @Override
    public boolean updateMap(MapParameter mapParameter) {
        // Checked before opening anything, so datasource-only maps and providers without a
        // workspace return false without side effects.
        if (workspace == null || listedDatasources.containsKey(mapParameter.name)) {
            return false;
        }
        com.torrerio.mapping.Map map = openMap(mapParameter.name);
        try {
            setView(map, mapParameter);
            if (mapParameter.description != null) {
                map.setDescription(mapParameter.description);
            }
            if (mapParameter.prjCoordSys != null) {
                map.setPrjCoordSys(CommontypesConversion.getUGOPrjCoordSys(mapParameter.prjCoordSys));
            }
            // Layers are matched by name and names missing from the engine map are skipped;
            // visibility is always applied, then a theme layer with a theme updates the engine
            // theme, otherwise a vector layer updates the style of a vector layer setting.
            for (int i = 0; mapParameter.layers != null && i < mapParameter.layers.size(); i++) {
                com.torrerio.services.components.commontypes.Layer layer = mapParameter.layers.get(i);
                Layer ugoLayer = map.getLayers().get(layer.name);
                if (ugoLayer == null) {
                    continue;
                }
                ugoLayer.setVisible(layer.visible);
                if (layer instanceof UGCThemeLayer && ((UGCThemeLayer) layer).theme != null) {
                    CommontypesConversion.setUGOTheme(((UGCThemeLayer) layer).theme, ugoLayer.getTheme());
                } else if (layer instanceof UGCVectorLayer && ugoLayer.getAdditionalSetting() instanceof LayerSettingVector) {
                    CommontypesConversion.setStyle(((UGCVectorLayer) layer).style, ((LayerSettingVector) ugoLayer.getAdditionalSetting()).getStyle());
                }
            }
            // The map XML replaces the stored map first; because of the short-circuit the
            // workspace is saved only when that succeeds, and true means both succeeded.
            return workspace.getMaps().setMapXML(mapParameter.name, map.toXML()) && workspace.save();
        } finally {
            map.dispose();
        }
    }

    /**
     * 引擎的距离查询给出的是距离内的要素，与 queryByDistance 相同。
     */
    @Override
    public QueryResult findNearest(String mapName, Geometry geometry, double minDistance, QueryParameterSet queryParameterSet) {
        return queryByDistance(mapName, geometry, minDistance, queryParameterSet);
    }

    /**
     * 鹰眼图：按请求的图片大小全幅出图，写到输出目录，给出其地址与全幅的范围。
     */
    @Override
    public Overview getOverview(MapParameter mapParameter, ImageOutputOption outputOption) {
        com.torrerio.mapping.Map map = openMap(mapParameter.name);
        try {
            // setView only fixes the image size here, as viewEntire then replaces any bounds,
            // center or scale with the full extent.
            setView(map, mapParameter);
            map.viewEntire();
            Overview overview = new Overview();
            overview.mapName = mapParameter.name;
            overview.viewer = mapParameter.viewer;
            overview.viewBounds = CommontypesConversion.getRectangle2D(map.getViewBounds());
            // The bitmap is transparent only when an output option asks for it, and is encoded in
            // the format chosen by format.
            byte[] image = TileTool.getBytesFromBufferedImage(map.outputMapToBitmap(outputOption != null && outputOption.transparent), format(outputOption));
            // The file is named after the map, so each new overview of a map overwrites the
            // previous file.
            overview.imageUrl = output("overview", mapParameter.name + "." + format(outputOption), image);
            overview.lastModified = System.currentTimeMillis();
            return overview;
        } finally {
            map.dispose();
        }
    }

    private static String format(ImageOutputOption outputOption) {
        // Defaults to png with no option or format; otherwise the enum name is lowercased with the
        // English locale so the extension does not change with the default locale.
        return outputOption == null || outputOption.format == null ? "png" : outputOption.format.name().toLowerCase(Locale.ENGLISH);
    }

    /**
     * 把图片写到输出目录（outputPath）的 folder 下，返回其在 outputSite 下的地址。
     */
    private String output(String folder, String fileName, byte[] image) {
        // A blank resolved output path falls back to the relative directory output.
        String outputPath = StringUtils.defaultIfBlank(Tool.getOutputPath(setting.getOutputPath()), "output");
        File file = new File(new File(outputPath, folder), fileName);
        try {
            // writeByteArrayToFile creates missing parent folders; an IOException is rethrown
            // unchecked so callers need no throws clause.
            FileUtils.writeByteArrayToFile(file, image);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new UGCCacheToolImpl(outputPath, setting.getOutputSite()).pathToUrl(file.getPath());
    }

    /**
     * 符号图片（见下）写到输出目录后的地址。
     */
    @Override
    public String getResource(String mapName, ResourceParameter resourceParameter) {
        byte[] image = getResource(mapName, resourceParameter, null);
        // The file name joins the map name with the parameter's hash code in hex, so requests with
        // equal hash codes write to the same file.
        return output("resources", mapName + "_" + Integer.toHexString(resourceParameter.hashCode()) + "." + format(resourceParameter.outputOption), image);
    }

    /**
     * 用工作空间符号库中样式所指的点、线或面符号在 width×height 的图片上按样式画出；
     * 没给控制点（像素坐标）时，点符号在图片中心，线符号横穿图片中部，面符号铺满图片。
     */
    @Override
    public byte[] getResource(String mapName, ResourceParameter resourceParameter, Point2D[] controPonits) {
        // The map name is only checked for existence; drawing uses the workspace symbol libraries,
        // not the map.
        if (!getNames().contains(mapName)) {
            throw new IllegalArgumentException("map " + mapName + " does not exist");
        }
        int width = resourceParameter.width;
        int height = resourceParameter.height;
        Point2D[] points = controPonits;
        if (ArrayUtils.isEmpty(points)) {
            // For a 32 by 16 image this gives a marker at (16,8), a line from (0,8) to (32,8), or
            // the corners (0,0), (32,0), (32,16), (0,16); any type other than marker or line gets
            // the full rectangle.
            points = resourceParameter.type == ResourceType.SYMBOLMARKER ? new Point2D[] {new Point2D(width / 2.0, height / 2.0)}
                    : resourceParameter.type == ResourceType.SYMBOLLINE ? new Point2D[] {new Point2D(0, height / 2.0), new Point2D(width, height / 2.0)}
                    : new Point2D[] {new Point2D(0, 0), new Point2D(width, 0), new Point2D(width, height), new Point2D(0, height)};
        }
        // Unlike getOverview, a missing output option means transparent, so the image then gets an
        // alpha channel.
        boolean transparent = resourceParameter.outputOption == null || resourceParameter.outputOption.transparent;
        // Width and height must be positive, as BufferedImage rejects zero or negative sizes.
        BufferedImage image = new BufferedImage(width, height, transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        findSymbol(resourceParameter.type, resourceParameter.style).draw(image, CommontypesConversion.getUGOPoint2Ds(points),
                CommontypesConversion.getUGOStyle(resourceParameter.style));
        return TileTool.getBytesFromBufferedImage(image, format(resourceParameter.outputOption));
    }

    private Symbol findSymbol(ResourceType type, Style style) {
        // Picks the library by type and looks up the style's symbol ID there; no workspace or
        // resources, another type or an unknown ID all end in the IllegalArgumentException below,
        // and the style must be non-null for the three symbol types.
        Resources resources = workspace == null ? null : workspace.getResources();
        Symbol symbol = null;
        if (resources != null && type == ResourceType.SYMBOLMARKER) {
            symbol = resources.getMarkerLibrary().findSymbol(style.markerSymbolID);
        } else if (resources != null && type == ResourceType.SYMBOLLINE) {
            symbol = resources.getLineLibrary().findSymbol(style.lineSymbolID);
        } else if (resources != null && type == ResourceType.SYMBOLFILL) {
            symbol = resources.getFillLibrary().findSymbol(style.fillSymbolID);
        }
        if (symbol == null) {
            throw new IllegalArgumentException("no " + type + " symbol of the style in the workspace's symbol libraries");
        }
        return symbol;
    }

    /**
     * CartoCSS 样式：地图中所给名称的图层（未给时全部图层）经 CartoCSSConverter 转换；引擎的地图不给出其他类型的样式。
     */
    @Override
    public VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType vectorStyleType) {
        // A null type is treated as CartoCSS.
        if (vectorStyleType != null && vectorStyleType != VectorStyleType.cartoCSS) {
            throw new NotSupportedException();
        }
        com.torrerio.mapping.Map map = openMap(mapName);
        try {
            List<com.torrerio.services.components.commontypes.Layer> layers = new ArrayList<com.torrerio.services.components.commontypes.Layer>();
            // Layers come from a full conversion of the map and are then filtered by name; null or
            // empty layerNames keep all of them in map order.
            for (com.torrerio.services.components.commontypes.Layer layer : toMapParameter(map).layers) {
                if (ArrayUtils.isEmpty(layerNames) || ArrayUtils.contains(layerNames, layer.name)) {
                    layers.add(layer);
                }
            }
            // The map's DPI and the map itself are passed along with the filtered layers.
            return CartoCSSConverter.toCartoCSS(layers.toArray(new com.torrerio.services.components.commontypes.Layer[layers.size()]), map.getDPI(), map);
        } finally {
            map.dispose();
        }
    }

    @Override
    public VectorStyle getVectorStyle(VectorStyleParameter parameter) {
        // Only the map name is used: all layers, as CartoCSS.
        return getVectorStyle(parameter.mapName, null, VectorStyleType.cartoCSS);
    }

    @Override
    public void dispose() {
        // Hands the workspace and listed datasources to UGCDataProvider; nulling workspace makes
        // later clearCache and updateMap skip it.
        UGCDataProvider.release(workspace, listedDatasources, this);
        workspace = null;
    }
}
