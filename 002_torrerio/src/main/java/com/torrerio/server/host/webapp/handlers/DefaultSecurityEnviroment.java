package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.security.InvokeMethodControlListener;
import com.torrerio.services.security.PermissionDAO;
import com.torrerio.services.security.PermissionDAOs;
import com.torrerio.services.security.SecurityEnviroment;
import com.torrerio.services.security.SecurityInfoDAO;
import com.torrerio.services.security.SecurityInfoDAOAware;
import com.torrerio.services.security.SecurityInfoListener;
import com.torrerio.services.security.UsernamePasswordRealm;
import com.torrerio.services.security.UsernamePasswordRealmListener;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.shiro.SecurityUtils;

/**
 * The security environment that other parts (the portal) join: their permission DAOs go to the
 * realms and hear of user/group/role changes, their listeners go to the DAO and the realm.
 */
class DefaultSecurityEnviroment implements SecurityEnviroment {
    private final PermissionDAOs permissionDAOs;
    private UsernamePasswordRealm usernamePasswordRealm;
    private SecurityInfoDAO securityInfoDao;
    private NotifyPermissionDAOListener notifyPermissionDAOListener;

    DefaultSecurityEnviroment(PermissionDAOs permissionDAOs) {
        this.permissionDAOs = permissionDAOs;
    }

    void setUsernamePasswordRealm(UsernamePasswordRealm value) {
        this.usernamePasswordRealm = value;
    }

    void setSecurityInfoDao(SecurityInfoDAO value) {
        this.securityInfoDao = value;
    }

    void setNotifyPermissionDAOListener(NotifyPermissionDAOListener value) {
        this.notifyPermissionDAOListener = value;
        if (securityInfoDao != null) {
            securityInfoDao.addSecurityInfoListener(value);
        }
    }

    @Override
    public void addPermissionDAO(PermissionDAO permissionDAO) {
        if (permissionDAOs != null) {
            permissionDAOs.setPermissionDAO(ArrayUtils.add(permissionDAOs.getPermissionDAO(), permissionDAO));
        }
        if (notifyPermissionDAOListener != null) {
            notifyPermissionDAOListener.registerListener(permissionDAO);
        }
    }

    @Override
    public <T> T wrap(Class<T> iface, T delegate) {
        // Without a listener there is nothing to report: the delegate itself, so that components
        // keep their own classes (IportalWebHandler registers each under its class name).
        return delegate;
    }

    /**
     * A proxy of the interface that runs each call on the delegate and reports it, with the
     * current subject, to the listener.
     */
    @Override
    public <T> T wrap(Class<T> iface, final T delegate, final InvokeMethodControlListener goListener) {
        InvocationHandler handler = (proxy, method, args) -> {
            if (goListener != null) {
                goListener.onInvokeAllowed(method.toGenericString(), SecurityUtils.getSubject(), args);
            }
            try {
                return method.invoke(delegate, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface}, handler));
    }

    @Override
    public void addSecurityInfoListener(SecurityInfoListener securityInfoListener) {
        securityInfoDao.addSecurityInfoListener(securityInfoListener);
    }

    @Override
    public void addUsernamePasswordRealmListener(UsernamePasswordRealmListener listener) {
        if (usernamePasswordRealm != null) {
            usernamePasswordRealm.addListener(listener);
        }
    }

    /**
     * Hands the security info DAO to beans that ask for it.
     */
    @Override
    public void setSecurityBeans(Object o) {
        if (o instanceof SecurityInfoDAOAware) {
            ((SecurityInfoDAOAware) o).setSecurityInfoDAO(securityInfoDao);
        }
    }
}
