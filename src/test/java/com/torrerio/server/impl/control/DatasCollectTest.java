/*
 * Checks that DatasCollect's include and exclude format lists decide which files collect gathers
 * from a folder tree, subfolders included. The lists are static, so tearDown resets both to null.
 */
package com.torrerio.server.impl.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class DatasCollectTest {

    @After
    public void tearDown() {
        DatasCollect.init(null, null);
    }

    @Test
    public void includeAndExcludeFormatsChooseTheCollectedFiles() throws Exception {
        File dir = Files.createTempDirectory("datas").toFile();
        File sub = new File(dir, "sub");
        sub.mkdirs();
        Files.write(new File(dir, "world.SMWU").toPath(), new byte[] {1});
        Files.write(new File(sub, "world.udb").toPath(), new byte[] {1});
        Files.write(new File(sub, "notes.txt").toPath(), new byte[] {1});

        // Semicolons with spaces, a leading dot and mixed case are all accepted. world.SMWU and
        // sub/world.udb match, notes.txt does not, which gives 2.
        DatasCollect.init("smwu; .UDB", null);
        assertEquals(2, DatasCollect.collect(dir).size());

        // With only an exclusion, everything except .udb is collected: world.SMWU and notes.txt,
        // which again gives 2.
        DatasCollect.init(null, "udb");
        assertEquals(2, DatasCollect.collect(dir).size());
        assertFalse(DatasCollect.accept(new File("a.udb")));
        assertTrue(DatasCollect.accept(new File("a.txt")));

        // A format in both lists is rejected, so exclusion wins.
        DatasCollect.init("udb", "udb");
        assertFalse(DatasCollect.accept(new File("a.udb")));
    }
}
