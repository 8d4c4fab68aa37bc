/*
 * Checks PathUtils.combinePath on three segment lists. The expected paths are written with forward
 * slashes and turned into the platform form by sys, so the same checks hold on any system.
 */
package com.torrerio.iobjects.processes.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * Paths given to the tools are joined with the system separator.
 */
public class PathUtilsTest {

    private static String sys(String path) {
        return path.replace("/", File.separator);
    }

    @Test
    public void combinePathClimbsOnDotDotAndAppendsRootedSegments() {
        // /data/a plus b gives /data/a/b, and ../c climbs back to /data/a before appending c.
        assertEquals(sys("/data/a/c"), PathUtils.combinePath(new String[]{"/data/a", "b", "../c"}, false));
        assertEquals(sys("/data/x/y.txt"), PathUtils.combinePath(new String[]{"/data", PathUtils.OTHER_SEPARATOR + "x" + PathUtils.OTHER_SEPARATOR + "y.txt"}, false));
        // With true the result ends in a separator, and the empty segment adds nothing.
        assertEquals(sys("/data/out/"), PathUtils.combinePath(new String[]{"/data", "", "out"}, true));
    }
}
