/*
 * Deletes rows matched by string values, binding each element to its 1-based placeholder with
 * PreparedStatement.setString.
 */
package com.torrerio.services.security.storages;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 使用字符串类型删除信息
 */
class DeleteInStringArray extends DeleteInArray<String> {

    DeleteInStringArray(String delSql, String[] inConditions) {
        super(delSql, inConditions);
    }


    @Override
    protected void set(PreparedStatement pstm, int index, String value) throws SQLException {
        pstm.setString(index, value);
    }
}
