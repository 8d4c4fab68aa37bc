/*
 * Inserts, reads and deletes data registration records by data id, each through one named
 * statement of the DataRegistration mapper. Both write methods return true when at least one row
 * was affected, and no argument is checked before it reaches the database.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.DataRegistrationInfo;
import com.torrerio.iportal.web.dao.DataRegistrationDao;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("dataRegistrationDao")
public class DataRegistrationDaoImpl implements DataRegistrationDao{

    @Autowired
    public SqlSession session;

    @Override
    public boolean insertDataRegistration(DataRegistrationInfo dataRegistrationInfo) {
        int result = session.insert("DataRegistration.insertDataRegistrationInfo",dataRegistrationInfo);
        return result>0;
    }

    @Override
    public DataRegistrationInfo selectDataRegistrationByDataId(Integer dataId) {
        // selectOne returns null when no registration exists for the id.
        return (DataRegistrationInfo) session.selectOne("DataRegistration.selectDataRegistrationInfoByDataId",dataId);
    }

    @Override
    public boolean deleteByDataId(Integer dataid) {
        int res= session.delete("DataRegistration.deleteByDataId",dataid);
        return res>0;
    }
}
