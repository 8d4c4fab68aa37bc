/*
 * Describes session storage in a PostgreSQL database: JDBC URL, table and schema, credentials and
 * pool limits, on top of the fields inherited from SessionSetting. The no-argument constructor
 * sets the inherited type to PostgreSQL, and copy() returns a field-by-field copy through the copy
 * constructor. Equality needs the exact same class, the superclass's equality and every field
 * here. Hashing combines the superclass hash with the same fields.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.spi.SensitiveField;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PostgreSQLSessionSetting extends SessionSetting {
    //SVUID
    private static final long serialVersionUID = 1L;
    private String jdbcUrl;
    /**
     * The table defaults to "iserver_session" and the schema to "public" unless a setter or a copy
     * replaces them. Both setters accept null.
     */
    private String tableName = "iserver_session";
    @SensitiveField
    private String user;
    @SensitiveField
    private String password;
    private String schemaName = "public";
    /**
     * The five pool and timeout values are raw strings with no parsing or range check here, so
     * "abc" or "-1" is stored as given.
     */
    private String maxPoolSize;
    private String minPoolSize;
    private String initialPoolSize;
    private String maxIdleTime;
    private String maxWait;

    /**
     * @return jdbcUrl
     */
    public String getjdbcUrl() {
        return jdbcUrl;
    }

    /**
     * @param jdbcUrl
     *            要设置的 jdbcUrl
     */
    public void setjdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    /**
     * @return tableName
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * @param tableName
     *            要设置的 tableName
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * @return user
     */
    public String getUser() {
        return user;
    }

    /**
     * @param user
     *            要设置的 user
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * @return password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password
     *            要设置的 password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return schemaName
     */
    public String getSchemaName() {
        return schemaName;
    }

    /**
     * @param schemaName
     *            要设置的 schemaName
     */
    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public PostgreSQLSessionSetting(){
        // Sets the inherited type field, so a new instance reports SessionType.PostgreSQL.
        type = SessionType.PostgreSQL;
    }

    public String getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(String maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public String getMinPoolSize() {
        return minPoolSize;
    }

    public void setMinPoolSize(String minPoolSize) {
        this.minPoolSize = minPoolSize;
    }

    public String getInitialPoolSize() {
        return initialPoolSize;
    }

    public void setInitialPoolSize(String initialPoolSize) {
        this.initialPoolSize = initialPoolSize;
    }

    public String getMaxIdleTime() {
        return maxIdleTime;
    }

    public void setMaxIdleTime(String maxIdleTime) {
        this.maxIdleTime = maxIdleTime;
    }

    public String getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(String maxWait) {
        this.maxWait = maxWait;
    }

    /**
     * other must be non-null, because it goes to the superclass copy constructor and its fields
     * are then read directly. All fields copied here are Strings, so sharing the references is
     * enough.
     */
    public PostgreSQLSessionSetting(PostgreSQLSessionSetting other) {
        super(other);
        jdbcUrl = other.jdbcUrl;
        tableName = other.tableName;
        user = other.user;
        password = other.password;
        schemaName = other.schemaName;
        maxPoolSize = other.maxPoolSize;
        minPoolSize = other.minPoolSize;
        initialPoolSize = other.initialPoolSize;
        maxIdleTime = other.maxIdleTime;
        maxWait = other.maxWait;
    }

    @Override
    public boolean equals(Object objToEqual) {
        if (objToEqual == null) {
            return false;
        } else if (this == objToEqual) {
            return true;
        } else if (!this.getClass().equals(objToEqual.getClass())) {
            return false;
        }
        PostgreSQLSessionSetting other = (PostgreSQLSessionSetting) objToEqual;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // appendSuper adds the inherited fields' comparison. If that comparison is false,
        // isEquals() stays false whatever the fields below hold.
        equalsBuilder.appendSuper(super.equals(other));
        equalsBuilder.append(this.jdbcUrl, other.jdbcUrl);
        equalsBuilder.append(this.tableName, other.tableName);
        equalsBuilder.append(this.user, other.user);
        equalsBuilder.append(this.password, other.password);
        equalsBuilder.append(this.schemaName, other.schemaName);
        equalsBuilder.append(this.maxPoolSize, other.maxPoolSize);
        equalsBuilder.append(this.minPoolSize, other.minPoolSize);
        equalsBuilder.append(this.initialPoolSize, other.initialPoolSize);
        equalsBuilder.append(this.maxIdleTime, other.maxIdleTime);
        equalsBuilder.append(this.maxWait, other.maxWait);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Both values are odd and non-zero, as HashCodeBuilder requires, and they serve only as
        // its seeds.
        int prime = 1400000003;
        int zero = 1400000005;
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(prime, zero);
        // The superclass hash is added first, mirroring appendSuper in equals, so equal objects
        // hash alike.
        hashCodeBuilder.appendSuper(super.hashCode());
        hashCodeBuilder.append(this.jdbcUrl);
        hashCodeBuilder.append(this.tableName);
        hashCodeBuilder.append(this.user);
        hashCodeBuilder.append(this.password);
        hashCodeBuilder.append(this.schemaName);
        hashCodeBuilder.append(this.maxPoolSize);
        hashCodeBuilder.append(this.minPoolSize);
        hashCodeBuilder.append(this.initialPoolSize);
        hashCodeBuilder.append(this.maxIdleTime);
        hashCodeBuilder.append(this.maxWait);
        return hashCodeBuilder.toHashCode();
    }

    /**
     * The declared return type is SessionSetting to match the overridden copy(), but the object
     * returned is a PostgreSQLSessionSetting.
     */
    @Override
    public SessionSetting copy() {
        return new PostgreSQLSessionSetting(this);
    }
}
