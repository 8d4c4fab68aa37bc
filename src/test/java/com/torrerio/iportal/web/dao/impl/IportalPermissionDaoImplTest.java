/*
 * Verifies that adding a role through the permission DAO writes it into the cached proxy cookies
 * of the role's users. The test registers a builder singleton with SQLite pool info on a temporary
 * file, initialises the ProxyCookieKeeper cache and puts in two sessions. It then calls roleAdded
 * on the iportalPermissionDao bean from the builder's database context. The finally block destroys
 * the keeper and the context and clears the singleton, whether or not an assertion failed.
 */
package com.torrerio.iportal.web.dao.impl;

import static org.junit.Assert.assertArrayEquals;

import com.torrerio.iportal.web.commontypes.ProxyCookieContent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.proxy.ProxyCookieKeeper;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.security.PermissionDAO;
import com.torrerio.services.security.Role;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The roles kept in the proxy cookies of logged-in users when a role is added, through the permission DAO of the
 * portal's database context on a SQLite file in a temporary folder.
 */
public class IportalPermissionDaoImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aRoleStaysInTheCookiesOfItsMembers() {
        DataSourceConnectionPoolInfo info = new DataSourceConnectionPoolInfo();
        info.dbType = DataSourceConnectionPoolInfo.DataBaseType.SQLITE;
        info.jdbcUrl = "jdbc:sqlite:" + new File(folder.getRoot(), "iportal.db").getAbsolutePath();
        IportalDatabaseContextBuilder builder = new IportalDatabaseContextBuilder();
        IportalDatabaseContextBuilder.setInstance(builder);
        builder.setDataSourceConnectionPoolInfo(info);
        // The keeper is a shared singleton, so initCache here and destroy in finally bracket its
        // use by this test.
        ProxyCookieKeeper keeper = ProxyCookieKeeper.getInstance();
        keeper.initCache(null);
        try {
            ProxyCookieContent alice = new ProxyCookieContent();
            alice.userName = "alice";
            // alice already holds EDITOR and bob holds nothing, so the role must be added to bob
            // without being doubled for alice.
            alice.roles = new String[] {"EDITOR"};
            keeper.putElement("alice-session", alice);
            ProxyCookieContent bob = new ProxyCookieContent();
            bob.userName = "bob";
            bob.roles = new String[0];
            keeper.putElement("bob-session", bob);

            Role role = new Role("EDITOR", null);
            role.users = new String[] {"alice", "bob"};
            // The DAO is looked up by bean name and type in the bean factory of the builder's
            // database context.
            builder.getIportalDatabaseContext().getBeanFactory().getBean("iportalPermissionDao", PermissionDAO.class).roleAdded(role);

            // alice's roles stay a single EDITOR, and bob's empty array becomes {EDITOR}.
            assertArrayEquals(new String[] {"EDITOR"}, keeper.getValue("alice-session").roles);
            assertArrayEquals(new String[] {"EDITOR"}, keeper.getValue("bob-session").roles);
        } finally {
            keeper.destroy();
            // The context is destroyed and removed from the container by its name before the
            // singleton is cleared.
            builder.getDatabaseContextContainer().destroyAndRemove(IportalDatabaseContextBuilder.IPORTAL_DATABASE_CONTEXT_NAME);
            IportalDatabaseContextBuilder.setInstance(null);
        }
    }
}
