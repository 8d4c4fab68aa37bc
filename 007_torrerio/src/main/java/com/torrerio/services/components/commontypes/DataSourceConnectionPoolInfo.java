/*
 * Carries the settings needed to open a pooled JDBC connection: credentials, database type, a
 * legacy driver class name, the URL, and pool sizing and timeout values kept as raw strings. Each
 * field is public and also has a setter that assigns it directly; only setDbTypeStr converts its
 * input, turning a constant name into a DataBaseType. The nested DataBaseType enum maps each
 * database kind to a JDBC driver class and a lowercase mapper folder name, and throws for kinds
 * that have neither. equals and hashCode cover all ten fields, while toString leaves out the
 * username and password.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;
import com.torrerio.services.components.spi.SensitiveField;

import java.io.Serializable;
import java.util.Locale;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * <b>功能：</b>数据连接池的信息描述类。
 * <p>
 */
public class DataSourceConnectionPoolInfo implements Serializable {

    private static final long serialVersionUID = -796233665674163186L;
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
    /**
     * 数据库用户名。
     */
    @SensitiveField
    public String username;

    /**
     * 数据库密码。
     */
    @SensitiveField
    public String password;

    /**
     * 数据库的类型。
     *
     * @see DataBaseType
     */
    public DataBaseType dbType;

    /**
     * JDBC 驱动类的名称。
     */
    @Deprecated
    public String driverClass;
    /**
     * JDBC 连接的 URL 字符串。
     */
    public String jdbcUrl;
    /**
     * 连接池最大 Connection 数量。
     */
    public String maxPoolSize;
    /**
     * 初始化的 Connection 数量。
     */
    public String initialPoolSize;
    /**
     * 连接池最小 Connection 数量。
     */
    public String minPoolSize;
    /**
     * 连接池中连接的最大空闲时间。
     */
    public String maxIdleTime;
    /**
     * 连接池中获取连接时的最长等待时间。
     */
    public String maxWait;

    /**
     * 设置数据库用户名。
     *
     * @param username 设置数据库用户名。
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 设置数据库密码。
     *
     * @param password 数据库密码。
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 设置数据库类型。
     *
     * @param type 数据库类型描述字符串。
     */
    public void setDbTypeStr(String type) {
        // Enum.valueOf needs the exact, case-sensitive constant name. "MYSQL" and "Kingbase"
        // resolve, but "mysql" or "KINGBASE" throw IllegalArgumentException, and a null argument
        // throws NullPointerException.
        this.dbType = DataBaseType.valueOf(type);
    }

    /**
     * 设置 JDBC 驱动类的名称。
     *
     * @param cls JDBC 驱动类的名称。
     */
    @Deprecated
    public void setDriverClass(String cls) {
        this.driverClass = cls;
    }

    /**
     * 设置 JDBC 连接的 URL 字符串。
     *
     * @param jdbcUrl JDBC 连接的 URL 字符串。
     */
    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    /**
     * 设置连接池最大 Connection 数量。
     *
     * @param maxPoolSize 连接池最大 Connection 数量。
     */
    public void setMaxPoolSize(String maxPoolSize) {
        // The value is stored as given, with no parsing or range check in this class.
        this.maxPoolSize = maxPoolSize;
    }

    /**
     * 设置初始化的 Connection 数量。
     *
     * @param initialPoolSize 初始化的 Connection 数量。
     */
    public void setInitialPoolSize(String initialPoolSize) {
        this.initialPoolSize = initialPoolSize;
    }

    /**
     * 设置连接池最小 Connection 数量。
     *
     * @param minPoolSize 连接池最小 Connection 数量。
     */
    public void setMinPoolSize(String minPoolSize) {
        this.minPoolSize = minPoolSize;
    }

    /**
     * 设置连接池中连接的最大空闲时间。
     *
     * @param maxIdleTime 最大空闲时间。
     */
    public void setMaxIdleTime(String maxIdleTime) {
        this.maxIdleTime = maxIdleTime;
    }

    /**
     * 设置连接池中获取连接时的最长等待时间。
     *
     * @param maxWait 最长等待时间。
     */
    public void setMaxWait(String maxWait) {
        this.maxWait = maxWait;
    }

    /**
     * 默认构造函数。
     */
    public DataSourceConnectionPoolInfo() {
    }

    /**
     * 拷贝构造函数。
     *
     * @param info 要拷贝的数据对象 。
     */
    public DataSourceConnectionPoolInfo(DataSourceConnectionPoolInfo info) {
        if (info == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null",
                    DataSourceConnectionPoolInfo.class.getName()));//$NON-NLS-1$
        }
        // Every field is a String or a DataBaseType constant, so assigning all ten one by one
        // gives a complete copy.
        dbType = info.dbType;
        driverClass = info.driverClass;
        maxPoolSize = info.maxPoolSize;
        maxIdleTime = info.maxIdleTime;
        initialPoolSize = info.initialPoolSize;
        maxWait = info.maxWait;
        minPoolSize = info.minPoolSize;
        password = info.password;
        jdbcUrl = info.jdbcUrl;
        username = info.username;
    }

    /**
     * 数据连接信息的数据库类型。
     */
    public enum DataBaseType {
        /**
         * Constants built with a driver class also get a mapper folder equal to their lowercase
         * name, e.g. HIGHGO_DB gives "highgo_db" and GaussDB gives "gaussdb". POSTGRESQL,
         * Kingbase, Vastbase and GBASE8C share one driver class but still get separate folders.
         */
        SQLITE("org.sqlite.JDBC"),
        MYSQL("org.mariadb.jdbc.Driver"),
        ORACLE("oracle.jdbc.driver.OracleDriver"),
        /**
         * SQLSERVER and DB2 use the no-argument constructor, so both of their values are null and
         * either getter throws for them.
         */
        SQLSERVER,
        DB2,
        POSTGRESQL("org.postgresql.Driver"),
        DM("dm.jdbc.driver.DmDriver"),
        Kingbase("org.postgresql.Driver"),
        GaussDB("com.huawei.opengauss.jdbc.Driver"),
        Vastbase("org.postgresql.Driver"),
        GBASE8C("org.postgresql.Driver"),
        HIGHGO_DB("com.highgo.jdbc.Driver");

        /**
         * 获取DriverClassName。
         *
         * @return DriverClassName。
         */
        public String getDriverClassName() {
            // Returns the stored driver class name, or throws IllegalArgumentException with
            // "unknown type" when the constant has none.
            return throwExceptionIfNull(driverClassName);
        }

        public String getMybatisMapperFolder() {
            return throwExceptionIfNull(mybatisMapperFolder);
        }

        /**
         * Both getters share this guard, so neither ever returns null.
         */
        private String throwExceptionIfNull(String result) {
            if (result == null) {
                throw new IllegalArgumentException("unknown type");
            }
            return result;
        }

        private final String driverClassName;

        private String mybatisMapperFolder;

        /**
         * 构造函数。
         *
         * @param driverClassName DriverClassName。
         */
        DataBaseType(String driverClassName) {
            this.driverClassName = driverClassName;
            this.mybatisMapperFolder = this.name().toLowerCase(Locale.ENGLISH);
        }

        DataBaseType() {
            this.driverClassName = null;
            this.mybatisMapperFolder = null;
        }
    }

    @Override
    public boolean equals(Object otherOb) {
        boolean bEqual = true;
        // Uses getClass comparison rather than instanceof, so a subclass instance never equals a
        // plain DataSourceConnectionPoolInfo, which keeps equals symmetric.
        if (otherOb == null || otherOb.getClass() != getClass()) {
            bEqual = false;
        } else {
            if (otherOb == this) {
                bEqual = true;
            } else {
                DataSourceConnectionPoolInfo other = (DataSourceConnectionPoolInfo) otherOb;
                EqualsBuilder builder = new EqualsBuilder();
                // Credentials take part in the comparison, so two entries that differ only in
                // password are unequal.
                builder.append(dbType, other.dbType).append(driverClass, other.driverClass)
                        .append(jdbcUrl, other.jdbcUrl).append(maxPoolSize, other.maxPoolSize)
                        .append(initialPoolSize, other.initialPoolSize).append(minPoolSize, other.minPoolSize)
                        .append(maxIdleTime, other.maxIdleTime).append(maxWait, other.maxWait)
                        .append(username, other.username).append(password, other.password);
                bEqual = builder.isEquals();
            }
        }
        return bEqual;
    }

    @Override
    public int hashCode() {
        // Appends the same ten fields that equals compares, with odd seeds as HashCodeBuilder
        // requires, so equal objects hash alike.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1400000003, 1400000005);
        hashCodeBuilder.append(dbType).append(driverClass).append(jdbcUrl).append(maxPoolSize).append(initialPoolSize)
                .append(minPoolSize).append(maxIdleTime).append(maxWait).append(username).append(password);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Only the type, driver class, URL and pool values are printed; username and password are
        // left out of the string.
        builder.append("DataSourceConnectionPoolInfo [dbType=");
        builder.append(dbType);
        builder.append(", driverClass=");
        builder.append(driverClass);
        builder.append(", jdbcUrl=");
        builder.append(jdbcUrl);
        builder.append(", maxPoolSize=");
        builder.append(maxPoolSize);
        builder.append(", initialPoolSize=");
        builder.append(initialPoolSize);
        builder.append(", minPoolSize=");
        builder.append(minPoolSize);
        builder.append(", maxIdleTime=");
        builder.append(maxIdleTime);
        builder.append(", maxWait=");
        builder.append(maxWait);
        builder.append("]");
        return builder.toString();
    }
}
