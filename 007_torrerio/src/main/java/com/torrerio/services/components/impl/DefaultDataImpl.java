/*
 * Routes dataset, feature, datasource, attachment, raster-value, coordinate-transform and tile
 * requests to a DataProvider chosen by datasource name, and blocks write operations unless the
 * component is editable. Providers come from one of two places. When setComponentContext has run,
 * the ComponentContext picks one with a DatasourceNameSelector; otherwise the deprecated
 * DataContext constructor supplies a list that is searched by the datasource names each provider
 * reports. Optional features are found with instanceof checks against capability interfaces; when
 * one is missing, the code falls back to a plainer provider call or throws a NotSupported
 * exception. The editable, cache-strategy and query-cache settings are read once when the context
 * is set or at construction, and every later call only reads them. Vector tiles are either encoded
 * by an MVT-capable provider or built here by paging features into a single Mapbox vector tile
 * layer.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.CacheStrategyConfig;
import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.DataConfig;
import com.torrerio.services.components.DataContext;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.NotSupportedEditException;
import com.torrerio.services.components.commontypes.AddFeatureParameter;
import com.torrerio.services.components.commontypes.Attachment;
import com.torrerio.services.components.commontypes.AttachmentInfo;
import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.DatasetGroupInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DeleteByIDsParameter;
import com.torrerio.services.components.commontypes.DeleteBySQLParameter;
import com.torrerio.services.components.commontypes.DeleteByStrIDsParameter;
import com.torrerio.services.components.commontypes.DeleteFeatureParameter;
import com.torrerio.services.components.commontypes.DeleteMode;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FeatureMetadata;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.GridValue;
import com.torrerio.services.components.commontypes.GridValues;
import com.torrerio.services.components.commontypes.ImageValue;
import com.torrerio.services.components.commontypes.ImageValues;
import com.torrerio.services.components.commontypes.ModelingByRulesPostParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.commontypes.TileData;
import com.torrerio.services.components.commontypes.TileParameter;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.UpdateFeatureParameter;
import com.torrerio.services.components.commontypes.VectorFeature;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.resource.DataImplResource;
import com.torrerio.services.components.spi.AttachmentCapabilities;
import com.torrerio.services.components.spi.BatchEditCapability;
import com.torrerio.services.components.spi.CoordTransferCapabilities;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.EditFeatureByParameterCapability;
import com.torrerio.services.components.spi.FeatureMetadataCapabilities;
import com.torrerio.services.components.spi.GridValueCapabilities;
import com.torrerio.services.components.spi.MVTSupportedProvider;
import com.torrerio.services.components.spi.StringIDGetFeatureEnabled;
import com.torrerio.services.components.spi.TilingProvider;
import com.torrerio.services.components.vectortile.VectorFeatureGenerator;
import com.torrerio.services.components.vectortile.VectorGeometryConverter;
import com.torrerio.services.rest.encoders.MVTConverterFactory;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.VectorMetaData;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.wmts.ScaleMember;
import com.torrerio.services.wmts.TileMatrixSet;
import com.torrerio.services.wmts.WMTSMapUtil;
import com.torrerio.services.wmts.WellknownScale;
import com.torrerio.services.wmts.WellknownScaleSets;
import com.wdtinc.mapbox_vector_tile.VectorTile;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerBuild;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerParams;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerProps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 *
 * 默认 {@link DataImpl.DataComponent} 接口实现类
 */
@Component(providerTypes = DataProvider.class, nameMapping = DatasourceNameMaping.class, type = "Data")
class DefaultDataImpl implements DataImpl.DataComponent {
    /**
     * Localized message bundle shared by every instance. It supplies the text of the DataException
     * and NotSupportedEditException messages built in this class, and backs the logger below.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.DataImplResource");

    /**
     * Localized logger. It is used when a provider fails to dispose, and when getTilesets cannot
     * load dataset info.
     */
    private static LocLogger logger = LogUtil.getLocLogger(DefaultDataImpl.class, resourceManager);

    /**
     * 组件上下文
     */
    private ComponentContext componentContext;
    /**
     * 数据提供者列表
     */
    private List<DataProvider> providers = new ArrayList<DataProvider>();
    /**
     * 组件配置上下文
     */
    private DataContext dataContext;
    /**
     * 是否可编辑，默认为false
     */
    private boolean editable;
    /**
     * 是否禁用dataset查询缓存
     */
    private boolean disableQueryCache;

    /**
     * Page width used by getVectorTile. Each getFeature request there asks for the index window
     * fromIndex..toIndex, which is this many records wide.
     */
    private final int pageSize = 10000;
    /**
     * Scale sets offered by the tile methods, in the order they are listed. CUSTOM stands for
     * per-dataset scales derived from each dataset's bounds; the other two map to fixed well-known
     * sets.
     */
    private List<WellknownScale> wellknownScales = Arrays.asList(WellknownScale.GlobalCRS84Scale,
            WellknownScale.GoogleMapsCompatible, WellknownScale.CUSTOM);
    /**
     * DPI used to turn a map scale into a ground resolution for vector tiles, and to build the
     * custom scale lists for tile matrix sets.
     */
    public static final double DEFAULT_DPI = 96.0;

    /**
     * Stays null when no DataConfig was supplied. In that case getCacheStrategyConfig returns a
     * fresh default object instead.
     */
    private CacheStrategyConfig cacheStrategyConfig;

    /**
     * 空参构造
     */
    public DefaultDataImpl() {
    }

    /**
     * 通过DataContext构造
     *
     * @param dataContext {@link DataContext}
     * @throws DataException
     */
    @Deprecated
    public DefaultDataImpl(DataContext dataContext) throws DataException {

        // A null context is rejected at once, before any field is assigned.
        if (dataContext == null) {
            throw new DataException(resourceManager.getMessage(DataImplResource.CONSTRUCT_CONTEXT_NULL.name()));
        }
        this.dataContext = dataContext;
        // componentContext is still null on this path, so every later getProvider call searches
        // the providers list filled here.
        this.initFromContext();
    }

    /**
     * 创建数据集。 通过选择一个数据源及设置好数据集名称，类型后，便可以进行创建该数据集
     *
     * @param datasourceName 数据集所属数据源
     * @param datasetInfo 数据集信息，用于设置数据等的信息
     * @return 是否创建成功，如果创建成功，则为true，否则为false
     * @throws Exception
     */
    @Override
    public boolean createDataset(String datasourceName, DatasetInfo datasetInfo) throws DataException {
        // The editable check runs before the provider lookup. A read-only component therefore
        // throws NotSupportedEditException even when the datasource name is unknown.
        checkEditable();
        // getProvider throws DataException when no provider serves datasourceName, so a boolean
        // false here only ever comes from the provider itself.
        return getProvider(datasourceName).createDataset(datasourceName, datasetInfo);
    }

    /**
     * 删除给定的数据集。
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 需要删除的数据集名称。
     * @return 是否删除成功， 如果删除成功，则为true，否则为false。
     * @throws Exception
     */
    @Override
    public boolean deleteDataset(String datasourceName, String datasetName) throws DataException {
        // Same order as createDataset: the edit guard first, then the lookup by datasource name.
        checkEditable();
        return getProvider(datasourceName).deleteDataset(datasourceName, datasetName);
    }

    /**
     * 复制指定数据集到指定的目标数据集。
     *
     * @param srcDatasourceName 源数据集所属数据源名称。
     * @param srcDatasetName 源数据集名称。
     * @param destDatasourceName 目标数据集所属数据源名称。
     * @param destDatasetName 目标数据集名称。
     * @return 是否复制成功。
     * @throws Exception
     */
    @Override
    public boolean copyDataset(String srcDatasourceName, String srcDatasetName, String destDatasourceName,
            String destDatasetName) throws DataException {
        // The call goes to the provider that owns the destination datasource. The source
        // datasource is only passed along by name, so that provider must be able to reach it.
        checkEditable();
        return getProvider(destDatasourceName).copyDataset(srcDatasourceName, srcDatasetName, destDatasourceName,
                destDatasetName);
    }

    /**
     * 对数据集进行重命名
     *
     * @param datasourceName 数据集所属数据源
     * @param oldDatasetName 源数据集名称
     * @param newDatasetName 目标数据集名称
     * @return 是否重命名成功
     * @throws Exception
     */

    @Override
    public boolean renameDataset(String datasourceName, String oldDatasetName, String newDatasetName)
            throws DataException {
        // A rename is treated as an edit, so it needs the editable flag like the other dataset
        // changes.
        checkEditable();
        return getProvider(datasourceName).renameDataset(datasourceName, oldDatasetName, newDatasetName);
    }

    /**
     * 判断当前数据源中是否存在指定名字的数据集
     *
     * @param datasourceName 数据集所属数据源
     * @param datasetName 源数据集名称
     * @return 是否存在指定名字的数据集
     * @throws Exception
     */
    @Override
    public boolean containsDataset(String datasourceName, String datasetName) throws DataException {
        // Read-only query: it is not guarded by the editable flag.
        return getProvider(datasourceName).containsDataset(datasourceName, datasetName);
    }

    /**
     * 向给定数据集添加新的矢量要素。不可编辑时抛出 NotSupportedEditException。
     *
     * @param datasourceName 数据集所属的数据源名称
     * @param datasetName 数据集名称
     * @param targetFeatures 新增要素集合
     * @return 编辑结果，指示新增是否成功
     */
    @Override
    public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures)
            throws DataException {
        // The editable check comes first, so no provider is looked up for a rejected add.
        this.checkEditable();
        return this.getProvider(datasourceName).addFeatures(datasourceName, datasetName, targetFeatures);
    }

    /**
     * 向给定数据集添加新的矢量要素。不可编辑时抛出 NotSupportedEditException。
     *
     * @param param 批量要素新增参数
     * @return 编辑结果，指示新增是否成功
     */
    @Override
    public EditResult addFeatures(AddFeatureParameter param) throws DataException {
        this.checkEditable();
        DataProvider provider = getProvider(param.datasourceName);
        // A provider that accepts whole parameter objects takes priority. In that case isUseBatch
        // is not looked at here and the provider decides how to apply the features.
        if (provider instanceof EditFeatureByParameterCapability) {
            return ((EditFeatureByParameterCapability) provider).addFeatures(param);
        }
        // The batch path is taken only when the caller asked for it. The provider's batch call
        // returns nothing, so an empty EditResult is returned on success.
        if (param.isUseBatch) {
            if (provider instanceof BatchEditCapability) {
                ((BatchEditCapability) provider).batchAddFeatures(param.datasourceName, param.datasetName,
                        param.targetFeatures);
                return new EditResult();
            }
            // A batch request to a provider without BatchEditCapability fails, rather than
            // silently falling back to a plain add.
            throw new NotSupportedEditException(
                    resourceManager.getMessage(DataImplResource.NOTSUPPORTBATCHEDIT.name(), param.datasourceName));
        } else {
            // Non-batch request: this is the ordinary per-feature add on the base provider
            // interface.
            return provider.addFeatures(param.datasourceName, param.datasetName, param.targetFeatures);
        }
    }

    /**
     * 向给定数据集批量添加新的矢量要素。不可编辑或数据提供者不支持批量编辑时抛出 NotSupportedEditException。
     *
     * @param datasourceName 数据集所属的数据源名称
     * @param datasetName 数据集名称
     * @param targetFeatures 新增要素集合
     * @throws Exception
     */
    @Override
    public void batchAddFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures)
            throws DataException {
        // Unlike addFeatures(param), there is no fallback to a plain add here: batch support is
        // required.
        this.checkEditable();
        DataProvider provider = getProvider(datasourceName);
        // The capability is detected by instanceof on the resolved provider, not by any setting.
        if (provider instanceof BatchEditCapability) {
            ((BatchEditCapability) provider).batchAddFeatures(datasourceName, datasetName, targetFeatures);
        } else {
            throw new NotSupportedEditException(
                    resourceManager.getMessage(DataImplResource.NOTSUPPORTBATCHEDIT.name(), datasourceName));
        }
    }

    /**
     * 删除数据集的相关相关要素。
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 要删除要素所属数据集名称。
     * @param ids 要素ID数组。
     * @return 从数据集 datasetName 中删除指定ID的要素集合。返回的 EditResult 中有被删除要素的 ID。
     * @throws Exception
     */
    @Override
    public EditResult deleteFeatures(String datasourceName, String datasetName, int[] ids) throws DataException {
        // Deletes by integer IDs; the array is handed to the provider as is.
        this.checkEditable();
        return this.getProvider(datasourceName).deleteFeatures(datasourceName, datasetName, ids);
    }

    /**
     * 删除满足查询参数的的要素。
     *
     * @param datasourceName 数据源名称。
     * @param queryParameter 查询参数。
     * @return EditResult 包含删除要素的ID。
     * @throws Exception
     */
    @Override
    public EditResult deleteFeatures(String datasourceName, QueryParameter queryParameter) throws DataException {
        // The set of features to delete is defined by the query; the dataset is expected to be
        // named inside queryParameter, since no dataset argument is passed.
        this.checkEditable();
        return this.getProvider(datasourceName).deleteFeatures(datasourceName, queryParameter);
    }

    /**
     * 修改满足指定条件的要素记录的内容 ，要素的范围以及 要素的属性都可以进行 编辑更新。
     *
     * @param datasourceName 数据集所属的数据源名称。
     * @param datasetName 数据集名称。
     * @param targetFeatures 新值。
     * @return 编辑结果，指示修改结果是否成功。
     * @throws Exception
     */
    @Override
    public EditResult updateFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures)
            throws DataException {
        // A plain update sends the target feature list straight to the provider after the edit
        // guard.
        this.checkEditable();
        return this.getProvider(datasourceName).updateFeatures(datasourceName, datasetName, targetFeatures);
    }

    /**
     * 修改满足指定条件的要素记录的内容 ，要素的范围以及 要素的属性都可以进行 编辑更新。
     *
     * @param param 修改要素参数
     * @return 编辑结果，指示修改结果是否成功
     */
    @Override
    public EditResult updateFeatures(UpdateFeatureParameter param) throws DataException {
        this.checkEditable();
        DataProvider provider = getProvider(param.datasourceName);
        // As with addFeatures(param), a parameter-capable provider gets the whole parameter
        // object. Other providers get only the datasource, dataset and feature list.
        if (provider instanceof EditFeatureByParameterCapability) {
            return ((EditFeatureByParameterCapability) provider).updateFeatures(param);
        } else {
            return provider.updateFeatures(param.datasourceName, param.datasetName, param.targetFeatures);
        }
    }

    /**
     * 删除数据集中的全部内容。
     *
     * @param datasourceName 数据源名称。
     * @param datasetName 数据集名称。
     * @return 是否删除成功。
     * @throws Exception
     */
    @Override
    public boolean clearFeatures(String datasourceName, String datasetName) throws DataException {
        // Clearing a dataset counts as an edit and needs the editable flag.
        this.checkEditable();
        return this.getProvider(datasourceName).clearFeatures(datasourceName, datasetName);
    }

    /**
     * 获取多个指定要素的信息。
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 要素所属数据集名称。
     * @param ids 要素 ID 数组。
     * @param fields 要素属性名称。
     * @return 返回ID对应的要素的集合。
     * @throws Exception
     */
    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName,
            int[] ids, String[] fields) throws DataException {
        // The provider is resolved before the IDs are copied, so an unknown datasource fails
        // before ids is touched. A null ids array throws NullPointerException at ids.length.
        DataProvider provider = this.getProvider(datasourceName);
        //featureIds需要做一次拷贝，之后可能会对Ids进行改动
        int[] featureIds = new int[ids.length];
        // The provider gets its own copy, so whatever it does to the array never shows up in the
        // caller's ids.
        System.arraycopy(ids, 0, featureIds, 0, ids.length);
        return provider.getFeature(datasourceName, datasetName, featureIds, fields);
    }

    /**
     * 按指定的查询范围获取要素的信息集合。
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 要素所属数据集名称。
     * @param bounds 要素的查询范围。
     * @param fields 需要查询的字段集合, 字段的英文名称。
     * @return 返回范围要素的集合。
     * @throws Exception
     */
    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName,
            Rectangle2D bounds, String[] fields) throws DataException {
        // A null attribute filter is passed, which the five-argument overload documents as "no
        // filter".
        return this.getProvider(datasourceName).getFeature(datasourceName, datasetName, bounds, null, fields);
    }

    /**
     * 按指定的查询范围获取要素的信息集合。
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 要素所属数据集名称。
     * @param bounds 要素的查询范围。
     * @param attributeFilter 查询属性条件，即 SQL where语句，若为空或null则认为全选，即无限制条件。
     * @param fields 需要查询的字段集合, 字段的英文名称。
     * @return 返回范围要素的集合。
     * @throws Exception
     */
    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName,
            Rectangle2D bounds, String attributeFilter, String[] fields) throws DataException {
        // Straight delegation: bounds, filter and fields go to the provider unchanged.
        return this.getProvider(datasourceName).getFeature(datasourceName, datasetName, bounds, attributeFilter,
                fields);
    }

    /**
     * 按指定几何对象及缓冲区距离获取数据集中的要素的信息集合。
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 要素所属数据集名称。
     * @param geometry 查询几何对象。
     * @param bufferDistance 缓冲区距离。
     * @param fields 需要查询的字段集合, 字段的英文名称。
     * @return 返回的要素集合。
     * @throws Exception
     */
    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName,
            Geometry geometry, double bufferDistance, String[] fields) throws DataException {

        // Same as the filtered variant below, with a null attribute filter.
        return this.getProvider(datasourceName).getFeature(datasourceName, datasetName, geometry,
                bufferDistance, null, fields);
    }

    /**
     * 按指定几何对象及缓冲区距离获取数据集中的要素的信息集合。
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 要素所属数据集名称。
     * @param geometry 查询几何对象。
     * @param bufferDistance 缓冲区距离。
     * @param attributeFilter 查询属性条件，即 SQL where语句，若为空或null则认为全选，即无限制条件。
     * @param fields 需要查询的字段集合, 字段的英文名称。
     * @return 返回的要素集合。
     * @throws Exception
     */
    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double bufferDistance,
            String attributeFilter, String[] fields) throws DataException {
        // The buffer distance is passed through without any check; how negative or zero values are
        // treated is up to the provider.
        return this.getProvider(datasourceName).getFeature(datasourceName, datasetName, geometry,
                bufferDistance, attributeFilter, fields);
    }

    /**
     * 按指定的查询范围获取要素的信息集合。
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 要素所属数据集名称。
     * @param geometry 要素的查询区域。
     * @param spatialQueryMode 要素查询的空间关系过滤条件，具体参见 {@link SpatialQueryMode}。
     * @param fields 需要查询的字段集合, 字段的英文名称。
     * @return 返回范围要素的集合。
     * @throws Exception
     */
    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry,
            SpatialQueryMode spatialQueryMode, String[] fields) throws DataException {
        // Unfiltered spatial-relationship query: the attribute filter slot is null.
        return this.getProvider(datasourceName).getFeature(datasourceName, datasetName, geometry, spatialQueryMode,
                null, fields);
    }

    /**
     * 按指定的查询范围获取要素的信息集合。
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 要素所属数据集名称。
     * @param geometry 要素的查询区域。
     * @param spatialQueryMode 要素查询的空间关系过滤条件，具体参见 {@link SpatialQueryMode}。
     * @param attributeFilter 查询属性条件，即 SQL where语句，若为空或null则认为全选，即无限制条件。
     * @param fields 需要查询的字段集合, 字段的英文名称。
     * @return 返回的范围要素的集合。
     * @throws Exception
     */
    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry,
            SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields) throws DataException {
        // Delegates the spatial relationship and the attribute filter unchanged.
        return this.getProvider(datasourceName).getFeature(datasourceName, datasetName, geometry, spatialQueryMode,
                attributeFilter, fields);
    }

    /**
     * 按指定的查询范围获取要素的信息集合
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 要素所属数据集名称。
     * @param geometry 要素的查询区域。
     * @param spatialQueryMode 要素查询的空间关系过滤条件，具体参见 {@link SpatialQueryMode}。
     * @param fields 需要查询的字段集合, 字段的英文名称。
     * @param startRecord 要查询结果数据集从第几条记录开始，该参数主要用于分页。
     * @param recordCount 分页参数，与 startRecord 一起传给数据提供者。
     * @return 返回的范围要素的集合。
     * @throws Exception
     */
    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry,
            SpatialQueryMode spatialQueryMode, String[] fields, int startRecord,
            int recordCount) throws DataException {
        // Paged spatial query with a null filter. startRecord and recordCount go to the provider
        // unchanged.
        return this.getProvider(datasourceName).getFeature(datasourceName, datasetName, geometry, spatialQueryMode,
                null, fields, startRecord, recordCount);
    }

    /**
     * 按指定的查询范围获取要素的信息集合
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 要素所属数据集名称。
     * @param geometry 要素的查询区域。
     * @param spatialQueryMode 要素查询的空间关系过滤条件，具体参见 {@link SpatialQueryMode}。
     * @param attributeFilter 查询属性条件，即 SQL where语句，若为空或null则认为全选，即无限制条件。
     * @param fields 需要查询的字段集合, 字段的英文名称。
     * @param startRecord 要查询结果数据集从第几条记录开始，该参数主要用于分页。
     * @param recordCount 分页参数，与 startRecord 一起传给数据提供者。
     * @return 返回的范围要素的集合。
     * @throws Exception
     */
    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry,
            SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields, int startRecord,
            int recordCount) throws DataException {
        // Paged, filtered spatial query; paging is handled entirely by the provider.
        return this.getProvider(datasourceName).getFeature(datasourceName, datasetName, geometry, spatialQueryMode,
                attributeFilter, fields, startRecord, recordCount);
    }

    /**
     * 根据查询参数获取要素。
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param queryParam 要素查询参数。
     * @return 返回查询结果。
     * @throws Exception
     */
    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam) throws DataException {
        // The dataset and all query options travel inside queryParam; only the datasource name is
        // used here, to route the call.
        return this.getProvider(datasourceName).getFeature(datasourceName, queryParam);
    }

    /**
     * 通过要素查询参数, 从数据源中获取给定的要素信息集。
     *
     * @param datasourceName 数据源名称。
     * @param queryParam 查询参数。
     * @param maxFeatures 通过查询返回结果要素的最大数。
     * @return 获取的要素信息列表。
     * @throws Exception
     */
    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam,
            int maxFeatures) throws DataException {
        // maxFeatures is forwarded; this class enforces no limit of its own.
        return this.getProvider(datasourceName).getFeature(datasourceName, queryParam, maxFeatures);
    }

    /**
     * 根据查询参数获取要素。
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param queryParam 要素查询参数。
     * @param maxFeatures 通过查询返回结果要素的最大数。
     * @param startRecord 要查询结果数据集从第几条记录开始，该参数主要用于分页。
     * @param recordCount 分页参数，与 startRecord 一起传给数据提供者。
     * @return 返回查询结果。
     * @throws Exception
     */
    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam, int maxFeatures, int startRecord,
            int recordCount) throws DataException {
        // maxFeatures and the paging pair are passed unchanged. getVectorTile does its own paging
        // through the GetFeatureParameters overload instead.
        return this.getProvider(datasourceName).getFeature(datasourceName, queryParam, maxFeatures, startRecord,
                recordCount);
    }

    /**
     * 根据查询参数获取要素。
     *
     * @param parameters 获取要素Feature参数
     * @return 获取要素Feature结果
     */
    @Override
    public GetFeatureResult getFeature(GetFeatureParameters parameters) throws DataException {
        // Routing uses parameters.datasourceName. getVectorTile relies on this overload to page
        // through features.
        return this.getProvider(parameters.datasourceName).getFeature(parameters);
    }

    /**
     * 获取提供数据的数据源信息对象
     *
     * @return 由描述数据源信息的对象所组成的集合
     */
    @Override
    public List<DatasourceInfo> getDatasourceInfos() throws DataException {
        // The result starts empty and is returned as is when no provider source exists.
        List<DatasourceInfo> infoList = new ArrayList<DatasourceInfo>();
        List<DataProvider> dataProviders = null;
        // The ComponentContext wins when present; the providers field is used only when no context
        // has been set.
        if (componentContext != null) {
            dataProviders = componentContext.getProviders(DataProvider.class);
        } else {
            if (providers != null) {
                dataProviders = providers;
            }
        }

        // Reached when the context returned null, or the providers field was set to null by
        // initFromContext.
        if (dataProviders == null) {
            return infoList;
        }

        // Tracks names already added, so that the first provider reporting a datasource name wins.
        // Example: A reports ds1 and ds2, B reports ds2 and ds3; the result is A's ds1 and ds2,
        // then B's ds3.
        List<String> datasourceNames = new ArrayList<>();
        for (DataProvider provider : dataProviders) {
            // Null entries in the provider list are skipped rather than failing the whole listing.
            if (provider == null) {
                continue;
            }

            // Providers are visited in list order, which is what makes the earlier provider win on
            // duplicate names.
            List<DatasourceInfo> infos = provider.getDatasourceInfos();
            for (DatasourceInfo info : infos) {
                // Null info objects are dropped. The contains check uses equals, so name matching
                // is case-sensitive.
                if (info != null && !datasourceNames.contains(info.name)) {
                    infoList.add(info);
                    datasourceNames.add(info.name);
                }
            }
        }

        return infoList;
    }

    /**
     * 根据指定的数据源名称, 获取匹配的数据源信息对象。
     *
     * @param datasourceName 数据源名称。
     * @return 数据源信息对象。
     * @throws Exception
     */
    @Override
    public DatasourceInfo getDatasourceInfo(String datasourceName) throws DataException {
        // The info comes from whichever provider getProvider resolves for this name.
        return this.getProvider(datasourceName).getDatasourceInfo(datasourceName);
    }

    /**
     * 根据原始的数据源名称修改当前数据源信息对象。
     *
     * @param datasourceName 源数据源名称。
     * @param newDatasourceInfo 目标数据源信息对象。
     * @throws Exception
     */
    @Override
    public void updateDatasourceInfo(String datasourceName, DatasourceInfo newDatasourceInfo) throws DataException {
        // Changing datasource info is an edit. The provider is looked up by the original name.
        this.checkEditable();
        this.getProvider(datasourceName).updateDatasourceInfo(datasourceName, newDatasourceInfo);
    }

    /**
     * 获取指定数据源下所有数据集的信息集合。
     *
     * @param datasourceName 数据源名称。
     * @return 数据集信息对象的集合。
     * @throws Exception
     */
    @Override
    public List<DatasetInfo> getDatasetInfos(String datasourceName) throws DataException {
        // Listing datasets is read-only and needs no edit check.
        return this.getProvider(datasourceName).getDatasetInfos(datasourceName);
    }

    /**
     * 获取指定数据集的信息集合。
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 数据集名称。
     * @return 要素集合的信息对象 DatasetInfo。
     * @throws Exception
     */
    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) throws DataException {
        // The result is taken from the provider and then adjusted below.
        DatasetInfo result = this.getProvider(datasourceName).getDatasetInfo(datasourceName, datasetName);
        // The read-only flag is always overwritten from this component's editable setting,
        // whatever the provider reported. Example: editable false gives isReadOnly true.
        // getVectorTile and the tile-matrix methods also get this overwritten value, since they
        // call this method.
        result.isReadOnly = !this.editable;
        return result;
    }

    /**
     * 根据数据集的名称修改数据集信息
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 源数据集名称。
     * @param newDatasetInfo 目标数据集信息对象。
     * @throws Exception
     */
    @Override
    public void updateDatasetInfo(String datasourceName, String datasetName,
            DatasetInfo newDatasetInfo) throws DataException {
        // Editing dataset metadata needs the editable flag, like the other write operations.
        this.checkEditable();
        this.getProvider(datasourceName).updateDatasetInfo(datasourceName, datasetName, newDatasetInfo);
    }

    /**
     * 获取该数据集名称中的所有字段值域信息。
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 数据集名称。
     * @return 字段值域信息的集合。
     * @throws Exception
     */
    @Override
    public List<DomainInfo> getDomainInfos(String datasourceName, String datasetName) throws DataException {
        // Read-only delegation of value-domain info.
        return this.getProvider(datasourceName).getDomainInfos(datasourceName, datasetName);
    }

    /**
     * 获取要素集中所有字段的信息。
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 数据集名称。
     * @return 字段信息对象的集合。
     * @throws Exception
     */
    @Override
    public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) throws DataException {
        // Read-only delegation of field info.
        return this.getProvider(datasourceName).getFieldInfos(datasourceName, datasetName);
    }

    /**
     * 根据指定的字段信息集合, 更新数据集内的字段信息。
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 数据集名称。
     * @param newFiledInfos 新字段信息集合
     * @throws Exception
     */
    @Override
    public void updateFieldInfos(String datasourceName, String datasetName,
            List<FieldInfo> newFiledInfos) throws DataException {
        // A field schema change is an edit and is guarded.
        this.checkEditable();
        this.getProvider(datasourceName).updateFieldInfos(datasourceName, datasetName, newFiledInfos);
    }

    /**
     * 对数值型或非数值型字段进行统计。
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 数据集名称。
     * @param fieldIndex 字段索引。
     * @param statisticMode 统计模式。
     * @return 字段分析结果。
     * @throws Exception
     */
    @Override
    public double statistic(String datasourceName, String datasetName, int fieldIndex,
            StatisticMode statisticMode) throws DataException {
        // The field is chosen by index; its meaning and range are defined by the provider.
        return this.getProvider(datasourceName).statistic(datasourceName, datasetName, fieldIndex, statisticMode);
    }

    /**
     * 对数值型或非数值型字段进行统计。
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 数据集名称。
     * @param fieldName 字段名称。
     * @param statisticMode 统计模式。
     * @return 字段分析结果。
     * @throws Exception
     */
    @Override
    public double statistic(String datasourceName, String datasetName, String fieldName,
            StatisticMode statisticMode) throws DataException {
        // Same as the index overload, but the field is chosen by name.
        return this.getProvider(datasourceName).statistic(datasourceName, datasetName, fieldName, statisticMode);
    }

    /**
     * 释放所有可释放（{@link Disposable}）的数据提供者。
     */
    @Override
    public void dispose() {
        // Walks only the providers field, which is filled by the DataContext constructor.
        // Providers obtained through a ComponentContext are not reached by this loop.
        for (DataProvider provider : this.providers) {
            // Providers that do not implement Disposable need no cleanup and are skipped.
            if (provider == null || !(provider instanceof Disposable)) {
                continue;
            }

            // Each provider is disposed in its own try, so one failure is logged and the remaining
            // providers are still disposed.
            try {
                ((Disposable) provider).dispose();
            } catch (Exception ex) {
                logger.warn(DataImplResource.DISPOSE_EXCEPTION, ex.getMessage());
            }
        }
    }

    /**
     * Stores the context and reads DataConfig from it. When the config is null, editable,
     * cacheStrategyConfig and disableQueryCache keep their current values (false, null, false on a
     * fresh instance).
     */
    @Override
    public void setComponentContext(ComponentContext componentContext) {
        // The context is stored before the config is read, so getProvider switches to
        // selector-based lookup from now on.
        this.componentContext = componentContext;
        DataConfig dataConfig = componentContext.getConfig(DataConfig.class);
        if (dataConfig != null) {
            this.editable = dataConfig.isEditable();
            this.cacheStrategyConfig = dataConfig.getCacheStrategyConfig();
            // The query-cache flag combines a context property with the config value, as shown
            // below.
            applyQueryCacheConfig(componentContext, dataConfig);
        }
    }

    /**
     * 将Context配置指定的DisableQueryCache与 Config 中配置的DisableQueryCache整合为一个配置参数
     *
     * @param componentContext componentContext 组件上下文
     * @param dataConfig DataConfig 的配置信息
     */
    private void applyQueryCacheConfig(ComponentContext componentContext, DataConfig dataConfig) {
        // Boolean.valueOf(String) is true only for "true" in any letter case; null or any other
        // text counts as false. So a "true" property forces caching off, and otherwise the config
        // decides. Example: a "TRUE" property gives true; a missing property with config true
        // gives true; a missing property with config false gives false.
        if (!Boolean.valueOf(componentContext.getProperty("disableQueryCache"))) {
            this.disableQueryCache = dataConfig.isDisableQueryCache();
        } else {
            // This branch runs only when the property already parsed as true, so the field is set
            // to true.
            this.disableQueryCache = Boolean.valueOf(componentContext.getProperty("disableQueryCache"));
        }
    }

    /**
     * Lists a feature's attachments. A provider without attachment support yields an empty list,
     * not an error.
     */
    @Override
    public List<AttachmentInfo> getAttachmentInfos(String datasourceName, String datasetName, int featureId) {
        // An unknown datasource surfaces as IllegalArgumentException from the helper, not as
        // DataException, because this method declares no checked exception.
        AttachmentCapabilities provider = getAttachmentCapabilities(datasourceName);
        if (provider == null) {
            // Arrays.asList over a zero-length array gives a fixed-size empty list: callers cannot
            // add to it.
            return Arrays.asList(new AttachmentInfo[0]);
        }
        return provider.getAttachmentInfos(datasourceName, datasetName, featureId);
    }

    /**
     * Reports false both when the provider lacks AttachmentCapabilities and when it says the
     * dataset has no attachments.
     */
    @Override
    public boolean supportAttachments(String datasourceName, String datasetName) {
        AttachmentCapabilities provider = getAttachmentCapabilities(datasourceName);
        if (provider == null) {
            return false;
        }
        return provider.supportAttachments(datasourceName, datasetName);

    }

    /**
     * Returns null when the provider has no attachment support. Otherwise the provider decides how
     * featureId and fileId pick the attachment.
     */
    @Override
    public Attachment getAttachement(String datasourceName, String datasetName, int featureId, int fileId) {
        AttachmentCapabilities provider = getAttachmentCapabilities(datasourceName);
        if (provider == null) {
            return null;
        }
        return provider.getAttachement(datasourceName, datasetName, featureId, fileId);

    }

    /**
     * The editable check runs before the capability lookup, so a read-only component throws even
     * for providers without attachment support.
     */
    @Override
    public AttachmentInfo addAttachment(String datasourceName, String datasetName, int featureId, Attachment attachment) {
        checkEditable();
        AttachmentCapabilities provider = getAttachmentCapabilities(datasourceName);
        // No attachment support yields null, not an exception; callers must check for null.
        if (provider == null) {
            return null;
        }
        return provider.addAttachment(datasourceName, datasetName, featureId, attachment);
    }

    /**
     * Same guard order as addAttachment. False means either no capability or a failed delete
     * reported by the provider.
     */
    @Override
    public boolean deleteAttachment(String datasourceName, String datasetName, int featureId, int fileId) {
        checkEditable();
        AttachmentCapabilities provider = getAttachmentCapabilities(datasourceName);
        if (provider == null) {
            return false;
        }
        return provider.deleteAttachment(datasourceName, datasetName, featureId, fileId);
    }

    /**
     * False when the provider lacks FeatureMetadataCapabilities; otherwise the provider answers.
     */
    @Override
    public boolean supportFeatureMetadatas(String datasourceName, String datasetName) {
        FeatureMetadataCapabilities provider = getFeatureMetadataCapabilities(datasourceName);
        if (provider == null) {
            return false;
        }
        return provider.supportFeatureMetadatas(datasourceName, datasetName);
    }

    /**
     * Raster cell lookup at a point. Only providers implementing GridValueCapabilities can answer.
     */
    @Override
    public GridValue getGridValue(String datasourceName, String datasetName, Point2D point) throws DataException {
        DataProvider provider = this.getProvider(datasourceName);
        if (provider instanceof GridValueCapabilities) {
            return ((GridValueCapabilities) provider).getGridValue(datasourceName, datasetName, point);
        }
        // A missing capability is reported with NotSupportedException, unlike the attachment
        // methods, which return empty values.
        throw new com.torrerio.services.components.spi.NotSupportedException("getGridValue not Support");

    }

    /**
     * Same capability check as getGridValue, but for every cell covered by a geometry.
     */
    @Override
    public GridValues getGridValues(String datasourceName, String datasetName, Geometry geometry) throws DataException {
        DataProvider provider = this.getProvider(datasourceName);
        if (provider instanceof GridValueCapabilities) {
            return ((GridValueCapabilities) provider).getGridValues(datasourceName, datasetName, geometry);
        }
        throw new com.torrerio.services.components.spi.NotSupportedException("getGridValues not Support");

    }

    /**
     * Image values use the same GridValueCapabilities interface as grid values.
     */
    @Override
    public ImageValue getImageValue(String datasourceName, String datasetName, Point2D point) throws DataException {
        DataProvider provider = this.getProvider(datasourceName);
        if (provider instanceof GridValueCapabilities) {
            return ((GridValueCapabilities) provider).getImageValue(datasourceName, datasetName, point);
        }
        throw new com.torrerio.services.components.spi.NotSupportedException("getImageValue not Support");

    }

    /**
     * Area version of getImageValue. It throws NotSupportedException when the capability is
     * missing.
     */
    @Override
    public ImageValues getImageValues(String datasourceName, String datasetName, Geometry geometry) throws DataException {
        DataProvider provider = this.getProvider(datasourceName);
        if (provider instanceof GridValueCapabilities) {
            return ((GridValueCapabilities) provider).getImageValues(datasourceName, datasetName, geometry);
        }
        throw new com.torrerio.services.components.spi.NotSupportedException("getImageValues not Support");

    }

    /**
     * Null when the provider has no feature-metadata support.
     */
    @Override
    public FeatureMetadata getFeatureMetadata(String datasourceName, String datasetName, int featureId) {
        FeatureMetadataCapabilities provider = getFeatureMetadataCapabilities(datasourceName);
        if (provider == null) {
            return null;
        }
        return provider.getFeatureMetadata(datasourceName, datasetName, featureId);
    }

    /**
     * Resolves the provider and narrows it to AttachmentCapabilities. A lookup failure becomes an
     * unchecked IllegalArgumentException wrapping the DataException; a provider without the
     * capability yields null, which callers map to empty, false or null.
     */
    private AttachmentCapabilities getAttachmentCapabilities(String datasourceName) {
        DataProvider provider = null;
        try {
            provider = this.getProvider(datasourceName);
            if (!(provider instanceof AttachmentCapabilities)) {
                return null;
            }
        } catch (DataException e) {
            throw new IllegalArgumentException(e);
        }
        return (AttachmentCapabilities) provider;
    }

    /**
     * Same contract as getAttachmentCapabilities, for FeatureMetadataCapabilities.
     */
    private FeatureMetadataCapabilities getFeatureMetadataCapabilities(String datasourceName) {
        DataProvider provider = null;
        try {
            provider = this.getProvider(datasourceName);
            if (!(provider instanceof FeatureMetadataCapabilities)) {
                return null;
            }
        } catch (DataException e) {
            throw new IllegalArgumentException(e);
        }
        return (FeatureMetadataCapabilities) provider;
    }

    /**
     * Shared guard for every write operation. It is called from methods with no throws clause, so
     * NotSupportedEditException is unchecked.
     */
    private void checkEditable() {
        if (!this.editable) {
            throw new NotSupportedEditException(resourceManager.getMessage(DataImplResource.NOTEDITABLE.name()));
        }
    }

    /**
     * 根据持有的DataContext实例，初始化providers及编辑、缓存相关配置
     *
     * @throws DataException
     */
    private void initFromContext() throws DataException {
        // Replaces the initial empty list with the context's providers. This list is later
        // searched by findProviderByName and walked by dispose.
        this.providers = this.dataContext.getProviders();
        DataConfig config = this.dataContext.getConfig();
        // A null config leaves editable false, so every write operation is rejected.
        if (config != null) {
            this.editable = config.isEditable();
            this.cacheStrategyConfig = config.getCacheStrategyConfig();
            // Taken straight from config here, without the context-property override that
            // applyQueryCacheConfig applies.
            this.disableQueryCache = config.isDisableQueryCache();
        }
    }

    /**
     * 通过数据源名称获取DataProvider
     *
     * @param datasourceName 数据源
     * @return 数据provider
     * @throws DataException
     */
    private DataProvider getProvider(String datasourceName) throws DataException {
        DataProvider provider;
        // Context lookup: a single DatasourceNameSelector is put into an untyped list, and the
        // context decides which provider matches.
        if (componentContext != null) {
            List selectors = new ArrayList<>();
            selectors.add(new DatasourceNameSelector(datasourceName));
            provider = componentContext.getProvider(DataProvider.class, selectors);
        } else {
            // Without a context, the providers list is searched by the datasource names each
            // provider reports.
            provider = this.findProviderByName(this.providers, datasourceName);
        }
        // Both lookup paths meet here: a missing provider always becomes a DataException whose
        // message names the requested datasource.
        if (provider == null) {
            throw new DataException(resourceManager.getMessage(DataImplResource.GETPROVIDER_NULL.name(), datasourceName));
        } else {
            return provider;
        }
    }

    /**
     * @param providers 包含相应数据源名字的provider
     * @param datasourceName 数据源名
     * @return 数据provider
     */
    private DataProvider findProviderByName(List<DataProvider> providers, String datasourceName) {
        // Returns the last provider in list order that reports datasourceName. Later matches
        // overwrite earlier ones because the loop never stops early. Example: A and B both report
        // ds1, so B is returned.
        DataProvider dataProvider = null;
        List<String> providerNames = new ArrayList<>();
        List<DatasourceInfo> datasourceInfos = new ArrayList<>();
        for (DataProvider provider : providers) {
            // The two scratch lists are cleared for each provider, so names never carry over from
            // one provider to the next.
            datasourceInfos.clear();
            datasourceInfos.addAll(provider.getDatasourceInfos());
            providerNames.clear();
            for (DatasourceInfo datasourceInfo : datasourceInfos) {
                providerNames.add(datasourceInfo.name);
            }
            for (String proName : providerNames) {
                // Null names are skipped. equals makes the match case-sensitive, so "World" does
                // not match "world".
                if (proName != null && proName.equals(datasourceName)) {
                    dataProvider = provider;
                }
            }
        }

        // Null when no provider reports the name; getProvider turns that into a DataException.
        return dataProvider;
    }

    @Override
    public List<String> getDatasetNames(String datasourceName) throws DataException {
        // Dataset names are listed by the provider that owns the datasource. getTileMatrixSets
        // uses this to expand CUSTOM.
        return this.getProvider(datasourceName).getDatasetNames(datasourceName);
    }

    /**
     * 获取多个指定要素的信息。
     *
     * @param datasourceName 数据集所属数据源名称。
     * @param datasetName 要素所属数据集名称。
     * @param ids 要素ID数组。
     * @param fields 要素属性名称。
     * @param startRecord 要查询结果数据集从第几条记录开始，该参数主要用于分页。
     * @param recordCount 分页参数，与 startRecord 一起传给数据提供者。
     * @return 返回ID对应的要素的集合。
     * @throws Exception
     */
    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName,
            int[] ids, String[] fields, int startRecord, int recordCount) throws DataException {
        // Same lookup-then-copy order as the unpaged ID overload, so the provider never receives
        // the caller's own array.
        DataProvider provider = this.getProvider(datasourceName);
        //featureIds需要做一次拷贝，之后可能会对Ids进行改动
        int[] featureIds = new int[ids.length];
        // The defensive copy keeps any change the provider makes to the IDs away from the caller.
        System.arraycopy(ids, 0, featureIds, 0, ids.length);
        return provider.getFeature(datasourceName, datasetName, featureIds, fields, startRecord, recordCount);
    }

    /**
     * 对几何对象进行投影转换。
     *
     * @param geometris 被转换的对象数组。
     * @param sourceCoordSys 几何对象原来的投影坐标系统。
     * @param targetCoordSys 转换为后的投影坐标系统。
     * @return 转换后的对象数组。
     * @throws Exception
     */
    @Override
    public List<Geometry> coordtransfer(Geometry[] geometris, PrjCoordSys sourceCoordSys,
            PrjCoordSys targetCoordSys) throws DataException {
        // No datasource is involved: the first transform-capable provider found is used for all
        // geometries.
        DataProvider provider = findCoordTransferProvider();
        // When providers exist but none can transform, the helper returns null, the instanceof
        // test fails and NotSupportedException is thrown.
        if (provider instanceof CoordTransferCapabilities) {
            return ((CoordTransferCapabilities) provider).coordtransfer(geometris, sourceCoordSys, targetCoordSys);
        } else {
            throw new com.torrerio.services.components.spi.NotSupportedException("coordtransfer not Support");
        }
    }

    /**
     * The context's provider list is preferred when it is non-empty; otherwise the providers field
     * is used. Only when both are empty or null does this throw DataException.
     */
    private DataProvider findCoordTransferProvider() throws DataException {
        List<DataProvider> dataProviderList = null;
        if (this.componentContext != null) {
            dataProviderList = this.componentContext.getProviders(DataProvider.class);
        }
        if (dataProviderList != null && dataProviderList.size() > 0) {
            return findCoordTransferProvider(dataProviderList);
        }

        if (this.providers != null && this.providers.size() > 0) {
            return findCoordTransferProvider(this.providers);
        }

        throw new DataException(resourceManager.getMessage(DataImplResource.GETPROVIDER_NULL.name()));
    }

    /**
     * Linear scan in list order that returns the first provider implementing
     * CoordTransferCapabilities, or null.
     */
    private DataProvider findCoordTransferProvider(List<DataProvider> dataProviderList) {
        for (int i = 0; i < dataProviderList.size(); i++) {
            DataProvider dataProvider = dataProviderList.get(i);
            if (dataProvider instanceof CoordTransferCapabilities) {
                return dataProvider;
            }
        }
        return null;
    }

    @Override
    public boolean isDisableQueryCache() {
        // The combined value worked out in applyQueryCacheConfig or initFromContext.
        return disableQueryCache;
    }

    @Override
    public CacheStrategyConfig getCacheStrategyConfig() {
        // Never returns null: when no config was read, each call returns a new default
        // CacheStrategyConfig, so changes to it are not kept.
        return cacheStrategyConfig == null ? new CacheStrategyConfig() : cacheStrategyConfig;
    }

    /**
     * Lookup by string IDs. Providers that support string IDs get them unchanged; other providers
     * get them parsed to ints.
     */
    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, String[] ids,
            String[] fields) throws DataException {
        DataProvider dataProvider = getProvider(datasourceName);
        if (dataProvider instanceof StringIDGetFeatureEnabled) {
            return ((StringIDGetFeatureEnabled) dataProvider).getFeature(datasourceName, datasetName, ids, fields);
        }
        // Example: {"12", "7"} becomes [12, 7]; "a1" throws IllegalArgumentException before the
        // provider is called.
        int[] intIds = toIntIds(ids);
        return dataProvider.getFeature(datasourceName, datasetName, intIds, fields);
    }

    /**
     * Parses each ID with Integer.parseInt, so leading signs are accepted, but spaces and values
     * outside the int range are rejected. A parse failure is rethrown as IllegalArgumentException
     * with the cause attached.
     */
    private int[] toIntIds(String[] ids) {
        int[] intIds = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            try {
                intIds[i] = Integer.parseInt(ids[i]);
            } catch (NumberFormatException exception) {
                throw new IllegalArgumentException("ids must be int", exception);
            }
        }
        return intIds;
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, String datasetName, String[] ids) throws DataException {
        // Edit guard, then the same string-or-int dispatch as the string-ID getFeature.
        checkEditable();
        DataProvider dataProvider = getProvider(datasourceName);
        if (dataProvider instanceof StringIDGetFeatureEnabled) {
            return ((StringIDGetFeatureEnabled) dataProvider).deleteFeatures(datasourceName, datasetName, ids);
        } else {
            // Parsing happens only on this branch, so string-ID providers may receive IDs that are
            // not numeric.
            int[] intIds = toIntIds(ids);
            return dataProvider.deleteFeatures(datasourceName, datasetName, intIds);
        }
    }

    /**
     * Deletes according to the parameter's class and deleteMode. Parameter-capable providers are
     * tried first, then the mode-based fallbacks.
     */
    @Override
    public EditResult deleteFeatures(DeleteFeatureParameter parameter) throws DataException {
        checkEditable();
        DataProvider dataProvider = getProvider(parameter.datasourceName);
        // A parameter-capable provider always receives integer IDs: a string-ID parameter is
        // copied into a DeleteByIDsParameter with parsed IDs, and any other parameter is passed
        // unchanged.
        if (dataProvider instanceof EditFeatureByParameterCapability) {
            if (parameter instanceof DeleteByStrIDsParameter) {
                DeleteByIDsParameter idsParameter = new DeleteByIDsParameter(parameter);
                idsParameter.ids = toIntIds(((DeleteByStrIDsParameter) parameter).stringIds);
                return ((EditFeatureByParameterCapability) dataProvider).deleteFeatures(idsParameter);
            }
            return ((EditFeatureByParameterCapability) dataProvider).deleteFeatures(parameter);
        }
        // Without parameter support, the mode decides. CLEARALL maps to clearFeatures, and its
        // boolean result is wrapped in an EditResult.
        if (parameter.deleteMode == DeleteMode.CLEARALL) {
            EditResult result = new EditResult();
            result.succeed = dataProvider.clearFeatures(parameter.datasourceName, parameter.datasetName);
            return result;
        } else if (parameter.deleteMode == DeleteMode.SQL) {
            // SQL mode assumes the parameter is a DeleteBySQLParameter. Any other class with this
            // mode throws ClassCastException on the cast.
            return dataProvider
                    .deleteFeatures(parameter.datasourceName, ((DeleteBySQLParameter) parameter).queryParameter);
        } else if (parameter.deleteMode == DeleteMode.IDS) {
            // String IDs are passed through only when both the provider and the parameter use
            // strings; otherwise extractIds produces integers.
            if (dataProvider instanceof StringIDGetFeatureEnabled && parameter instanceof DeleteByStrIDsParameter) {
                return ((StringIDGetFeatureEnabled) dataProvider).deleteFeatures(parameter.datasourceName,
                        parameter.datasetName, ((DeleteByStrIDsParameter) parameter).stringIds);
            } else {
                int[] ids = extractIds(parameter);
                return dataProvider.deleteFeatures(parameter.datasourceName, parameter.datasetName, ids);
            }
        }
        // Any other mode, including null, returns an empty EditResult without calling the
        // provider.
        return new EditResult();
    }

    /**
     * Integer IDs are returned as stored (not copied), string IDs are parsed, and any other
     * parameter class yields null.
     */
    private int[] extractIds(DeleteFeatureParameter parameter) {
        if (parameter instanceof DeleteByStrIDsParameter) {
            return toIntIds(((DeleteByStrIDsParameter) parameter).stringIds);
        } else if (parameter instanceof DeleteByIDsParameter) {
            return ((DeleteByIDsParameter) parameter).ids;
        } else {
            return null;
        }
    }

    /**
     * Builds one Mapbox vector tile for the first requested layer. The parameter's name is used as
     * the datasource name, and layers[0].name as the dataset.
     */
    @Override
    public VectorTileData getVectorTile(VectorTileParameter vectorTileParameter) throws DataException {
        String vectorProviderName = vectorTileParameter.name;

        // Only layers[0] is used; an empty layers array throws ArrayIndexOutOfBoundsException.
        String tileFeatureDatasetName = vectorTileParameter.layers[0].name;
        DataProvider provider = getProvider(vectorProviderName);
        // An MVT-capable provider encodes the tile itself, and none of the paging below runs.
        if (provider instanceof MVTSupportedProvider) {
            VectorTileData tileData = new VectorTileData();
            tileData.tileData = ((MVTSupportedProvider) provider).getMVTTile(vectorTileParameter);
            return tileData;
        }

        // First page: indexes 0 to pageSize within the tile bounds, limited to the first layer's
        // fields.
        GetFeatureParameters.BoundsParameters geoFeatureParameters = new GetFeatureParameters.BoundsParameters();
        geoFeatureParameters.datasetName = tileFeatureDatasetName;
        geoFeatureParameters.datasourceName = vectorProviderName;
        geoFeatureParameters.bounds = vectorTileParameter.bounds;
        geoFeatureParameters.fields = vectorTileParameter.layers[0].fields;
        geoFeatureParameters.fromIndex = 0;
        geoFeatureParameters.toIndex = pageSize;

        GetFeatureResult tempWithDbResult = getFeature(geoFeatureParameters);
        // totalCount from the first page decides how many more pages are fetched.
        int count = tempWithDbResult.totalCount;
        int count1 = 0;
        // count1 extra pages, only when the total exceeds one page. Example: 25000 features gives
        // floor(25000 / 10000.0) = 2 extra pages, with windows 10000-20000 and 20000-30000; 8000
        // features gives none.
        if (count > pageSize) {
            count1 = (int) Math.floor(count / (double) pageSize);
        }

        // The tile's pixel size comes from the viewer. Its width later becomes the layer extent.
        Rectangle tileBounds = new Rectangle(0, 0, vectorTileParameter.viewer.getWidth(),
                vectorTileParameter.viewer.getHeight());

        // Goes through this class's getDatasetInfo, so an unknown dataset fails here with
        // DataException; prjCoordSys supplies the coordinate unit for the resolution.
        DatasetInfo datasetInfo = getDatasetInfo(vectorProviderName, tileFeatureDatasetName);
        // Ground resolution per pixel at the requested scale and 96 DPI. The converter maps
        // coordinates into pixels measured from the top-left corner of viewBounds, simplifying by
        // compressTolerance.
        double resolution = TileTool.scaleToResolution(vectorTileParameter.scale, DEFAULT_DPI,
                datasetInfo.prjCoordSys.coordUnit);
        VectorGeometryConverter vectorGeometryConverter = new VectorGeometryConverter(resolution,
                new Point2D(vectorTileParameter.viewBounds.getLeft(), vectorTileParameter.viewBounds.getTop()),
                vectorTileParameter.compressTolerance);
        // The generator turns each Feature into a pixel-space VectorFeature, clipped to the query
        // bounds, optionally returning cut edges and attributes typed by the layer's fieldTypes.
        VectorFeatureGenerator vectorFeatureGenerator = new VectorFeatureGenerator(
                vectorTileParameter.layers[0].fieldTypes, geoFeatureParameters.bounds,
                vectorTileParameter.returnCutEdges, vectorTileParameter.returnAttributes, vectorGeometryConverter,
                CoordinateType.Pixel);
        // The layer is named dataset@datasource, for example Roads@World.
        VectorTile.Tile.Layer.Builder layerBuilder = MvtLayerBuild
                .newLayerBuilder(tileFeatureDatasetName + "@" + vectorProviderName, new MvtLayerParams());
        // One property table is shared by every page, so attribute keys and values from all
        // features end up in a single table.
        MvtLayerProps layerProps = new MvtLayerProps();


        MVTConverterFactory.MVTConverter mvtConverter = new MVTConverterFactory()
                .createConverter(null, vectorTileParameter);
        // The first page is appended here; the loop below only handles the pages after it.
        appendFeatures(tempWithDbResult.features, layerBuilder, vectorFeatureGenerator, layerProps, mvtConverter);
        for (int i = 0; i < count1; i++) {
            // Slides the window forward: the new start is the old end, and the end moves by one
            // page width.
            geoFeatureParameters.fromIndex = geoFeatureParameters.toIndex;
            geoFeatureParameters.toIndex += pageSize;
            tempWithDbResult = getFeature(geoFeatureParameters);
            appendFeatures(tempWithDbResult.features, layerBuilder, vectorFeatureGenerator, layerProps, mvtConverter);
        }
        List<VectorTile.Tile.Layer> list = new ArrayList<VectorTile.Tile.Layer>();
        // The layer extent equals the viewer width in pixels, matching the pixel coordinates the
        // converter produces.
        layerBuilder.setExtent(tileBounds.getWidth());
        // Written only after every page has been appended, because the shared property table is
        // still growing until then.
        MvtLayerBuild.writeProps(layerBuilder, layerProps);
        list.add(layerBuilder.build());
        // The tile always holds exactly one layer, the one built above.
        VectorTile.Tile.Builder builder = VectorTile.Tile.newBuilder();
        for (VectorTile.Tile.Layer layer : list) {
            builder.addLayers(layer);
        }
        VectorTileData tileData = new VectorTileData();
        // The tile is returned as serialized protobuf bytes.
        tileData.tileData = builder.build().toByteArray();
        return tileData;
    }

    /**
     * Every failure is returned as null: an unknown datasource (DataException) and a provider
     * without TilingProvider both give null, so callers cannot tell them apart.
     */
    @Override
    public TileData getTile(TileParameter tileParameter) {
        try {
            DataProvider provider = getProvider(tileParameter.name);
            if (!(provider instanceof TilingProvider)) {
                return null;
            }
            TileData data = ((TilingProvider) provider).getTile(tileParameter);
            return data;
        } catch (DataException e) {
            return null;
        }

    }

    /**
     * Lists tile matrix sets in the order of wellknownScales. Each fixed scale gives one set;
     * CUSTOM expands into one set per dataset of every datasource, with an identifier such as
     * Custom_World:Roads.
     */
    @Override
    public List<TileMatrixSet> getTileMatrixSets() {
        List<TileMatrixSet> tileMatrixSets = new ArrayList<>();
        TileMatrixSet tileMatrixSet;
        for (int i = 0; i < wellknownScales.size(); i++) {
            // CUSTOM needs dataset metadata, so it is the only branch that can fail on
            // DataException.
            if (WellknownScale.CUSTOM == wellknownScales.get(i)) {
                try {
                    for (DatasourceInfo info : getDatasourceInfos()) {
                        for (String dataset : getDatasetNames(info.name)) {
                            tileMatrixSet = new TileMatrixSet();
                            tileMatrixSet.wellKnownScaleSet = "Custom_" + info.name + ":" + dataset;
                            tileMatrixSet.identifier = tileMatrixSet.wellKnownScaleSet;
                            // The supported CRS comes from each dataset's own projection, looked
                            // up through getDatasetInfo.
                            tileMatrixSet.supportedCRS = WMTSMapUtil
                                    .getSupportedCRS(getDatasetInfo(info.name, dataset).prjCoordSys);
                            tileMatrixSets.add(tileMatrixSet);
                        }
                    }
                } catch (DataException e) {
                    //获取数据信息失败时，不再继续输出Custom的TileMatrixSet。
                }
            } else {
                // Fixed scale sets are built by WMTSMapUtil without any dataset lookup.
                tileMatrixSets.add(WMTSMapUtil.getTileMatrixSetFromWellKnownScale(wellknownScales.get(i)));
            }
        }
        return tileMatrixSets;
    }

    /**
     * Builds one tile matrix set from an identifier. It is either a well-known scale name in
     * wellknownScales, or Custom_<datasource>:<dataset>, whose scales come from that dataset's
     * bounds. It returns null when no scales result.
     */
    @Override
    public TileMatrixSet getTileMatrixSet(String tileMatrixSetIdentifier) {
        TileMatrixSet tileMatrixSet = null;
        List<ScaleMember> scales = null;
        // The well-known branch needs both a missing Custom_ prefix and a scale that maps to an
        // entry in wellknownScales.
        if (!StringUtils.startsWith(tileMatrixSetIdentifier, "Custom_") && wellknownScales
                .contains(WellknownScaleSets.getWellknownScale(tileMatrixSetIdentifier))) {
            WellknownScale wellknownScale = WellknownScaleSets.getWellknownScale(tileMatrixSetIdentifier);
            tileMatrixSet = WMTSMapUtil.getTileMatrixSetFromWellKnownScale(wellknownScale);
            scales = new WellknownScaleSets().getScaleMemberList(wellknownScale);
        } else if (StringUtils.startsWith(tileMatrixSetIdentifier, "Custom_")) {
            tileMatrixSet = new TileMatrixSet();
            // Example: Custom_World:Roads gives World:Roads, then the datasource World and the
            // dataset Roads. Only the first colon splits, so a dataset name that contains colons
            // keeps them.
            String datasetName = StringUtils.substringAfter(tileMatrixSetIdentifier, "Custom_");
            String providerName = StringUtils.substringBefore(datasetName, ":");
            String newdatasetName = StringUtils.substringAfter(datasetName, ":");
            try {
                DatasetInfo datasetInfo = getDatasetInfo(providerName, newdatasetName);
                if (datasetInfo != null) {
                    // Unlike the well-known branch, the bounding box here is taken directly from
                    // the dataset.
                    tileMatrixSet.boundingBox = datasetInfo.bounds;
                    tileMatrixSet.wellKnownScaleSet = tileMatrixSetIdentifier;
                    tileMatrixSet.supportedCRS = WMTSMapUtil.getSupportedCRS(datasetInfo.prjCoordSys);
                    scales = WMTSMapUtil.getCustomScales(datasetInfo.bounds, datasetInfo.prjCoordSys, DEFAULT_DPI);
                }
            } catch (DataException e) {
                //出现异常时scales为null，返回null
            }
        }
        // Reached with null scales for an unrecognized identifier, a failed dataset lookup or a
        // null DatasetInfo; an empty scale list also yields null.
        if (scales == null || scales.size() == 0) {
            return null;
        }
        // The returned set carries the identifier exactly as requested. Its matrices are computed
        // from the scale list and the bounding box.
        tileMatrixSet.identifier = tileMatrixSetIdentifier;
        tileMatrixSet.tileMatrixs = WMTSMapUtil.convertToTileMatrices(scales, tileMatrixSet.boundingBox);
        return tileMatrixSet;
    }

    /**
     * Lists vector tilesets for a dataset named datasource:dataset. It returns one TilesetInfo per
     * entry in wellknownScales, and throws UnsupportedOperationException when the type is not
     * Vector or the dataset is not vector.
     */
    @Override
    public List<TilesetInfo> getTilesets(TileType tileType, String tileDatasetName) {
        // For World:Roads, the provider part is World and the dataset part is Roads; without a
        // colon the dataset part is empty.
        String provider = StringUtils.substringBefore(tileDatasetName, ":");
        String datasetName = StringUtils.substringAfter(tileDatasetName, ":");
        DatasetInfo datasetInfo = null;
        try {
            datasetInfo = getDatasetInfo(provider, datasetName);
        } catch (DataException e1) {
            // After a failed lookup datasetInfo stays null, so the instanceof test below is false
            // and the method throws.
            logger.warn("get dataset info failed.");
        }
        if (tileType == TileType.Vector && datasetInfo instanceof DatasetVectorInfo) {
            List<TilesetInfo> tilesets = new ArrayList<>();
            for (int i = 0; i < wellknownScales.size(); i++) {
                TilesetInfo tileset = new TilesetInfo();
                tileset.metaData = new VectorMetaData();
                tileset.metaData.setTileType(tileType);
                if (WellknownScale.CUSTOM == wellknownScales.get(i)) {
                    // The custom tileset name adds the Custom_ prefix to the full
                    // datasource:dataset string, for example Custom_World:Roads.
                    tileset.name = "Custom_" + tileDatasetName;
                    tileset.metaData.prjCoordSys = datasetInfo.prjCoordSys;
                } else {
                    // Well-known tilesets are named by the enum constant, so getTileset can map
                    // the name back with EnumUtils.
                    tileset.name = wellknownScales.get(i).toString();
                }
                tilesets.add(tileset);
            }
            return tilesets;
        }
        throw new UnsupportedOperationException("tileType not support");
    }

    /**
     * Describes one vector tileset: bounds, projection, origin, scale denominators and
     * resolutions. The tileset name chooses between the dataset's custom scales and a well-known
     * scale set.
     */
    @Override
    public TilesetInfo getTileset(TileType tileType, String tileDatasetName, String tilesetName) {
        String providerName = StringUtils.substringBefore(tileDatasetName, ":");
        String datasetName = StringUtils.substringAfter(tileDatasetName, ":");
        DatasetInfo datasetInfo = null;
        TilesetInfo tilesetInfo = new TilesetInfo();
        try {
            datasetInfo = getDatasetInfo(providerName, datasetName);
        } catch (DataException e) {
            //datasetInfo为空时，下面抛出UnsupportedOperationException
        }
        if (tileType == TileType.Vector && datasetInfo instanceof DatasetVectorInfo) {
            tilesetInfo.metaData = new VectorMetaData();
            tilesetInfo.metaData.setTileType(tileType);
            tilesetInfo.metaData.bounds = datasetInfo.bounds;
            tilesetInfo.name = tilesetName;
            List<ScaleMember> scales = null;
            // Custom tilesets use the dataset's projection, and their origin is the top-left
            // corner of the dataset bounds.
            if (tilesetName.startsWith("Custom_")) {
                scales = WMTSMapUtil.getCustomScales(datasetInfo.bounds, datasetInfo.prjCoordSys, DEFAULT_DPI);
                tilesetInfo.metaData.prjCoordSys = datasetInfo.prjCoordSys;
                tilesetInfo.metaData.originalPoint = new Point2D(datasetInfo.bounds.getLeft(),
                        datasetInfo.bounds.getTop());
            } else if (wellknownScales.contains(EnumUtils.getEnum(WellknownScale.class, tilesetName))) {
                // valueOf cannot throw here, because getEnum has already matched this name.
                WellknownScale wellknownScale = WellknownScale.valueOf(tilesetName);
                WellknownScaleSets.WellknownScaleInfo wellknownScaleInfo = WellknownScaleSets
                        .getWellknownScaleInfo(wellknownScale);
                WellknownScaleSets wellknownScaleSets = new WellknownScaleSets();
                scales = wellknownScaleSets.getScaleMemberList(wellknownScale);
                // Well-known tilesets take their projection and top-left origin from the scale
                // set, not from the dataset; only metaData.bounds comes from the dataset.
                tilesetInfo.metaData.prjCoordSys = wellknownScaleInfo.prjCoordSys;
                tilesetInfo.metaData.originalPoint = new Point2D(wellknownScaleInfo.bounds.getLeft(),
                        wellknownScaleInfo.bounds.getTop());
            }
            // Denominators and pixel sizes are derived from the same scale list, so they line up
            // level by level.
            tilesetInfo.metaData.scaleDenominators = WMTSMapUtil.getScaleDenominators(scales);
            tilesetInfo.metaData.resolutions = WMTSMapUtil.getPixelSizes(scales);
            return tilesetInfo;
        }
        throw new UnsupportedOperationException("tileType not support");
    }

    /**
     * Only the Vector type is accepted without an exception, and for it this overload returns
     * null.
     */
    @Override
    public List<TilesetInfo> getTilesets(TileType tileType) {
        if (tileType != TileType.Vector) {
            throw new UnsupportedOperationException("tileType not support");
        }
        return null;
    }

    /**
     * Same rule as the single-argument getTilesets: a non-vector type throws, and a vector one
     * returns null.
     */
    @Override
    public TilesetInfo getTileset(TileType tileType, String tileSetName) {
        if (tileType != TileType.Vector) {
            throw new UnsupportedOperationException("tileType not support");
        }
        return null;
    }

    /**
     * Appends one page of features to the layer. Each feature is converted to pixel space, skipped
     * if the generator yields nothing, and otherwise encoded into MVT features that update the
     * shared property table.
     */
    private void appendFeatures(List<Feature> tempFeatures, VectorTile.Tile.Layer.Builder layerBuilder,
            VectorFeatureGenerator vectorFeatureGenerator, MvtLayerProps layerProps,
            MVTConverterFactory.MVTConverter mvtConverter) {
        VectorFeature vectorFeature;
        List<VectorTile.Tile.Feature> feature;
        for (Feature f : tempFeatures) {
            // The generator is reused: the feature must be set and reloaded before
            // toVectorFeature, or the previous feature's state would be converted.
            vectorFeatureGenerator.setFeature(f);
            vectorFeatureGenerator.reload();
            vectorFeature = vectorFeatureGenerator.toVectorFeature();
            if (vectorFeature == null) {
                continue;
            }

            // One source feature can yield several MVT features, and all of them are added to the
            // layer.
            feature = mvtConverter.getFeature(vectorFeature, layerProps);

            layerBuilder.addAllFeatures(feature);
        }
    }

    /**
     * Edit-guarded like the other writes. An unknown datasource returns null instead of throwing,
     * because this method declares no checked exception.
     */
    @Override
    public EditResult modelingByRules(String datasourceName, String datasetName,
            List<ModelingByRulesPostParameter> parameters) {
        checkEditable();
        DataProvider provider;
        try {
            provider = getProvider(datasourceName);
        } catch (DataException e) {
            return null;
        }
        return provider.modelingByRules(datasourceName, datasetName, parameters);
    }

    /**
     * Same pattern as modelingByRules: NotSupportedEditException when read-only, false when the
     * datasource is unknown, otherwise the provider's result.
     */
    @Override
    public boolean updateModelTextures(String datasourceName, String datasetName, String modelID,
        List<String> textureNames, List<byte[]> modelTextures) {
        checkEditable();
        DataProvider provider;
        try {
            provider = getProvider(datasourceName);
        } catch (DataException e) {
            return false;
        }
        return provider.updateModelTextures(datasourceName, datasetName, modelID, textureNames, modelTextures);
    }

    /**
     * Dataset group names come from the provider that owns the datasource; lookup failures surface
     * as DataException.
     */
    @Override
    public List<String> getDatasetGroupNames(String datasourceName) throws DataException {
        return getProvider(datasourceName).getDatasetGroupNames(datasourceName);
    }

    /**
     * Read-only lookup of one group's info through the provider resolved by datasource name.
     */
    @Override
    public DatasetGroupInfo getDatasetGroupInfo(String datasourceName, String groupName) throws DataException {
        return getProvider(datasourceName).getDatasetGroupInfo(datasourceName, groupName);
    }
}
