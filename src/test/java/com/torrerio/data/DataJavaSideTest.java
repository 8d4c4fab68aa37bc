/*
 * Checks Java-layer rules that hold without the native engine: a null copy source is rejected, the
 * library path keeps its old value when a folder lacks the library, and Point2Ds stores copies and
 * rejects a bad index. It also checks that a failed licence connect notifies a listener registered
 * twice only once, that a renaming listener may remove itself while the others still run, and that
 * LAS and resampling enum values convert.
 */
package com.torrerio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rules of the engine's Java layer that run before any native call.
 */
public class DataJavaSideTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void argumentsAreCheckedBeforeNativeCode() throws Exception {
        try {
            // The copy constructor rejects a null source.
            new GeoWedge((GeoWedge) null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Saved to check that a failed set leaves the path unchanged.
        String binPath = LibraryBinPath.getBinPath();
        try {
            // a folder without the engine library
            LibraryBinPath.setBinPath(folder.getRoot().getPath());
            fail();
        } catch (FileNotFoundException expected) {
            assertEquals(binPath, LibraryBinPath.getBinPath());
        }

        Point2Ds points = new Point2Ds();
        Point2D point = new Point2D(1, 2);
        points.add(point);
        point.setX(9);
        // the array keeps its own copy
        assertEquals(1, points.getItem(0).getX(), 0);
        try {
            // Index 2 lies beyond the count of 1, so the insert is rejected and the collection
            // keeps its single point.
            points.insert(2, point);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(1, points.getCount());
        }
    }

    @Test
    public void failedLicenceConnectIsReportedOnceToEachListener() {
        final List<LicenseVerifyFailedEvent> events = new ArrayList<LicenseVerifyFailedEvent>();
        LicenseVerifyFailedListener listener = new LicenseVerifyFailedListener() {
            @Override
            public void licenseVerifyFailed(LicenseVerifyFailedEvent event) {
                events.add(event);
            }
        };
        License.addLicenseVerifyFailedListener(listener);
        // Registered twice, yet the check below expects one event per failed connect.
        License.addLicenseVerifyFailedListener(listener);
        try {
            License license = new License();
            int code = license.connect(31002);
            assertNotEquals(0, code);
            assertEquals(1, events.size());
            assertEquals(code, events.get(0).getErrorCode());
            assertEquals(License.getErrorMessage(code), events.get(0).getErrorMessage());
        } finally {
            License.removeLicenseVerifyFailedListener(listener);
        }
        // After the listener is removed, a further failed connect must leave the event count at 1.
        new License().connect(31002);
        assertEquals(1, events.size());
    }

    @Test
    public void renamingListenerMayRemoveItselfWhileTheOthersAreStillCalled() {
        final Datasets datasets = new Datasets();
        final List<String> calls = new ArrayList<String>();
        datasets.addRenamingListener(new DatasetRenamingListener() {
            @Override
            public void datasetRenaming(DatasetRenamingEvent event) {
                calls.add("first");
                // The first listener removes itself during the event; the second must still be
                // called, giving first then second.
                datasets.removeRenamingListener(this);
            }
        });
        datasets.addRenamingListener(new DatasetRenamingListener() {
            @Override
            public void datasetRenaming(DatasetRenamingEvent event) {
                calls.add("second");
            }
        });
        datasets.fireRenaming(new DatasetRenamingEvent(datasets, "Roads", "Streets"));
        assertEquals(2, calls.size());
        assertEquals("second", calls.get(1));
    }

    @Test
    public void lasStatisticsAndResamplingTypesConvert() {
        // Code 2 maps to ATTRIBUTES, and the unknown code 9 falls back to UNKNOWN instead of
        // throwing.
        assertSame(LasStatisticsEntry.LasStatisticsEntryType.ATTRIBUTES, LasStatisticsEntry.LasStatisticsEntryType.fromInt(2));
        assertSame(LasStatisticsEntry.LasStatisticsEntryType.UNKNOWN, LasStatisticsEntry.LasStatisticsEntryType.fromInt(9));
        assertSame(ResampleType.RTGENERAL, Enum.parseUGCValue(ResampleType.class, 2));
        // RTBEND's title is expected to equal its toString.
        assertEquals(ResampleType.RTBEND.toString(), ResampleType.RTBEND.getTitle());
    }
}
