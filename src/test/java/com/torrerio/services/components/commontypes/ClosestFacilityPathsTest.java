/*
 * Checks that ClosestFacilityPaths keeps its facility lookup in step with the list after remove
 * and addAll.
 */
package com.torrerio.services.components.commontypes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ClosestFacilityPathsTest {

    private static ClosestFacilityPath<Integer> path(int facility) {
        ClosestFacilityPath<Integer> path = new ClosestFacilityPath<Integer>();
        path.facility = facility;
        return path;
    }

    @Test
    public void facilitiesFollowTheListAfterRemoveAndAddAll() {
        ClosestFacilityPaths<Integer> paths = new ClosestFacilityPaths<Integer>();
        paths.add(path(1));
        paths.add(path(2));
        ClosestFacilityPath<Integer> third = path(3);
        // Removing index 0 drops facility 1 from the lookup. addAll then registers facility 3, so
        // the found facilities are 2 and 3 in list order.
        paths.remove(0);
        paths.addAll(java.util.Collections.singletonList(third));

        assertNull(paths.getFacilityPath(1));
        assertSame(third, paths.getFacilityPath(3));
        assertArrayEquals(new Integer[] {2, 3}, paths.getFoundFacility());
    }
}
