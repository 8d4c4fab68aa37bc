/*
 * Covers two duties of GPAComponentImpl. First, checkPathPermissionInParams must accept a
 * shared-directory path under the caller's own personal directory and throw HttpException for one
 * under another user's. Second, importDataToSharedDir must import an input again when its first
 * import left no record. For that case the private gpaSharedDirComponent field is replaced by a
 * reflection proxy that keeps import records in a map and counts import calls.
 */
package com.torrerio.iportal.gpa.component.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrerio.iportal.gpa.component.GPASharedDirComponent;
import com.torrerio.iportal.web.commontypes.DataInSharedDir;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.SharedDirPathMapping;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.services.rest.HttpException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Paths in tool parameters that point into the shared directory must lie inside the current user's personal
 * directory, and a model's input data is copied into the shared directory before the model runs.
 */
public class GPAComponentImplTest {

    /**
     * A fresh temporary folder for each test, used as the iPortal side of the shared directory
     * path mapping.
     */
    @Rule
    public TemporaryFolder sharedDir = new TemporaryFolder();

    @Test
    public void sharedPathsOnlyInsideTheUsersOwnPersonalDirectory() {
        GPAComponentImpl component = new GPAComponentImpl();
        String ownDir = GPAComponentImpl.SHARED_DIR + "/personalDir/1";
        component.checkPathPermissionInParams(ownDir + "/roads.udbx", ownDir);
        try {
            // User 12's directory shares the prefix "personalDir/1" with user 1's.
            component.checkPathPermissionInParams(GPAComponentImpl.SHARED_DIR + "/personalDir/12/roads.udbx", ownDir);
            fail("a path in another user's personal directory was accepted");
        } catch (HttpException expected) {
        }
    }

    @Test(timeout = 20000)
    public void anInputWhoseImportFailedIsImportedAgain() throws Exception {
        // Folder 1 with roads.shp matches the data item with id 1 and the record path /1/roads.shp
        // set below.
        sharedDir.newFolder("1");
        sharedDir.newFile("1/roads.shp");
        Map<Integer, DataInSharedDir> records = new HashMap<>();
        AtomicInteger imports = new AtomicInteger();
        GPAComponentImpl component = new GPAComponentImpl();
        // The private field is replaced by reflection, so every call the component makes on the
        // shared directory component goes to the proxy below.
        Field field = GPAComponentImpl.class.getDeclaredField("gpaSharedDirComponent");
        field.setAccessible(true);
        field.set(component, Proxy.newProxyInstance(GPASharedDirComponent.class.getClassLoader(),
                new Class<?>[] {GPASharedDirComponent.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getDataInSharedDir":
                            // Gives null for an id that has not been recorded yet, which is the
                            // state after the failed first import.
                            return records.get(args[0]);
                        case "asyncImportToSharedDirectory":
                            // The first copy fails and leaves no record, as a failed copy does; the next one succeeds.
                            if (imports.incrementAndGet() > 1) {
                                DataInSharedDir record = new DataInSharedDir();
                                record.status = StoredItemInfo.Status.OK;
                                record.filePath = "/1/roads.shp";
                                records.put(1, record);
                            }
                            return CompletableFuture.completedFuture(null);
                        default:
                            // Any other method returning boolean answers false, because a proxy
                            // returning null for a primitive result would throw
                            // NullPointerException; all others answer null.
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                }));
        DataItem roads = new DataItem();
        roads.id = 1;
        roads.type = DataItem.DataItemType.SHP;
        roads.status = StoredItemInfo.Status.OK;
        SharedDirPathMapping mapping = new SharedDirPathMapping();
        mapping.setiPortalPath(sharedDir.getRoot().getPath());
        // The mapping pairs the temporary folder on the iPortal side with an iServer path; only
        // the iPortal side exists on disk here.
        mapping.setiServerPath("/iserver/shared");

        component.importDataToSharedDir(Collections.singletonList(roads), mapping);

        // Two calls show that the missing record after the first import led to a second import.
        assertEquals(2, imports.get());
    }
}
