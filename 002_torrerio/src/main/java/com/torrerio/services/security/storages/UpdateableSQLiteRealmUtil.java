package com.torrerio.services.security.storages;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * JDBC helpers for statements with an "in (...)" list of values.
 */
final class UpdateableSQLiteRealmUtil {
    private UpdateableSQLiteRealmUtil() {
    }

    /**
     * One "?" per value, separated by commas: 3 gives "?,?,?".
     */
    static String getPlaceholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    /**
     * Runs the query (its format slot gets one placeholder per name) and returns the ids of the
     * first column; names without a row give no id.
     */
    static List<Integer> queryIds(Connection connection, String sqlFormat, String[] names) throws SQLException {
        List<Integer> result = new ArrayList<Integer>();
        try (PreparedStatement statement = connection.prepareStatement(String.format(sqlFormat, getPlaceholders(names.length)))) {
            for (int i = 0; i < names.length; i++) {
                statement.setString(i + 1, names[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    result.add(rs.getInt(1));
                }
            }
        }
        return result;
    }
}
