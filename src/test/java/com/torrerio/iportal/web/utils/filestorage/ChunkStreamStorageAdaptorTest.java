/*
 * Checks that reading several stored chunks as one stream fails with an IOException when a chunk
 * id is missing, rather than ending quietly after the chunks that were found. Before each test,
 * StorageManager is pointed at a fresh temporary base path through a MonitorConfigManager whose
 * data storage setting is overridden. After each test the storage instance is destroyed.
 */
package com.torrerio.iportal.web.utils.filestorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrerio.server.config.Config;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.server.impl.nodemonitor.MonitorConfigManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChunkStreamStorageAdaptorTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private FileStorageImpl storage;

    @Before
    public void setUp() throws Exception {
        final DataStorageSetting setting = new DataStorageSetting();
        setting.basePath = temp.newFolder("storage").getAbsolutePath() + File.separator;
        Config config = (Config) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Config.class },
                (proxy, method, args) -> null);
        StorageManager.getInstance().setMonitorConfigManager(new MonitorConfigManager(config) {
            @Override
            public DataStorageSetting getDataStorageSetting() {
                return setting;
            }
        });
        // The cast requires the storage instance to be a FileStorageImpl, and it fails otherwise.
        storage = (FileStorageImpl) StorageManager.getInstance().getStorageInstance();
    }

    @After
    public void tearDown() {
        StorageManager.getInstance().destroy();
    }

    @Test
    public void missingChunkFailsTheReadInsteadOfEndingTheStream() throws Exception {
        String first = storage.create();
        // The chunk holds the five bytes of "first", and its length is given as 5.
        storage.add(first, new ByteArrayInputStream("first".getBytes(StandardCharsets.UTF_8)), null, 5);
        ChunkStreamStorageAdaptor adaptor = new ChunkStreamStorageAdaptor(1);

        try (InputStream in = adaptor.openInputStream(Arrays.asList(first))) {
            // With every chunk present, the stream returns exactly the stored content.
            assertEquals("first", IOUtils.toString(in, StandardCharsets.UTF_8));
        }

        // The second id names no stored chunk, so the read must raise an IOException once it
        // reaches that chunk.
        try (InputStream in = adaptor.openInputStream(Arrays.asList(first, "ab12cd34_ef56gh78_missing"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.copy(in, out);
            // This is reached only if the copy ended normally, and the message shows what was
            // read.
            fail("a missing chunk was read as the end of the data: " + out.toString("UTF-8"));
        } catch (IOException expected) {
            // the reader learns that the content is incomplete
        }
    }
}
