/*
 * Exposes the data service as a registered component. Each operation here, covering datasets,
 * features, datasource and field metadata, statistics, attachments, grid and image values, tiles
 * and model editing, is forwarded to one DefaultDataImpl created with the object. No method adds
 * checks, conversion or error handling, so arguments, return values and exceptions pass straight
 * through and the behaviour lives in the delegate. The component context and dispose calls are
 * forwarded too, so the delegate's lifecycle follows this object's. The annotation ties the
 * component to DataProvider instances and names it by datasource through DatasourceNameMaping.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.CacheStrategyConfig;
import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.Tiling;
import com.torrerio.services.components.commontypes.AddFeatureParameter;
import com.torrerio.services.components.commontypes.Attachment;
import com.torrerio.services.components.commontypes.AttachmentInfo;
import com.torrerio.services.components.commontypes.DatasetGroupInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DeleteFeatureParameter;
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
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.commontypes.TileData;
import com.torrerio.services.components.commontypes.TileParameter;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.UpdateFeatureParameter;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.AttachmentCapabilities;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.FeatureMetadataCapabilities;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.wmts.TileMatrixSet;

import java.util.List;

/**
 * 数据服务组件，在服务配置中以 {@code com.torrerio.services.components.impl.DataImpl} 注册。
 * 各项操作交给 {@link DataComponent} 的默认实现 {@link DefaultDataImpl} 完成。
 */
@Component(providerTypes = DataProvider.class, nameMapping = DatasourceNameMaping.class, type = "Data")
public class DataImpl implements Data, Tiling, ComponentContextAware, Disposable, AttachmentCapabilities,
        FeatureMetadataCapabilities {

    /**
     * 数据服务组件实现需要提供的全部能力。
     */
    public interface DataComponent extends Data, Tiling, ComponentContextAware, Disposable, AttachmentCapabilities,
            FeatureMetadataCapabilities {

        /**
         * Vector tiles are requested through this member of the component interface; DataImpl's
         * public getVectorTile forwards to it.
         */
        VectorTileData getVectorTile(VectorTileParameter vectorTileParameter) throws DataException;

        /**
         * DataImpl's public getCacheStrategyConfig returns whatever object this gives back.
         */
        CacheStrategyConfig getCacheStrategyConfig();

        /**
         * The paged query with a feature cap; DataImpl passes maxFeatures, startRecord and
         * recordCount through exactly as received, with no range checks or defaults applied.
         */
        List<Feature> getFeature(String datasourceName, QueryParameter queryParam, int maxFeatures, int startRecord,
                int recordCount) throws DataException;
    }

    /**
     * Created eagerly and never reassigned, so one DataImpl owns one delegate for its whole life,
     * and every call below reaches the same instance and whatever state it holds.
     */
    private final DataComponent component = new DefaultDataImpl();

    @Override
    public boolean createDataset(String datasourceName, DatasetInfo datasetInfo) throws DataException {
        return component.createDataset(datasourceName, datasetInfo);
    }

    @Override
    public boolean deleteDataset(String datasourceName, String datasetName) throws DataException {
        return component.deleteDataset(datasourceName, datasetName);
    }

    @Override
    public boolean copyDataset(String srcDatasourceName, String srcDatasetName, String destDatasourceName, String destDatasetName) throws DataException {
        // The source datasource and dataset come first and the destination pair second; swapping
        // them reverses the copy, and the four strings reach the delegate in this order.
        return component.copyDataset(srcDatasourceName, srcDatasetName, destDatasourceName, destDatasetName);
    }

    @Override
    public boolean renameDataset(String datasourceName, String oldDatasetName, String newDatasetName) throws DataException {
        // The old name comes before the new one, both in this signature and in the forwarded call.
        return component.renameDataset(datasourceName, oldDatasetName, newDatasetName);
    }

    @Override
    public boolean containsDataset(String datasourceName, String datasetName) throws DataException {
        return component.containsDataset(datasourceName, datasetName);
    }

    @Override
    public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) throws DataException {
        // Adds a list of features and returns the delegate's EditResult; the parameter-object
        // overload below carries the same request in one object.
        return component.addFeatures(datasourceName, datasetName, targetFeatures);
    }

    @Override
    public EditResult addFeatures(AddFeatureParameter param) throws DataException {
        return component.addFeatures(param);
    }

    @Override
    public void batchAddFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) throws DataException {
        // Unlike addFeatures this returns void, so there is no EditResult to inspect; the
        // signature leaves a DataException as its way to report failure.
        component.batchAddFeatures(datasourceName, datasetName, targetFeatures);
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, String datasetName, int[] ids) throws DataException {
        // Passing a literal null for ids is ambiguous at compile time with the String[] overload
        // further down, so a null must be cast to int[] or String[].
        return component.deleteFeatures(datasourceName, datasetName, ids);
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, QueryParameter queryParameter) throws DataException {
        // Two-argument form: the datasource name plus a query object, with no separate dataset
        // argument.
        return component.deleteFeatures(datasourceName, queryParameter);
    }

    @Override
    public EditResult updateFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) throws DataException {
        // List-based update, mirroring addFeatures: the features go through unchanged and the
        // delegate's EditResult comes back.
        return component.updateFeatures(datasourceName, datasetName, targetFeatures);
    }

    @Override
    public EditResult updateFeatures(UpdateFeatureParameter param) throws DataException {
        return component.updateFeatures(param);
    }

    @Override
    public boolean clearFeatures(String datasourceName, String datasetName) throws DataException {
        return component.clearFeatures(datasourceName, datasetName);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields) throws DataException {
        // The getFeature overloads are told apart by parameter types, so a null third argument is
        // ambiguous among the int[], String[] and Rectangle2D forms and must be cast.
        return component.getFeature(datasourceName, datasetName, ids, fields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, String[] fields) throws DataException {
        return component.getFeature(datasourceName, datasetName, bounds, fields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, String attributeFilter, String[] fields) throws DataException {
        // The bounds query above with an attribute filter added; the filter string reaches the
        // delegate untouched.
        return component.getFeature(datasourceName, datasetName, bounds, attributeFilter, fields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double bufferDistance, String[] fields) throws DataException {
        // The double selects the buffer-distance form; the SpatialQueryMode overloads below take
        // the same position, so the argument's type decides which query runs.
        return component.getFeature(datasourceName, datasetName, geometry, bufferDistance, fields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double bufferDistance, String attributeFilter, String[] fields) throws DataException {
        return component.getFeature(datasourceName, datasetName, geometry, bufferDistance, attributeFilter, fields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode spatialQueryMode, String[] fields) throws DataException {
        return component.getFeature(datasourceName, datasetName, geometry, spatialQueryMode, fields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields) throws DataException {
        return component.getFeature(datasourceName, datasetName, geometry, spatialQueryMode, attributeFilter, fields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode spatialQueryMode, String[] fields, int startRecord, int recordCount) throws DataException {
        // startRecord and recordCount are forwarded as given, so zero, negative or oversized
        // values get whatever handling the delegate applies.
        return component.getFeature(datasourceName, datasetName, geometry, spatialQueryMode, fields, startRecord, recordCount);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields, int startRecord, int recordCount) throws DataException {
        return component.getFeature(datasourceName, datasetName, geometry, spatialQueryMode, attributeFilter, fields, startRecord, recordCount);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam) throws DataException {
        // Query-parameter family: this form, the maxFeatures form and the five-argument paged form
        // all take the datasource name first.
        return component.getFeature(datasourceName, queryParam);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam, int maxFeatures) throws DataException {
        // maxFeatures is forwarded without a range check, so zero or negative values reach the
        // delegate as they are.
        return component.getFeature(datasourceName, queryParam, maxFeatures);
    }

    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam, int maxFeatures, int startRecord, int recordCount) throws DataException {
        return component.getFeature(datasourceName, queryParam, maxFeatures, startRecord, recordCount);
    }

    @Override
    public GetFeatureResult getFeature(GetFeatureParameters parameters) throws DataException {
        // Request and result are each a single object here, unlike the list-returning overloads.
        return component.getFeature(parameters);
    }

    @Override
    public List<DatasourceInfo> getDatasourceInfos() throws DataException {
        // DatasourceNameMaping reads this list to derive the component's names, so its contents
        // decide which datasource names the component is known by.
        return component.getDatasourceInfos();
    }

    @Override
    public DatasourceInfo getDatasourceInfo(String datasourceName) throws DataException {
        return component.getDatasourceInfo(datasourceName);
    }

    @Override
    public void updateDatasourceInfo(String datasourceName, DatasourceInfo newDatasourceInfo) throws DataException {
        // The replacement object goes to the delegate with the datasource name; nothing is
        // returned to confirm the update.
        component.updateDatasourceInfo(datasourceName, newDatasourceInfo);
    }

    @Override
    public List<DatasetInfo> getDatasetInfos(String datasourceName) throws DataException {
        return component.getDatasetInfos(datasourceName);
    }

    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) throws DataException {
        return component.getDatasetInfo(datasourceName, datasetName);
    }

    @Override
    public void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo newDatasetInfo) throws DataException {
        component.updateDatasetInfo(datasourceName, datasetName, newDatasetInfo);
    }

    @Override
    public List<DomainInfo> getDomainInfos(String datasourceName, String datasetName) throws DataException {
        return component.getDomainInfos(datasourceName, datasetName);
    }

    @Override
    public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) throws DataException {
        return component.getFieldInfos(datasourceName, datasetName);
    }

    @Override
    public void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> newFiledInfos) throws DataException {
        component.updateFieldInfos(datasourceName, datasetName, newFiledInfos);
    }

    @Override
    public double statistic(String datasourceName, String datasetName, int fieldIndex, StatisticMode statisticMode) throws DataException {
        // The two statistic overloads pick the field by index or by name; the int index is passed
        // through without a bounds check here.
        return component.statistic(datasourceName, datasetName, fieldIndex, statisticMode);
    }

    @Override
    public double statistic(String datasourceName, String datasetName, String fieldName, StatisticMode statisticMode) throws DataException {
        return component.statistic(datasourceName, datasetName, fieldName, statisticMode);
    }

    @Override
    public void dispose() {
        // The final field still holds the delegate after this call; whether later calls remain
        // valid depends on the delegate.
        component.dispose();
    }

    @Override
    public void setComponentContext(ComponentContext componentContext) {
        // DataImpl keeps no copy of the context, and a null context is forwarded as it is.
        component.setComponentContext(componentContext);
    }

    @Override
    public List<AttachmentInfo> getAttachmentInfos(String datasourceName, String datasetName, int featureId) {
        // The attachment and feature-metadata methods declare no checked exception, so failures in
        // the delegate can surface only as unchecked exceptions.
        return component.getAttachmentInfos(datasourceName, datasetName, featureId);
    }

    @Override
    public boolean supportAttachments(String datasourceName, String datasetName) {
        return component.supportAttachments(datasourceName, datasetName);
    }

    @Override
    public Attachment getAttachement(String datasourceName, String datasetName, int featureId, int fileId) {
        return component.getAttachement(datasourceName, datasetName, featureId, fileId);
    }

    @Override
    public AttachmentInfo addAttachment(String datasourceName, String datasetName, int featureId, Attachment attachment) {
        // The attachment object is passed whole, and the AttachmentInfo the delegate returns is
        // handed back as it is.
        return component.addAttachment(datasourceName, datasetName, featureId, attachment);
    }

    @Override
    public boolean deleteAttachment(String datasourceName, String datasetName, int featureId, int fileId) {
        return component.deleteAttachment(datasourceName, datasetName, featureId, fileId);
    }

    @Override
    public boolean supportFeatureMetadatas(String datasourceName, String datasetName) {
        // Capability check for feature metadata; like supportAttachments, it takes only the
        // datasource and dataset names.
        return component.supportFeatureMetadatas(datasourceName, datasetName);
    }

    @Override
    public GridValue getGridValue(String datasourceName, String datasetName, Point2D point) throws DataException {
        return component.getGridValue(datasourceName, datasetName, point);
    }

    @Override
    public GridValues getGridValues(String datasourceName, String datasetName, Geometry geometry) throws DataException {
        return component.getGridValues(datasourceName, datasetName, geometry);
    }

    @Override
    public ImageValue getImageValue(String datasourceName, String datasetName, Point2D point) throws DataException {
        return component.getImageValue(datasourceName, datasetName, point);
    }

    @Override
    public ImageValues getImageValues(String datasourceName, String datasetName, Geometry geometry) throws DataException {
        return component.getImageValues(datasourceName, datasetName, geometry);
    }

    @Override
    public FeatureMetadata getFeatureMetadata(String datasourceName, String datasetName, int featureId) {
        return component.getFeatureMetadata(datasourceName, datasetName, featureId);
    }

    @Override
    public List<String> getDatasetNames(String datasourceName) throws DataException {
        // Names only, without the DatasetInfo objects that getDatasetInfos returns.
        return component.getDatasetNames(datasourceName);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields, int startRecord, int recordCount) throws DataException {
        // Ids plus paging: the int[] ids and field list go through with startRecord and
        // recordCount unchanged.
        return component.getFeature(datasourceName, datasetName, ids, fields, startRecord, recordCount);
    }

    @Override
    public List<Geometry> coordtransfer(Geometry[] geometris, PrjCoordSys sourceCoordSys, PrjCoordSys targetCoordSys) throws DataException {
        // Both coordinate systems and the whole geometry array go to the delegate in one call; the
        // result comes back as a List, not an array.
        return component.coordtransfer(geometris, sourceCoordSys, targetCoordSys);
    }

    @Override
    public boolean isDisableQueryCache() {
        return component.isDisableQueryCache();
    }

    public CacheStrategyConfig getCacheStrategyConfig() {
        return component.getCacheStrategyConfig();
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, String[] ids, String[] fields) throws DataException {
        // String ids take the same position as in the int[] form, so a null ids argument has to be
        // cast to pick one of them.
        return component.getFeature(datasourceName, datasetName, ids, fields);
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, String datasetName, String[] ids) throws DataException {
        return component.deleteFeatures(datasourceName, datasetName, ids);
    }

    @Override
    public EditResult deleteFeatures(DeleteFeatureParameter parameter) throws DataException {
        // Parameter-object form of the delete, parallel to the addFeatures and updateFeatures
        // overloads that take a parameter.
        return component.deleteFeatures(parameter);
    }

    public VectorTileData getVectorTile(VectorTileParameter vectorTileParameter) throws DataException {
        return component.getVectorTile(vectorTileParameter);
    }

    @Override
    public TileData getTile(TileParameter tileParameter) {
        // The tiling methods declare no DataException, unlike most data methods here.
        return component.getTile(tileParameter);
    }

    @Override
    public List<TileMatrixSet> getTileMatrixSets() {
        return component.getTileMatrixSets();
    }

    @Override
    public TileMatrixSet getTileMatrixSet(String tileMatrixSetIdentifier) {
        // Looks up one matrix set by identifier; the no-argument form above returns a list
        // instead.
        return component.getTileMatrixSet(tileMatrixSetIdentifier);
    }

    @Override
    public List<TilesetInfo> getTilesets(TileType tileType, String tileDatasetName) {
        // Lists tilesets of a type within one tile dataset; the one-argument overload below omits
        // the dataset name.
        return component.getTilesets(tileType, tileDatasetName);
    }

    @Override
    public TilesetInfo getTileset(TileType tileType, String tileDatasetName, String tilesetName) {
        // The three-argument lookup names the tile dataset as well; the two-argument form at the
        // end of this group takes only the tileset name.
        return component.getTileset(tileType, tileDatasetName, tilesetName);
    }

    @Override
    public List<TilesetInfo> getTilesets(TileType tileType) {
        return component.getTilesets(tileType);
    }

    @Override
    public TilesetInfo getTileset(TileType tileType, String tileSetName) {
        return component.getTileset(tileType, tileSetName);
    }

    @Override
    public EditResult modelingByRules(String datasourceName, String datasetName, List<ModelingByRulesPostParameter> parameters) {
        // The parameters list goes to the delegate whole, and its EditResult comes back without
        // inspection.
        return component.modelingByRules(datasourceName, datasetName, parameters);
    }

    @Override
    public boolean updateModelTextures(String datasourceName, String datasetName, String modelID, List<String> textureNames, List<byte[]> modelTextures) {
        // Both lists go through as given; nothing here checks that their sizes match.
        return component.updateModelTextures(datasourceName, datasetName, modelID, textureNames, modelTextures);
    }

    @Override
    public List<String> getDatasetGroupNames(String datasourceName) throws DataException {
        return component.getDatasetGroupNames(datasourceName);
    }

    @Override
    public DatasetGroupInfo getDatasetGroupInfo(String datasourceName, String groupName) throws DataException {
        // Looks up one group by name within the datasource and returns the delegate's
        // DatasetGroupInfo.
        return component.getDatasetGroupInfo(datasourceName, groupName);
    }
}
