/*
 * Checks that the repository reached through the static getInstance keeps an algorithm's
 * parameters and result under an id it generates, once update has pointed it at an Ehcache
 * provider whose disk store lies in a per-test temporary folder. The entry is then found through
 * contain, the two getters and the status keys, leaves files on disk, and is gone after remove.
 * Because every test reaches the repository through the static getInstance, tearDown calls the
 * static destroy after each test.
 */
package com.torrerio.services.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.rest.repository.EhcacheRepoProvider;
import com.torrerio.services.rest.repository.EhcacheRepoSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TempObjRepositoryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        TempObjRepository.destroy();
    }

    @Test
    public void storesAnArithmeticResultOnDiskAndReadsItBack() throws Exception {
        File diskStore = folder.newFolder("tmpResources");
        EhcacheRepoSetting setting = EhcacheRepoSetting.defaultSetting();
        // The cache is given its own name and a disk store under the temporary folder; the disk
        // limit is a string with a unit suffix.
        setting.name = "tempObjRepositoryTest";
        setting.diskStorePath = diskStore.getAbsolutePath();
        setting.maxBytesLocalDisk = "16m";
        TempObjRepository repository = TempObjRepository.getInstance();
        // The provider is chosen before any save, so the entries written below go to this disk
        // store.
        repository.update(EhcacheRepoProvider.class, setting);

        ArrayList<String> param = new ArrayList<>(Arrays.asList("buffer", "10"));
        ArrayList<Double> result = new ArrayList<>(Arrays.asList(1.5, 2.5));
        // The returned id is the key for every later lookup under the same category name.
        String id = repository.saveParamResultEntity("spatialAnalyst", param, result, 5);
        assertNotNull(id);

        assertTrue(repository.contain("spatialAnalyst", id));
        assertEquals(param, repository.getArithParam("spatialAnalyst", id));
        assertEquals(result, repository.getArithResult("spatialAnalyst", id));
        assertTrue(repository.getAllStatusKeys("spatialAnalyst").contains(id));
        // listFiles with null extensions and recursion on counts every file under the store at any
        // depth, so the check holds whatever file names the provider writes.
        assertFalse("the entries are written to the disk store", FileUtils.listFiles(diskStore, null, true).isEmpty());

        // After remove returns true, both the result lookup and contain show the entry gone.
        assertTrue(repository.remove("spatialAnalyst", id));
        assertNull(repository.getArithResult("spatialAnalyst", id));
        assertFalse(repository.contain("spatialAnalyst", id));
    }
}
