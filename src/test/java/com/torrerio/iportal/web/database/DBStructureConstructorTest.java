/*
 * Reads the current table definitions from DBStructureConstructor and checks that every
 * foreign-key column of service_servicegroup has the same column type as the column it references.
 */
package com.torrerio.iportal.web.database;

import static org.junit.Assert.assertEquals;

import com.torrerio.iportal.web.commontypes.DBColumnInfo;

import java.util.Map;

import org.junit.Test;

/**
 * The portal's table definitions.
 */
public class DBStructureConstructorTest {

    @Test
    public void serviceGroupMembersReferenceTheIdsWithTheirType() {
        Map<String, Map<String, DBColumnInfo>> tables = DBStructureConstructor.getInstance().getCurrentTablesStructure();
        for (DBColumnInfo column : tables.get("service_servicegroup").values()) {
            if (column.isForeignKey) {
                // The column name is the failure message, so a mismatch names the column. A
                // referenced table or column that is absent from the definitions ends in a
                // NullPointerException instead.
                assertEquals(column.columnName, tables.get(column.fkRefTableName).get(column.fkRefColumnName).columnType,
                        column.columnType);
            }
        }
    }
}
