/*
 * Reads the latest successful operation record of a given type and inserts new records through
 * MyBatis.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.OperationRecord;
import com.torrerio.iportal.web.dao.OperationRecordDao;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("operationRecordDao")
public class OperationRecordDaoImpl implements OperationRecordDao {
    @Autowired
    public SqlSession session;

    @Override
    public OperationRecord selectLastSuccessOperationRecord(OperationRecord.OperationType type) {
        // No matching record gives null.
        return session.selectOne("OperationRecord.selectLastSuccessOperationRecord", type);
    }

    @Override
    public boolean insertOperationRecord(OperationRecord operationRecord) {
        // Success is any inserted row.
        return session.insert("OperationRecord.insertOperationRecord", operationRecord) > 0;
    }
}
