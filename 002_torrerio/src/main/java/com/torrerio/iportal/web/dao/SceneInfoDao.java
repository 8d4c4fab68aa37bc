/*
 * Persists scenes and their access records. For scenes it offers create, update, paged and
 * managed-scene search, lookups by id, ownership and existence checks, visit counting and counts
 * over a time range. Access records are written singly or as a list and read back as visitor and
 * visit-detail pages. deleteRecordsBySceneIds removes them per scene, separately from
 * deleteSceneInfos.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.ResAccessRecord;
import com.torrerio.iportal.web.commontypes.ResVisitDetailParameter;
import com.torrerio.iportal.web.commontypes.ResVisitorInfo;
import com.torrerio.iportal.web.commontypes.ResVisitorParameter;
import com.torrerio.iportal.web.commontypes.SceneAccessRecord;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneInfoAttributes;
import com.torrerio.iportal.web.commontypes.SceneSearchParameter;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

public interface SceneInfoDao {
    boolean insertSceneInfo(SceneInfo sceneInfo);

    boolean updateSceneInfo(SceneInfo sceneInfo);

    boolean updateSceneInfoAttributes(SceneInfoAttributes sceneInfoAttributes);

    Page<SceneInfo> selectScenes(SceneSearchParameter searchParameter);

    /**
     * The count and id queries take the same SceneSearchParameter as selectScenes but return the
     * total or the ids rather than a page.
     */
    Integer selectSceneCountBySearchParameter(SceneSearchParameter searchParameter);

    List<Integer> selectSceneIdsBySearchParameter(SceneSearchParameter searchParameter);

    Page<SceneInfo> selectCanManagedScenes(SceneSearchParameter searchParameter);

    SceneInfo selectSceneInfoById(Integer sceneId);

    boolean deleteSceneInfos(List<Integer> sceneIds);

    String selectUserNameBySceneId(Integer id);

    /**
     * Takes only the scene id with no increment, so the step size is set by the implementation.
     */
    boolean updateSceneVisitCount(Integer sceneId);

    /**
     * One boolean answers for the whole id list, so the caller cannot tell which ids are missing.
     */
    boolean selectScenesIsExist(List<Integer> sceneIds);

    /**
     * Also answers for the whole list with a single boolean.
     */
    boolean areScenesCreatedByThoseUsers(List<Integer> sceneIds, List<String> userNames);

    /**
     * startTime and endTime are boxed Long, so null can be passed; what null means is decided by
     * the implementation.
     */
    Integer selectScenesCount(Long startTime, Long endTime);

    Long selectFirstCreateTime();

    boolean insertAccessRecord(SceneAccessRecord sceneAccessRecord);

    boolean deleteRecordsBySceneIds(List<Integer> sceneIds);

    @Deprecated
    Long selectFirstVisitTime();

    boolean insertAccessRecords(List<SceneAccessRecord> sceneAccessRecords);

    List<SceneInfo> selectSceneInfosVisitCountGt0();

    Page<ResVisitorInfo> selectVisitors(ResVisitorParameter resVisitorParameter);

    Page<ResAccessRecord> selectVisitDetails(ResVisitDetailParameter resVisitDetailParameter);

    List<SceneInfo> selectSceneInfoByIds(List<Integer> ids);
}
