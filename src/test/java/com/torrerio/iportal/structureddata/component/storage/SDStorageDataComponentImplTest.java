/*
 * reStorageData must report a DataException when inserting rows into a re-imported table fails. It
 * must also drop exactly one table, which is not the stored smp1_roads. The structured-data
 * component is a proxy that returns stored metadata, records the names of dropped tables and
 * throws ImportException on insert. The storage manager singleton is replaced by one that reports
 * a working PostGIS connection.
 */
package com.torrerio.iportal.structureddata.component.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.torrerio.iportal.preparatorydata.commontypes.RowInfo;
import com.torrerio.iportal.preparatorydata.commontypes.StorageInfo;
import com.torrerio.iportal.structureddata.commontypes.ImportException;
import com.torrerio.iportal.structureddata.component.StructureddataComponent;
import com.torrerio.iportal.structureddata.storage.StorageManager;
import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;
import com.torrerio.iportal.web.commontypes.FieldType;
import com.torrerio.services.components.DataException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class SDStorageDataComponentImplTest {

    /**
     * Taken when the test object is built, before any test swaps the singleton, so restore can put
     * it back.
     */
    private final StorageManager originalStorageManager = StorageManager.getInstance();

    /**
     * Both static hooks are reset after each test, so the replaced manager and the proxy component
     * do not reach other tests.
     */
    @After
    public void restore() {
        StorageManager.setInstance(originalStorageManager);
        SDStorageDataComponentImpl.setStructureddataComponent(null);
    }

    @Test
    public void aFailedReImportKeepsTheOldTable() {
        List<String> droppedTables = new ArrayList<>();
        StructureddataComponent component = (StructureddataComponent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{StructureddataComponent.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getSimpleDataMetaInfo":
                            // The stored metadata of data 1, with one text field a kept in table
                            // smp1_roads.
                            CommonDataMetaInfo stored = new CommonDataMetaInfo();
                            stored.id = "1";
                            stored.name = "roads";
                            stored.tableName = "smp1_roads";
                            stored.fieldNames = new ArrayList<>(Arrays.asList("a"));
                            stored.tableFieldNames = new ArrayList<>(Arrays.asList("a"));
                            stored.fieldTypes = new ArrayList<>(Arrays.asList(FieldType.TEXT));
                            return stored;
                        case "dropTable":
                            droppedTables.add((String) args[0]);
                            return null;
                        case "insertRowsWithoutCheck":
                            // Every insert fails, so the re-import cannot complete.
                            throw new ImportException("Failed to insert data rows.");
                        default:
                            return null;
                    }
                });
        SDStorageDataComponentImpl.setStructureddataComponent(component);
        // The manager reports a working PostGIS connection without any database being reached.
        StorageManager.setInstance(new StorageManager() {
            @Override
            public boolean checkPostgisConnect() {
                return true;
            }
        });
        CommonDataMetaInfo uploaded = new CommonDataMetaInfo();
        uploaded.id = "1";
        RowInfo rowInfo = new RowInfo();
        rowInfo.setCommonDataMetaInfo(uploaded);
        // The upload has the same id as the stored data and an empty list of rows to insert.
        rowInfo.setNeedInsertRow(new ArrayList<>());
        StorageInfo storageInfo = new StorageInfo();
        storageInfo.setRowInfo(rowInfo);

        try {
            new SDStorageDataComponentImpl().reStorageData(storageInfo);
            fail("the failed insert must be reported");
        } catch (DataException expected) {
        }

        // One table was dropped and it was not smp1_roads, so the stored table survives the failed
        // re-import.
        assertEquals(1, droppedTables.size());
        assertFalse(droppedTables.contains("smp1_roads"));
    }
}
