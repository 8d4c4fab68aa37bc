/*
 * Keeps chunk metadata for stored streams in the database, grouped by a set id, through a
 * SqlSession passed to the constructor rather than injected. initTable runs the
 * StreamChunkMetaInfos create statement. The insert and both deletes report true whenever at least
 * one row was affected.
 */
package com.torrerio.iportal.web.dao.impl;

import com.google.common.collect.Maps;
import com.torrerio.iportal.web.commontypes.StreamChunkMetaInfo;
import com.torrerio.iportal.web.utils.filestorage.interfaces.StreamChunkMetaInfoDao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

public class StreamChunkMetaInfoDaoDBImpl implements StreamChunkMetaInfoDao {

    private SqlSession  session;

    public StreamChunkMetaInfoDaoDBImpl(SqlSession session) {
        this.session = session;
    }

    public void initTable() {
        // The create statement is run through update, and its result is ignored.
        session.update("StreamChunkMetaInfos.createStreamChunkMetaInfos");
    }

    @Override
    public boolean addChunkMetaInfo(String setId, StreamChunkMetaInfo metaInfo) {
        // The set id and the chunk metadata go in under "setId" and "metaInfo" for the insert
        // statement.
        Map<String, Object> param = Maps.newHashMap();
        param.put("setId", setId);
        param.put("metaInfo", metaInfo);
        int affectedCount = session.insert("StreamChunkMetaInfos.insertChunkMetaInfo", param);
        return affectedCount > 0;
    }

    @Override
    public List<StreamChunkMetaInfo> getChunkMetaInfosBySetId(String setId) {
        return session.selectList("StreamChunkMetaInfos.selectChunkMetaInfosBySetId", setId);
    }

    @Override
    public boolean removeChunkMetaInfosBySetId(String setId) {
        int affectedCount = session.delete("StreamChunkMetaInfos.deleteChunkMetaInfosBySetId", setId);
        return affectedCount > 0;
    }

    @Override
    public boolean removeChunkMetaInfo(String storeId) {
        // Removes the chunk for one store id; false when nothing matched.
        int affectedCount = session.delete("StreamChunkMetaInfos.deleteChunkMetaInfo", storeId);
        return affectedCount > 0;
    }


}
