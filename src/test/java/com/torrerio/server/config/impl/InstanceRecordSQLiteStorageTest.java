/*
 * Checks that a failed open of the SQLite instance-record database does not block later callers.
 * The iserver home points at a temporary folder where a directory occupies the database file's
 * path, so the first select fails with SQLException. A second thread then repeats the call and
 * must finish within five seconds.
 */
package com.torrerio.server.config.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.torrerio.services.util.Tool;

import java.io.File;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstanceRecordSQLiteStorageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Read when the test instance is built, before the test changes the home, so restoreHome can
     * put it back; JUnit builds one instance per test method.
     */
    private final String oldHome = Tool.getIserverHome();

    @After
    public void restoreHome() {
        Tool.setIserverHome(oldHome);
    }

    @Test
    public void failedOpenLeavesTheStorageUsableFromOtherThreads() throws Exception {
        // A folder where the database file should be, so the database cannot be opened.
        new File(folder.getRoot(), "WEB-INF/iserver-instanceRecord.db").mkdirs();
        Tool.setIserverHome(folder.getRoot().getAbsolutePath());
        InstanceRecordSQLiteStorage storage = new InstanceRecordSQLiteStorage();
        try {
            storage.select("instance");
            fail("the database cannot be opened");
        } catch (SQLException expected) {
        }
        // The second select runs on another thread, so a lock left held after the failed open
        // would block that thread while the main thread only waits.
        Thread other = new Thread(() -> {
            try {
                storage.select("instance");
            } catch (SQLException expected) {
            }
        });
        // As a daemon the thread cannot keep the JVM alive if it hangs; join waits at most 5000
        // ms, and isAlive then tells whether it finished.
        other.setDaemon(true);
        other.start();
        other.join(5000);
        assertFalse("a second caller waits forever for the lock", other.isAlive());
    }
}
