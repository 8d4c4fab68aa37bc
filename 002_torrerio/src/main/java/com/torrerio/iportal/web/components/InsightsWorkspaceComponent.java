/*
 * Declares the operations on InsightsWorkspace records: add, update and delete calls that report a
 * boolean, lookups by Integer id, and paged or counted queries driven by an
 * InsightsWorkspaceSearchParameter. A User is passed where an operation acts for a particular
 * caller, and access is checked against an IportalAuthorizeEntity.PermissionType. Implementations
 * decide how the User is used.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.InsightsWorkspace;
import com.torrerio.iportal.web.commontypes.InsightsWorkspaceAttributes;
import com.torrerio.iportal.web.commontypes.InsightsWorkspaceSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;
import java.util.Map;

public interface InsightsWorkspaceComponent {

    boolean addInsightsWorkspace(InsightsWorkspace workspace);

    /**
     * Overload that takes the acting User; the form with only the id list is declared further
     * down.
     */
    boolean deleteInsightsWorkspaces(List<Integer> ids, User user);

    boolean updateInsightsWorkspace(InsightsWorkspace insightsWorkspace, User user);

    InsightsWorkspace selectInsightsWorkspaceById(Integer id);

    String getUsernameById(Integer id);

    boolean updateInsightsWorkspaceVisitCount(Integer id);

    boolean deleteInsightsWorkspaceById(Integer id, User user);

    Page<InsightsWorkspace> selectInsightsWorkspaceByUser(InsightsWorkspaceSearchParameter parameter);

    boolean hasInsightsWorkspacePermission(Integer id, User user, IportalAuthorizeEntity.PermissionType permissionType);

    boolean updateInsightsWorkspaceAttributes(InsightsWorkspaceAttributes attributes, String username);

    Page<InsightsWorkspace> getCanManagedInsightsWorkspace(InsightsWorkspaceSearchParameter parameter);

    boolean deleteInsightsWorkspaces(List<Integer> ids);

    /**
     * Takes one list of ids and one list of user names and answers with a single boolean for the
     * whole set.
     */
    boolean areInsightsCreatedByThoseUsers(List<Integer> ids, List<String> userNames);

    Page<InsightsWorkspace> selectInsightsWorkspace(InsightsWorkspaceSearchParameter insightsWorkspaceSearchParameter);

    Integer getInsightCountBySearchParameter(InsightsWorkspaceSearchParameter parameter);

    /**
     * Returns a Map with Integer keys and values, where getInsightCountBySearchParameter returns a
     * single Integer for the same parameter type.
     */
    Map<Integer, Integer> getInsightCountMapBySearchParameter(InsightsWorkspaceSearchParameter parameter);

    List<InsightsWorkspace> selectInsightsWorkspaceAllInfo(List<Integer> ids);
}
