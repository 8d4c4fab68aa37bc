/*
 * Declares the data-access contract for providers: dataset lifecycle, feature add, update, delete
 * and query, and reading or updating datasource, dataset, field and domain metadata. Each call is
 * addressed by a datasource name and usually a dataset name. Most methods are abstract. The four
 * default methods throw UnsupportedOperationException, so a caller reaching an implementation that
 * does not override them gets that exception rather than a result.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.DatasetGroupInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.ModelingByRulesPostParameter;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;

import java.util.List;

public interface DataProvider {
    public boolean createDataset(String datasourceName, DatasetInfo setting);

    public boolean deleteDataset(String datasourceName, String datasetName);

    public boolean containsDataset(String datasourceName, String datasetName);

    public boolean renameDataset(String datasourceName, String dataset, String newDatasetName);

    /**
     * Source and destination each take their own datasource and dataset name, so the signature
     * allows a copy between datasources.
     */
    public boolean copyDataset(String srcDatasourceName, String srcDataset,
                               String dstDatasourceName, String dstDataset);

    public EditResult addFeatures(String datasourceName, String datasetName,
                                  List<Feature> features);

    /**
     * Features can be deleted by an id array or by a QueryParameter; the QueryParameter form takes
     * no separate dataset name.
     */
    public EditResult deleteFeatures(String datasourceName, String datasetName,
                                     int[] ids);

    public EditResult deleteFeatures(String datasourceName, QueryParameter param);

    /**
     * The getFeature overloads differ in how they select features: by Rectangle2D bounds, by id
     * array, by geometry with a distance, by geometry with a SpatialQueryMode, or by
     * QueryParameter.
     */
    public List<Feature> getFeature(String datasourceName, String datasetName,
                                    Rectangle2D queryBounds, String attributeFilter, String[] fields);

    public EditResult updateFeatures(String datasourceName, String datasetName,
                                     List<Feature> features);

    public boolean clearFeatures(String datasourceName, String datasetName);

    public List<Feature> getFeature(String datasourceName, String datasetName,
                                    int[] ids, String[] fields);

    /**
     * Same as the ids overload above, with startRecord and expectCount added.
     */
    public List<Feature> getFeature(String datasourceName, String datasetName,
                                    int[] ids, String[] fields, int startRecord, int expectCount);

    public List<Feature> getFeature(String datasourceName, String datasetName,
                                    Geometry geometry, double distance, String attributeFilter,
                                    String[] fields);

    public List<Feature> getFeature(String datasourceName, String datasetName,
                                    Geometry geometry, SpatialQueryMode spatialQueryMode,
                                    String attributeFilter, String[] fields);

    /**
     * Extends the SpatialQueryMode overload with startRecord and expectCount. The default throws,
     * so only implementations that override it support this form.
     */
    default List<Feature> getFeature(String datasourceName, String datasetName,
                                     Geometry geometry, SpatialQueryMode spatialQueryMode,
                                     String attributeFilter, String[] returnFields,
                                     int startRecord, int expectCount) {
        throw new UnsupportedOperationException();
    }

    public List<Feature> getFeature(String datasourceName, QueryParameter param);

    /**
     * Differs from the overload above only by one extra int, named setting.
     */
    public List<Feature> getFeature(String datasourceName, QueryParameter param, int setting);

    /**
     * Adds totalRecord, startRecord and expectCount to the QueryParameter form. It throws unless
     * overridden.
     */
    default List<Feature> getFeature(String datasourceName, QueryParameter param,
                                     int totalRecord, int startRecord, int expectCount) {
        throw new UnsupportedOperationException();
    }

    /**
     * The only query that takes a single parameter object and returns a GetFeatureResult instead
     * of a feature list.
     */
    public GetFeatureResult getFeature(GetFeatureParameters getFeatureParameters);

    public List<DatasourceInfo> getDatasourceInfos();

    public DatasourceInfo getDatasourceInfo(String datasourceName);

    public void updateDatasourceInfo(String datasourceName, DatasourceInfo datasourceInfo);

    public List<DatasetInfo> getDatasetInfos(String datasourceName);

    public List<String> getDatasetNames(String datasourceName);

    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName);

    public void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo datasetInfo);

    public List<DomainInfo> getDomainInfos(String datasourceName, String datasetName);

    public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName);

    public void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> fieldInfos);

    public double statistic(String datasourceName, String datasetName, int fieldIndex, StatisticMode statisticMode);

    /**
     * The statistic overloads accept the field either by index or by name, with the same
     * StatisticMode, and return a double.
     */
    public double statistic(String datasourceName, String datasetName, String fieldName, StatisticMode statisticMode);

    public EditResult modelingByRules(String datasourceName, String datasetName, List<ModelingByRulesPostParameter> param);

    /**
     * Texture names and texture bytes arrive as two separate lists.
     */
    public boolean updateModelTextures(String datasourceName, String datasetName, String modelExpression, List<String> textureNames, List<byte[]> textures);

    /**
     * Dataset groups are reachable only through these two defaults, which throw unless overridden.
     */
    default List<String> getDatasetGroupNames(String datasourceName) {
        throw new UnsupportedOperationException();
    }

    default DatasetGroupInfo getDatasetGroupInfo(String datasourceName, String datasetGroupName) {
        throw new UnsupportedOperationException();
    }
}
