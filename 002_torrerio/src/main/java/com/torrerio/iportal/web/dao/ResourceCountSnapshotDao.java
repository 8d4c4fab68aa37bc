/*
 * Stores resource count snapshots in bulk and clears all of them. It reads accumulated counts per
 * interval through a parameter map whose keys must match what the implementation reads.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.AccumulatedCountInfo;
import com.torrerio.iportal.web.commontypes.ResourceCountSnapShot;

import java.util.List;
import java.util.Map;

public interface ResourceCountSnapshotDao {
    boolean insertResourceCountSnapshots(List<ResourceCountSnapShot> resourceCountSnapShotList);

    boolean deleteAllSnapshots();

    List<AccumulatedCountInfo> selectResourceCountPerInterval(Map<String, Object> params);
}
