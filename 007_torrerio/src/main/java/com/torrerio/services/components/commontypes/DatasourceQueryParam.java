/*
 * Bundles the arguments for reading a database schema: the connection to use, the schema name and
 * what extra content the result should carry. They are exposed through plain getters and setters,
 * with no validation or copying.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 获取数据库 Schema 的查询参数
 */
public class DatasourceQueryParam implements Serializable {

    private final int serialVersionUID = 1;

    /**
     * 数据源连接参数
     */
    private DatasourceConnectionInfo datasourceConnectionInfo;

    /**
     * 获取到数据库Schema后需要的后续结果。
     */
    private DatasourceQueryExpectedType expected;

    /**
     * 数据库的逻辑数据库(schema)名称。
     */
    private String databaseSchema;

    public DatasourceQueryExpectedType getExpected() {
        return expected;
    }

    public void setExpected(DatasourceQueryExpectedType expected) {
        this.expected = expected;
    }

    public DatasourceConnectionInfo getDatasourceConnectionInfo() {
        return datasourceConnectionInfo;
    }

    /**
     * Stores the caller's instance itself, so any later change the caller makes to it is visible
     * through this parameter.
     */
    public void setDatasourceConnectionInfo(DatasourceConnectionInfo datasourceConnectionInfo) {
        this.datasourceConnectionInfo = datasourceConnectionInfo;
    }

    public String getDatabaseSchema() {
        return databaseSchema;
    }

    /**
     * Stored exactly as given: the value is neither trimmed nor checked for null.
     */
    public void setDatabaseSchema(String databaseSchema) {
        this.databaseSchema = databaseSchema;
    }
}
