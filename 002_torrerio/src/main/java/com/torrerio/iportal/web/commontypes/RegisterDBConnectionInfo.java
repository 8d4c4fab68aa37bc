/*
 * Describes a database connection to register: host, port, database, credentials, table list,
 * driver, type and options. Equality and hashing use the same ten fields but not alias, so two
 * infos that differ only in alias are equal and share a hash code. toString gives a readable
 * one-line summary.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RegisterDBConnectionInfo {

    public String schema;
    public String host;
    public Integer port;
    public String dbName;
    public String alias;
    public String username;
    public String password;
    public List<String> tableNames;
    public String driver;
    public RegisterDBTypeEnum dbType;
    public String options;

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass instance can equal a plain one.
        if (!(o instanceof RegisterDBConnectionInfo)) return false;
        final RegisterDBConnectionInfo that = (RegisterDBConnectionInfo) o;
        // The table lists are compared in order, so the same tables listed in a different order
        // make two infos unequal.
        return new EqualsBuilder()
                .append(schema, that.schema)
                .append(host, that.host)
                .append(port, that.port)
                .append(dbName, that.dbName)
                .append(username, that.username)
                .append(password, that.password)
                .append(tableNames, that.tableNames)
                .append(driver, that.driver)
                .append(dbType, that.dbType)
                .append(options, that.options)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same fields as equals, so equal objects always get equal hash codes.
        return new HashCodeBuilder(17, 37)
                .append(schema)
                .append(host)
                .append(port)
                .append(dbName)
                .append(username)
                .append(password)
                .append(tableNames)
                .append(driver)
                .append(dbType)
                .append(options)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Leaves out options, and prints the table names sorted and joined by commas. A null list
        // shows as [], and tables [b, a] print as tableNames=[a,b].
        return "{" +
                "schema='" + schema + '\'' +
                ", host='" + host + '\'' +
                ", port=" + port +
                ", dbName='" + dbName + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", alias='" + alias + '\'' +
                ", tableNames=[" + Optional.ofNullable(tableNames).orElse(Collections.emptyList()).stream().sorted().collect(Collectors.joining(",")) + "]" +
                ", driver='" + driver + '\'' +
                ", dbType=" + dbType +
                '}';
    }
}
