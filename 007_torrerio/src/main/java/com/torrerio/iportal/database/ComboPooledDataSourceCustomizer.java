/*
 * Attaches the MySQL connection customizer to a c3p0 pooled data source only when the database
 * type is MySQL, and returns the same instance so the call can be chained.
 */
package com.torrerio.iportal.database;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

public class ComboPooledDataSourceCustomizer {

    private String customizerClassName = MySQLConnectionCustomizer.class.getName();

    public ComboPooledDataSourceCustomizer() {
    }

    public ComboPooledDataSource configure(ComboPooledDataSource dataSrouce,
            DataSourceConnectionPoolInfo.DataBaseType dbType) {
        // Any other type, or a null type, leaves the data source untouched.
        if (DataSourceConnectionPoolInfo.DataBaseType.MYSQL.equals(dbType)) {
            dataSrouce.setConnectionCustomizerClassName(customizerClassName);
        }
        return dataSrouce;
    }
}
