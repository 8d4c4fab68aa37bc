/*
 * Saves batches of user-count snapshots, deletes all of them at once, and reads accumulated counts
 * bucketed per interval as set by a change parameter.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.AccumulatedCountInfo;
import com.torrerio.iportal.web.commontypes.UserAccumulatedCountChangeParameter;
import com.torrerio.iportal.web.commontypes.UserCountSnapShot;

import java.util.List;

public interface UserCountSnapshotDao {
    
    public boolean insertUserCountSnapshots(List<UserCountSnapShot> snapShots);
    
    /**
     * Takes no filter and removes every snapshot.
     */
    public boolean deleteAllSnapshots();
    
    public List<AccumulatedCountInfo> selectUserCountPerInterval(UserAccumulatedCountChangeParameter param);
}
