package com.torrerio.services.providers;

import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Workspace;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.Layers;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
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
import com.torrerio.services.components.commontypes.SpatialQueryMode;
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
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.providers.util.MeasureUtil;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 基于工作空间（或一组数据源）的地图服务提供者：按地图名打开引擎的地图，出图、查询和量算，参数和结果经 CommontypesConversion 转换。
 * 只给出数据源时，每个数据源是一幅由其（所列的）数据集组成的地图。
 */
public class UGCMapProvider implements MapProvider, ProviderContextAware, ConfigValidatable, Disposable {

    private UGCMapProviderSetting setting;

    private Workspace workspace;

    private final Map<String, Datasource> listedDatasources = new LinkedHashMap<String, Datasource>();

    private final Map<String, List<String>> includedDatasets = new HashMap<String, List<String>>();

    @Override
    public void setProviderContext(ProviderContext context) {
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
        if (StringUtils.isNotBlank(setting.getWorkspacePath()) || setting.getDatasourceInfos() == null) {
            workspace = UGCDataProvider.openWorkspace(setting.getWorkspacePath(), this);
        } else {
            UGCDataProvider.openListedDatasources(Arrays.asList(setting.getDatasourceInfos()), listedDatasources, includedDatasets);
        }
    }

    @Override
    public List<String> getNames() {
        List<String> names = new ArrayList<String>(listedDatasources.keySet());
        for (int i = 0; workspace != null && i < workspace.getMaps().getCount(); i++) {
            names.add(workspace.getMaps().get(i));
        }
        return names;
    }

    private com.torrerio.mapping.Map openMap(String mapName) {
        Datasource listed = listedDatasources.get(mapName);
        if (listed == null && !getNames().contains(mapName)) {
            throw new IllegalArgumentException("map " + mapName + " does not exist");
        }
        com.torrerio.mapping.Map map = DefaultMapFactory.INSTANCE.newMap(workspace);
        if (listed != null) {
            Datasets datasets = listed.getDatasets();
            List<String> included = includedDatasets.get(mapName);
            for (int i = 0; i < datasets.getCount(); i++) {
                if (included == null || included.contains(datasets.get(i).getName())) {
                    map.getLayers().add(datasets.get(i), true);
                }
            }
            map.setName(mapName);
            map.viewEntire();
        } else if (!map.open(mapName)) {
            map.dispose();
            throw new IllegalArgumentException("map " + mapName + " does not open");
        }
        return map;
    }

    private MapParameter toMapParameter(com.torrerio.mapping.Map map) {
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
        return getDefaultMapParameter(mapName);
    }

    @Override
    public MapParameter getDefaultMapParameter(String mapName) {
        com.torrerio.mapping.Map map = openMap(mapName);
        try {
            return toMapParameter(map);
        } finally {
            map.dispose();
        }
    }

    /**
     * 按请求的范围（或中心点和比例尺）与图片大小出图。
     */
    @Override
    public MapImage getMapImage(MapParameter mapParameter, ImageOutputOption outputOption) {
        com.torrerio.mapping.Map map = openMap(mapParameter.name);
        try {
            if (mapParameter.viewer != null && mapParameter.viewer.leftTop != null && mapParameter.viewer.rightBottom != null) {
                map.setImageSize(new Dimension(Math.abs(mapParameter.viewer.rightBottom.x - mapParameter.viewer.leftTop.x),
                        Math.abs(mapParameter.viewer.rightBottom.y - mapParameter.viewer.leftTop.y)));
            }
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
            MapImage mapImage = new MapImage();
            mapImage.image = map.outputMapToBitmap();
            mapImage.mapParam = toMapParameter(map);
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
        return getNames().contains(mapname);
    }

    @Override
    public QueryResult queryBySQL(String mapName, QueryParameterSet queryParameterSet) {
        return query(mapName, null, null, 0, queryParameterSet);
    }

    @Override
    public QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet queryParameterSet) {
        return query(mapName, CommontypesConversion.getUGORectangle2D(bounds), SpatialQueryMode.INTERSECT, 0, queryParameterSet);
    }

    @Override
    public QueryResult queryByDistance(String mapName, Geometry geometry, double distance, QueryParameterSet queryParameterSet) {
        return query(mapName, CommontypesConversion.getUGOGeometry(geometry), null, distance, queryParameterSet);
    }

    @Override
    public QueryResult queryByGeometry(String mapName, Geometry geometry, SpatialQueryMode spatialQueryMode, QueryParameterSet queryParameterSet) {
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
                    com.torrerio.data.QueryParameter ugoParameter = QueryHelper.getQueryParameter(parameter, vector);
                    if (spatialObject != null) {
                        ugoParameter.setSpatialQueryObject(spatialObject);
                        ugoParameter.setSpatialQueryMode((com.torrerio.data.SpatialQueryMode) com.torrerio.data.SpatialQueryMode.parse(
                                com.torrerio.data.SpatialQueryMode.class, mode.name()));
                    }
                    found = vector.query(ugoParameter);
                }
                result.totalCount += found.getRecordCount();
                Recordset recordset = QueryHelper.getRecordset(found, 0, set.expectCount);
                recordsets.add(recordset);
                result.currentCount += recordset.features == null ? 0 : recordset.features.length;
            }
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
            result.area = Geometrist.computeGeodesicArea(new GeoRegion(CommontypesConversion.getUGOPoint2Ds(points)), map.getPrjCoordSys());
            return result;
        } finally {
            map.dispose();
        }
    }

    @Override
    public void clearCache(String mapName, Rectangle2D cacheBounds) {
        if (workspace != null) {
            WorkspaceContainer.clearCache(workspace, cacheBounds, null, null);
        }
    }

    @Override
    public MapParameter setDefaultMapParameter(MapParameter defaultMapParameter) {
        throw new NotSupportedException();
    }

    @Override
    public boolean updateMap(MapParameter mapParameter) {
        throw new NotSupportedException();
    }

    @Override
    public QueryResult findNearest(String mapName, Geometry geometry, double minDistance, QueryParameterSet queryParameterSet) {
        throw new NotSupportedException();
    }

    @Override
    public Overview getOverview(MapParameter mapParameter, ImageOutputOption outputOption) {
        throw new NotSupportedException();
    }

    @Override
    public String getResource(String mapName, ResourceParameter resourceParameter) {
        throw new NotSupportedException();
    }

    @Override
    public byte[] getResource(String mapName, ResourceParameter resourceParameter, Point2D[] controPonits) {
        throw new NotSupportedException();
    }

    @Override
    public VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType vectorStyleType) {
        throw new NotSupportedException();
    }

    @Override
    public VectorStyle getVectorStyle(VectorStyleParameter parameter) {
        throw new NotSupportedException();
    }

    @Override
    public void dispose() {
        UGCDataProvider.release(workspace, listedDatasources, this);
        workspace = null;
    }
}
