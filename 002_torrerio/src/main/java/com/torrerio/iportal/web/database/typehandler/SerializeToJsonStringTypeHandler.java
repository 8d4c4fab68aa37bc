/*
 * Writes any parameter to its column as a fastjson JSON string and offers no reading. Each result
 * getter throws NotImplementedException, so it fits only mappings that write the field.
 */
package com.torrerio.iportal.web.database.typehandler;

import com.alibaba.fastjson.JSON;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * 单向将对象序列化为JSON
 * 由于未实现业务需要返回对象类型的数据库映射转换存储在实体中的字段仅实现setNonNullParameter方法
 * 其他get方法暂未实现
 * @param <E> 要序列化的类型
 */
public class SerializeToJsonStringTypeHandler<E> extends BaseTypeHandler<E> {

    @Override
    public E getNullableResult(ResultSet resultSet, String s) throws SQLException {
        throw new NotImplementedException();
    }

    @Override
    public E getNullableResult(ResultSet resultSet, int i) throws SQLException {
        throw new NotImplementedException();
    }

    @Override
    public E getNullableResult(CallableStatement callableStatement, int i) throws SQLException {
        throw new NotImplementedException();
    }

    /**
     * Same conversion as the write side of JSONTypeHandler, but no target class is needed because
     * nothing is parsed back.
     */
    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, Object Parameter, JdbcType jdbcType)
            throws SQLException {
        ps.setString(i, JSON.toJSONString(Parameter));
    }
}
