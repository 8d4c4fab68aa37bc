/*
 * Stores and clears resource count snapshots and reads counts grouped per interval, through
 * statements in the ResourceCountSnapshot namespace.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.AccumulatedCountInfo;
import com.torrerio.iportal.web.commontypes.ResourceCountSnapShot;
import com.torrerio.iportal.web.dao.ResourceCountSnapshotDao;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("resourceCountSnapshotDao")
public class ResourceCountSnapshotDaoImpl implements ResourceCountSnapshotDao {

	@Autowired
	public SqlSession session;
	
	@Override
	public boolean insertResourceCountSnapshots(List<ResourceCountSnapShot> snapShots) {
		if(CollectionUtils.isEmpty(snapShots)) {
			return true;
		}
		int result=session.insert("ResourceCountSnapshot.insertResourceCountSnapshots", snapShots);
		return snapShots.size()==result;
	}

	@Override
	public boolean deleteAllSnapshots() {
		this.session.delete("ResourceCountSnapshot.deleteAllSnapshots");
		return true;
	}
	
	@Override
	public List<AccumulatedCountInfo> selectResourceCountPerInterval(Map<String,Object> param){
		return this.session.selectList("ResourceCountSnapshot.selectResourceCountPerInterval",param);
	}

}
