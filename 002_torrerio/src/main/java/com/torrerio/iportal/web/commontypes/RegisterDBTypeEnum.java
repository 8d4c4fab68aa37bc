/*
 * Lists the supported database types, each tied to the JDBC driver class name passed to its
 * constant. POSTGRESQL, POSTGIS, HIGHGO and YUKON all share one driver class.
 */
package com.torrerio.iportal.web.commontypes;

public enum RegisterDBTypeEnum {
    /**
     * mysql
     */
    MYSQL("org.mariadb.jdbc.Driver"),
    /**
     * postgresql
     */
    POSTGRESQL("org.postgresql.Driver"),
    /**
     * postgis
     */
    POSTGIS("org.postgresql.Driver"),
    /**
     * kingbase
     */
    KINGBASE("org.hsqldb.jdbcDriver"),
    /**
     * highgo
     */
    HIGHGO("org.postgresql.Driver"),
    /**
     * yukon
     */
    YUKON("org.postgresql.Driver"),
    /**
     * dm
     */
    DM("dm.jdbc.driver.DmDriver");

    /**
     * Fixed for each constant at creation and returned by getDriverClassName.
     */
    private final String driverClassName;

    RegisterDBTypeEnum(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public String getDriverClassName() {
        return driverClassName;
    }
}
