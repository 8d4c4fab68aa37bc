/*
 * Declares how portal app records are stored and read. It covers insert and update, deletion,
 * paged search, lookups by id or by type and address, a listing without permission data, counts
 * over time windows and search filters, review-status updates and upgrade steps. There are two
 * deleteApps overloads: one takes the acting User and the other takes only the ids.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.AppSearchParameter;
import com.torrerio.iportal.web.commontypes.CheckInfoContent;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.IportalAppAttributes;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

public interface IportalAppDao {
    boolean insertApp(IportalApp appParam);

    Page<IportalApp> selectApps(AppSearchParameter searchParameter);

    boolean deleteApps(List<Integer> id, User user);

    IportalApp selectAppById(Integer id);

    String selectUsernameById(Integer appId);

    /**
     * Takes the type as a String, while selectAppIdByTypeAndAddress takes IportalApp.AppType.
     * Callers moving between the two checks must convert the type.
     */
    boolean isRegistered(String type, String address);

    Page<IportalApp> selectCanManagedApps(AppSearchParameter searchParameter);

    boolean areAppsCreatedByThoseUsers(List<Integer> appIds, List<String> usernames);

    boolean deleteApps(List<Integer> appIds);

    boolean updateApp(IportalApp app);

    List<IportalApp> selectAppsWithoutPermission();

    /**
     * 根据开始时间和结束时间统计操作时间在该区间内的应用数量
     */
    Integer selectAppsCount(Long startTime, Long endTime);

    /**
     * 返回第一条应用创建时间信息，如果不存在则返回null
     */
    Long selectFirstCreateTime();

    boolean updateAppAttribute(IportalAppAttributes appAttributes);

    /**
     * 根据应用地址地址寻找应用id,如果找到，则返回，如果没有，则返回null
     */
    Integer selectAppIdByTypeAndAddress(IportalApp.AppType type, String address);

    /**
     * 删除dashboard builder中的demo应用
     */
    void deleteDashboardBuilderDemoApp();

    boolean updateAppDetailImages(Integer appId, String[] fileNames);

    /**
     * 根据搜索参数返回能匹配到的与应用相关的资源数量
     */
    Integer selectAppCountBySearchParameter(AppSearchParameter searchParameter);

    List<Integer> selectAppIdsBySearchParameter(AppSearchParameter appSearchParameter);

    boolean selectAppsIsExist(List<Integer> appIds);

    /**
     * Applies one CheckInfoContent to every id in the list in a single call.
     */
    boolean updateCheckStatus(List<Integer> appIds, CheckInfoContent theAppCheckInfo);

    void upgradeAppCheckStatus();

    /**
     * 根据应用id列表查询出对应的应用，排除掉列表中不存在的
     * @param appIds 应用id列表
     * @return 返回应用列表
     */
    List<IportalApp> selectAppsByIds(List<Integer> appIds);
}
