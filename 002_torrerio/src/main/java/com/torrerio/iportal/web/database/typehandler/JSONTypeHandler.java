/*
 * Maps a column holding JSON text to an object of one fixed Java class and back, using fastjson.
 * Each read overload fetches the column as a string and passes it, with the class given at
 * construction, to fromJson. Writes turn the whole parameter into one JSON string. Reads never
 * throw for bad content: blank or unparsable text comes back as null.
 */
package com.torrerio.iportal.web.database.typehandler;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.slf4j.cal10n.LocLogger;

/**
 * 基于fastjson实现的JSON转换器
 *
 * @param <E>
 */
public class JSONTypeHandler<E> extends BaseTypeHandler<E> {

    /**
     * Static resource manager and localized logger shared by every instance; here they only report
     * parse failures.
     */
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(JSONTypeHandler.class, resourceManager);
    /**
     * Target class for parsing, set once by the constructor, which rejects null.
     */
    private Class<E> type;

    /**
     * @param type Class 实现Mybatis property和JDBC type 转换需要，详细可阅读{@link org.apache.ibatis.type.TypeHandler}.
     */
    public JSONTypeHandler(Class<E> type) {
        if (type == null) {
            throw new IllegalArgumentException("Type argument cannot be null");
        }
        this.type = type;
    }

    @Override
    public E getNullableResult(ResultSet rs, String columnName) throws SQLException {
        String json = rs.getString(columnName);
        return fromJson(json, this.type);
    }

    @Override
    public E getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        String json = rs.getString(columnIndex);
        return fromJson(json, this.type);
    }

    @Override
    public E getNullableResult(CallableStatement callableStatement, int columnIndex) throws SQLException {
        String json = callableStatement.getString(columnIndex);
        return fromJson(json, this.type);
    }

    /**
     * The whole object becomes one JSON string, e.g. a bean whose name is "a" is stored as
     * {"name":"a"}.
     */
    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, Object Parameter, JdbcType jdbcType)
            throws SQLException {
        ps.setString(i, JSON.toJSONString(Parameter));
    }

    /**
     * Blank input such as null or "  " yields null. Parse failures are logged at warn and also
     * yield null, so a corrupt column reads the same as an empty one.
     */
    private E fromJson(String json, Class<E> type) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, type);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        return null;
    }
}
