/*
 * Persists 3D scenes, their Layer3D lists and their visit records through mapped statements in the
 * SceneInfo namespace. Insert and update write the scene row first. Only when exactly one row is
 * affected do they stamp the scene id onto each layer and batch-insert the layers. Reads by id
 * attach layers with a second query per scene. Search methods wrap their queries in
 * DaoTool.buildKeyword and restoreKeyword on the parameter's keywords, so that parameter is
 * changed in place during the call. Paged methods fill a Page with content, paging inputs and a
 * count from a separate statement, then call calculateTotalPage.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.Layer3D;
import com.torrerio.iportal.web.commontypes.ResAccessRecord;
import com.torrerio.iportal.web.commontypes.ResVisitDetailParameter;
import com.torrerio.iportal.web.commontypes.ResVisitorInfo;
import com.torrerio.iportal.web.commontypes.ResVisitorParameter;
import com.torrerio.iportal.web.commontypes.SceneAccessRecord;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneInfoAttributes;
import com.torrerio.iportal.web.commontypes.SceneSearchParameter;
import com.torrerio.iportal.web.dao.SceneInfoDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Repository;

@Repository("sceneInfoDao")
public class SceneInfoDaoImpl implements SceneInfoDao {
    /**
     * Source of randomness that DaoTool.randomId draws on for new scene ids.
     */
    private SecureRandom secureRandom = new SecureRandom();

    @Autowired
    public SqlSession session;

    @Override
    public boolean insertSceneInfo(SceneInfo sceneInfo) {
        int insertCount = 0;

        // Makes up to 5 attempts, each with a fresh random id. A duplicate key discards the id and
        // tries again; any other failure is thrown. If all attempts fail, insertCount stays 0 and
        // no layers are written.
        for (int i = 0; i < 5; i++) {
            try {
                sceneInfo.id = DaoTool.randomId(secureRandom);
                insertCount = session.insert("SceneInfo.insertSceneInfo", sceneInfo);
                break;
            } catch (DuplicateKeyException ex) {
                sceneInfo.id = null;
                continue;
            }
        }

        List<Layer3D> layers = sceneInfo.getLayers();
        // Layers are written only after the scene row exists, because each one needs the id
        // assigned in the loop above.
        if (insertCount == 1 && CollectionUtils.isNotEmpty(layers)) {
            for (Layer3D layer : layers) {
                layer.sceneID = sceneInfo.getId();
            }
            session.insert("SceneInfo.insertLayers3D", layers);
        }
        return insertCount == 1;
    }

    @Override
    public boolean updateSceneInfo(SceneInfo sceneInfo) {
        int updateCount = session.update("SceneInfo.updateSceneInfo", sceneInfo);
        List<Layer3D> layers = sceneInfo.getLayers();
        // Layers in the object are inserted after a one-row update. An empty or null layer list
        // leaves stored layers untouched by this method.
        if (updateCount == 1 && CollectionUtils.isNotEmpty(layers)) {
            for (Layer3D layer : layers) {
                layer.sceneID = sceneInfo.getId();
            }
            session.insert("SceneInfo.insertLayers3D", layers);
        }
        return updateCount == 1;
    }

    @Override
    public boolean updateSceneInfoAttributes(SceneInfoAttributes sceneInfoAttributes) {
        // A missing object or id returns false before any statement runs.
        if (sceneInfoAttributes == null || sceneInfoAttributes.id == null) {
            return false;
        }
        return session.update("SceneInfo.updateSceneInfoAttributes", sceneInfoAttributes) == 1;
    }

    @Override
    public Page<SceneInfo> selectScenes(SceneSearchParameter searchParameter) {
        // The keywords are transformed once and shared by the content and count queries, then
        // undone with restoreKeyword after both.
        DaoTool.buildKeyword(searchParameter.keywords);
        List<SceneInfo> content = session.selectList("SceneInfo.selectScenes", searchParameter);
        Page<SceneInfo> page = new Page<>();
        page.content = content;
        page.currentPage = searchParameter.currentPage;
        page.pageSize = searchParameter.pageSize;
        // The total comes from a separate count statement with the same parameter, so it counts
        // all matches, not just this page.
        page.total = session.selectOne("SceneInfo.selectSceneCount", searchParameter);
        page.calculateTotalPage();
        DaoTool.restoreKeyword(searchParameter.keywords);
        return page;
    }

    @Override
    public Integer selectSceneCountBySearchParameter(SceneSearchParameter searchParameter) {
        DaoTool.buildKeyword(searchParameter.keywords);
        Integer count = session.selectOne("SceneInfo.selectSceneCount", searchParameter);
        DaoTool.restoreKeyword(searchParameter.keywords);
        return count;
    }

    @Override
    public List<Integer> selectSceneIdsBySearchParameter(SceneSearchParameter searchParameter) {
        DaoTool.buildKeyword(searchParameter.keywords);
        List<Integer> ids = session.selectList("SceneInfo.selectSceneIds", searchParameter);
        DaoTool.restoreKeyword(searchParameter.keywords);
        return ids;
    }

    @Override
    public SceneInfo selectSceneInfoById(Integer id) {
        SceneInfo sceneInfo = session.selectOne("SceneInfo.selectSceneInfoById", id);
        if (sceneInfo != null) {
            // Layers load only when the scene exists; an unknown id returns null.
            sceneInfo.setLayers(session.selectList("SceneInfo.selectLayers3DBySceneId", id));
        }
        return sceneInfo;
    }

    @Override
    public boolean deleteSceneInfos(List<Integer> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return false;
        }
        return session.delete("SceneInfo.deleteSceneInfos", ids) > 0;
    }

    @Override
    public String selectUserNameBySceneId(Integer id) {
        if (id != null) {
            return session.selectOne("SceneInfo.selectUserNameBySceneId", id);
        }
        return null;
    }

    @Override
    public boolean updateSceneVisitCount(Integer id) {
        int updateCount = session.update("SceneInfo.updateSceneVisitCount", id);
        return updateCount == 1;
    }

    @Override
    public boolean selectScenesIsExist(List<Integer> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return false;
        }
        // True only when the count equals the list size: three ids with two matching scenes gives
        // false.
        int scenesCount = session.selectOne("SceneInfo.selectScenesCount", ids);
        return scenesCount == ids.size();
    }

    @Override
    public Page<SceneInfo> selectCanManagedScenes(SceneSearchParameter searchParameter) {
        Page<SceneInfo> page = new Page<>();
        // A null parameter yields an empty Page with no paging fields set and no query run.
        if (searchParameter == null) {
            return page;
        }
        DaoTool.buildKeyword(searchParameter.keywords);
        page.content = session.selectList("SceneInfo.selectCanManagedScenes", searchParameter);
        page.currentPage = searchParameter.currentPage;
        page.pageSize = searchParameter.pageSize;
        page.total = session.selectOne("SceneInfo.selectCanManagedScenesCount", searchParameter);
        page.calculateTotalPage();
        DaoTool.restoreKeyword(searchParameter.keywords);
        return page;
    }

    @Override
    public boolean areScenesCreatedByThoseUsers(List<Integer> ids, List<String> userNames) {
        if (CollectionUtils.isEmpty(ids) || CollectionUtils.isEmpty(userNames)) {
            return false;
        }
        Map<Object, Object> params = new HashMap<>();
        params.put("ids", ids);
        params.put("userNames", userNames);
        // True only when the number of returned rows equals the number of ids, for example 3 ids
        // and 3 rows created by the listed users.
        return session.selectList("SceneInfo.areScenesCreatedByThoseUsers", params).size() == ids.size();
    }

    @Override
    public Integer selectScenesCount(Long startTime, Long endTime) {
        // Null bounds are passed through unchanged, so the statement decides how an open range is
        // treated.
        Map<Object, Object> params = new HashMap<>();
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        return session.selectOne("SceneInfo.selectScenesCount_stats", params);
    }

    @Override
    public Long selectFirstCreateTime() {
        return session.selectOne("SceneInfo.selectFirstCreateTime");
    }

    @Override
    public boolean insertAccessRecord(SceneAccessRecord sceneAccessRecord) {
        // Records without a non-blank user name are rejected before inserting.
        if (sceneAccessRecord == null || StringUtils.isBlank(sceneAccessRecord.userName)) {
            return false;
        }
        return session.insert("SceneInfo.insertAccessRecord", sceneAccessRecord) > 0;
    }

    @Override
    public boolean deleteRecordsBySceneIds(List<Integer> sceneIds) {
        if (CollectionUtils.isEmpty(sceneIds)) {
            return false;
        }
        return session.delete("SceneInfo.deleteRecordsBySceneIds", sceneIds) > 0;
    }

    @Override
    public Long selectFirstVisitTime() {
        return session.selectOne("SceneInfo.selectFirstVisitTime");
    }

    @Override
    public boolean insertAccessRecords(List<SceneAccessRecord> sceneAccessRecords) {
        if (CollectionUtils.isEmpty(sceneAccessRecords)) {
            return false;
        }
        int insertCount = session.insert("SceneInfo.insertAccessRecords", sceneAccessRecords);
        // True only when every record was inserted, so a batch of 5 that inserts 4 rows returns
        // false.
        return sceneAccessRecords.size() == insertCount;
    }

    @Override
    public List<SceneInfo> selectSceneInfosVisitCountGt0() {
        return session.selectList("SceneInfo.selectSceneInfosVisitCountGt0");
    }

    @Override
    public Page<ResVisitorInfo> selectVisitors(ResVisitorParameter searchParameter) {
        Page<ResVisitorInfo> page = new Page<>();
        List<ResVisitorInfo> content;
        // An end before the start, such as start 100 and end 50, gives an empty page with total 0
        // and no query. A null bound is not treated as invalid.
        boolean isStartTimeAndEndTimeInvalid = searchParameter.startTime != null && searchParameter.endTime != null && searchParameter.endTime < searchParameter.startTime;
        if (isStartTimeAndEndTimeInvalid) {
            content = new ArrayList<>();
            page.total = 0;
        } else {
            content = session.selectList("SceneInfo.selectVisitors", searchParameter);
            page.total = session.selectOne("SceneInfo.selectVisitorsCount", searchParameter);
        }
        page.content = content;
        // The search parameter is attached to the page, and the paging fields are copied, whether
        // or not the query ran.
        page.setSearchParameter(searchParameter);
        page.currentPage = searchParameter.currentPage;
        page.pageSize = searchParameter.pageSize;
        page.calculateTotalPage();
        return page;
    }

    @Override
    public Page<ResAccessRecord> selectVisitDetails(ResVisitDetailParameter searchParameter) {
        Page<ResAccessRecord> page = new Page<>();
        List<ResAccessRecord> content;
        // Same range rule as selectVisitors: an end before a given start skips both queries.
        boolean isStartTimeAndEndTimeInvalid = searchParameter.startTime != null && searchParameter.endTime != null && searchParameter.endTime < searchParameter.startTime;
        if (isStartTimeAndEndTimeInvalid) {
            content = new ArrayList<>();
            page.total = 0;
        } else {
            content = session.selectList("SceneInfo.selectVisitDetails", searchParameter);
            page.total = session.selectOne("SceneInfo.selectVisitDetailsCount", searchParameter);
        }
        page.content = content;
        page.setSearchParameter(searchParameter);
        page.currentPage = searchParameter.currentPage;
        page.pageSize = searchParameter.pageSize;
        page.calculateTotalPage();
        return page;
    }

    @Override
    public List<SceneInfo> selectSceneInfoByIds(List<Integer> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return new ArrayList<>();
        }
        List<SceneInfo> sceneInfos  = session.selectList("SceneInfo.selectSceneInfoByIds", ids);
        // A null result list is normalised to an empty list, matching the empty-ids case.
        if (sceneInfos == null) {
            return new ArrayList<>();
        }
        for (SceneInfo sceneInfo : sceneInfos) {
            // Runs one layer query per scene, so n scenes cost n extra queries.
            sceneInfo.setLayers(session.selectList("SceneInfo.selectLayers3DBySceneId", sceneInfo.id));
        }
        return sceneInfos;
    }
}
