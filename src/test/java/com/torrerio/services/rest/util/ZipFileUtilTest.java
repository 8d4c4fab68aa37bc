/*
 * Builds a one-entry zip in a temporary folder and checks that ZipFileUtil.unzipFile refuses it
 * with an IOException and writes nothing into the folder's root.
 */
package com.torrerio.services.rest.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.filefilter.FalseFileFilter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipFileUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void entryWhoseNameFormsParentSegmentAfterSymbolRemovalIsRejected() throws IOException {
        File zip = folder.newFile("upload.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // With the '!' taken out, this name would begin with "..", which from the target
            // folder root/upload points at root/escaped.txt, the very file the last assertion
            // looks for.
            out.putNextEntry(new ZipEntry("..!/escaped.txt"));
            out.write("text".getBytes());
            out.closeEntry();
        }
        File target = folder.newFolder("upload");
        try {
            ZipFileUtil.unzipFile(zip, target.getPath(), true, true, FalseFileFilter.INSTANCE, 0);
            fail("entry outside the target directory was extracted");
        } catch (IOException expected) {
            // rejected
        }
        assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
    }
}
