/*
 * A c3p0 connection customizer that removes ONLY_FULL_GROUP_BY from the session sql_mode of each
 * newly acquired MySQL connection. The checkout, check-in and destroy hooks do nothing.
 */
package com.torrerio.iportal.database;

import com.google.common.collect.Lists;
import com.mchange.v2.c3p0.ConnectionCustomizer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MySQLConnectionCustomizer implements ConnectionCustomizer {
    private static final String onlyFullGroupByMode = "ONLY_FULL_GROUP_BY";

    @Override
    public void onAcquire(Connection conn, String s) throws Exception {
        try (Statement statement = conn.createStatement()) {
            if (statement == null) {
                return;
            }
            // Stays null when the mode lacks the flag, so no SET statement is sent.
            String newSqlMode = null;
            try (ResultSet result = statement.executeQuery("SELECT @@SESSION.sql_mode;")) {
                if (result != null && result.next()) {
                    String sqlMode = result.getString(1);
                    if (StringUtils.contains(sqlMode, onlyFullGroupByMode)) {
                        // Example: "STRICT_TRANS_TABLES,ONLY_FULL_GROUP_BY,NO_ZERO_DATE" splits
                        // into three items. The exact flag item is dropped, and the rest joins to
                        // "STRICT_TRANS_TABLES,NO_ZERO_DATE".
                        List<String> tempList = Lists.newArrayList(StringUtils.split(sqlMode, ","));
                        tempList.remove(onlyFullGroupByMode);
                        newSqlMode = StringUtils.join(tempList, ',');
                    }
                }
            }
            // The session mode changes only on this connection, so every pooled connection passes
            // through onAcquire once.
            if (newSqlMode != null) {
                statement.executeUpdate("SET @@SESSION.sql_mode='" + newSqlMode + "';");
            }
        }
    }

    @Override
    public void onDestroy(Connection connection, String s) throws Exception {
    }

    @Override
    public void onCheckOut(Connection connection, String s) throws Exception {
    }

    @Override
    public void onCheckIn(Connection connection, String s) throws Exception {
    }
}
