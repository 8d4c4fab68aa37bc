/*
 * Deletes rows matched by integer values, binding each one with setInt. A null element fails on
 * unboxing with NullPointerException.
 */
package com.torrerio.services.security.storages;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 使用int类型删除信息
 */
class DeleteInIntArray extends DeleteInArray<Integer> {

    DeleteInIntArray(String delSql, Integer[] inConditions) {
        super(delSql, inConditions);
    }

    @Override
    protected void set(PreparedStatement pstm, int index, Integer value) throws SQLException {
        pstm.setInt(index, value);
    }
}
