/*
 * Builds a SQLite security store holding the ADMIN role and an "admins" group with that role, then
 * asks UsernamePasswordRealm for the authorization of a user whose extended storage info names
 * groups. authorize puts the username and that info into one principal collection under two realm
 * names and calls doGetAuthorizationInfo directly. The portal test also builds a portal database
 * with a viewer and points the realm's permission DAOs at it, under the iPortal product type.
 */
package com.torrerio.services.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.dao.DBStructureDao;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.server.config.SQLiteSecurityInfoStorageSetting;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.ProductTypeUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Roles and permissions of a user from an extended storage, whose group "admins" holds ADMIN in the security
 * store (SQLite).
 */
public class UsernamePasswordRealmTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Manager manager;
    private UsernamePasswordRealm realm;

    @Before
    public void setUp() throws Exception {
        SecuritySetting setting = new SecuritySetting();
        setting.storageSetting = new SQLiteSecurityInfoStorageSetting(
                "jdbc:sqlite:" + new File(folder.getRoot(), "security.db").getAbsolutePath(), null);
        manager = new Manager(null, setting, null);
        manager.setSecurityInfoDAO(new DefaultSecurityInfoDAO());
        // No password service is set; nothing here checks a password.
        manager.reloadStorage();
        Role admin = new Role();
        admin.name = "ADMIN";
        manager.addRole(admin);
        UserGroup admins = new UserGroup();
        admins.name = "admins";
        admins.roles = new String[] {"ADMIN"};
        manager.addUserGroup(admins);
        realm = new UsernamePasswordRealm();
        realm.setAuthorizingDAO((UsernamePasswordAuthorizingDAO) manager.getSecurityInfoDAO());
        // An empty PermissionDAOs by default; the portal test replaces it.
        realm.setPermissionDAOs(new PermissionDAOs());
    }

    @After
    public void tearDown() {
        manager.dispose();
    }

    private AuthorizationInfo authorize(String username, ExtendedUserInfo info) {
        SimplePrincipalCollection principals = new SimplePrincipalCollection(username, realm.getName());
        // The info is added as a second principal under the realm name given here, beside the
        // username under the realm's own name.
        principals.addAll(Arrays.asList(info), "com.torrerio.services.security.extendeduserstoragerealm");
        return realm.doGetAuthorizationInfo(principals, Collections.<String>emptySet());
    }

    /** A storage that names only the groups of its user leaves the roles at their (unmodifiable) default. */
    @Test
    public void groupRolesReachAUserWhoseStorageNamesOnlyGroups() {
        ExtendedUserInfo info = new ExtendedUserInfo();
        info.groups = Collections.singleton("admins");
        AuthorizationInfo result = authorize("ada", info);
        // ADMIN can only come from the "admins" group, as the info names no roles; the "*"
        // permission then appears with it.
        assertTrue(String.valueOf(result.getRoles()), result.getRoles().contains("ADMIN"));
        assertTrue(String.valueOf(result.getStringPermissions()), result.getStringPermissions().contains("*"));
    }

    /** In Portal a viewer loses ADMIN, also when one of its groups holds it. */
    @Test
    public void aPortalViewerGetsNoAdminFromItsGroup() {
        DataSourceConnectionPoolInfo pool = new DataSourceConnectionPoolInfo();
        pool.dbType = DataSourceConnectionPoolInfo.DataBaseType.SQLITE;
        // A separate SQLite file for the portal database, beside the security one in the same
        // folder.
        pool.jdbcUrl = "jdbc:sqlite:" + new File(folder.getRoot(), "iportal.db").getAbsolutePath();
        IportalDatabaseContextBuilder builder = new IportalDatabaseContextBuilder();
        IportalDatabaseContextBuilder.setInstance(builder);
        builder.setDataSourceConnectionPoolInfo(pool);
        ProductTypeUtil.ProductType type = ProductTypeUtil.getProductType();
        try {
            org.springframework.beans.factory.BeanFactory beans = builder.getIportalDatabaseContext().getBeanFactory();
            // The user_infos table is created by hand before the viewer is inserted into it.
            beans.getBean("dbStructureDao", DBStructureDao.class).createTable("user_infos");
            IportalUser viewer = new IportalUser();
            viewer.name = "vera";
            viewer.nickname = "vera";
            viewer.type = IportalUser.UserType.VIEWER;
            beans.getBean("iportalUserDao", IportalUserDao.class).insertUser(viewer);
            PermissionDAOs daos = new PermissionDAOs();
            // The realm's only permission DAO is now the portal's.
            daos.setPermissionDAO(new PermissionDAO[] {beans.getBean("iportalPermissionDao", PermissionDAO.class)});
            realm.setPermissionDAOs(daos);
            // The product type switches only after the portal database and DAOs are ready; the
            // finally restores the value saved before try.
            ProductTypeUtil.setProductType(ProductTypeUtil.ProductType.iPortal);
            ExtendedUserInfo info = new ExtendedUserInfo();
            info.groups = Collections.singleton("admins");
            // A modifiable role set, unlike the default left in place by the other test.
            info.roles = new LinkedHashSet<String>();
            AuthorizationInfo result = authorize("vera", info);
            // Though "admins" grants ADMIN in the security store, the viewer ends up with neither
            // ADMIN nor "*".
            assertFalse(String.valueOf(result.getRoles()), result.getRoles().contains("ADMIN"));
            assertFalse(String.valueOf(result.getStringPermissions()), result.getStringPermissions().contains("*"));
        } finally {
            ProductTypeUtil.setProductType(type);
            // The portal context is destroyed and the static builder cleared even when an
            // assertion fails.
            builder.getDatabaseContextContainer().destroyAndRemove(IportalDatabaseContextBuilder.IPORTAL_DATABASE_CONTEXT_NAME);
            IportalDatabaseContextBuilder.setInstance(null);
        }
    }
}
