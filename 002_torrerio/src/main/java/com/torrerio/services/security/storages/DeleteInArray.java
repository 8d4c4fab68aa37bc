/*
 * Runs one DELETE whose IN list has a placeholder for each condition value. The values are bound
 * through a type-specific set method that subclasses supply.
 */
package com.torrerio.services.security.storages;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 删除信息操作
 */
abstract class DeleteInArray<T> extends ConnectionAware<Void> {

    private T[] inConditions;
    private String delSql;

    DeleteInArray(String delSql, T[] inConditions) {
        this.delSql = delSql;
        // Copying the array keeps later changes by the caller out of the statement. A null array
        // stays null, and call then throws NullPointerException.
        this.inConditions = ArrayUtils.clone(inConditions);
    }

    @Override
    public Void call() throws SQLException {
        PreparedStatement pstm = null;
        try {
            // delSql is a format string whose specifier receives placeholder text sized to the
            // number of values.
            pstm = connection.prepareStatement(String.format(delSql, UpdateableSQLiteRealmUtil.getPlaceholders(inConditions.length)));
            for (int i = 0; i < inConditions.length; i++) {
                set(pstm, i + 1, inConditions[i]);
            }
            pstm.executeUpdate();
        } finally {
            if (pstm != null) {
                pstm.close();
            }
        }
        return null;
    }

    protected abstract void set(PreparedStatement pstm, int index, T value) throws SQLException;
}
