/*
 * Keeps check records for data items, keyed by MD5 digest and data item type. It offers a
 * read-then-write upsert, a delete and a lookup by that key, each through a MyBatis
 * "DataItemCheckInfo" mapped statement.
 */
package com.torrerio.iportal.web.dao.impl;

import com.google.common.collect.Maps;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemCheckInfo;
import com.torrerio.iportal.web.dao.DataItemCheckInfoDao;

import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository(value = "dataItemCheckInfoDao")
public class DataItemCheckInfoDaoImpl implements DataItemCheckInfoDao{

    /**
     * Parameter names that the key-based statements read; shared so that lookup, delete and upsert
     * all send the same map shape.
     */
    private static final String md5Key = "MD5";
    private static final String dataTypeKey = "dataType";

    @Autowired
    public SqlSession session;

    /**
     * Upserts by first selecting on MD5 and dataType, then updating when a row is found and
     * inserting when none is; the select and the write are separate statements. Returns true when
     * the write changes at least one row.
     */
    @Override
    public boolean insertDataItemCheckInfoOnDuplicateUpdate(DataItemCheckInfo checkInfo) {
        Map<String,Object> map = Maps.newHashMap();
        map.put(md5Key,checkInfo.MD5);
        map.put(dataTypeKey,checkInfo.dataType);
        DataItemCheckInfo dataItemCheckInfo = session.selectOne("DataItemCheckInfo.getDataItemCheckInfo",map);
        if(dataItemCheckInfo != null){
            return session.update("DataItemCheckInfo.updateDataItemCheckInfo",checkInfo) > 0;
        }else {
            return session.insert("DataItemCheckInfo.insertDataItemCheckInfo",checkInfo) > 0;
        }
    }

    @Override
    public boolean deleteDataItemCheckInfo(String MD5, DataItem.DataItemType dataType) {
        Map<String,Object> map = Maps.newHashMap();
        map.put(md5Key,MD5);
        map.put(dataTypeKey,dataType);
        // True only when at least one row matching both MD5 and dataType was removed.
        return session.delete("DataItemCheckInfo.deleteDataItemCheckInfo",map) > 0;
    }

    @Override
    public DataItemCheckInfo getDataItemCheckInfo(String MD5, DataItem.DataItemType dataType) {
        Map<String,Object> map = Maps.newHashMap();
        map.put(md5Key,MD5);
        map.put(dataTypeKey,dataType);
        return session.selectOne("DataItemCheckInfo.getDataItemCheckInfo",map);
    }
}
