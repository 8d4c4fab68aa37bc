/*
 * Declares the operations on IportalApp entries: paged listing through AppSearchParameter, add,
 * update and delete, per-app permission and management checks against a User, share settings, and
 * a check-status update. Several operations come in pairs, one taking the acting User and one
 * without. Counts come both as one Integer and as an Integer-to-Integer map for the same search
 * parameter.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.AppSearchParameter;
import com.torrerio.iportal.web.commontypes.CheckInfo;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.IportalAppAttributes;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;
import java.util.Map;

public interface IportalAppComponent {

    Page<IportalApp> getApps(AppSearchParameter parameter);

    boolean addApp(IportalApp iportalApp);

    boolean deleteAppById(Integer id, User user);

    /**
     * Overload with the acting User; deleteApps(List) below takes only the ids.
     */
    boolean deleteApps(List<Integer> ids, User user);

    IportalApp getAppById(Integer id);

    String getUsernameById(Integer iportalAppId);

    /**
     * Takes two strings, a name and a value, and returns a single boolean.
     */
    boolean isRegistered(String name, String value);

    boolean deleteApps(List<Integer> ids);

    boolean areAppsCreatedByThoseUsers(List<Integer> ids, List<String> userNames);

    Page<IportalApp> getCanManagedApps(AppSearchParameter parameter);

    boolean updateApp(IportalApp app, User user);

    Page<IportalApp> getAppsByUser(AppSearchParameter parameter);

    boolean hasAppPermission(Integer id, User user, IportalAuthorizeEntity.PermissionType permissionType);

    boolean updateAppAttribute(IportalAppAttributes iportalAppAttributes, String username);

    /**
     * Returns the share entries for one app as a list of IportalAuthorizeEntity.
     */
    List<IportalAuthorizeEntity> getSharesetting(Integer id);

    boolean isPermitManageByUser(Integer id, User user);

    boolean updateAppDetailImages(Integer id, String[] detailImages);

    Integer getAppCountBySearchParameter(AppSearchParameter parameter);

    Map<Integer, Integer> getAppCountMapBySearchParameter(AppSearchParameter parameter);


    /**
     * One CheckInfo is passed together with the whole list of ids.
     */
    boolean updateCheckStatus(List<Integer> ids, CheckInfo checkInfo);

    /**
     * Takes an array of strings with an app id and a user name, and returns a String array.
     */
    String[]  saveDetailImagesByBase64(String[] fileBase64s, Integer id,String userName);

    List<IportalApp> getAppsAllInfo(List<Integer> ids);

}
