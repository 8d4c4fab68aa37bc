/*
 * Manages the portal database schema through a MyBatis session and a c3p0 connection pool: it
 * creates tables, indexes, Oracle sequences and triggers, adds columns, renames tables and drops
 * foreign keys. Schema changes run as named "DBStructure" mapped statements, each given a
 * parameter map whose keys those statements read. Inspection of columns, indexes and foreign keys
 * instead borrows a pooled JDBC connection and walks DatabaseMetaData. Both paths depend on the
 * database type read once from the shared pool info, which selects the schema name, the table-name
 * form used in metadata lookups and several vendor-only statements. Metadata reads log SQL
 * failures and return an empty or partial result instead of throwing.
 */
package com.torrerio.iportal.web.dao.impl;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.resourcepool.TimeoutException;
import com.torrerio.iportal.web.commontypes.DBColumnInfo;
import com.torrerio.iportal.web.dao.DBStructureDao;
import com.torrerio.iportal.web.database.ColumnTypeMatcher;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository(value = "dbStructureDao")
public class DBStructureDaoImpl implements DBStructureDao
{
    /**
     * MyBatis session that runs every mapped schema statement and also the DM schema-name query in
     * getSchemaName.
     */
    @Autowired
    public SqlSession session;

    /**
     * Supplies the raw connections for the metadata reads; each method hands its connection to
     * SQLiteUtil in a finally block, together with its result set.
     */
    @Autowired
    public ComboPooledDataSource dataSource;

    /**
     * Parameter-map key under which the mapped statements read the table name; shared so that
     * every method and the statements agree on the same key.
     */
    private static final String tableNameKey = "tableName";

    private static final String columnNameKey = "columnName";

    /**
     * Read once, when the bean is constructed. Its dbType steers the schema lookup, the table-name
     * normalisation and the vendor-only branches, so a different database type needs a new
     * instance.
     */
    private DataSourceConnectionPoolInfo dataSourcePoolInfo = IportalDatabaseContextBuilder.getInstance()
            .getDataSourceConnectionPoolInfo();

    /**
     * Turns DBColumnInfo column types into SQL type text for the current database type; only
     * addColumn uses it.
     */
    private ColumnTypeMatcher columnTypeMatcher = new ColumnTypeMatcher(dataSourcePoolInfo.dbType);

    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    private static final LocLogger logger = LogUtil.getLocLogger(DBStructureDaoImpl.class, resourceManager);

    /**
     * Maps lower-case table names to the id of the mapped statement that creates that table. It is
     * filled once at class load and only read afterwards. createTable looks names up here, so each
     * new table needs both an entry and a matching statement.
     */
    private static final Map<String, String> statementIdsByTable = new HashMap<>();
    
    static
    {
        statementIdsByTable.put("user_infos", "DBStructure.createUserInfos");
        statementIdsByTable.put("maps", "DBStructure.createMaps");
        statementIdsByTable.put("insightsworkspaces", "DBStructure.createInsightsWorkspaces");
        statementIdsByTable.put("layers", "DBStructure.createLayers");
        statementIdsByTable.put("servicerooturls", "DBStructure.createServiceRootUrls");
        statementIdsByTable.put("services", "DBStructure.createServices");
        statementIdsByTable.put("servicemaplist", "DBStructure.createServiceMapList");
        statementIdsByTable.put("map_dashboard", "DBStructure.createMapDashboard");
        statementIdsByTable.put("tag", "DBStructure.createTag");
        statementIdsByTable.put("permission", "DBStructure.createPermission");
        statementIdsByTable.put("homeconfigs", "DBStructure.createHomeConfigs");
        statementIdsByTable.put("properties", "DBStructure.createProperties");
        statementIdsByTable.put("apps", "DBStructure.createApps");
        statementIdsByTable.put("dataitems", "DBStructure.createDataItems");
        statementIdsByTable.put("dataitemservices", "DBStructure.createDataItemServices");
        statementIdsByTable.put("dataitemcheckinfo", "DBStructure.createDataItemCheckInfo");
        statementIdsByTable.put("dataitemservicescheckinfo", "DBStructure.createDataItemServicesCheckInfo");
        statementIdsByTable.put("groupinfos", "DBStructure.createGroupInfos");
        statementIdsByTable.put("groupmembers", "DBStructure.createGroupMembers");
        statementIdsByTable.put("groupapplyinfo", "DBStructure.createGroupApplyInfo");
        statementIdsByTable.put("groupinviteinfo", "DBStructure.createGroupInviteInfo");
        statementIdsByTable.put("mapvisitdetail", "DBStructure.createMapVisitDetail");
        statementIdsByTable.put("message", "DBStructure.createMessage");
        statementIdsByTable.put("scenes", "DBStructure.createScenes");
        statementIdsByTable.put("servicescenelist", "DBStructure.createServiceSceneList");
        statementIdsByTable.put("directoryinfos", "DBStructure.createDirectoryInfos");
        statementIdsByTable.put("directoryresources", "DBStructure.createDirectoryResources");
        statementIdsByTable.put("managermodulepermissions", "DBStructure.createManagerModulePermissions");
        statementIdsByTable.put("departmentnodes", "DBStructure.createDepartmentNodes");
        statementIdsByTable.put("departmentmembers", "DBStructure.createDepartmentMembers");
        statementIdsByTable.put("departmentadmins", "DBStructure.createDepartmentAdmins");
        statementIdsByTable.put("notebooks", "DBStructure.createNotebooks");
        statementIdsByTable.put("notebook_usertoken", "DBStructure.createNotebookUsertoken");
        // The statement id here does not follow the table name, so it cannot be derived from the
        // key.
        statementIdsByTable.put("keycodes", "DBStructure.createKey");
        statementIdsByTable.put("proxyserviceaccessrecords", "DBStructure.createProxyServiceAccessRecords");
        statementIdsByTable.put("userextension", "DBStructure.createUserExtension");
        statementIdsByTable.put("operationrecord", "DBStructure.createOperationRecord");
        statementIdsByTable.put("accesscount", "DBStructure.createAccessCount");
        statementIdsByTable.put("servicegroup", "DBStructure.createServiceGroup");
        statementIdsByTable.put("service_servicegroup", "DBStructure.createServiceServiceGroup");
        statementIdsByTable.put("layers3d", "DBStructure.createLayers3D");
        statementIdsByTable.put("builderapps", "DBStructure.createBuilderApps");
        statementIdsByTable.put("userlogininfos", "DBStructure.createUserLoginInfos");
        statementIdsByTable.put("datadownloadrecords", "DBStructure.createDataDownloadRecords");
        statementIdsByTable.put("stat_service_visitcount_perhour", "DBStructure.createStatServiceVisitCountPerHour");
        statementIdsByTable.put("stat_service_visit_id_time", "DBStructure.createStatServiceVisitIdTime");
        statementIdsByTable.put("stat_map_visitcount_perhour", "DBStructure.createStatMapVisitCountPerHour");
        statementIdsByTable.put("stat_map_visit_id_time", "DBStructure.createStatMapVisitIdTime");
        statementIdsByTable.put("stat_data_downloadcount_perhour", "DBStructure.createStatDataDownloadCountPerHour");
        statementIdsByTable.put("stat_data_download_id_time", "DBStructure.createStatDataDownloadIdTime");
        statementIdsByTable.put("stat_summary", "DBStructure.createStatSummary");
        statementIdsByTable.put("user_count_snapshot", "DBStructure.createUserCountSnapshot");
        statementIdsByTable.put("resource_count_snapshot", "DBStructure.createResourceCountSnapshot");
        statementIdsByTable.put("relationship_storage_id", "DBStructure.createRelationshipStorageId");
        statementIdsByTable.put("stat_key_visitcount_perhour", "DBStructure.createStatKeyVisitCountPerHour");
        statementIdsByTable.put("data_registration", "DBStructure.createDataRegistration");
        statementIdsByTable.put("resource_apply_info", "DBStructure.createResourceApplyInfo");
        statementIdsByTable.put("key_maxcount_apply_info", "DBStructure.createKeyMaxcountApplyInfo");
        statementIdsByTable.put("tile_storage_id", "DBStructure.createTileStorageId");
        statementIdsByTable.put("webmaps", "DBStructure.createWebMaps");
        statementIdsByTable.put("spatial_permission", "DBStructure.createSpatialPermission");
        statementIdsByTable.put("ui_config_locale", "DBStructure.createUiConfigLocale");
        statementIdsByTable.put("third_party_directory_resource", "DBStructure.createThirdPartyDirectoryResource");
        statementIdsByTable.put("news", "DBStructure.createNews");
        statementIdsByTable.put("feedback", "DBStructure.createFeedback");
        statementIdsByTable.put("monitor_node_info", "DBStructure.createMonitorNodeInfo");
        statementIdsByTable.put("scene_access_record", "DBStructure.createSceneAccessRecord");
        statementIdsByTable.put("stat_scene_visitcount_perhour", "DBStructure.createSceneVisitCountPerHour");
        statementIdsByTable.put("stat_scene_visit_id_time", "DBStructure.createSceneVisitIdTime");
        statementIdsByTable.put("resource_custom_field_config", "DBStructure.createResourceCustomFieldConfig");
        statementIdsByTable.put("resource_custom_field_value", "DBStructure.createResourceCustomFieldValue");
        statementIdsByTable.put("keycode_resource", "DBStructure.createKeycodeResource");
        statementIdsByTable.put("data_access_record", "DBStructure.createDataAccessRecord");
        statementIdsByTable.put("resource_files", "DBStructure.createResourceFiles");
        statementIdsByTable.put("store_files", "DBStructure.createStoreFiles");
        statementIdsByTable.put("store_files_binary", "DBStructure.createStoreFilesBinary");
        statementIdsByTable.put("service_subres", "DBStructure.createServiceSubResource");
        statementIdsByTable.put("resource_quota", "DBStructure.createResourceQuota");
        statementIdsByTable.put("credential", "DBStructure.createCredential");
        statementIdsByTable.put("buildinmap", "DBStructure.createBuildinMap");
        statementIdsByTable.put("user_recent_resource", "DBStructure.createUserRecentResource");
        statementIdsByTable.put("user_favorite_resource", "DBStructure.createUserFavoriteResource");
        statementIdsByTable.put("gpa_model", "DBStructure.createGPAModel");
        statementIdsByTable.put("gpa_model_content", "DBStructure.createGPAModelContent");
        statementIdsByTable.put("gpa_jobs", "DBStructure.createGPAJobs");
        statementIdsByTable.put("gpa_tools", "DBStructure.createGPATools");
        statementIdsByTable.put("image_x", "DBStructure.createImageXResource");
        statementIdsByTable.put("design_3d", "DBStructure.createDesign3D");
        statementIdsByTable.put("data_shared_dir", "DBStructure.createDataSharedDir");
        statementIdsByTable.put("resource_check_info", "DBStructure.createResourceCheckInfo");
        statementIdsByTable.put("registered_user_check_info", "DBStructure.createRegisteredUserCheckInfo");
        statementIdsByTable.put("oidc_authorization_grants", "DBStructure.createOidcAuthorizationGrants");
    }

    /**
     * Puts every sequence setting into the map under its own parameter name and runs a single
     * Oracle statement; the order and cycle flags reach the statement as plain booleans.
     */
    @Override
    public void createOracleSequence(String tableName, int minVal, int maxVal, int step, int cache, boolean order, boolean cycle)
    {
        Map<String, Object> params = new HashMap<>();
        params.put(tableNameKey, tableName);
        params.put("minVal", minVal);
        params.put("maxVal", maxVal);
        params.put("step", step);
        params.put("cache", cache);
        params.put("order", order);
        params.put("cycle", cycle);
        session.update("DBStructure.createOracleSequence", params);
    }

    @Override
    public void createOracleIdTrigger(String tableName)
    {
        Map<String, Object> params = new HashMap<>();
        params.put(tableNameKey, tableName);
        session.update("DBStructure.createOracleIdTrigger", params);
    }

    /**
     * Copies the names into a HashSet so that callers can test membership quickly; any duplicate
     * names collapse into one and the list order is lost.
     */
    @Override
    public Set<String> getOracleSequences()
    {
        List<String> sequenceNames = session.selectList("DBStructure.getOracleSequences");
        return new HashSet<>(sequenceNames);
    }

    /**
     * Reports success only when the driver returns a positive update count for the DM index
     * statement.
     */
    @Override
    public boolean createDMTableIndexForTEXTColumn(String tableName, String columnName)
    {
        Map<String, Object> params = new HashMap<>();
        params.put(tableNameKey, tableName);
        params.put(columnNameKey, columnName);
        return session.update("DBStructure.createDMTableIndexForTEXTColumn", params) > 0;
    }

    /**
     * Chooses statements from the column's flags. A unique column is added first and then indexed,
     * an order the index needs because the column must already exist. Any other column is added
     * plainly, and a references clause follows only on DM with isForeignKey set. Returns true
     * whenever no statement throws.
     */
    @Override
    public boolean addColumn(String tableName, DBColumnInfo columnInfo)
    {
        Map<String, Object> params = new HashMap<>();
        params.put(tableNameKey, tableName);
        // The type text comes from the matcher built for the current database type, so the same
        // ColumnType can produce different SQL on each vendor.
        params.put("columnType", columnTypeMatcher.getDBColumnTypeStr(columnInfo.columnType));
        params.put("columnInfo", columnInfo);
        if (columnInfo.isUnique)
        {
            session.update("DBStructure.addUniqueColumn", params);
            session.update("DBStructure.addUniqueIndex", params);
        }
        else
        {
            session.update("DBStructure.addColumn", params);
            if(DataSourceConnectionPoolInfo.DataBaseType.DM.equals(dataSourcePoolInfo.dbType) && columnInfo.isForeignKey){
                session.update("DBStructure.addColumnForeignReferences", params);
            }
        }
        return true;
    }

    /**
     * Reads the table's columns from JDBC metadata, not through MyBatis, and keys them by the
     * column name exactly as the driver reports it. Every entry is given size 0. On SQLException
     * the error is logged and the map built so far, possibly empty, is returned.
     */
    @Override
    public Map<String, DBColumnInfo> getTableStructure(String tableName)
    {
        Map<String, DBColumnInfo> columnInfos = new HashMap<>();
        Connection connection = null;
        ResultSet resultSet = null;
        try
        {
            connection = dataSource.getConnection();
            // The catalog is null and the schema comes from getSchemaName, which is null on
            // databases other than Oracle and DM, so there the schema does not narrow the search.
            // The table name passes through normalizeTableName first.
            resultSet = connection.getMetaData().getColumns(null, getSchemaName(),
                    normalizeTableName(tableName), null);
            while (resultSet.next())
            {
                String columnName = resultSet.getString("COLUMN_NAME");
                // Both columnNullable and columnNullableUnknown count as nullable; only an
                // explicit columnNoNulls marks the column as required.
                boolean isNullable = resultSet.getInt("NULLABLE") !=
                        DatabaseMetaData.columnNoNulls;
                int dataType = resultSet.getInt("DATA_TYPE");
                // Type codes not listed below, such as DATE or CLOB, keep this STRING default.
                DBColumnInfo.ColumnType columnType = DBColumnInfo.ColumnType.STRING;
                switch (dataType)
                {
                    case Types.FLOAT:
                    case Types.DOUBLE:
                    // driver-specific floating-point type code
                    case 101:
                    {
                        columnType = DBColumnInfo.ColumnType.DOUBLE;
                    }
                    break;
                    // DECIMAL and NUMERIC map to INT whatever their scale, so a numeric column
                    // holding fractions is still reported as INT.
                    case Types.INTEGER:
                    case Types.DECIMAL:
                    case Types.NUMERIC:
                    {
                        columnType = DBColumnInfo.ColumnType.INT;
                    }
                    break;
                    case Types.VARCHAR:
                    {
                        columnType = DBColumnInfo.ColumnType.STRING;
                    }
                    break;
                }
                columnInfos.put(columnName, new DBColumnInfo(columnName, 0, columnType, isNullable));
            }
        }
        catch (SQLException e)
        {
            // A pool checkout timeout arrives with c3p0's TimeoutException as its cause. That case
            // is logged as a connection error, with the stack trace only at debug level; every
            // other failure is warned with its full trace.
            if (e.getCause() != null && e.getCause().getClass().equals(TimeoutException.class))
            {
                logger.warn(IPortalResource.DATABASEEXCEPTION_CONNECT_ERROR);
                logger.debug(e.getMessage(), e);
            }
            else
            {
                logger.warn(e.getMessage(), e);
            }
        }
        finally
        {
            SQLiteUtil.close(resultSet, null, connection);
        }
        return columnInfos;
    }

    /**
     * tableName must be a key of statementIdsByTable. The looked-up statement runs with no
     * parameters, and true is returned whenever it does not throw.
     */
    @Override
    public boolean createTable(String tableName)
    {
        session.update(statementIdsByTable.get(tableName));
        return true;
    }

    @Override
    public boolean createTableIndex(String tableName, String columnName)
    {
        Map<String, Object> params = new HashMap<>();
        params.put(tableNameKey, tableName);
        params.put(columnNameKey, columnName);
        session.update("DBStructure.createTableIndex", params);
        return true;
    }
    
    /**
     * The caller chooses the index name; the whole columnNames array goes to the statement, which
     * lists the columns in the array's order.
     */
    @Override
    public boolean createTableJointIndex(String tableName, String[] columnNames, String indexName)
    {
        Map<String, Object> params = new HashMap<>();
        params.put(tableNameKey, tableName);
        params.put("columnNames", columnNames);
        params.put("indexName", indexName);
        session.update("DBStructure.createTableJointIndex", params);
        return true;
    }

    /**
     * Only MySQL runs the statement, with indexLength as the index prefix length; on any other
     * database nothing runs and the method returns false.
     */
    @Override
    public boolean createFixedLengthTableIndexForMysql(String tableName, String columnName, int indexLength)
    {
        Map<String, Object> params = new HashMap<>();
        params.put(tableNameKey, tableName);
        params.put(columnNameKey, columnName);
        if (DataSourceConnectionPoolInfo.DataBaseType.MYSQL.equals(dataSourcePoolInfo.dbType))
        {
            params.put("indexLength", indexLength);
            session.update("DBStructure.createFixedLengthTableIndex", params);
            return true;
        }
        return false;
    }

    /**
     * Collects the names of every index, unique or not, that includes the column. An index over
     * several columns yields one row per column, so its name is added once, when its row for this
     * column matches.
     */
    @Override
    public Set<String> getColumnIndex(String tableName, String columnName)
    {
        Connection connection = null;
        ResultSet resultSet = null;
        Set<String> indexNames = new HashSet<>();
        try
        {
            connection = dataSource.getConnection();
            // Passing false for unique asks for all indexes. approximate is true only on Oracle,
            // which lets the driver answer from stored statistics instead of computing exact ones.
            resultSet = connection.getMetaData().getIndexInfo(null, getSchemaName(),
                    normalizeTableName(tableName), false, (dataSourcePoolInfo.dbType ==
                    DataSourceConnectionPoolInfo.DataBaseType.ORACLE));
            while (resultSet.next())
            {
                // Statistic rows carry a null COLUMN_NAME and never match. The comparison is
                // case-sensitive, so columnName must be in the case the driver reports.
                if (columnName.equals(resultSet.getString("COLUMN_NAME")))
                {
                    indexNames.add(resultSet.getString("INDEX_NAME"));
                }
            }
        }
        catch (SQLException e)
        {
            // Here a timeout is recognised by c3p0's message text, not by the cause class that
            // getTableStructure checks.
            if (e.getMessage().contains("An attempt by a client to checkout a Connection has timed out"))
            {
                logger.warn(IPortalResource.DATABASEEXCEPTION_CONNECT_ERROR);
                logger.debug(e.getMessage(), e);
            }
            else
            {
                logger.warn(e.getMessage(), e);
            }
        }
        finally
        {
            SQLiteUtil.close(resultSet, null, connection);
        }

        return indexNames;
    }

    /**
     * Scans the same index metadata as getColumnIndex but stops at the first row whose INDEX_NAME
     * equals indexName. Returning from inside try still runs the finally block, so the connection
     * is handed back in every case. Returns false when nothing matches or an SQLException occurs.
     */
    @Override
    public boolean indexExist(String tableName, String indexName)
    {
        Connection connection = null;
        ResultSet resultSet = null;
        try
        {
            connection = dataSource.getConnection();
            resultSet = connection.getMetaData().getIndexInfo(null, getSchemaName(),
                    normalizeTableName(tableName), false, (dataSourcePoolInfo.dbType ==
                    DataSourceConnectionPoolInfo.DataBaseType.ORACLE));
            while (resultSet.next())
            {
                if (indexName.equals(resultSet.getString("INDEX_NAME")))
                {
                    return true;
                }
            }
        }
        catch (SQLException e)
        {
            if (e.getMessage().contains("An attempt by a client to checkout a Connection has timed out"))
            {
                logger.warn(IPortalResource.DATABASEEXCEPTION_CONNECT_ERROR);
                logger.debug(e.getMessage(), e);
            }
            else
            {
                logger.warn(e.getMessage(), e);
            }
        }
        finally
        {
            SQLiteUtil.close(resultSet, null, connection);
        }
        return false;
    }

    @Override
    public boolean dropTable(String tableName)
    {
        // Here the bare table name is the whole parameter object, not a map under tableNameKey.
        session.update("DBStructure.dropTable", tableName);
        return true;
    }

    /**
     * Returns the distinct foreign-key names declared on the table. getImportedKeys gives one row
     * per column of each key, so a two-column key appears twice and the set keeps it once. Rows
     * with a blank FK_NAME are skipped.
     */
    @Override
    public Set<String> getTableForeignKeys(String tableName) {
        Connection connection = null;
        ResultSet resultSet = null;
        Set<String> fks = new HashSet<>();
        try
        {
            connection = dataSource.getConnection();
            resultSet = connection.getMetaData().getImportedKeys(null, getSchemaName(), normalizeTableName(tableName));
            while (resultSet.next())
            {
                String fkName = resultSet.getString("FK_NAME");
                if(StringUtils.isNotBlank(fkName)){
                    fks.add(fkName);
                }
            }
        }
        catch (SQLException e) {
            if (e.getMessage().contains("An attempt by a client to checkout a Connection has timed out"))
            {
                logger.warn(IPortalResource.DATABASEEXCEPTION_CONNECT_ERROR);
                logger.debug(e.getMessage(), e);
            }
            else
            {
                logger.warn(e.getMessage(), e);
            }
        } finally {
            SQLiteUtil.closeQuietly(resultSet, null, connection);
        }
        return fks;
    }

    /**
     * Does nothing and returns false when tableName is blank or the set is null or empty.
     * Otherwise it runs one drop statement per key and returns true.
     */
    @Override
    public boolean deleteTableForeignKeys(String tableName, Set<String> foreignKeys)
    {
        boolean delete = false;
        if(StringUtils.isNotBlank(tableName) && CollectionUtils.isNotEmpty(foreignKeys))
        {
            Map<String, Object> params = new HashMap<>();
            params.put(tableNameKey, tableName);
            for(String foreignKey : foreignKeys)
            {
                // The same map is reused on every pass: tableName stays fixed and foreignKey is
                // overwritten before each synchronous update, so each statement sees exactly one
                // key.
                params.put("foreignKey", foreignKey);
                session.update("DBStructure.deleteTableForeignKey", params);
            }
            delete = true;
        }
        return delete;
    }

    @Override
    public boolean alterTableName(String oldTableName, String newTableName) {
        // Old and new names go under their own keys, not tableNameKey.
        Map<String, Object> params = new HashMap<>();
        params.put("oldTableName", oldTableName);
        params.put("newTableName", newTableName);
        session.update("DBStructure.alterTableName", params);
        return true;
    }

    /**
     * Runs only when pool info is present and the database is MySQL; on any other database the
     * call does nothing.
     */
    @Override
    public void alterDataItemsSizeType()
    {
        if(dataSourcePoolInfo != null && DataSourceConnectionPoolInfo.DataBaseType.MYSQL.equals(dataSourcePoolInfo.dbType))
        {
            session.update("DBStructure.alterDataItemsSizeType");
        }
    }

    @Override
    public void clearTable(String tableName) {
        // As in dropTable, the bare table name is passed as the parameter object.
        session.update("DBStructure.clearTable", tableName);
    }

    /**
     * On Oracle, an unquoted user name is upper-cased, and a quoted one keeps its case once the
     * quotes are removed: scott gives SCOTT, and "Portal" gives Portal. On DM, the schema is
     * fetched from the database with a mapped query on each call. On any other database the result
     * is null.
     */
    private String getSchemaName()
    {
        String schemaName = null;
        if (dataSourcePoolInfo.dbType == DataSourceConnectionPoolInfo.DataBaseType.ORACLE)
        {
            String userName = dataSourcePoolInfo.username;
            String keyWords = "\"";
            if (userName.indexOf(keyWords) == -1)
            {
                schemaName = userName.toUpperCase();
            }
            else
            {
                schemaName = userName.replace(keyWords, "");
            }
        }
        else if (dataSourcePoolInfo.dbType == DataSourceConnectionPoolInfo.DataBaseType.DM) {
            schemaName = session.selectOne("DBStructure.getConnectSchema");
        }
        return schemaName;
    }

    /**
     * Only on Oracle, and only for two table names, is anything shortened. Both names are 31
     * characters long, so substring(0, 30) drops the final r; for example,
     * stat_service_visitcount_perhour becomes stat_service_visitcount_perhou. Every other name,
     * and every name on other databases, is returned unchanged. All metadata lookups pass through
     * here.
     */
    private String normalizeTableName(String tableName)
    {
        String normalizedName = tableName;
        if (dataSourcePoolInfo.dbType == DataSourceConnectionPoolInfo.DataBaseType.ORACLE)
        {
            if (tableName.equals("stat_data_downloadcount_perhour") ||
                    tableName.equals("stat_service_visitcount_perhour"))
            {
                normalizedName = tableName.substring(0, 30);
            }
        }
        return normalizedName;
    }
}
