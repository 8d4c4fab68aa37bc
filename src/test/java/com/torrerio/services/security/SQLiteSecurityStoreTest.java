/*
 * Runs the Manager against a fresh SQLite security database in a temporary folder for each test,
 * then checks through the Manager, and through its DAO cast to the DAO interfaces it also
 * implements, what the store keeps and reports. setUp configures the storage, DAO and password
 * service before reloadStorage, then adds the ADMIN, SYSTEM and PUBLISHER roles; tearDown disposes
 * the Manager. The LDAP test also swaps the static Manager instance for the length of one call.
 */
package com.torrerio.services.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.SQLiteSecurityInfoStorageSetting;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;

import org.apache.shiro.realm.ldap.LdapContextFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The default security store (SQLite, through its mappers) as the Manager uses it: users, groups and
 * roles with their links, password hashes and history, and service permissions.
 */
public class SQLiteSecurityStoreTest {
    /**
     * A new folder per test gives every test an empty security.db, so users and groups never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Manager manager;

    @Before
    public void setUp() throws Exception {
        SecuritySetting setting = new SecuritySetting();
        setting.storageSetting = new SQLiteSecurityInfoStorageSetting(
                "jdbc:sqlite:" + new File(folder.getRoot(), "security.db").getAbsolutePath(), null);
        PBKDF2PasswordService passwordService = new PBKDF2PasswordService();
        // A low PBKDF2 iteration count keeps each hash quick in these tests.
        passwordService.setHashIterations(1000);
        manager = new Manager(null, setting, null);
        manager.setSecurityInfoDAO(new DefaultSecurityInfoDAO());
        manager.setPasswordService(passwordService);
        // reloadStorage is the last configuration step; roles are added only after it.
        manager.reloadStorage();
        for (String name : new String[] {"ADMIN", "SYSTEM", "PUBLISHER"}) {
            Role role = new Role();
            role.name = name;
            manager.addRole(role);
        }
    }

    @After
    public void tearDown() {
        manager.dispose();
    }

    @Test
    public void theSetupAdministratorIsTheSystemUserAndSignsInWithItsPassword() {
        assertFalse(manager.isAdminExistsOrNot());
        manager.addAdminUser("admin", "Adm1n#pass");

        assertTrue(manager.isAdminExistsOrNot());
        User stored = manager.getUser("admin");
        assertNotEquals("the store keeps a hash", "Adm1n#pass", stored.password);
        assertEquals("admin", manager.getSystemUser().name);
        // The cast works only while the store's DAO also implements
        // UsernamePasswordAuthorizingDAO; otherwise it throws ClassCastException.
        UsernamePasswordAuthorizingDAO dao = (UsernamePasswordAuthorizingDAO) manager.getSecurityInfoDAO();
        assertEquals(AuthenticateUsernamePasswordResultType.VALIED, dao.authenticate("admin", "Adm1n#pass".toCharArray()).type);
        // Only the case of one letter differs from the right password, and that already gives
        // INVALID; an unknown name gives DOEST_NOT_EXIST instead.
        assertEquals(AuthenticateUsernamePasswordResultType.INVALID, dao.authenticate("admin", "adm1n#pass".toCharArray()).type);
        assertEquals(AuthenticateUsernamePasswordResultType.DOEST_NOT_EXIST, dao.authenticate("nobody", "x".toCharArray()).type);
    }

    @Test
    public void aChangedPasswordIsHashedAndAFormerOneRefused() {
        manager.addAdminUser("admin", "Adm1n#pass");
        String firstHash = manager.getUser("admin").password;

        User unchanged = manager.getUser("admin").copy();
        // A null password in the altered user leaves the stored hash as it was, as the next
        // assertion shows.
        unchanged.password = null;
        unchanged.description = "keeps its password";
        manager.alterUser("admin", unchanged);
        assertEquals(firstHash, manager.getUser("admin").password);

        // The new password comes first and the current one second.
        manager.alterUserPassword("admin", "N3w#password", "Adm1n#pass");
        UsernamePasswordAuthorizingDAO dao = (UsernamePasswordAuthorizingDAO) manager.getSecurityInfoDAO();
        assertEquals(AuthenticateUsernamePasswordResultType.VALIED, dao.authenticate("admin", "N3w#password".toCharArray()).type);
        assertTrue(manager.getUser("admin").passwordLastModified.getTime() > 0);
        // The AssertionError is not an IllegalArgumentException, so it escapes the catch and the
        // test passes only when the former password is refused.
        try {
            manager.getSecurityInfoDAO().isSameAsFormPassword("admin", "Adm1n#pass");
            throw new AssertionError("a former password was taken");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    @Test
    public void rolesComeFromTheUserAndItsGroups() {
        User user = new User();
        user.name = "ann";
        user.password = "Ann#pass1";
        // ann starts with no roles of her own, so every role she ends up with must come through a
        // group.
        user.roles = new String[0];
        manager.addUser(user);
        UserGroup group = new UserGroup();
        group.name = "editors";
        group.users = new String[] {"ann"};
        group.roles = new String[] {"PUBLISHER"};
        manager.addUserGroup(group);

        User stored = manager.getUser("ann");
        // The group lists ann as member and addUserGroup alone makes the link: getUser reports the
        // group and its role without any change to ann herself.
        assertArrayEquals(new String[] {"editors"}, stored.userGroups);
        assertArrayEquals(new String[] {"PUBLISHER"}, stored.roles);
        assertEquals(0, stored.ownRoles.length);
        // Filtering by "PUBLISHER" as first argument finds ann through her group, while the same
        // role in the third argument's list finds nobody.
        assertEquals(Collections.singletonList("ann"), manager.listUsers("PUBLISHER", null, null));
        assertEquals(Collections.emptyList(), manager.listUsers(null, null, Arrays.asList("PUBLISHER")));
        // Holding PUBLISHER through a group does not count as having an administrator.
        assertFalse(manager.isAdminExistsOrNot());

        manager.removeUser("ann");
        assertNull(manager.getUser("ann"));
        // Once ann is removed, the group no longer brings her into the PUBLISHER list.
        assertEquals(Collections.emptyList(), manager.listUsers("PUBLISHER", null, null));
    }

    @Test
    public void theSystemInterfaceViewRoleGrantsItsInterfacesToEveryUser() {
        ServiceBeanPermissionDAO dao = (ServiceBeanPermissionDAO) manager.getSecurityInfoDAO();
        dao.insert(new ServiceBeanPermission[] {
                new ServiceBeanPermission().allowViewInterface("rest").role("SYSTEM_INTERFACE_VIEW")});

        // "ann" is never added in this test, yet the permission granted to SYSTEM_INTERFACE_VIEW
        // appears in her permissions.
        assertTrue(dao.getPermission("ann", null, null, null).contains("interface:view:interface^rest"));
    }

    @Test
    public void aPublicServiceIsListedAsPublic() {
        AuthorizeSetting setting = new AuthorizeSetting();
        setting.type = AuthorizeType.PUBLIC;
        setting.deniedRoles = new String[] {"PUBLISHER"};
        ServiceBeanPermissionDAO dao = (ServiceBeanPermissionDAO) manager.getSecurityInfoDAO();
        // The setting is stored under the name "map-world/rest" and read back with its type and
        // denied roles; being PUBLIC also puts the name into getPublicServiceNames.
        dao.updateInstanceAuthorisation("map-world/rest", setting);

        AuthorizeSetting stored = dao.getInstanceAuthorisations().get("map-world/rest");
        assertEquals(AuthorizeType.PUBLIC, stored.type);
        assertArrayEquals(new String[] {"PUBLISHER"}, stored.deniedRoles);
        assertTrue(dao.getPublicServiceNames().contains("map-world/rest"));
    }

    @Test
    public void anUnreachableLdapServerRemovesNoLdapUser() {
        User user = new User();
        user.name = "alice";
        user.password = "Al1ce#pass";
        user.roles = new String[0];
        manager.addUser(user);
        UserGroup group = new UserGroup();
        // alice belongs to LDAP_AUTHORIZED; the final assertion checks that she is still stored
        // after the update.
        group.name = "LDAP_AUTHORIZED";
        group.users = new String[] {"alice"};
        manager.addUserGroup(group);

        LdapHelper helper = new LdapHelper();
        helper.setRootDN("dc=example,dc=com");
        helper.setRules(Collections.emptyMap());
        // Every context request fails with CommunicationException: both getLdapContext overloads
        // delegate to getSystemLdapContext.
        helper.setLdapContextFactory(new LdapContextFactory() {
            @Override
            public LdapContext getSystemLdapContext() throws NamingException {
                throw new CommunicationException("ldap.example.com:389 is unreachable");
            }

            @Override
            public LdapContext getLdapContext(String username, String password) throws NamingException {
                return getSystemLdapContext();
            }

            @Override
            public LdapContext getLdapContext(Object principal, Object credentials) throws NamingException {
                return getSystemLdapContext();
            }
        });
        // The static instance is set only around helper.update and cleared in finally, so a
        // throwing update still leaves no Manager behind for later tests.
        Manager.setInstance(manager);
        try {
            helper.update();
        } finally {
            Manager.setInstance(null);
        }

        assertNotNull(manager.getUser("alice"));
    }
}
