package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;

import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Shared by the portal resource tests: what a resource reads around it (the settings, the security manager's
 * users, the logged-in subject and the database context it is built with) set for one caller outside the server.
 */
final class PortalResourceStandIns {
    private static final Manager oldManager = Manager.getInstance();

    private PortalResourceStandIns() {
    }

    /** An object of the interface answering the named methods by their arguments, others with null, false or 0. */
    @SuppressWarnings("unchecked")
    static <T> T stub(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (answers.containsKey(method.getName())) {
                return answers.get(method.getName()).apply(args);
            }
            Class<?> returned = method.getReturnType();
            return returned == boolean.class ? Boolean.FALSE : returned == int.class ? 0 : null;
        });
    }

    /** The portal with the given settings and the caller (null: nobody logged in) holding the roles and permissions. */
    static void caller(IportalSetting setting, String name, String[] roles, String... permissions) {
        IportalSettingManager.setInstance(null);
        IportalSettingManager.getInstance().setServerConfiguration(stub(ServerConfiguration.class,
                Map.of("getIportalSetting", args -> setting)));
        IportalDatabaseContextBuilder.setInstance(new IportalDatabaseContextBuilder() {
            @Override
            public DatabaseContext getIportalDatabaseContext() {
                return new DatabaseContext() {
                    @Override
                    public ClassPathXmlApplicationContext getBeanFactory() {
                        return null;
                    }
                };
            }
        });
        Manager.setInstance(new Manager(null, null, null) {
            @Override
            public User getUser(String userName) {
                User user = new User();
                user.name = userName;
                user.roles = roles;
                return user;
            }
        });
        ThreadContext.bind(stub(Subject.class, Map.of(
                "getPrincipal", args -> name,
                "getPrincipals", args -> name == null ? null : new SimplePrincipalCollection(name, "test"),
                "hasRole", args -> Arrays.asList(roles).contains(args[0]),
                "isPermitted", args -> Arrays.asList(permissions).contains(args[0]))));
    }

    static void restore() {
        ThreadContext.unbindSubject();
        Manager.setInstance(oldManager);
        IportalDatabaseContextBuilder.setInstance(null);
        IportalSettingManager.setInstance(null);
    }
}
