/*
 * Stores, reads, updates and deletes home page configurations through a SqlSession field and
 * HomeConfig-namespace statements, and switches a configuration's active flag. insertHomeConfig
 * always writes new configurations as inactive; activation is a separate updateActive call.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.IportalHomeConfig;
import com.torrerio.iportal.web.dao.HomeConfigDao;

import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("homeConfigDao")
public class HomeConfigDaoImpl implements HomeConfigDao {

    @Autowired
    public SqlSession session;

    @Override
    public boolean insertHomeConfig(IportalHomeConfig config) {
        int insertResult = 0;
        // A null config or a null user name skips the insert, so insertResult stays 0 and false is
        // returned. Otherwise the config is changed in place before the insert: active is set to
        // false and createTime to the current epoch milliseconds.
        if (config != null && config.getUserName() != null) {
            config.setActive(false);
            config.setCreateTime(System.currentTimeMillis());
            insertResult = session.insert("HomeConfig.insertHomeConfig", config);
        }
        return insertResult == 1;
    }

    @Override
    public  boolean updateHomeConfig(IportalHomeConfig config) {
        Integer count = session.update("HomeConfig.updateHomeConfig", config);
        return count == 1;
    }

    @Override
    public boolean deleteConfig(Integer configId) {
        // Success means exactly one deleted row.
        return this.session.delete("HomeConfig.deleteHomeConfig", configId) == 1;
    }

    @Override
    public IportalHomeConfig selectConfigById(Integer configId) {
        Object res = this.session.selectOne("HomeConfig.selectHomeConfig", configId);
        return (IportalHomeConfig) res;
    }
    @Override
    public boolean updateActive(Integer iportalHomeConfigId, Boolean active) {
        Map<String,Object> queryMap = new HashMap<>();
        queryMap.put("id", iportalHomeConfigId);
        queryMap.put("active", active);
        // Any positive updated-row count counts as success, unlike the exact-one checks of the
        // other writes here.
        return this.session.update("HomeConfig.updateActive",queryMap) > 0;
    }
}
