/*
 * Keeps one relationship storage id per data id through MyBatis statements in the
 * "RelationshipStorageId" namespace, used as a small key-value store behind put, get and remove.
 * The two bulk lookups hand the id array straight to the mapper and turn a null result into an
 * empty list.
 */
package com.torrerio.iportal.web.dao.impl;

import com.google.common.collect.Maps;
import com.torrerio.iportal.web.commontypes.RelationshipInfo;
import com.torrerio.iportal.web.dao.DataCatalogStorageIdDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("relationshipStorageIdDao")
public class RelationshipStorageIdDaoImpl implements DataCatalogStorageIdDao {
    @Autowired
    public SqlSession session;

    @Override
    public void put(int dataId, String relationshipStorageId) {
        Map<String, Object> map = Maps.newHashMap();
        map.put("dataId", dataId);
        map.put("relationshipStorageId", relationshipStorageId);
        // A plain insert; no existing entry for the dataId is removed first.
        session.insert("RelationshipStorageId.putRelationshipStorageId", map);
    }

    @Override
    public String get(int dataId) {
        // MyBatis selectOne returns null when no row matches and throws when more than one does.
        return session.selectOne("RelationshipStorageId.getRelationshipStorageId", dataId);
    }

    @Override
    public void remove(int dataId) {
        session.delete("RelationshipStorageId.removeRelationshipStorageId", dataId);
    }

    public List<Integer> getUpToRelationalStorageDataIds(Integer[] datacatalogIds){
        List<Integer> selectList = session.selectList("RelationshipStorageId.getUpToRelationalStorageDataIds", datacatalogIds);
        // A null result becomes a fresh empty list, so callers can iterate without a null check.
        return (selectList == null ? new ArrayList<>() : selectList);
    }

    public List<RelationshipInfo> getRelationshipStorageInfos(Integer[] dataIds){
        List<RelationshipInfo> selectList = session.selectList("RelationshipStorageId.getRelationshipInfos", dataIds);
        return (selectList == null ? new ArrayList<>() : selectList);
    }
}
