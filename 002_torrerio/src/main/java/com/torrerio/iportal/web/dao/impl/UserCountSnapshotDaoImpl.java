/*
 * Writes batches of user-count snapshots, clears them all, and reads accumulated counts per
 * interval, all through the MyBatis UserCountSnapshot statements.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.AccumulatedCountInfo;
import com.torrerio.iportal.web.commontypes.UserAccumulatedCountChangeParameter;
import com.torrerio.iportal.web.commontypes.UserCountSnapShot;
import com.torrerio.iportal.web.dao.UserCountSnapshotDao;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("userCountSnapshotDao")
public class UserCountSnapshotDaoImpl implements UserCountSnapshotDao {

    @Autowired
    public SqlSession session;

    @Override
    public boolean insertUserCountSnapshots(List<UserCountSnapShot> userCountSnapShots) {
        // A null or empty batch counts as success without a query.
        if(CollectionUtils.isEmpty(userCountSnapShots)){
            return true;
        }
        int affectedRows = session.insert("UserCountSnapshot.insertUserCountSnapshots", userCountSnapShots);
        // True only when every snapshot was inserted: five snapshots with four affected rows
        // return false.
        return userCountSnapShots.size() == affectedRows;
    }

    @Override
    public boolean deleteAllSnapshots() {
        // The delete count is ignored, so this returns true unless the statement throws.
        session.delete("UserCountSnapshot.deleteAllSnapshots");
        return true;
    }

    @Override
    public List<AccumulatedCountInfo> selectUserCountPerInterval(UserAccumulatedCountChangeParameter parameter) {
        return session.selectList("UserCountSnapshot.selectUserCountPerInterval", parameter);
    }
}
