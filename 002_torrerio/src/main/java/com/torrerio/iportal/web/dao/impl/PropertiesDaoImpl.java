/*
 * Reads and writes named string properties through MyBatis statements in the Properties namespace;
 * each write reports success only when exactly one row changed.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.dao.PropertiesDao;

import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("propertiesDao")
public class PropertiesDaoImpl implements PropertiesDao {
    @Autowired
    public SqlSession session;

    @Override
    public String selectProperty(String propertyName) {
        return session.selectOne("Properties.selectProperty",propertyName);
    }

    @Override
    public boolean insertProperty(String propertyName, String propertyValue) {
        // The keys are lower-case "propertyname" and "propertyvalue", the names the insert and
        // update statements read.
        Map<String, String> map = new HashMap<>();
        map.put("propertyname",propertyName);
        map.put("propertyvalue",propertyValue);
        return session.insert("Properties.insertProperty", map) == 1;
    }

    @Override
    public boolean updateProperty(String propertyName, String propertyValue) {
        Map<String, String> map = new HashMap<>();
        map.put("propertyname",propertyName);
        map.put("propertyvalue",propertyValue);
        return session.update("Properties.updateProperty", map) == 1;
    }

    @Override
    public boolean deleteProperty(String propertyName) {
        // Success needs exactly one deleted row, so a name that isn't stored gives false.
        return session.delete("Properties.deleteProperty", propertyName) == 1;
    }

    @Override
    public boolean isPropertyExist(String propertyName) {
        // The count is unboxed and compared with 0, so any matching row gives true.
        return (Integer) session.selectOne("Properties.isPropertyExist", propertyName) > 0;
    }
}
