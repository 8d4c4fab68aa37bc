/*
 * Stores any Serializable value as JSON text of its Java-serialized bytes and restores it on read.
 * Writing runs Java serialization and then fastjson over the resulting byte array; each read
 * overload hands the column string to deserialize, which undoes both steps. Blank columns read as
 * null.
 */
package com.torrerio.iportal.web.database.typehandler;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.springframework.util.SerializationUtils;

/**
 * 对项目中使用Serializable序列化的属性端进行序列化转换为字节码后使用JSON工具进行存储
 * <p>
 * 使用范围限于实体已实现java.io.Serializable接口
 */
public class SerializationTypeHandler extends BaseTypeHandler<Serializable> {

    /**
     * The column holds JSON of the serialized bytes, not of the object's fields, so it can't be
     * queried by field in SQL.
     */
    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, Serializable parameter, JdbcType jdbcType)
            throws SQLException {
        if (parameter != null) {
            ps.setString(i, JSON.toJSONString(SerializationUtils.serialize(parameter)));
        }
    }

    @Override
    public Serializable getNullableResult(ResultSet rs, String columnName) throws SQLException {
        return deserialize(rs.getString(columnName));
    }

    @Override
    public Serializable getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        return deserialize(rs.getString(columnIndex));
    }

    @Override
    public Serializable getNullableResult(CallableStatement callableStatement, int columnIndex) throws SQLException {
        return deserialize(callableStatement.getString(columnIndex));
    }

    private static Serializable deserialize(String json) {
        if (StringUtils.isNotBlank(json)) {
            // The two decoding steps undo the write path in reverse order: JSON text to byte
            // array, then bytes to object.
            Object result = SerializationUtils.deserialize(JSON.parseObject(json, byte[].class));
            // A result that is not Serializable is returned as null rather than cast.
            if (result instanceof Serializable) {
                return (Serializable) result;
            }
        }
        return null;
    }
}
