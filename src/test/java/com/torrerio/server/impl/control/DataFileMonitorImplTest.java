/*
 * Checks that DataFileMonitorImpl reports changed workspace files from the data directory only
 * after a first check has recorded their state. The data directory is global Tool state, so it is
 * captured when the test instance is built and restored afterwards, or the work directory is
 * destroyed if none was set.
 */
package com.torrerio.server.impl.control;

import static org.junit.Assert.assertEquals;

import com.torrerio.services.util.Tool;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class DataFileMonitorImplTest {
    private final String oldDataDir = Tool.getDataDir();

    @After
    public void tearDown() {
        if (oldDataDir == null) {
            Tool.destroyWorkDir();
        } else {
            Tool.setDataDir(oldDataDir);
        }
    }

    @Test
    public void changedWorkspaceFilesAreReportedAfterTheFirstCheck() throws Exception {
        File dir = Files.createTempDirectory("workspaces").toFile();
        File workspace = new File(dir, "World.smwu");
        File other = new File(dir, "readme.txt");
        Files.write(workspace.toPath(), new byte[] {1});
        Files.write(other.toPath(), new byte[] {1});
        // Points the monitor at the temporary folder; it holds one workspace file and one other
        // file.
        Tool.setDataDir(dir.getAbsolutePath());

        final List<String> changed = new ArrayList<>();
        DataFileMonitorImpl monitor = new DataFileMonitorImpl();
        monitor.addListener(changed::add);
        // The first check only records sizes and times, so nothing is reported.
        monitor.check();
        assertEquals(0, changed.size());

        Files.write(workspace.toPath(), new byte[] {2, 2});
        // Both size and time are changed, by 2 seconds, so the change shows up even on file
        // systems with coarse timestamps.
        workspace.setLastModified(workspace.lastModified() + 2000);
        Files.write(other.toPath(), new byte[] {2, 2});
        other.setLastModified(other.lastModified() + 2000);
        monitor.check();
        // A second check with no further change must add no entry, so exactly one report is
        // expected, and only for the workspace file.
        monitor.check();

        assertEquals(1, changed.size());
        // Both sides are canonicalised, so the reported path may be in any form that resolves to
        // the same file.
        assertEquals(workspace.getCanonicalPath(), new File(changed.get(0)).getCanonicalPath());
    }
}
