/*
 * Declares how insights workspace records are stored and read. It covers insert, update and
 * delete, lookup by one id or by a list of ids, paged search, visit-count and attribute updates,
 * ownership and existence checks over id lists, and counts over a time window. The count and
 * id-list queries take the same search parameter as the paged listing, so a caller can total or
 * collect the matches without loading whole records. Changes report their outcome as a boolean.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.InsightsWorkspace;
import com.torrerio.iportal.web.commontypes.InsightsWorkspaceAttributes;
import com.torrerio.iportal.web.commontypes.InsightsWorkspaceSearchParameter;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

public interface InsightsWorkspaceDao {
    /**
     *
     * @Title insertInsightsWorkspace
     * @Description 插入一条数据空间资源信息
     * @param insightsWorkspaceParam 需要被插入的数据
     * @return 是否插入成功
     */
    boolean insertInsightsWorkspace(InsightsWorkspace insightsWorkspaceParam);

    /**
     * @Title deleteInsightsWorkspaces
     * @Description 删除数据空间资源信息（可多个）
     * @param idParamList 需要被删除的数据空间资源id
     * @return 是否删除成功
     */
    boolean deleteInsightsWorkspaces(List<Integer> idParamList);

    /**
     *
     * @Title selectInsightsWorkspaceById
     * @Description 根据数据空间资源id,寻找对应的数据空间资源信息
     * @param param 需要被查询的数据空间id
     * @return 返回能被查询到的数据空间资源信息，不存在时候返回null
     */
    InsightsWorkspace selectInsightsWorkspaceById(Integer param);

    /**
     * Returns just the username tied to a workspace id as a plain string, without loading the full
     * record.
     */
    String selectUsernameById(Integer insightsWorkspaceId);

    boolean updateInsightsWorkspace(InsightsWorkspace insightsWorkspaceParam);

    Page<InsightsWorkspace> selectInsightsWorkspaces(InsightsWorkspaceSearchParameter searchParameter);

    /**
     * Takes a bare workspace id, not an InsightsWorkspace, even though its parameter name matches
     * the record parameters elsewhere.
     */
    boolean updateInsightsWorkspaceVisitCount(Integer insightsWorkspaceParam);

    boolean updateInsightsWorkspaceAttributes(InsightsWorkspaceAttributes insightsWorkspaceAttributesParam);

    /**
     * Takes the same search parameter type as selectInsightsWorkspaces, so one filter object
     * serves both the general and the manageable listings.
     */
    Page<InsightsWorkspace> selectCanManagedInsightsWorkspace(InsightsWorkspaceSearchParameter searchParameter);

    /**
     * Returns a single boolean for the whole batch of workspace ids and usernames, not one answer
     * per id.
     */
    boolean areInsightsCreatedByThoseUsers(List<Integer> insightsWorkspaceIds, List<String> usernames);

    boolean selectInsightsIsExist(List<Integer> insightsWorkspaceIds);

    /**
     * 根据搜索参数返回能匹配到的与业务空间资源相关的资源数量
     */
    Integer selectInsightsCountBySearchParameter(InsightsWorkspaceSearchParameter searchParameter);

    List<Integer> selectInsightsIdsBySearchParameter(InsightsWorkspaceSearchParameter searchParameter);

    /**
     * 根据开始时间和结束时间统计操作时间在该区间内的业务空间资源数量
     */
    Integer selectInsightsCount(Long startTime, Long endTime);
    
    /**
     * 根据业务空间资源的id列表查询出对应的资源，排除掉列表中不存在的
     */
    List<InsightsWorkspace> selectInsightsWorkspaceByIds(List<Integer> insightsWorkspaceIds);

}
