/*
 * Maps integer data ids to tile storage ids through the MyBatis TileStorageId statements,
 * implementing DataCatalogStorageIdDao under the bean name tileStorageIdDao. put and remove
 * discard the row count, so callers get no sign of whether a row was written or removed.
 */
package com.torrerio.iportal.web.dao.impl;

import com.google.common.collect.Maps;
import com.torrerio.iportal.web.dao.DataCatalogStorageIdDao;

import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("tileStorageIdDao")
public class TileStorageIdDaoImpl implements DataCatalogStorageIdDao {

    @Autowired
    public SqlSession session;

    @Override
    public void put(int dataId, String relationshipStorageId) {
        Map<String, Object> param = Maps.newHashMap();
        param.put("dataId", dataId);
        // The storage id goes in under "tileStorageId" next to "dataId".
        param.put("tileStorageId", relationshipStorageId);
        session.insert("TileStorageId.putTileStorageId", param);
    }

    @Override
    public String get(int dataId) {
        // Returns null when no storage id is recorded for this data id.
        return session.selectOne("TileStorageId.getTileStorageId", dataId);
    }

    @Override
    public void remove(int dataId) {
        session.delete("TileStorageId.removeTileStorageId", dataId);
    }

}
