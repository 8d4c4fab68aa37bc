/*
 * Declares the database operations the structured-data code relies on, covering table and column
 * changes, per-dataset metadata, row inserts and queries, column statistics, tile queries, feature
 * edits and read-only users. Datasets are addressed by a data name in the metadata methods and by
 * a table name in most table, column, record and statistics methods. Several String lookups take
 * one such name and return another.
 */
package com.torrerio.iportal.structureddata.dao;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.structureddata.commontypes.FeatureFilterParameter;
import com.torrerio.iportal.structureddata.commontypes.RecordSearchParameter;
import com.torrerio.iportal.structureddata.commontypes.TileQueryParameter;
import com.torrerio.iportal.structureddata.commontypes.UniqueItem;
import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;
import com.torrerio.services.ietf.geojson.Feature;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.locationtech.jts.geom.Geometry;
import org.springframework.transaction.annotation.Transactional;

public interface StructureddataDao {

    /**
     * The untyped map carries its values under keys chosen by the implementation. The same holds
     * for every Map-parameter method here, so callers must match those keys.
     */
    void createDataTable(Map<String, Object> map);

    void addColumn(Map<String, Object> params);

    void renameColumn(Map<String, Object> params);

    String selectTableName(String dataName);

    String getPostgisVersion();

    void createPostgisExtension();

    void createDataMetaInfoTable();

    void insertDataMeta(CommonDataMetaInfo commonDataMetaInfo);

    void insertDataMetaInfo(CommonDataMetaInfo commonDataMetaInfo);

    boolean deleteDataMeta(List<String> dataNames);

    void dropTable(String tableName);

    void updateDataTableName(String oldTableName, String newTableName);

    void updateDataFieldNames(String tableName, String fieldNames);

    String selectDataFieldNames(String tableName);

    String selectDataMetaInfoField(String dataName, String fieldName);

    void updateDataMetaInfoField(String dataName, String fieldName, String fieldValue);

    void updateDataFieldTypes(String tableName, String fieldTypes);

    String selectDataFieldTypes(String tableName);

    String selectDataTableName(String dataName);

    CommonDataMetaInfo selectDataMeta(String dataName);

    String selectDataExtent(String tableName, String geometryFieldName);

    void insertDataRow(Map<String, Object> params);

    void insertDataRows(Map<String, Object> params);

    int updateGeometryFieldByXYField(Map<String, Object> params);

    List<UniqueItem> statisticDistinctValues(String tableName, String fieldName, int maxCount);

    /**
     * These statistics return Object, so callers must check the runtime type before treating the
     * value as a number.
     */
    Object selectMaxValue(String tableName, String fieldName);

    Object selectMinValue(String tableName, String fieldName);

    Object selectAverageValue(String tableName, String fieldName);

    Object selectStandardDeviationValue(String tableName, String fieldName);

    String selectColumnDataType(String tableName, String fieldName);

    List<Map<String, String>> selectColumnNameAndTypes(String tableName);

    List<Object> selectColumnValues(String dataName, String fieldName);

    /**
     * Each tile method takes the same TileQueryParameter and returns an untyped map, so callers
     * read the results by key.
     */
    Map<String, Object> getDataTile(TileQueryParameter tileQueryParameter);

    Map<String, Object> getPointOnSurfaceTile(TileQueryParameter tileQueryParameter);

    Map<String, Object> getAggregationTile(TileQueryParameter tileQueryParameter);

    Map<String, Object> getSimplifiedPointDataTile(TileQueryParameter tileQueryParameter);

    Integer selectDataRecordTotalCount(String tableName);

    List<Map<String, Object>> selectDataRecords(RecordSearchParameter queryParameter);

    List<Map<String, Object>> selectRecordsByFeatureFilter(FeatureFilterParameter queryParameter);

    /**
     * Overloads the previous method with an extra double deviation argument; callers pick the form
     * by whether they pass one.
     */
    List<Map<String, Object>> selectRecordsByFeatureFilter(FeatureFilterParameter queryParameter, double deviation);

    Integer selectRecordCountByFeatureFilter(FeatureFilterParameter queryParameter);

    /**
     * Takes the Feature, a separate JTS Geometry, the dataset's metadata and a feature id
     * together, and reports the outcome as a boolean.
     */
    boolean updateFeature(Feature feature, CommonDataMetaInfo commonDataMetaInfo, String featureId, Geometry geometry);

    boolean deleteFeatures(List<Object> ids, CommonDataMetaInfo commonDataMetaInfo);

    /**
     * Takes a prebuilt condition string rather than an id value, so the caller is responsible for
     * forming that condition.
     */
    boolean checkFeatureIdExist(String smpIdEqualConditionForDB, String dataTableName);

    boolean copyTable(String newTableName, String oldTableName);

    int selectDataEPSGByGeometry(String tableName, String geomField);

    boolean updateDataMetaInfo(CommonDataMetaInfo commonDataMetaInfo);

    /**
     * Both methods return fastjson JSONObject values rather than typed objects or plain maps.
     */
    JSONObject selectDataMetaInfoWithAllFields(String dataName);

    List<JSONObject> selectDataRecordsWithAllFields(RecordSearchParameter queryParameter);

    @Transactional
    boolean createReadOnlyUser(String userName, String password, String dbName, Collection<String> tableNames, Collection<String> fieldNames);

    @Transactional
    boolean deleteReadOnlyUser(String userName, String password, String dbName);

    Set<String> selectAllTableNames();

    boolean checkUser(String userName);

    boolean checkTableExists(String tableName);

    boolean renameTable(String newName, String oldName);
}
