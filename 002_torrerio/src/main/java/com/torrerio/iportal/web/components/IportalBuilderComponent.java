/*
 * Declares the operations on IportalBuilderApp entries: paged search through
 * BuilderSearchParameter, lookup by id, insert, update, attribute saving, delete and a download.
 * Permission checks take a User. Deletion has a separate check, hasDeleteBuilderPermission, that
 * takes the same list of ids and User as deleteBuilder.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.BuilderAppAttributes;
import com.torrerio.iportal.web.commontypes.BuilderSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalBuilderApp;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IportalBuilderComponent {

    Page<IportalBuilderApp> getBuilders(BuilderSearchParameter searchParameter);

    IportalBuilderApp getBuilderById(Integer id);

    boolean insertBuilder(IportalBuilderApp iportalBuilderApp);

    boolean updateBuilder(IportalBuilderApp iportalBuilderApp);

    /**
     * Batch delete; deleteBuilderAppById below is the single-id form.
     */
    boolean deleteBuilder(List<Integer> ids, User user);

    boolean hasDeleteBuilderPermission(List<Integer> ids, User user);

    /**
     * Receives the servlet request and response along with the app, and its declared result is a
     * plain Object.
     */
    Object downloadBuilder(IportalBuilderApp builderApp, HttpServletRequest request, HttpServletResponse response);

    boolean deleteBuilderAppById(Integer id, User user);

    boolean saveBuilderAppAttribute(BuilderAppAttributes attributes);

    boolean hasPermission(Integer id, User user, IportalAuthorizeEntity.PermissionType permissionType);

    String getBuilderUserNameById(Integer id);
}
