/*
 * Persists and queries insights workspaces through the injected SqlSession and
 * InsightsWorkspace-namespace statements. It handles random-id inserts, deletes, updates, visit
 * counting, paged searches, id and count searches, statistics counts, and existence or ownership
 * checks. Search methods wrap their queries in DaoTool.buildKeyword and DaoTool.restoreKeyword on
 * the parameter's keywords. Checks over id lists compare the number of rows found with the number
 * of ids given.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.InsightsWorkspace;
import com.torrerio.iportal.web.commontypes.InsightsWorkspaceAttributes;
import com.torrerio.iportal.web.commontypes.InsightsWorkspaceSearchParameter;
import com.torrerio.iportal.web.dao.InsightsWorkspaceDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Repository;

@Repository("insightsWorkspaceDao")
public class InsightsWorkspaceDaoImpl implements InsightsWorkspaceDao {

    @Autowired
    private SqlSession session;

    /**
     * The map key under which deleteInsightsWorkspaces passes the id list to the delete statement.
     */
    private static final String insightsWorkspaceIdsKey= "insightsWorkspaceIds";

    /**
     * Shared by every insert on this DAO to draw ids through DaoTool.randomId.
     */
    private final SecureRandom secureRandom = new SecureRandom();

    @Override
    public boolean insertInsightsWorkspace(InsightsWorkspace insightsWorkspace) {
        int insertResult = 0;
        // 随机id可能冲突，最多重试5次
        for (int i = 0; i < 5; i++)
        {
            // A duplicate key is an id clash: the id is cleared and the next of up to five
            // attempts draws a fresh random id. Any other exception is thrown.
            try {
                insightsWorkspace.id = DaoTool.randomId(secureRandom);
                insertResult = session.insert("InsightsWorkspace.insertInsightsWorkspace", insightsWorkspace);
                break;
            }catch (DuplicateKeyException e){
                insightsWorkspace.id  = null;
                continue;
            }
        }
        // If all five attempts clash, insertResult stays 0 and false is returned, with the id left
        // null.
        if (insertResult != 1)
            return false;
        else
            return true;
    }


    @Override
    public boolean deleteInsightsWorkspaces(List<Integer> insightsWorkspaceIds) {
        int result=0;
        // A null or empty list skips the delete, so result stays 0 and false is returned;
        // otherwise any deleted row counts as success.
        if(CollectionUtils.isNotEmpty(insightsWorkspaceIds)){
             Map<String, List<Integer>>  map=new HashMap<>();
             map.put(insightsWorkspaceIdsKey,insightsWorkspaceIds);
             result = this.session.delete("InsightsWorkspace.deleteInsightsWorkspaceById", map);
        }
        if (result > 0)
            return true;
        else
            return false;
    }

    @Override
    public InsightsWorkspace selectInsightsWorkspaceById(Integer insightsWorkspaceId) {
        // selectOne returns null when no workspace has this id; the same holds for the user name
        // lookup below.
        return session.selectOne("InsightsWorkspace.selectInsightsWorkspaceById", insightsWorkspaceId);
    }

    @Override
    public String selectUsernameById(Integer insightsWSId) {
        return session.selectOne("InsightsWorkspace.selectUsernameById",insightsWSId);
    }

    @Override
    public boolean updateInsightsWorkspace(InsightsWorkspace insightsWorkspace) {
        // Success means exactly one updated row. updateInsightsWorkspaceAttributes follows the
        // same rule, while the visit counter accepts any positive count.
        int result = session.update("InsightsWorkspace.updateInsightsWorkspace", insightsWorkspace);
        if (result != 1)
            return false;
        else
            return true;
    }

    @Override
    public Page<InsightsWorkspace> selectInsightsWorkspaces(InsightsWorkspaceSearchParameter paramter) {
        // Keywords are built before the list and count queries and restored after both.
        // calculateTotalPage is called only after total, currentPage and pageSize have been set.
        DaoTool.buildKeyword(paramter.keywords);
        Page<InsightsWorkspace> page = new Page<InsightsWorkspace>();

        List<InsightsWorkspace> markers = session.selectList("InsightsWorkspace.selectInsightsWorkspaces", paramter);
        page.content = markers;

        Integer count = session.selectOne("InsightsWorkspace.selectInsightsWorkspacesCount", paramter);
        page.total = count;
        page.currentPage = paramter.currentPage;
        page.pageSize = paramter.pageSize;
        page.calculateTotalPage();
        DaoTool.restoreKeyword(paramter.keywords);
        return page;
    }

    @Override
    public boolean updateInsightsWorkspaceVisitCount(Integer insightsId) {
        int count = session.update("InsightsWorkspace.updateInsightsWorkspaceVisitCount", insightsId);
        if (count > 0)
            return true;
        else
            return false;
    }

    @Override
    public boolean updateInsightsWorkspaceAttributes(InsightsWorkspaceAttributes attributes) {
        int result = session.update("InsightsWorkspace.updateInsightsWorkspaceAttributes", attributes);
        if (result != 1)
            return false;
        else
            return true;
    }

    @Override
    public Page<InsightsWorkspace> selectCanManagedInsightsWorkspace(InsightsWorkspaceSearchParameter paramter) {
        // Same flow as selectInsightsWorkspaces, but using the list and count statements for
        // workspaces the user can manage.
        DaoTool.buildKeyword(paramter.keywords);
        Page<InsightsWorkspace> page = new Page<InsightsWorkspace>();
        List<InsightsWorkspace> insightsWorkspaces = this.session.selectList("InsightsWorkspace.selectCanManagedInsightsWorkspace", paramter);
        page.content=insightsWorkspaces;
        Integer count = this.session.selectOne("InsightsWorkspace.selectCanManagedInsightsWorkspaceCount", paramter);
        page.total = count;
        page.currentPage = paramter.currentPage;
        page.pageSize = paramter.pageSize;
        page.calculateTotalPage();
        DaoTool.restoreKeyword(paramter.keywords);
        return page;
    }

    @Override
    public boolean areInsightsCreatedByThoseUsers(List<Integer> insightsIds, List<String> usernames) {
        Map<String,Object> map=new HashMap<>();
        map.put("ids",insightsIds);
        map.put("userNames",usernames);
        // The statement returns the ids that match both lists. The result is true only if all of
        // them come back, so 2 of 3 gives false.
        List<Integer> sqlres = this.session.selectList("InsightsWorkspace.areInsightsCreatedByThoseUsers", map);
        if(sqlres.size() == insightsIds.size()){
            return true;
        }
        return false;
    }

    @Override
    public boolean selectInsightsIsExist(List<Integer> ids) {
        // Empty or null input gives false. Otherwise the Integer count is unboxed and compared
        // with the list size, so 3 ids need a count of 3.
        if (CollectionUtils.isEmpty(ids)) {
            return false;
        }
        Integer count = session.selectOne("InsightsWorkspace.selectInsightsCount", ids);
        if (count == ids.size()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Integer selectInsightsCountBySearchParameter(InsightsWorkspaceSearchParameter searchParameter) {
        DaoTool.buildKeyword(searchParameter.keywords);
        // Uses the same count statement as the paged search's total, wrapped in the same keyword
        // build and restore.
        Integer count = session.selectOne("InsightsWorkspace.selectInsightsWorkspacesCount", searchParameter);
        DaoTool.restoreKeyword(searchParameter.keywords);
        return count;
    }

    @Override
    public List<Integer> selectInsightsIdsBySearchParameter(InsightsWorkspaceSearchParameter searchParameter) {
        DaoTool.buildKeyword(searchParameter.keywords);
        // Returns the id list from a single query, with no count query and no Page.
        List<Integer> ids = session.selectList("InsightsWorkspace.selectInsightsWorkspacesIds", searchParameter);
        DaoTool.restoreKeyword(searchParameter.keywords);
        return ids;
    }

    @Override
    public Integer selectInsightsCount(Long startTime, Long endTime) {
        // The bounds go into a map under "startTime" and "endTime" for the "_stats" count
        // statement, which is separate from the search count.
        Map<String,Long> map=new HashMap<>();
        map.put("startTime",startTime);
        map.put("endTime",endTime);
        return this.session.selectOne("InsightsWorkspace.selectInsightsCount_stats", map);
    }

    @Override
    public List<InsightsWorkspace> selectInsightsWorkspaceByIds(List<Integer> ids) {
        // Null or empty input and a null query result both give a new empty list, so this method
        // never returns null.
        if(CollectionUtils.isEmpty(ids)){
            return new ArrayList<>();
        }
        List<InsightsWorkspace> result = this.session.selectList("InsightsWorkspace.selectInsightsWorkspaceByIds",ids);
        if(result == null){
            return  new ArrayList<>();
        }
        return result;
    }
}
