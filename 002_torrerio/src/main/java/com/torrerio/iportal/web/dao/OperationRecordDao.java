/*
 * Appends operation records and returns the latest successful record for one
 * OperationRecord.OperationType.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.OperationRecord;

public interface OperationRecordDao {

    public OperationRecord selectLastSuccessOperationRecord(OperationRecord.OperationType operationType);
    public boolean insertOperationRecord(OperationRecord operationRecord);
}
