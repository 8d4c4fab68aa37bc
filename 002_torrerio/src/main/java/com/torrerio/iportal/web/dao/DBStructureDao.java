/*
 * Schema-level database operations: reading a table's columns as a name-to-DBColumnInfo map,
 * adding columns, creating or dropping tables and indexes, renaming tables and removing foreign
 * keys. Some methods target one database only, as their names show: a fixed-length index for
 * MySQL, sequences and id triggers for Oracle, and a TEXT column index for DM.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.DBColumnInfo;

import java.util.Map;
import java.util.Set;

public interface DBStructureDao {
    boolean addColumn(String tableName, DBColumnInfo dbColumnInfo);

    Map<String, DBColumnInfo> getTableStructure(String tableName);

    boolean createTable(String ddl);

    boolean createTableIndex(String tableName, String indexColumns);

    /**
     * Creates one index spanning several columns, under the given index name.
     */
    boolean createTableJointIndex(String tableName, String[] indexColumns,String idexName);

    boolean createFixedLengthTableIndexForMysql(String tableName, String indexColumns, int length);

    Set<String> getColumnIndex(String tableName, String indexColumns);

    boolean indexExist(String tableName, String indexColumns);

    boolean dropTable(String tableName);

    Set<String> getTableForeignKeys(String tableName);

    boolean deleteTableForeignKeys(String tableName, Set<String> foreignKeys);

    boolean alterTableName(String srcTable, String destTable);

    void alterDataItemsSizeType();

    void clearTable(String tableName);

    void createOracleSequence(String sequenceName, int increment, int minvalue, int maxvalue, int cache, boolean cycle, boolean order);

    void createOracleIdTrigger(String tableName);

    Set<String> getOracleSequences();

    boolean createDMTableIndexForTEXTColumn(String tableName, String indexColumns);
}
