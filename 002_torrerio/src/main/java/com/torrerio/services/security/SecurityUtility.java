/*
 * Static helpers that keep the security environment and the security info DAO as ServletContext
 * attributes, read user details out of the current Shiro subject's principals, and filter lists of
 * service names by what the current subject may access. The environment and the DAO must be stored
 * with the setters before the getters are used, and getSecurityEnviroment throws until then.
 * filterAccessAllowedServices builds one "services:access:instance^<name>" permission per name and
 * hands them, with the list, to filterByPermission. That method keeps the entries whose positions
 * Shiro reports as permitted. Guest users skip the permission check and get only the names listed
 * as public.
 */
package com.torrerio.services.security;

import com.torrerio.services.util.ServletContextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;

public final class SecurityUtility {
    /**
     * Keys for the two servlet context attributes; each is written by one setter and read by its
     * matching getter below.
     */
    private static final String enviromentAttributeName = "com.torrerio.services.security.enviroment";
    private static final String oauth2UserDaoAttributeName = "com.torrerio.services.security.oauth2userdao";

    /**
     * Request attribute holding the path that isLogin and isPortalRegister match; it must be set
     * on the request before either is called, because both call matches on it directly.
     */
    public static final String REQUEST_PATH = "com.torrerio.server.host.webapp.request.path";

    private SecurityUtility() {
    }

    /**
     * A missing attribute and an attribute of another type both count as not initialised and raise
     * IllegalStateException rather than returning null.
     */
    public static SecurityEnviroment getSecurityEnviroment(ServletContext servletContext) {
        Object env = servletContext.getAttribute(enviromentAttributeName);
        if (env instanceof SecurityEnviroment) {
            return (SecurityEnviroment) env;
        }
        throw new IllegalStateException("security enviroment is not inited");
    }

    public static void setSecurityEnviroment(ServletContext servletContext, SecurityEnviroment enviroment) {
        servletContext.setAttribute(enviromentAttributeName, enviroment);
    }

    public static void setSecurityInfoDAO(ServletContext servletContext, SecurityInfoDAO securityInfoDAO) {
        servletContext.setAttribute(oauth2UserDaoAttributeName, securityInfoDAO);
    }

    /**
     * Reads the key that setSecurityInfoDAO writes, going through ServletContextUtils, and casts
     * the result.
     */
    public static SecurityInfoDAO getOAuth2UserDAO(ServletContext servletContext) {
        return (SecurityInfoDAO) ServletContextUtils.getAttribute(servletContext, oauth2UserDaoAttributeName);
    }

    /**
     * 获取进入当前的线程的用户信息, 没有登录用户则返回null
     */
    public static ExtendedUserInfo getExtendedUserInfo() {
        // Uses the subject bound to the current thread; when no subject is bound the caller gets
        // null instead of an exception.
        Subject subject = ThreadContext.getSubject();
        if(subject==null){
            return null;
        }
        PrincipalCollection principals = subject.getPrincipals();
        return getExtendedUserInfo(principals);
    }

    /**
     * 从PrincipalCollection获取用户信息
     */
    public static ExtendedUserInfo getExtendedUserInfo(PrincipalCollection principalCollection) {
        if (principalCollection == null) {
            return null;
        }

        // Only principals recorded under this realm name are searched; the first ExtendedUserInfo
        // found is returned, and null if the realm has none.
        Collection principalObj = principalCollection.fromRealm("com.torrerio.services.security.extendeduserstoragerealm");
        if (principalObj == null || principalObj.isEmpty()) {
            return null;
        }

        for (Object userInfo : principalObj) {
            if (userInfo instanceof ExtendedUserInfo ) {
                return (ExtendedUserInfo) userInfo;
            }
        }

        return null;
    }

    public static String getExtendedStorageId(AuthenticationInfo authenticationInfo){
        PrincipalCollection principals = authenticationInfo.getPrincipals();
        if (principals == null) {
            return null;
        }
        // Same realm lookup as getExtendedUserInfo, but returns the stringId of the first
        // ExtendedStorageId principal.
        Collection collection = principals.fromRealm("com.torrerio.services.security.extendeduserstoragerealm");
        if(collection==null||collection.isEmpty()){
            return null;
        }
        for (Object o : collection) {
            if (o instanceof ExtendedStorageId) {
               return((ExtendedStorageId)o).stringId();
            }
        }
        return null;
    }

    /**
     * 过滤传入权限列表中当前用户有权限的部分并且以List的形式返回
     *
     * @param permissions 权限列表
     * @return 有权限的列表
     */
    public static <T> List<T> filterByPermission(String[] permissions, Collection<? extends T> collection) {
        // Shiro returns one boolean per permission in the same order, and element i of the
        // collection is kept when permissions[i] is allowed; the collection must iterate in that
        // order and have no more elements than permissions. Example: permissions {a,b,c} give
        // {true,false,true}, so [x,y,z] becomes [x,z].
        boolean[] bLists = SecurityUtils.getSubject().isPermitted(permissions);

        List<T> ret = new LinkedList<T>();
        int i = 0;
        for (T t : collection) {
            if (bLists[i++]) {
                ret.add(t);
            }
        }
        return ret;
    }

    /**
     * 过滤传入权限数组中当前用户有权限的部分并且以List的形式返回
     *
     * @param permissions 权限列表
     * @param array       对象数组，get(i)的权限应该为唯一权限字符串permissions[i]
     * @return 有权限的列表
     */
    public static <T> List<T> filterByPermission(String[] permissions, T[] array) {
        boolean[] bLists = SecurityUtils.getSubject().isPermitted(permissions);

        List<T> ret = new LinkedList<T>();
        // The loop bound comes from the results, so array needs at least permissions.length
        // entries; any extra entries are never looked at.
        for (int i = 0; i < bLists.length; ++i) {
            if (bLists[i]) {
                ret.add(array[i]);
            }
        }
        return ret;
    }

    public static List<String> filterAccessAllowedServices(List<String> arrServiceName, HttpServletRequest request) {

        // With no Manager, or with security switched off, the same list instance is returned
        // unfiltered.
        Manager m = Manager.getInstance();

        if (m == null) {
            return arrServiceName;
        }

        if (!m.isSecurityEnabled()) {
            return arrServiceName;
        }

        String[] permissions = null;
        Subject subject = SecurityUtils.getSubject();
        //当前用户的ID
        String uid = null;
        if (subject != null && subject.getPrincipal() != null) {
            uid = subject.getPrincipal().toString();
        }
        // The principal's string form is compared with "GUEST" ignoring case; a missing subject or
        // principal leaves uid null and falls through to the permission branch.
        String userType = uid;

        if ("GUEST".equalsIgnoreCase(userType)) {
            Set<String> publicServiceNames = null;
            // When the DAO or its storage is absent, the guest sees no public services and gets an
            // empty list.
            if (Manager.getInstance().getSecurityInfoDAO() != null && Manager.getInstance().getSecurityInfoDAO().getStorage() != null) {
                publicServiceNames = Manager.getInstance().getSecurityInfoDAO().getStorage().getPublicServiceNames();
            } else {
                publicServiceNames = new HashSet<String>();
            }
            //存在的公共服务才算公开的服务
            List<String> existedPublicServiceNames = new ArrayList<String>();
            // The result follows the order of the public name set, not the input list, and public
            // names absent from the input are dropped.
            for (String serviceName : publicServiceNames) {
                if (arrServiceName.contains(serviceName)) {
                    existedPublicServiceNames.add(serviceName);
                }
            }
            return existedPublicServiceNames;
        } else {
            permissions = new String[arrServiceName.size()];

            for (int i = 0; i < permissions.length; ++i) {
                // Example: ["map","data"] gives "services:access:instance^map" and
                // "services:access:instance^data", which share a position with their names.
                permissions[i] = "services:access:instance^" + arrServiceName.get(i);
            }

            return SecurityUtility.filterByPermission(permissions, arrServiceName);
        }
    }



    //==========辅助方法


    /**
     * 根据请求，判断是否为登陆
     */
    public static boolean isLogin(HttpServletRequest request) {
        String path = (String) request.getAttribute(REQUEST_PATH);
        // matches needs the whole path to fit, so "/web/login.html" passes and "/security/logout"
        // does not.
        return path.matches("(/security/login.*)|(/web/login.*)");
    }

    /**
     * 根据请求判断是不是注册
     */
    public static boolean isPortalRegister(HttpServletRequest request) {
        String path = (String) request.getAttribute(REQUEST_PATH);
        // Only a POST whose path starts with "/web/users" counts; a GET to the same path returns
        // false.
        return "POST".equalsIgnoreCase(request.getMethod()) && path.matches("(/web/users.*)");
    }

}
