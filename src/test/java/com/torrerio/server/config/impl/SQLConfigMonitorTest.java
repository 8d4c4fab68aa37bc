/*
 * Checks that one event row with an unknown type does not cost the whole batch its events. A
 * dynamic proxy serves as the MyBatis session and returns two fixed rows from selectList. The
 * scanner is built with the string setting parser and a supplier of that session, then queried
 * from the epoch. Only the row with the known type may come back as an event.
 */
package com.torrerio.server.config.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torrerio.server.commontypes.ServiceConfigEventLog;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.junit.Test;

public class SQLConfigMonitorTest {

    /**
     * Builds one row keyed by the column names the scanner reads; event type, timestamp and server
     * id are the same in every row, so only name and type differ between rows.
     */
    private static Map<String, Object> row(String name, String type) {
        Map<String, Object> row = new HashMap<>();
        row.put("name", name);
        row.put("type", type);
        row.put("event_type", "Update");
        row.put("timestamp", "2026-01-01 10:00:00.000");
        row.put("iserverid", "other-server");
        return row;
    }

    @Test
    public void oneBadRowDoesNotDropTheBatch() {
        List<Map<String, Object>> rows = Arrays.asList(row("map-a", "Component"), row("map-b", "NoSuchType"));
        // selectList answers the same two rows whatever its arguments, and every other method of
        // the session returns null.
        SqlSession session = (SqlSession) Proxy.newProxyInstance(SqlSession.class.getClassLoader(),
                new Class<?>[] {SqlSession.class}, (proxy, method, args) -> "selectList".equals(method.getName()) ? rows : null);
        SQLConfigMonitor.SQLRecentChangeScanner scanner = new SQLConfigMonitor.SQLRecentChangeScanner(
                SQLServiceSettingParser.stringInstance, "configtest", "services_events", () -> session);

        List<ServiceConfigEventLog> events = scanner.queryRecentChangeEvents(new Date(0));

        assertNotNull(events);
        // The second row's type matches nothing, so only the first row becomes an event; the
        // scanner still returns a list rather than null.
        assertEquals(1, events.size());
        assertEquals("map-a", events.get(0).name);
    }
}
