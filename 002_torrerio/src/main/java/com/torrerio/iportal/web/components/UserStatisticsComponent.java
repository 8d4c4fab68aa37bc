/*
 * Declares user statistics queries: accumulated count changes, user distributions by role and by
 * type over a time window, and user lists with login info, including currently online users. Both
 * user lists come as a full list and as a page built from the same search parameter.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.AccumulatedCountInfo;
import com.torrerio.iportal.web.commontypes.DistributionTypeByRole;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.IportalUserWithLoginInfo;
import com.torrerio.iportal.web.commontypes.OnlineUserSearchParameter;
import com.torrerio.iportal.web.commontypes.UserAccumulatedCountChangeParameter;
import com.torrerio.iportal.web.commontypes.UserDistributionSearchParameter;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface UserStatisticsComponent {
    List<AccumulatedCountInfo> getAccumulatedCountChange(UserAccumulatedCountChangeParameter userAccumulatedCountChangeParameter);

    /**
     * Start and end times are boxed Longs, so callers may pass null; how a null bound is handled
     * depends on the implementation.
     */
    Map<DistributionTypeByRole,Integer> getDistributionByRole(Long startTime, Long endTime);

    List<IportalUserWithLoginInfo> getUsersWithLoginInfo(UserDistributionSearchParameter userDistributionSearchParameter);

    Page<IportalUserWithLoginInfo> getUsersWithLoginInfoInPage(UserDistributionSearchParameter userDistributionSearchParameter);

    /**
     * Returns names only; the next two methods attach login info to online users.
     */
    Set<String> getOnlineUserNames();

    List<IportalUserWithLoginInfo> getOnlineUsersWithLoginInfo(OnlineUserSearchParameter onlineUserSearchParameter);

    Page<IportalUserWithLoginInfo> getOnlineUsersWithLoginInfoInPage(OnlineUserSearchParameter onlineUserSearchParameter);

    Integer getUserCount(Long startTime, Long endTime, List<String> userNames);

    Map<IportalUser.UserType,Integer> getDistributionByType(Long startTime, Long endTime);
}
