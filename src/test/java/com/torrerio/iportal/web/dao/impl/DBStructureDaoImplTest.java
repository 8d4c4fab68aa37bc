/*
 * Checks DBStructureDaoImpl's index lookups and table-structure mapping on a SQLite file. setUp
 * registers a fresh IportalDatabaseContextBuilder singleton carrying SQLite pool info, and opens a
 * c3p0 pool on a file in the class-wide temporary folder. It creates a maps table with an index on
 * userName if they are missing, then hands the pool to the DAO. tearDown closes the pool and
 * clears the builder singleton.
 */
package com.torrerio.iportal.web.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.torrerio.iportal.web.commontypes.DBColumnInfo;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The schema lookups the portal's database upgrade relies on, against a SQLite database in a
 * temporary folder.
 */
public class DBStructureDaoImplTest {

    // One folder for the class: a pooled SQLite connection may outlive its test, and a file deleted under it fails.
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Opened per test in setUp and closed in tearDown.
     */
    private ComboPooledDataSource dataSource;

    private DBStructureDaoImpl dao;

    @Before
    public void setUp() throws Exception {
        DataSourceConnectionPoolInfo info = new DataSourceConnectionPoolInfo();
        info.dbType = DataSourceConnectionPoolInfo.DataBaseType.SQLITE;
        // A new builder singleton holds the SQLite pool info while the test runs; no database
        // context is connected here.
        IportalDatabaseContextBuilder.setInstance(new IportalDatabaseContextBuilder());
        IportalDatabaseContextBuilder.getInstance().setDataSourceConnectionPoolInfo(info);

        dataSource = new ComboPooledDataSource();
        // The driver class comes from the same database type as the pool info, so both name
        // SQLite.
        dataSource.setDriverClass(info.dbType.getDriverClassName());
        dataSource.setJdbcUrl("jdbc:sqlite:" + new File(folder.getRoot(), "iportal.db").getAbsolutePath());
        // IF NOT EXISTS is needed because the file sits in the class folder and outlasts each
        // test, so the second setUp finds the table and index already there.
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE IF NOT EXISTS maps (id INTEGER PRIMARY KEY, userName VARCHAR(255) NOT NULL, "
                    + "title VARCHAR(255), visitCount INTEGER)");
            // The only index is on userName, so title has none.
            statement.execute("CREATE INDEX IF NOT EXISTS idx_maps_username ON maps (userName)");
        }
        dao = new DBStructureDaoImpl();
        // The pool is assigned straight to the DAO's field.
        dao.dataSource = dataSource;
    }

    @After
    public void tearDown() {
        dataSource.close();
        // Cleared, so later tests do not inherit this builder.
        IportalDatabaseContextBuilder.setInstance(null);
    }

    @Test
    public void indexesAreFoundByColumnAndByName() {
        // getColumnIndex gives the names of the indexes covering a column: {idx_maps_username} for
        // userName, and an empty set for title.
        assertEquals(Collections.singleton("idx_maps_username"), dao.getColumnIndex("maps", "userName"));
        assertTrue(dao.getColumnIndex("maps", "title").isEmpty());
        assertTrue(dao.indexExist("maps", "idx_maps_username"));
        assertFalse(dao.indexExist("maps", "idx_maps_title"));
    }

    @Test
    public void tableStructureMapsColumnTypesAndNullability() {
        Map<String, DBColumnInfo> structure = dao.getTableStructure("maps");
        // INTEGER maps to INT and VARCHAR(255) to STRING; userName, declared NOT NULL, reads as
        // not nullable, and title as nullable.
        assertEquals(DBColumnInfo.ColumnType.INT, structure.get("visitCount").columnType);
        assertEquals(DBColumnInfo.ColumnType.STRING, structure.get("title").columnType);
        assertFalse(structure.get("userName").isNullable);
        assertTrue(structure.get("title").isNullable);
        // An unknown table gives an empty map rather than an exception.
        assertTrue(dao.getTableStructure("no_such_table").isEmpty());
    }
}
