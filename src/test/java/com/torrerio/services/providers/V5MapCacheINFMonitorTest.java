/*
 * Checks that V5MapCacheINFMonitor instances are shared per cache path and kept while a registered
 * owner remains: after the first of two owners removes itself, a third owner gets the same
 * instance back.
 */
package com.torrerio.services.providers;

import static org.junit.Assert.assertSame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class V5MapCacheINFMonitorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void monitorStaysForAnOwnerWhenAnotherOwnerRemovesItself() {
        String cachePath = folder.getRoot().getAbsolutePath();
        Object first = new Object();
        Object second = new Object();
        Object third = new Object();
        V5MapCacheINFMonitor monitor = V5MapCacheINFMonitor.getInstance(cachePath, first);
        V5MapCacheINFMonitor.getInstance(cachePath, second);
        V5MapCacheINFMonitor.remove(cachePath, first);
        try {
            assertSame(monitor, V5MapCacheINFMonitor.getInstance(cachePath, third));
        } finally {
            // Removes the remaining owners so that the static registry keeps nothing for this
            // temporary path.
            V5MapCacheINFMonitor.remove(cachePath, second);
            V5MapCacheINFMonitor.remove(cachePath, third);
        }
    }
}
