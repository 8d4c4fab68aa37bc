/*
 * Prepares the connection pool settings that DatabaseContext hands to Spring. The pool info is
 * normalized in place: empty credentials become empty strings, missing pool values get defaults
 * and driverClass is reset from dbType. It is then copied into Properties under the key constants.
 * The mapper pattern is rewritten to include a folder for each database type. For SQLite, the pool
 * is cut to one connection and a file URL is made absolute, with its parent directory created.
 */
package com.torrerio.iportal.database.util;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class DatabaseContextUtils {

    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.iportal.database.DatabaseContextResource");
    private static LocLogger logger = LogUtil.getLocLogger(DatabaseContextUtils.class, resourceManager);
    /**
     * Used both to detect SQLite URLs and to rebuild them with an absolute path.
     */
    public static final String SQLITE_JDBC_PREFIX = "jdbc:sqlite:";

    /**
     * These keys are the property names under which the values reach the placeholder configurer.
     */
    public static final String USER_NAME = "username";
    public static final String PSW = "password";
    public static final String DRIVER_CLASS = "driverClass";
    public static final String JDBC_URL = "jdbcUrl";

    public static final String MAX_POOL_SIZE = "maxPoolSize";
    public static final String INITIAL_POOL_SIZE = "initialPoolSize";
    public static final String MIN_POOL_SIZE = "minPoolSize";
    public static final String MAX_IDLE_TIME = "maxIdleTime";
    public static final String MAX_WAIT = "maxWait";

    /**
     * Kept as strings because the pool info fields they fill are strings.
     */
    public static final String DEFAULT_MAX_POOL_SIZE = "30";
    public static final String DEFAULT_MIN_POOL_SIZE = "5";
    public static final String DEFAULT_MAX_IDLE_TIME = "0";
    public static final String DEFAULT_MAX_WAIT = "3000";

    /**
     * Mutates poolInfo through normalizePoolInfo before reading it, so the returned values always
     * reflect the defaults that were applied.
     */
    public Properties convertDataSourceConnectionPoolInfoToProperties(DataSourceConnectionPoolInfo poolInfo) {
        if (poolInfo == null) {
            throw new IllegalArgumentException();
        }
        normalizePoolInfo(poolInfo);
        Properties properties = new Properties();
        properties.put(USER_NAME, poolInfo.username);
        properties.put(PSW, poolInfo.password);
        properties.put(DRIVER_CLASS, poolInfo.dbType.getDriverClassName());
        properties.put(JDBC_URL, poolInfo.jdbcUrl);
        properties.put(MAX_POOL_SIZE, poolInfo.maxPoolSize);
        properties.put(INITIAL_POOL_SIZE, poolInfo.initialPoolSize);
        properties.put(MIN_POOL_SIZE, poolInfo.minPoolSize);
        properties.put(MAX_IDLE_TIME, poolInfo.maxIdleTime);
        properties.put(MAX_WAIT, poolInfo.maxWait);
        // Holds the enum constant's name, for example "MYSQL".
        properties.put("databaseType", poolInfo.dbType.name());
        return properties;
    }

    /**
     * Credentials are handled before the dbType check, so an empty username is already set to ""
     * even when a null dbType then throws.
     */
    private void normalizePoolInfo(DataSourceConnectionPoolInfo poolInfo) {
        if (StringUtils.isEmpty(poolInfo.username)) {
            // SQLite gets no warning because it is used without credentials here.
            if (DataSourceConnectionPoolInfo.DataBaseType.SQLITE != poolInfo.dbType) {
                logger.warn("DataSourceConnectionPoolInfo.username is null!");
            }
            poolInfo.username = "";
        }
        if (StringUtils.isEmpty(poolInfo.password)) {
            if (DataSourceConnectionPoolInfo.DataBaseType.SQLITE != poolInfo.dbType) {
                logger.warn("DataSourceConnectionPoolInfo.password is null!");
            }
            poolInfo.password = "";
        }
        // Must come before the next statement, which dereferences dbType.
        if (poolInfo.dbType == null) {
            logger.warn("DataSourceConnectionPoolInfo.dbType is null!");
            throw new IllegalArgumentException("DataSourceConnectionPoolInfo.dbType must not be null!");
        }
        poolInfo.driverClass = poolInfo.dbType.getDriverClassName();
        if (StringUtils.isEmpty(poolInfo.jdbcUrl)) {
            logger.warn("DataSourceConnectionPoolInfo.jdbcUrl is null!");
            throw new IllegalArgumentException("DataSourceConnectionPoolInfo.jdbcUrl must not be null!");
        }
        if (StringUtils.isEmpty(poolInfo.maxPoolSize)) {
            logger.warn("DataSourceConnectionPoolInfo.maxPoolSize is null! set default 30");
            poolInfo.maxPoolSize = DEFAULT_MAX_POOL_SIZE;
        }
        if (StringUtils.isEmpty(poolInfo.minPoolSize)) {
            logger.warn("DataSourceConnectionPoolInfo.minPoolSize is null! set default 5");
            poolInfo.minPoolSize = DEFAULT_MIN_POOL_SIZE;
        }
        // initialPoolSize is replaced when it is empty or outside [min, max]. Example: min 5, max
        // 30, initial 40 gives 5. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        if (StringUtils.isEmpty(poolInfo.initialPoolSize)
                || Integer.valueOf(poolInfo.initialPoolSize) < Integer.valueOf(poolInfo.minPoolSize)
                || Integer.valueOf(poolInfo.initialPoolSize) > Integer.valueOf(poolInfo.maxPoolSize)) {
            logger.warn("DataSourceConnectionPoolInfo.initialPoolSize is illegal! set default " + poolInfo.minPoolSize);
            poolInfo.initialPoolSize = poolInfo.minPoolSize;
        }
        if (StringUtils.isEmpty(poolInfo.maxIdleTime)) {
            logger.warn("DataSourceConnectionPoolInfo.maxIdleTime is null! set default 0");
            poolInfo.maxIdleTime = DEFAULT_MAX_IDLE_TIME;
        }
        if (StringUtils.isEmpty(poolInfo.maxWait)) {
            logger.warn("DataSourceConnectionPoolInfo.maxWait is null! set default 3000");
            poolInfo.maxWait = DEFAULT_MAX_WAIT;
        }
    }

    public String getmybatisMapperLocationsByDatabaseType(String mybatisMapperLocations,
            DataSourceConnectionPoolInfo.DataBaseType dataBaseType) {
        if (StringUtils.isEmpty(mybatisMapperLocations) || dataBaseType == null) {
            throw new IllegalArgumentException();
        }
        String[] folderAndFileSuffix = splitMapperLocation(mybatisMapperLocations);
        StringBuffer stringBuffer = new StringBuffer(folderAndFileSuffix[0]);
        stringBuffer.append("/").append(dataBaseType.getMybatisMapperFolder());
        stringBuffer.append("/");
        stringBuffer.append(folderAndFileSuffix[1]);
        return stringBuffer.toString();
    }

    /**
     * Splits at the last "/". The input must end in ".xml" and have non-empty parts on both sides.
     * "Mapper.xml" fails because nothing follows a missing slash, and "/a.xml" fails because
     * nothing precedes it.
     */
    private String[] splitMapperLocation(String mybatisMapperLocations) {
        if (StringUtils.isEmpty(mybatisMapperLocations)) {
            throw new IllegalArgumentException("mybatisMapperLocations must not be null!");
        }
        if (!StringUtils.endsWith(mybatisMapperLocations, ".xml")) {
            throw new IllegalArgumentException(mybatisMapperLocations + " must be a xml file!");
        }
        String[] locationArray = new String[2];
        locationArray[0] = StringUtils.substringBeforeLast(mybatisMapperLocations, "/");
        if (StringUtils.isEmpty(locationArray[0])) {
            throw new IllegalArgumentException(mybatisMapperLocations + " is illegal!");
        }
        locationArray[1] = StringUtils.substringAfterLast(mybatisMapperLocations, "/");
        if (StringUtils.isEmpty(locationArray[1])) {
            throw new IllegalArgumentException(mybatisMapperLocations + " is illegal!");
        }
        return locationArray;
    }

    /**
     * 对SQLite连接池的参数进行修正：最大连接数限制为1，最小连接数为0，并将数据库文件的相对路径转换为绝对路径
     *
     * @param pro    连接池参数
     * @param dbInfo 数据源连接池信息
     */

    public void revisePoolWithFileDB(Properties pro, DataSourceConnectionPoolInfo dbInfo) {
        // Rejects null arguments and a null dbType. Only SQLite is changed.
        if (pro == null || dbInfo == null || dbInfo.dbType == null) {
            throw new IllegalArgumentException();
        }
        switch (dbInfo.dbType) {
            case SQLITE:
                // Pool info and properties are both updated so that they stay in agreement.
                dbInfo.maxPoolSize = "1";
                pro.put(MAX_POOL_SIZE, "1");
                dbInfo.minPoolSize = "0";
                pro.put(MIN_POOL_SIZE, "0");
                // Only the property is rewritten; dbInfo.jdbcUrl keeps the caller's URL.
                pro.put(JDBC_URL, convertRelativePath(dbInfo.jdbcUrl));
                break;
            default:
                break;
        }
    }

    /**
     * Non-SQLite URLs are returned unchanged, as are the bare prefix and in-memory SQLite URLs.
     * For any other SQLite URL, the text after the prefix is resolved through
     * Tool.getApplicationPath, the parent directory is created if absent, and the URL is rebuilt
     * as prefix + "/" + the absolute path. A null URL throws NullPointerException at indexOf.
     */
    public String convertRelativePath(String databaseURL) {
        String dbURL = databaseURL;
        int index = dbURL.indexOf(SQLITE_JDBC_PREFIX);
        if (index != -1 && (dbURL.equals(SQLITE_JDBC_PREFIX) || dbURL.indexOf(":memory:") != -1 || dbURL.indexOf("mode=memory") != -1)) {
            return dbURL;
        }
        if (index != -1) {
            String relativePath = dbURL.substring(index + SQLITE_JDBC_PREFIX.length());
            String absolutePath = Tool.getApplicationPath(relativePath);
            File databaseFile = new File(absolutePath);
            File parentDBFolder = databaseFile.getParentFile();
            if (!parentDBFolder.exists()) {
                try {
                    // Creates the whole directory chain. An IOException is rethrown unchecked,
                    // which aborts context initialization.
                    FileUtils.forceMkdir(parentDBFolder);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            dbURL = SQLITE_JDBC_PREFIX + "/" + absolutePath;
        }
        return dbURL;
    }
}
