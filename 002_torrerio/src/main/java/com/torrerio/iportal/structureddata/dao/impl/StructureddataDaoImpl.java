/*
 * Runs every structured-data operation through a MyBatis session, each method naming one mapped
 * statement in the Structureddata namespace. Most methods pack their arguments into a fresh
 * HashMap under fixed keys and pass the statement's result straight back. The operations cover
 * table DDL (create, drop, copy, rename, add or rename columns), rows of a data meta-info table
 * keyed by dataid, column statistics, tile and record queries, feature edits, and database users
 * with granted permissions. The injected session is the only shared state, so nothing is cached
 * between calls. Order matters in only two methods: copyTable builds the structure before copying
 * rows, and createReadOnlyUser checks for the user before granting.
 */
package com.torrerio.iportal.structureddata.dao.impl;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.structureddata.commontypes.FeatureFilterParameter;
import com.torrerio.iportal.structureddata.commontypes.RecordSearchParameter;
import com.torrerio.iportal.structureddata.commontypes.TileQueryParameter;
import com.torrerio.iportal.structureddata.commontypes.UniqueItem;
import com.torrerio.iportal.structureddata.dao.StructureddataDao;
import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;
import com.torrerio.services.ietf.geojson.Feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.locationtech.jts.geom.Geometry;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * The bean is registered under the name structureddataDao, so anything looking it up by name
 * depends on this exact string.
 */
@Repository("structureddataDao")

public class StructureddataDaoImpl implements StructureddataDao {

    /**
     * Map keys read by the mapped statements; changing a constant's value changes which parameter
     * the SQL receives, so it must stay in step with the mapper.
     */
    private static final String dataTableNameKey = "dataTableName";
    private final static String fieldNameKey = "fieldName";
    private final static String dataIdKey = "dataid";
    private final static String tableNameKey = "tableName";
    private final static String paramKey = "param";

    @Autowired
    SqlSession session;

    @Override
    public void createDataTable(Map<String, Object> params) {
        // The caller's map goes to the statement unchanged, so it must already hold whatever keys
        // the createDataTable statement reads.
        session.update("Structureddata.createDataTable", params);
    }

    @Override
    public void dropTable(String tableName) {
        Map<String, Object> param = new HashMap<>();
        // The table name is wrapped under tableNameKey because the statement reads a named
        // parameter, not a bare string.
        param.put(tableNameKey, tableName);
        session.update("Structureddata.dropTable", param);
    }

    @Override
    public void addColumn(Map<String, Object> params) {
        session.update("Structureddata.addColumn", params);
    }

    @Override
    public void renameColumn(Map<String, Object> params) {
        session.update("Structureddata.renameColumn", params);
    }

    @Override
    public String selectTableName(String tableName) {
        // selectOne gives null when no row matches and throws when more than one does, so callers
        // can treat null as "not found".
        return session.selectOne("Structureddata.selectTableName", tableName);
    }

    @Override
    public String getPostgisVersion() {
        return session.selectOne("Structureddata.getPostgisVersion");
    }

    @Override
    public void createPostgisExtension() {
        session.update("Structureddata.createPostgisExtension");
    }

    @Override
    public void createDataMetaInfoTable() {
        session.update("Structureddata.createDataMetaInfoTable");
    }

    @Override
    public void insertDataMeta(CommonDataMetaInfo datasetInfo) {
        session.update("Structureddata.insertDataMeta", datasetInfo);
    }

    @Override
    public void insertDataMetaInfo(CommonDataMetaInfo datasetInfo) {
        session.update("Structureddata.insertDataMetaInfo", datasetInfo);
    }

    @Override
    public boolean deleteDataMeta(List<String> dataids) {
        if (CollectionUtils.isEmpty(dataids)) {
            // A null or empty id list returns false without a query; otherwise the result is true
            // however many rows the delete removed.
            return false;
        }
        session.delete("Structureddata.deleteDataMeta", dataids);
        return true;
    }

    @Override
    public void updateDataTableName(String dataid, String tableName) {
        Map<String, Object> param = new HashMap<>();
        param.put(dataIdKey, dataid);
        param.put(tableNameKey, tableName);
        session.update("Structureddata.updateDataTableName", param);
    }

    @Override
    public void updateDataFieldNames(String dataid, String fieldNames) {
        Map<String, Object> param = new HashMap<>();
        param.put(dataIdKey, dataid);
        // This key is a literal rather than a constant, so the statement must use exactly
        // "fieldNames".
        param.put("fieldNames", fieldNames);
        session.update("Structureddata.updateDataFieldNames", param);
    }

    @Override
    public String selectDataFieldNames(String dataid) {
        return session.selectOne("Structureddata.selectDataFieldNames", dataid);
    }

    @Override
    public String selectDataMetaInfoField(String dataid, String fieldName) {
        Map<String, Object> param = new HashMap<>();
        param.put(dataIdKey, dataid);
        param.put(fieldNameKey, fieldName);
        // The column to read is chosen by the caller through fieldName, so one statement serves
        // every meta-info field.
        return session.selectOne("Structureddata.selectDataMetaInfoField", param);
    }

    @Override
    public void updateDataMetaInfoField(String dataid, String fieldName, String fieldValue) {
        Map<String, Object> param = new HashMap<>();
        param.put(dataIdKey, dataid);
        param.put(fieldNameKey, fieldName);
        // Pairs with selectDataMetaInfoField: the same dataid and fieldName keys select the
        // column, and fieldValue is what gets written.
        param.put("fieldValue", fieldValue);
        session.update("Structureddata.updateDataMetaInfoField", param);
    }

    @Override
    public void updateDataFieldTypes(String dataid, String fieldTypes) {
        Map<String, Object> param = new HashMap<>();
        param.put(dataIdKey, dataid);
        param.put("fieldTypes", fieldTypes);
        session.update("Structureddata.updateDataFieldTypes", param);

    }

    @Override
    public String selectDataFieldTypes(String dataid) {
        return session.selectOne("Structureddata.selectDataFieldTypes", dataid);
    }

    @Override
    public String selectDataTableName(String dataid) {
        return session.selectOne("Structureddata.selectDataTableName", dataid);
    }

    @Override
    public CommonDataMetaInfo selectDataMeta(String dataid) {
        return session.selectOne("Structureddata.selectDataMeta", dataid);
    }

    @Override
    public String selectDataExtent(String tableName, String geometryFieldName) {
        Map<String, Object> param = new HashMap<>();
        param.put(tableNameKey, tableName);
        param.put("geometryFieldName", geometryFieldName);
        // The geometry column is named by the caller, so a table with several geometry columns
        // gets the extent of the one asked for.
        return session.selectOne("Structureddata.selectDataExtent", param);
    }

    @Override
    public void insertDataRow(Map<String, Object> params) {
        session.update("Structureddata.insertDataRow", params);
    }

    @Override
    public void insertDataRows(Map<String, Object> params) {
        session.update("Structureddata.insertDataRows", params);
    }

    @Override
    public int updateGeometryFieldByXYField(Map<String, Object> paramMap) {
        // Returns the affected-row count from the update, so zero means no row had its geometry
        // filled in.
        return session.update("Structureddata.updateGeometryFieldByXYField", paramMap);
    }

    @Override
    public List<UniqueItem> statisticDistinctValues(String dataTableName, String fieldName, int top) {
        Map<String, Object> param = new HashMap<>();
        param.put(dataTableNameKey, dataTableName);
        param.put(fieldNameKey, fieldName);
        // The top argument travels as "limit", capping how many distinct values come back.
        param.put("limit", top);
        return session.selectList("Structureddata.statisticDistinctValues", param);
    }

    @Override
    public Object selectMaxValue(String dataTableName, String fieldName) {
        Map<String, Object> param = new HashMap<>();
        param.put(dataTableNameKey, dataTableName);
        param.put(fieldNameKey, fieldName);
        // The result type depends on the column's database type, hence Object; an empty table
        // typically yields null.
        return session.selectOne("Structureddata.selectMaxValue", param);
    }

    @Override
    public Object selectMinValue(String dataTableName, String fieldName) {
        Map<String, Object> param = new HashMap<>();
        param.put(dataTableNameKey, dataTableName);
        param.put(fieldNameKey, fieldName);
        return session.selectOne("Structureddata.selectMinValue", param);
    }

    @Override
    public Object selectAverageValue(String dataTableName, String fieldName) {
        Map<String, Object> param = new HashMap<>();
        param.put(dataTableNameKey, dataTableName);
        param.put(fieldNameKey, fieldName);
        return session.selectOne("Structureddata.selectAverageValue", param);
    }

    @Override
    public Object selectStandardDeviationValue(String dataTableName, String fieldName) {
        Map<String, Object> param = new HashMap<>();
        param.put(dataTableNameKey, dataTableName);
        param.put(fieldNameKey, fieldName);
        return session.selectOne("Structureddata.selectStandardDeviationValue", param);
    }

    @Override
    public String selectColumnDataType(String tableName, String columnName) {
        Map<String, Object> param = new HashMap<>();
        param.put(tableNameKey, tableName);
        param.put("columnName", columnName);
        return session.selectOne("Structureddata.selectColumnDataType", param);
    }

    @Override
    public List<Map<String, String>> selectColumnNameAndTypes(String tableName) {
        Map<String, Object> param = new HashMap<>();
        param.put(tableNameKey, tableName);
        return session.selectList("Structureddata.selectColumnNameAndTypes", param);
    }

    @Override
    public List<Object> selectColumnValues(String dataTableName, String fieldName) {
        Map<String, Object> param = new HashMap<>();
        param.put(dataTableNameKey, dataTableName);
        param.put(fieldNameKey, fieldName);
        return session.selectList("Structureddata.selectColumnValues", param);
    }

    @Override
    public Map<String, Object> getDataTile(TileQueryParameter paramter) {
        Map<String, Object> param = new HashMap<>();
        // The whole parameter object goes under "param", so the statement reads nested properties
        // such as param.x rather than top-level keys.
        param.put(paramKey, paramter);
        return session.selectOne("Structureddata.getDataTile", param);
    }

    @Override
    public Map<String, Object> getPointOnSurfaceTile(TileQueryParameter paramter) {
        Map<String, Object> param = new HashMap<>();
        param.put(paramKey, paramter);
        return session.selectOne("Structureddata.getPointOnSurfaceTile", param);
    }

    @Override
    public Map<String, Object> getAggregationTile(TileQueryParameter parameter) {
        Map<String, Object> param = new HashMap<>();
        param.put(paramKey, parameter);
        // If the main aggregation query fails with an uncategorized SQL error, the same map is
        // retried against the MultiPoint variant; any other exception, or a failure of the retry,
        // reaches the caller.
        try {
            return session.selectOne("Structureddata.getAggregationTile", param);
        } catch (org.springframework.jdbc.UncategorizedSQLException e) {
            return session.selectOne("Structureddata.getAggregationTileMultiPoint", param);
        }
    }

    @Override
    public Map<String, Object> getSimplifiedPointDataTile(TileQueryParameter parameter) {
        Map<String, Object> param = new HashMap<>();
        param.put(paramKey, parameter);
        // Same wrapping as the other tile methods; only the statement id differs.
        return session.selectOne("Structureddata.getSimplifiedPointDataTile", param);
    }

    @Override
    public Integer selectDataRecordTotalCount(String dataTableName) {
        Map<String, Object> param = new HashMap<>();
        param.put(dataTableNameKey, dataTableName);
        return session.selectOne("Structureddata.selectDataRecordTotalCount", param);
    }

    @Override
    public List<Map<String, Object>> selectDataRecords(RecordSearchParameter recordSearchParameter) {
        Map<String, Object> param = new HashMap<>();
        param.put(paramKey, recordSearchParameter);
        return session.selectList("Structureddata.selectDataRecords", param);
    }

    @Override
    public List<Map<String, Object>> selectRecordsByFeatureFilter(FeatureFilterParameter filterParam) {
        Map<String, Object> param = new HashMap<>();
        param.put(paramKey, filterParam);
        return session.selectList("Structureddata.selectRecordsByFeatureFilter", param);
    }

    @Override
    public List<Map<String, Object>> selectRecordsByFeatureFilter(FeatureFilterParameter param, double simplifySize) {
        Map<String, Object> params = new HashMap<>();
        params.put(paramKey, param);
        params.put("simplifyLevel", simplifySize);
        return session.selectList("Structureddata.selectSimplifyRecords", params);
    }

    @Override
    public Integer selectRecordCountByFeatureFilter(FeatureFilterParameter filterParam) {
        Map<String, Object> param = new HashMap<>();
        param.put(paramKey, filterParam);
        // Uses the same filter wrapping as selectRecordsByFeatureFilter, so a count and its page
        // of records see identical conditions.
        return session.selectOne("Structureddata.selectRecordCountByFeatureFilter", param);
    }

    @Override
    public boolean updateFeature(Feature feature, CommonDataMetaInfo info, String geometryTableFieldName, Geometry geometry) {
        Map<String, Object> param = new HashMap<>();
        param.put("feature", feature);
        // The table name and EPSG code come straight from info, so info must not be null.
        param.put(tableNameKey, info.tableName);
        param.put("epsgCode", info.epsgCode);
        param.put("geometry", geometry);
        param.put("geometryTableFieldName", geometryTableFieldName);
        // True only when the update touched at least one row; a feature id that matches nothing
        // gives false rather than an error.
        return session.update("Structureddata.updateFeature", param) > 0;
    }

    @Override
    public boolean deleteFeatures(List<Object> list, CommonDataMetaInfo info) {
        // An empty id list or blank table name returns false with no query; info itself must not
        // be null because tableName is read before anything else.
        if (CollectionUtils.isEmpty(list) || StringUtils.isBlank(info.tableName)) {
            return false;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("featureIds", list);
        param.put(tableNameKey, info.tableName);
        session.delete("Structureddata.deleteFeatures", param);
        // True is returned once the delete is issued, whether or not any feature matched.
        return true;
    }

    @Override
    public boolean checkFeatureIdExist(String tableName, String featureId) {
        if (StringUtils.isBlank(featureId) || StringUtils.isBlank(tableName)) {
            return false;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("featureId", featureId);
        param.put(tableNameKey, tableName);
        // Any matching row counts as existing; the number of matches does not matter.
        List list = session.selectList("Structureddata.checkFeatureIdExist", param);
        return list.size() > 0;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean copyTable(String newTableName, String oldTableName) {
        Map<String, Object> params = new HashMap<>();
        params.put("newTableName", newTableName);
        params.put("oldTableName", oldTableName);
        // The structure is created first because the data copy inserts into the new table.
        session.update("Structureddata.copyTableStructure", params);
        // The result reflects inserted rows only: copying a table that has zero rows builds the
        // new table correctly yet returns false.
        return session.insert("Structureddata.copyTableData", params) > 0;
    }

    @Override
    public int selectDataEPSGByGeometry(String tableName, String geometryFieldName) {
        Map<String, Object> params = new HashMap<>();
        params.put(tableNameKey, tableName);
        params.put("geometryFieldName", geometryFieldName);
        // The selectOne result is unboxed to int, so the statement must return a row; a null
        // result throws a NullPointerException here.
        return session.selectOne("Structureddata.selectDataEPSGbyGeometry", params);
    }

    @Override
    public boolean updateDataMetaInfo(CommonDataMetaInfo metaInfo) {
        // The whole meta-info object is the parameter, and the result is true only when at least
        // one row changed.
        return session.update("Structureddata.updateDataMetaInfo", metaInfo) > 0;
    }

    @Override
    public JSONObject selectDataMetaInfoWithAllFields(String dataId) {
        // A blank id short-circuits to null, the same value a missing row gives.
        if (StringUtils.isBlank(dataId)) {
            return null;
        }
        return session.selectOne("Structureddata.selectDataMetaInfoWithAllFields", dataId);
    }

    @Override
    public List<JSONObject> selectDataRecordsWithAllFields(RecordSearchParameter recordSearchParameter) {
        // A null parameter or blank table name yields an empty list; unlike selectDataRecords, the
        // parameter object goes in directly rather than under "param".
        if (recordSearchParameter == null || StringUtils.isBlank(recordSearchParameter.dataTableName)) {
            return new ArrayList<>();
        }
        return session.selectList("Structureddata.selectDataRecordsWithAllFields", recordSearchParameter);
    }

    @Override
    @Transactional
    public boolean createReadOnlyUser(String username, String passwd, String database, Collection<String> tableNames,
                                      Collection<String> readonlyTables) {
        Map<String, Object> param = new HashMap<>();
        param.put("username", username);
        param.put("passwd", passwd);
        param.put("database", database);
        param.put("tableNames", tableNames);
        param.put("readonlyTables", readonlyTables);
        // The user is created only when checkUser finds none, but the grant runs every time, so a
        // repeat call re-grants to an existing user with the new table collections.
        if (!checkUser(username)) {
            session.update("Structureddata.addReadonlyUser", param);
        }
        session.update("Structureddata.grantPermissionForUser", param);
        // Always true when no exception occurs; under @Transactional a failed grant also rolls
        // back a user created in the same call.
        return true;
    }

    @Override
    @Transactional
    public boolean deleteReadOnlyUser(String username, String adminuser, String database) {
        Map<String, Object> param = new HashMap<>();
        // Any blank argument returns false before a statement runs.
        if (StringUtils.isAnyBlank(username, adminuser, database)) {
            return false;
        }
        param.put("username", username);
        param.put("adminuser", adminuser);
        param.put("database", database);
        // The admin user is passed along with the username and database to the delete statement.
        session.update("Structureddata.deleteReadonlyUser", param);
        return true;
    }

    @Override
    public Set<String> selectAllTableNames() {
        // Copying into a HashSet drops duplicate names and any order the query produced.
        return new HashSet<>(session.selectList("Structureddata.selectAllTableNames"));
    }

    @Override
    public boolean checkUser(String userName) {
        // True when the query returns at least one row for the name; createReadOnlyUser relies on
        // this to skip user creation.
        return CollectionUtils.isNotEmpty(session.selectList("Structureddata.checkUser", userName));
    }

    @Override
    public boolean checkTableExists(String tableName) {
        if (StringUtils.isBlank(tableName)) {
            return false;
        }
        // Any non-null result means the table exists; the value itself is not inspected.
        Object isExistTable = session.selectOne("Structureddata.checkTableExists", tableName);
        return isExistTable != null;
    }

    @Override
    public boolean renameTable(String tableName, String newTableName) {
        // Both names must be non-blank or the method returns false without renaming.
        if (StringUtils.isAnyBlank(tableName, newTableName)) {
            return false;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("oldTableName", tableName);
        param.put("newTableName", newTableName);
        session.update("Structureddata.renameTable", param);
        return true;
    }
}
