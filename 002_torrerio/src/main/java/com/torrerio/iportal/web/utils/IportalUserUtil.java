/*
 * Looks up user nicknames through a short-lived cache and lists the users allowed to log in.
 * getNickname stores the caller's DAO in a shared static slot before reading the cache, and the
 * cache loader queries whichever DAO is in that slot when it loads. getLoginEnabledUserNames asks
 * the security Manager for users by three role names.
 */
package com.torrerio.iportal.web.utils;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class IportalUserUtil {

    private IportalUserUtil() {
    }

    private static final TypedResourceManager<IPortalResource> resourceManager =
            new TypedResourceManager<IPortalResource>(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(IportalUserUtil.class, resourceManager);
    /**
     * Shared by all callers; the loader uses the DAO passed by the latest getNickname call.
     */
    private static final AtomicReference<IportalUserDao> userDao = new AtomicReference<>();
    /**
     * Holds at most 100 names, each for 10 seconds after loading, so a changed nickname can take
     * up to that long to show.
     */
    private static final LoadingCache<String, String> nicknameCache = CacheBuilder.newBuilder().initialCapacity(10)
            .maximumSize(100).expireAfterWrite(10, TimeUnit.SECONDS).build(new CacheLoader<String, String>() {
                @Override
                public String load(String userName) throws Exception {
                    return this.loadNickname(userName);
                }

                private String loadNickname(String userName) {
                    // Starts as an empty string so that an unknown user loads as "" rather than
                    // null, which a Guava loader may not return.
                    AtomicReference<String> atomicNickname = new AtomicReference<>("");
                    Optional.ofNullable(userDao.get().selectUserInfo(userName))
                            .ifPresent(user -> atomicNickname.set(user.nickname));
                    return atomicNickname.get();
                }
            });

    /**
     * 获得用户昵称，如果用户表无此用户，则返回空字符串；
     *
     * @return 如果用户表无此用户，则返回空字符串
     */
    public static String getNickname(IportalUserDao iportalUserDao, String userName) {
        if (null == iportalUserDao || StringUtils.isBlank(userName)) {
            return "";
        }

        userDao.set(iportalUserDao);
        String nickname = "";

        try {
            // A load failure is logged, and the empty nickname is returned instead.
            nickname = nicknameCache.get(userName);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }

        return nickname;
    }

    /**
     * 获取可以正常登录的用户名
     */
    public static List<String> getLoginEnabledUserNames() {
        Manager manager = Manager.getInstance();
        List<String> roles = new ArrayList<>();
        roles.add("ADMIN");
        roles.add("PORTAL_USER");
        roles.add("PORTAL_VIEWER");
        // A null result from the manager becomes an empty list, so callers can iterate without a
        // null check.
        List<String> userNames = manager.listUsers(null, roles, null);
        if (null == userNames) {
            userNames = new ArrayList<>();
        }
        return userNames;
    }
}
