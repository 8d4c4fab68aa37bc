/*
 * Looks up, registers and deregisters JDBC drivers held by java.sql.DriverManager, matching them
 * by exact class name. getDriver walks the registered drivers, and the deregister methods remove
 * the match if there is one. registerMariadbDriver loads the MariaDB driver class and registers an
 * instance only when no driver with that name is already registered.
 */
package com.torrerio.services.util;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;

import org.apache.commons.lang3.StringUtils;

/**
 * {@code java.sql.DriverManager}的工具类
 */
public class DriverManagerUtil {

    public static final String MARIADB_DRIVER = "org.mariadb.jdbc.Driver";
    public static final String ORACLE_DRIVERCLASS = "oracle.jdbc.driver.OracleDriver";
    public static final String POSTGRESQL_DRIVER = "org.postgresql.Driver";

    private DriverManagerUtil() {

    }

    /**
     * <p>反注册java.sql.DriverManager中维护的驱动.此操作能释放{@code java.sql.DriverManager}中
     * 保持的驱动引用.</p>
     * 
     * @param className 驱动类全名，为空或未在java.sql.DriverManager中注册时不做任何操作
     *      
     * @throws SQLException
     */
    public static void deregisterDriver(String className) throws SQLException {
        if (StringUtils.isBlank(className)) {
            return;
        }
        Driver driver = getDriver(className);
        if (driver != null) {
            DriverManager.deregisterDriver(driver);
        }
    }

    /**
     * 查找{@code java.sql.Driver}
     * 
     * @param className 驱动类名
     * @return 找到的驱动，未找到时返回 null
     */
    public static Driver getDriver(String className) {
        // DriverManager lists only drivers visible to the caller's class loader, so a driver
        // registered from another loader is not found.
        Enumeration<Driver> drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements()) {
            Driver driver = drivers.nextElement();
            // Exact name comparison, so a subclass of the named driver does not match.
            if (driver.getClass().getName().equals(className)) {
                return driver;
            }
        }
        return null;
    }

    /**
     * <p>反注册mariadb驱动
     * 
     * @throws SQLException
     */
    public static void deregisterMariadbDriver() throws SQLException {
        deregisterDriver(MARIADB_DRIVER);
    }

    /**
     * <p>注册mariaDB jdbc驱动
     * 
     * @throws SQLException 注册异常
     * @throws ClassNotFoundException 类加载异常
     */
    public static void registerMariadbDriver() throws SQLException, ClassNotFoundException {
        // Loading initializes the class, and JDBC drivers conventionally register themselves on
        // initialization, so the check below normally finds it. A missing class throws
        // ClassNotFoundException before anything is registered.
        Class.forName(MARIADB_DRIVER);
        if (null != getDriver(MARIADB_DRIVER)) {
            return;
        }
        DriverManager.registerDriver(new org.mariadb.jdbc.Driver());
    }

}
