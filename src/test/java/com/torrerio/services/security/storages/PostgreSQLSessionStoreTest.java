/*
 * Sessions written through PostgreSQLSessionDAO must persist in the database rather than in the
 * DAO: one DAO creates a session with an attribute and is disposed, then a fresh DAO built from
 * the same settings reads it by id and deletes it. The two DAOs share only the table named in
 * setting(), so the test needs a reachable PostgreSQL server at the JDBC URL taken from
 * StructureddataPostgisTest.
 */
package com.torrerio.services.security.storages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.structureddata.storage.StructureddataPostgisTest;
import com.torrerio.server.config.PostgreSQLSessionSetting;
import com.torrerio.server.config.SessionType;

import java.io.Serializable;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.SimpleSession;
import org.junit.Test;

/**
 * Sessions kept in PostgreSQL (at -Dpostgres.host, default 127.0.0.1) outlive the store: a second store on the same
 * table, after the first is disposed, reads the session back; a deleted session is gone.
 */
public class PostgreSQLSessionStoreTest {
    /**
     * Builds a new setting object on each call, so each DAO is configured from its own instance;
     * the pool's minimum and initial size are both one.
     */
    private static PostgreSQLSessionSetting setting() {
        PostgreSQLSessionSetting setting = new PostgreSQLSessionSetting();
        setting.type = SessionType.PostgreSQL;
        setting.setjdbcUrl(StructureddataPostgisTest.storage().jdbcUrl);
        setting.setUser("torrerio");
        setting.setPassword("torrerio");
        setting.setTableName("iserver_session_test");
        setting.setMinPoolSize("1");
        setting.setInitialPoolSize("1");
        return setting;
    }

    @Test
    public void aSessionOutlivesARestart() throws Exception {
        PostgreSQLSessionDAO first = new PostgreSQLSessionDAO(setting());
        assertTrue(first.getAvaliable());
        SimpleSession session = new SimpleSession("127.0.0.1");
        session.setAttribute("user", "alice");
        Serializable id = first.create(session);
        // Disposing before the second DAO exists makes the read below depend on the stored row,
        // not on anything the first DAO keeps in memory.
        first.dispose();

        PostgreSQLSessionDAO second = new PostgreSQLSessionDAO(setting());
        try {
            Session read = second.readSession(id);
            assertEquals("alice", read.getAttribute("user"));
            second.delete(read);
            // The deleted id must not be among the active sessions; orElse(null) stands for no
            // match.
            assertNull(second.getActiveSessions().stream().filter(s -> id.equals(s.getId())).findAny().orElse(null));
        } finally {
            second.dispose();
        }
    }
}
