/*
 * Exercises the storage manager's upgrade from a flat layout, where an item lives at
 * basePath/<id>.b with its digest in <id>.b.md5hex, to a layout of nested folders. setUp writes an
 * iportal-storage.xml naming a temporary base path and points Tool's config path at that folder.
 * tearDown restores the earlier path and destroys the manager singleton it used. The tests then
 * read the moved item back through a FileStorageImpl on the same base path. They also check that a
 * second run, or an item whose new file already exists, changes nothing.
 */
package com.torrerio.iportal.web.utils.filestorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.services.util.Tool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StorageManagerUpgradeTest {
    /**
     * The ID splits at its underscores: the first two parts become folders, and the rest, 1f2e_x,
     * becomes the file name with a .data suffix, giving ab12cd34/ef56gh78/1f2e_x.data as checked
     * below.
     */
    private static final String ID = "ab12cd34_ef56gh78_1f2e_x";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private String oldConfigPath;
    private File base;

    @Before
    public void setUp() throws Exception {
        // Saved so tearDown can put the config path back; Tool's config path is reached through
        // static calls and so is shared by every test in the JVM.
        oldConfigPath = Tool.getConfigPath();
        File config = temp.newFolder("config");
        base = temp.newFolder("storage");
        // The base path is written with a trailing separator, the same form the storage() helper
        // gives FileStorageImpl.
        FileUtils.write(new File(config, "iportal-storage.xml"), "<iportal-storage><storage><basePath>"
                + base.getAbsolutePath() + File.separator + "</basePath></storage></iportal-storage>",
                StandardCharsets.UTF_8);
        Tool.setConfigPath(config.getAbsolutePath());
    }

    @After
    public void tearDown() {
        Tool.setConfigPath(oldConfigPath);
        StorageManager.getInstance().destroy();
    }

    /**
     * A fresh FileStorageImpl on the same base path, built apart from the manager, so a successful
     * read shows the moved files sit where the storage itself looks.
     */
    private FileStorageImpl storage() {
        DataStorageSetting setting = new DataStorageSetting();
        setting.basePath = base.getAbsolutePath() + File.separator;
        return new FileStorageImpl(setting);
    }

    @Test
    public void oldEntryIsMovedToDataLayoutAndReadBackOnce() throws Exception {
        FileUtils.write(new File(base, ID + ".b"), "old data", StandardCharsets.UTF_8);
        FileUtils.write(new File(base, ID + ".b.md5hex"), "d1", StandardCharsets.UTF_8);

        StorageManager.getInstance().upgradeDataStorage910();

        File data = new File(base, "ab12cd34/ef56gh78/1f2e_x.data");
        assertFalse(new File(base, ID + ".b").exists());
        assertTrue(data.isFile());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reading from offset 0 with length -1 returns the whole item here, as the comparison with
        // the full old text shows.
        storage().output(ID, out, 0, -1, null);
        assertEquals("old data", out.toString("UTF-8"));
        StoredItemInfo info = storage().getStoredItemInfo(ID);
        // The digest equals the content of the old .b.md5hex file, so the upgrade must carry the
        // digest along with the data.
        assertEquals("d1", info.digest);

        // After the first run the base holds one entry, the ab12cd34 folder, so the old .b.md5hex
        // is gone too. An unchanged modification time and content after the second run show the
        // moved file was not rewritten.
        long modified = data.lastModified();
        StorageManager.getInstance().upgradeDataStorage910();
        assertEquals(1, base.list().length);
        assertEquals(modified, data.lastModified());
        assertEquals("old data", FileUtils.readFileToString(data, StandardCharsets.UTF_8));
    }

    @Test
    public void oldEntryStaysWhenItsDataFileExists() throws Exception {
        File data = new File(base, "ab12cd34/ef56gh78/1f2e_x.data");
        FileUtils.write(data, "new data", StandardCharsets.UTF_8);
        FileUtils.write(new File(base, ID + ".b"), "old data", StandardCharsets.UTF_8);

        // With both the old entry and its .data file present, the upgrade must leave both as they
        // were rather than copy the old data over the existing file.
        StorageManager.getInstance().upgradeDataStorage910();

        assertEquals("old data", FileUtils.readFileToString(new File(base, ID + ".b"), StandardCharsets.UTF_8));
        assertEquals("new data", FileUtils.readFileToString(data, StandardCharsets.UTF_8));
    }
}
