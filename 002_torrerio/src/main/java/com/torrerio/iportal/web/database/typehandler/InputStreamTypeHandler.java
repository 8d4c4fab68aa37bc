/*
 * Converts between InputStream values and binary columns for MyBatis. A write copies the whole
 * stream into memory and binds the bytes, and a read wraps the column bytes in a new stream.
 */
package com.torrerio.iportal.web.database.typehandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * Binary content given as a stream: written as its bytes (the SQLite driver takes no streams for a BLOB), read
 * back as a stream over the column's bytes.
 */
public class InputStreamTypeHandler extends BaseTypeHandler<InputStream> {

    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, InputStream parameter, JdbcType jdbcType)
            throws SQLException {
        try {
            // The stream is read to its end before binding, so a large stream costs its full size
            // in heap.
            ps.setBytes(i, IOUtils.toByteArray(parameter));
        } catch (IOException e) {
            // A read failure on the stream becomes SQLException, so the mapper call fails like any
            // other bind error.
            throw new SQLException(e);
        }
    }

    @Override
    public InputStream getNullableResult(ResultSet rs, String columnName) throws SQLException {
        return toStream(rs.getBytes(columnName));
    }

    @Override
    public InputStream getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        return toStream(rs.getBytes(columnIndex));
    }

    @Override
    public InputStream getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        return toStream(cs.getBytes(columnIndex));
    }

    private static InputStream toStream(byte[] bytes) {
        // A SQL NULL column gives null rather than an empty stream; each call returns a new stream
        // positioned at the start.
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }
}
