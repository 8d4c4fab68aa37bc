/*
 * Computes user statistics for the portal: growth of the accumulated user count over time, user
 * counts split by role and by user type, online user names, and user lists with login info. Role
 * membership comes from Manager.listUsers, counts and filtered names come from IportalUserDao, and
 * growth data comes from UserCountSnapshotDao plus the statistics util. getAccumulatedCountChange
 * and applyDistributionFilter write their defaults and results back into the parameter object the
 * caller passed. Online names are read from the ProxyCookieKeeper singleton's entries.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.AccumulatedCountInfo;
import com.torrerio.iportal.web.commontypes.DefaultValueFillMode;
import com.torrerio.iportal.web.commontypes.DistributionTypeByRole;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.IportalUserWithLoginInfo;
import com.torrerio.iportal.web.commontypes.OnlineUserSearchParameter;
import com.torrerio.iportal.web.commontypes.ProxyCookieContent;
import com.torrerio.iportal.web.commontypes.UserAccumulatedCountChangeParameter;
import com.torrerio.iportal.web.commontypes.UserCountQueryParameter;
import com.torrerio.iportal.web.commontypes.UserDistributionSearchParameter;
import com.torrerio.iportal.web.components.UserStatisticsComponent;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.dao.UserCountSnapshotDao;
import com.torrerio.iportal.web.proxy.ProxyCookieKeeper;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.IportalStatisticsUtil;
import com.torrerio.iportal.web.utils.IportalUserUtil;
import com.torrerio.iportal.web.utils.TimeUtil;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.Manager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @See {@link UserStatisticsComponent}
 */

@Service("userStatisticsComponent")
public class UserStatisticsComponentImpl implements UserStatisticsComponent {

    @Autowired
    private IportalUserDao iportalUserDao;

    @Autowired
    UserCountSnapshotDao userCountSnapshotDao;

    /**
     * Added to the current time when no user has a join time. With endTime defaulted to now, this
     * puts startTime after endTime, so the method returns an empty list.
     */
    private static final Long ONE_SECOND_MILLIS = 1000L;

    /**
     * Fills missing bounds and the interval type into param and returns an empty list for an empty
     * range. Otherwise it reads the counts per interval, fills gaps in PREVIOUS mode and drops
     * entries before startTime.
     */
    @Override
    @Transactional
    public List<AccumulatedCountInfo> getAccumulatedCountChange(UserAccumulatedCountChangeParameter param) {

        // A null or non-positive endTime means now.
        if (param.endTime == null || param.endTime <= 0) {

            param.endTime =  System.currentTimeMillis();
        }

        if (param.startTime == null || param.startTime <= 0) {

            param.startTime = iportalUserDao.selectFirstJoinTime();
            if(param.startTime == null){
                param.startTime =System.currentTimeMillis()+ONE_SECOND_MILLIS;
            }else{
                // The earliest join time is aligned with TimeUtil.alignTimeToZeroMinute before it
                // is used as the start.
                param.startTime =  TimeUtil.alignTimeToZeroMinute(param.startTime);
            }

        }
        // Equal bounds also count as an empty range.
        if (param.endTime <= param.startTime) {
            return new ArrayList<>();
        }

        if (param.intervalType == null) {
            // Chosen from the span only when the caller left intervalType unset.
            param.intervalType = IportalResourceUtil.resolveIntervalType(param.startTime, param.endTime);
        }

        List<AccumulatedCountInfo> countChange = userCountSnapshotDao.selectUserCountPerInterval(param);
        countChange = IportalStatisticsUtil.completeAccumulatedCountInfos(countChange, param, DefaultValueFillMode.PREVIOUS);
        // The completion step can yield entries earlier than startTime at the chosen interval;
        // this pass removes them.
        countChange = IportalStatisticsUtil.removeAccumulatedCountInfoBeforeDateTime(countChange, param.startTime, param.intervalType);

        return countChange;
    }

    @Override
    public Map<DistributionTypeByRole, Integer> getDistributionByRole(Long startTime, Long endTime) {

        // Three separate counts are made, one per role group, each restricted to the names that
        // group's helper returns.
        EnumMap<DistributionTypeByRole, Integer> result = new EnumMap<>(DistributionTypeByRole.class);

        List<String> adminUserNames = getAdminUserNames();
        Integer adminNums = getUserCount(startTime, endTime, adminUserNames);
        result.put(DistributionTypeByRole.ADMIN, adminNums);

        List<String> portalUserNames = getPortalUserNames();
        Integer portalUserNums = getUserCount(startTime, endTime, portalUserNames);
        result.put(DistributionTypeByRole.NORMAL, portalUserNums);

        List<String> viewerUserNames = getViewerUserNames();
        Integer viewerNums = getUserCount(startTime, endTime, viewerUserNames);

        result.put(DistributionTypeByRole.VIEWER, viewerNums);
        return result;
    }

    @Override
    public Integer getUserCount(Long startTime, Long endTime, List<String> userNames) {

        // An empty list returns 0 without a query, while null means all login-enabled users. The
        // helpers below therefore turn a null from Manager into an empty list, which keeps an
        // unknown role from counting everyone.
        if (userNames != null && userNames.size() == 0) {
            return 0;
        }

        UserCountQueryParameter parameter = new UserCountQueryParameter();
        parameter.startTime = startTime;
        parameter.endTime = endTime;
        if (userNames == null) {
            parameter.userNames = IportalUserUtil.getLoginEnabledUserNames();
        } else {
            parameter.userNames = userNames;
        }
        return iportalUserDao.selectUserCount(parameter);
    }

    @Override
    public Map<IportalUser.UserType, Integer> getDistributionByType(Long startTime, Long endTime) {
        EnumMap<IportalUser.UserType, Integer> result = new EnumMap<>(IportalUser.UserType.class);
        // 创建者数量
        UserCountQueryParameter parameter = new UserCountQueryParameter();
        parameter.startTime = startTime;
        parameter.endTime = endTime;
        List<String> userNames = Manager.getInstance().listUsers();
        parameter.userNames = userNames;
        parameter.userType = IportalUser.UserType.CREATOR;
        result.put(IportalUser.UserType.CREATOR, iportalUserDao.selectUserCount(parameter));

        // 浏览者数量
        parameter.userType = IportalUser.UserType.VIEWER;
        result.put(IportalUser.UserType.VIEWER, iportalUserDao.selectUserCount(parameter));
        return result;
    }

    private List<String> filterUserNamesByTime(Long startTime, Long endTime, List<String> portalUserNames) {

        // && binds tighter than ||, so filtering runs when either bound is non-null and
        // non-negative. For example, startTime null with endTime -1 returns the input list
        // unchanged.
        if (startTime != null && startTime >= 0 || endTime != null && endTime >= 0) {
            UserCountQueryParameter parameter = new UserCountQueryParameter();
            parameter.startTime = startTime;
            parameter.endTime = endTime;
            parameter.userNames = portalUserNames;

            return iportalUserDao.selectUserNamesByFilter(parameter);
        }
        return portalUserNames;
    }

    @Override
    public Set<String> getOnlineUserNames() {
        // A set, so a user holding several cookie entries is listed once.
        Set<String> userNames = new HashSet<>();
        ProxyCookieKeeper cookieKeeper = ProxyCookieKeeper.getInstance();
        Set<String> keyList = cookieKeeper.getKeyList();
        ProxyCookieContent value;
        for (String s : keyList) {
            value = cookieKeeper.getValue(s);
            // Entries with no value or a blank user name are skipped.
            if (value == null || StringUtils.isBlank(value.userName)) {
                continue;
            }
            userNames.add(value.userName);
        }
        return userNames;
    }

    @Override
    public List<IportalUserWithLoginInfo> getOnlineUsersWithLoginInfo(OnlineUserSearchParameter searchParameter) {
        // An empty or null name list gives an empty result without querying.
        if (CollectionUtils.isEmpty(searchParameter.userNames)) {
            return new ArrayList<>();
        } else {
            return iportalUserDao.selectOnlineUsersWithLoginInfo(searchParameter);
        }
    }

    @Override
    public Page<IportalUserWithLoginInfo> getOnlineUsersWithLoginInfoInPage(OnlineUserSearchParameter searchParameter) {
        // Unlike the list version, there is no empty-names check here.
        return iportalUserDao.selectOnlineUsersWithLoginInfoInPage(searchParameter);
    }

    @Override
    public List<IportalUserWithLoginInfo> getUsersWithLoginInfo(UserDistributionSearchParameter searchParameter) {
        // applyDistributionFilter overwrites searchParameter.userNames, so any names the caller
        // supplied are replaced.
        applyDistributionFilter(searchParameter);
        if (CollectionUtils.isEmpty(searchParameter.userNames)) {
            return new ArrayList<>();
        } else {
            return iportalUserDao.selectUsersWithLoginInfoByDistribution(searchParameter);
        }
    }

    @Override
    public Page<IportalUserWithLoginInfo> getUsersWithLoginInfoInPage(UserDistributionSearchParameter searchParameter) {
        applyDistributionFilter(searchParameter);
        return iportalUserDao.selectUsersWithLoginInfo(searchParameter);
    }

    private void applyDistributionFilter(UserDistributionSearchParameter searchParameter) {
        // Starts from every user Manager lists and writes that list into the caller's parameter.
        List<String> portalUserNames = Manager.getInstance().listUsers();
        searchParameter.userNames = portalUserNames;

        // When a type is given, the Manager list is replaced by the DAO's names for that type. The
        // query parameter carries only userType: no names and no time bounds.
        if (searchParameter.distributionTypeByType != null) {
            UserCountQueryParameter parameter = new UserCountQueryParameter();
            switch (searchParameter.distributionTypeByType) {
                case CREATOR:
                    parameter.userType = IportalUser.UserType.CREATOR;
                    break;
                case VIEWER:
                    parameter.userType = IportalUser.UserType.VIEWER;
                    break;
                // Any other type leaves userType unset in the query parameter.
                default:
                    break;
            }
            searchParameter.userNames = iportalUserDao.selectUserNamesByFilter(parameter);
        }
        // The time filter runs only on a non-empty list, so an empty list stays empty.
        if (CollectionUtils.isNotEmpty(searchParameter.userNames)) {
            searchParameter.userNames = filterUserNamesByTime(searchParameter.startTime, searchParameter.endTime, searchParameter.userNames);
        }
    }

    //管理员
    private List<String> getAdminUserNames() {

        // A null from Manager becomes an empty list, which getUserCount counts as 0.
        List<String> adminUserNames = Manager.getInstance().listUsers("ADMIN", null, null);

        return adminUserNames == null ? new ArrayList<>() : adminUserNames;
    }

    //创建者
    private List<String> getPortalUserNames() {
        Manager instance = Manager.getInstance();
        List<String> userNames = new ArrayList<>();
        // The creator group passes "ADMIN" in listUsers' third argument; the viewer group below
        // passes both "ADMIN" and "PORTAL_USER".
        userNames.add("ADMIN");
        List<String> portalUserNames = instance.listUsers("PORTAL_USER", null, userNames);

        return portalUserNames == null ? new ArrayList<>() : portalUserNames;
    }

    //浏览者
    private List<String> getViewerUserNames() {
        Manager instance = Manager.getInstance();
        List<String> userNames = new ArrayList<>();
        userNames.add("ADMIN");
        userNames.add("PORTAL_USER");
        List<String> viewerUserNames = instance.listUsers("PORTAL_VIEWER", null, userNames);
        return viewerUserNames == null ? new ArrayList<>() : viewerUserNames;
    }
}
