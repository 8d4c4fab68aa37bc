package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.security.Constant;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.SecurityInfoDAO;
import com.torrerio.services.security.ServiceBeanPermissionDAO;
import com.torrerio.services.security.User;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.ini4j.Ini;
import org.ini4j.Profile;

/**
 * Takes the users and roles of an older shiro ini file into the security storage. Users and roles
 * the storage already holds are left as they are.
 */
final class SecurityInfoImporter {
    private SecurityInfoImporter() {
    }

    /**
     * [users] holds "name = password, role1, role2", [roles] the role names; [descs] may hold the
     * description of a user or role under its name.
     */
    static void importFromIni(File iniFile, SecurityInfoDAO securityInfoDAO,
            ServiceBeanPermissionDAO serviceBeanPermissionDAO) {
        if (iniFile == null || !iniFile.isFile() || securityInfoDAO == null) {
            return;
        }
        Ini ini;
        try {
            ini = new Ini(iniFile);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Profile.Section descs = ini.get(Constant.DESCRIPTIONS_SECTIONNAME);
        Profile.Section roles = ini.get(Constant.ROLES_SECTIONNAME);
        if (roles != null) {
            for (String roleName : roles.keySet()) {
                if (!securityInfoDAO.isRolesExist(new String[] {roleName})[0]) {
                    Role role = new Role();
                    role.name = roleName;
                    role.description = descs == null ? null : descs.get(roleName);
                    securityInfoDAO.addRole(role);
                }
            }
        }
        Profile.Section users = ini.get(Constant.USERS_SECTIONNAME);
        if (users != null) {
            for (Map.Entry<String, String> entry : users.entrySet()) {
                if (securityInfoDAO.isUserExist(entry.getKey())) {
                    continue;
                }
                String[] values = StringUtils.stripAll(StringUtils.split(StringUtils.defaultString(entry.getValue()), ','));
                User user = new User();
                user.name = entry.getKey();
                user.password = values.length > 0 ? values[0] : null;
                user.roles = values.length > 1 ? Arrays.copyOfRange(values, 1, values.length) : new String[0];
                user.description = descs == null ? null : descs.get(entry.getKey());
                securityInfoDAO.addUser(user);
            }
        }
    }
}
