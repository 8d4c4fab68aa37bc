/*
 * Records which resources users have operated on and returns those records as pages with each
 * resource's display details filled in. Adding records first deletes each item's earlier record
 * and then batch-inserts the new list. Reading takes a page of bare records from the
 * recent-resource DAO and groups the resource ids by type. buildResourceItemMap then fetches name,
 * owner, owner nickname and thumbnail through the DAO for each type. Those details are merged back
 * into the page in its original order, and the paging fields are copied from the DAO page.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.collect.Lists;
import com.torrerio.iportal.web.commontypes.Design3D;
import com.torrerio.iportal.web.commontypes.GPAModel;
import com.torrerio.iportal.web.commontypes.InsightsWorkspace;
import com.torrerio.iportal.web.commontypes.MapDashboard;
import com.torrerio.iportal.web.commontypes.Notebook;
import com.torrerio.iportal.web.commontypes.OperatedResourceItem;
import com.torrerio.iportal.web.commontypes.OperatedResourceItemBase;
import com.torrerio.iportal.web.commontypes.OperatedResourceItemSearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.UserRecentResourceComponent;
import com.torrerio.iportal.web.dao.Design3DDao;
import com.torrerio.iportal.web.dao.GPAModelDao;
import com.torrerio.iportal.web.dao.InsightsWorkspaceDao;
import com.torrerio.iportal.web.dao.MapDashboardDao;
import com.torrerio.iportal.web.dao.NotebookDao;
import com.torrerio.iportal.web.dao.SceneInfoDao;
import com.torrerio.iportal.web.dao.UserRecentResourceDao;
import com.torrerio.iportal.web.dao.ViewerMapDao;
import com.torrerio.services.components.commontypes.Page;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户最近使用
 *
 * @See {@link com.torrerio.iportal.web.commontypes.OperatedResourceItem}
 *      {@link com.torrerio.iportal.web.commontypes.OperatedResourceItemSearchParameter}
 * @See {@link com.torrerio.iportal.web.components.UserRecentResourceComponent}
 * @See {@link com.torrerio.iportal.web.dao.UserRecentResourceDao}
 */
@Service("userRecentResourceComponent")
public class UserRecentResourceComponentImpl implements UserRecentResourceComponent {

    /**
     * Only this DAO is written to; the seven resource DAOs below are only read, inside
     * buildResourceItemMap, to fill in display fields.
     */
    @Autowired
    private UserRecentResourceDao userRecentResourceDao;


    @Autowired
    private ViewerMapDao viewerMapDao;

    @Autowired
    private InsightsWorkspaceDao insightsDao;

    @Autowired
    private SceneInfoDao sceneInfoDao;

    @Autowired
    private MapDashboardDao mapDashboardDao;

    @Autowired
    private NotebookDao notebookDao;

    @Autowired
    private GPAModelDao gpaModelDao;

    @Autowired
    private Design3DDao design3DDao;

    @Override
    @Transactional
    public boolean addResourceOperationRecords(List<OperatedResourceItemBase> operatedResourceItems) {
        // A null or empty list returns false and touches nothing; otherwise the method returns
        // true after the insert. Under @Transactional, a runtime failure in the insert also rolls
        // back the deletes already made.
        if (CollectionUtils.isNotEmpty(operatedResourceItems)) {
            // 先删除以前的用户资源使用记录，然后插入一条新的记录
            for (OperatedResourceItemBase operatedResourceItem : operatedResourceItems) {
                // Which stored record counts as the earlier one for an item is decided by the
                // DAO's delete query, not here.
                userRecentResourceDao.deleteResourceOperationRecord(operatedResourceItem);
            }

            userRecentResourceDao.insertResourceOperationRecords(operatedResourceItems);
            return true;
        }
        return false;
    }

    @Override
    public void deleteResourceOperationRecordsBeforeTime(long milliseconds) {
        // The cutoff is passed through unchanged; how the DAO compares it to stored times is not
        // decided here.
        userRecentResourceDao.deleteResourceOperationRecordsBeforeTime(milliseconds);
    }

    @Override
    public void deleteResourceOperationRecordsByResIds(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds) {

        // Pass-through; the effect of an empty or null id list depends on the DAO.
        userRecentResourceDao.deleteResourceOperationRecordsByResIds(resourceType, resourceIds);
    }

    @Override
    @Transactional
    public Page<OperatedResourceItem> getResourceOperationRecords(OperatedResourceItemSearchParameter searchParameter) {
        // Built fresh because the DAO page holds OperatedResourceItemBase, not
        // OperatedResourceItem.
        Page<OperatedResourceItem> result = new Page<>();
        Page<OperatedResourceItemBase> resourceOperationRecordsWithoutName = userRecentResourceDao.selectResourceOperationRecords(searchParameter);
        // With no content, result.content is never assigned, but the paging fields below are still
        // copied.
        if (CollectionUtils.isNotEmpty(resourceOperationRecordsWithoutName.content)) {
            // The id sets remove duplicates, so each resource is queried once. For example,
            // records (MAP,5), (MAP,5), (SCENE,2) give {MAP:{5}, SCENE:{2}}.
            EnumMap<ResourceEntity.ResourceType, Set<Integer>> map = new EnumMap<>(ResourceEntity.ResourceType.class);
            for (OperatedResourceItemBase operatedResourceItem : resourceOperationRecordsWithoutName.content) {
                map.putIfAbsent(operatedResourceItem.resourceType, new HashSet<>());
                map.get(operatedResourceItem.resourceType).add(operatedResourceItem.resourceId);
            }
            List<OperatedResourceItem> all = new ArrayList<>();
            // One lookup per resource type, not one per record.
            Map<String, OperatedResourceItem> resourceItemMap = buildResourceItemMap(map);
            OperatedResourceItem tempOperatedResourceItem;
            // Iterating the original content keeps the DAO's order and keeps repeated records.
            for (OperatedResourceItemBase operatedResourceItemBase : resourceOperationRecordsWithoutName.content) {
                // The key must match buildResourceItemMap's format, type name followed by id. For
                // example, MAP with id 12 gives "MAP12".
                tempOperatedResourceItem = resourceItemMap.get(operatedResourceItemBase.resourceType.name() + operatedResourceItemBase.resourceId);
                if (tempOperatedResourceItem != null) {
                    // 就算用户的最近使用列表中的数据先于实际数据同步，数据也不丟失
                    all.add(new OperatedResourceItem(operatedResourceItemBase, tempOperatedResourceItem.resourceName, tempOperatedResourceItem.resourceOwner, tempOperatedResourceItem.resourceOwnerNickname, tempOperatedResourceItem.thumbnail));
                } else {
                    // A record whose resource was not found, or whose type has no lookup case, is
                    // still returned, only without name, owner or thumbnail.
                    all.add(new OperatedResourceItem(operatedResourceItemBase));
                }
            }
            result.content = all;
        }
        // The paging fields come from the DAO page, so total counts every record, including those
        // returned without details.
        result.currentPage = resourceOperationRecordsWithoutName.currentPage;
        result.pageSize = resourceOperationRecordsWithoutName.pageSize;
        result.total = resourceOperationRecordsWithoutName.total;
        result.totalPage = resourceOperationRecordsWithoutName.totalPage;
        result.setSearchParameter(resourceOperationRecordsWithoutName.getSearchParameter());
        return result;
    }

    // 键为资源类型名加资源 id
    private Map<String, OperatedResourceItem> buildResourceItemMap(EnumMap<ResourceEntity.ResourceType, Set<Integer>> map) {
        // Holds one entry per resource a DAO actually returned; ids the DAO does not return get no
        // entry.
        Map<String, OperatedResourceItem> result = new HashMap<>();
        for (Map.Entry<ResourceEntity.ResourceType, Set<Integer>> entry : map.entrySet()) {
            ResourceEntity.ResourceType key = entry.getKey();
            Set<Integer> idSet = entry.getValue();
            // Skipping an empty id set avoids calling a DAO with an empty list.
            if (key == null || CollectionUtils.isEmpty(idSet)) {
                continue;
            }
            // Copied into a list because the DAO lookup methods take a List.
            List<Integer> ids = Lists.newArrayList(idSet);
            // Types without a case fall to default and add nothing, so their records come back
            // without details.
            switch (key) {
                case MAP:
                    final List<ViewerMap> maps = viewerMapDao.selectMapsByIds(ids);
                    for (ViewerMap map1 : maps) {
                        // For maps the display name comes from title; the other types use name.
                        result.put(key.name() + map1.id, new OperatedResourceItem(map1.title, map1.userName, map1.nickname, map1.thumbnail));
                    }
                    break;
                case SCENE:
                    final List<SceneInfo> sceneInfos = sceneInfoDao.selectSceneInfoByIds(ids);
                    for (SceneInfo sceneInfo : sceneInfos) {
                        result.put(key.name() + sceneInfo.id, new OperatedResourceItem(sceneInfo.name, sceneInfo.userName, sceneInfo.nickname, sceneInfo.thumbnail));
                    }
                    break;
                case INSIGHTS_WORKSPACE:
                    final List<InsightsWorkspace> insightsWorkspaces = insightsDao.selectInsightsWorkspaceByIds(ids);
                    for (InsightsWorkspace insightsWorkspace : insightsWorkspaces) {
                        result.put(key.name() + insightsWorkspace.id, new OperatedResourceItem(insightsWorkspace.name, insightsWorkspace.userName, insightsWorkspace.nickname, insightsWorkspace.thumbnail));
                    }
                    break;
                case MAP_DASHBOARD:
                    final List<MapDashboard> mapDashboards = mapDashboardDao.selectMapDashboardsByIds(ids);
                    for (MapDashboard mapDashboard : mapDashboards) {
                        result.put(key.name() + mapDashboard.id, new OperatedResourceItem(mapDashboard.name, mapDashboard.userName, mapDashboard.nickname, mapDashboard.thumbnail));
                    }
                    break;
                case NOTEBOOK:
                    final List<Notebook> notebooks = notebookDao.selectNotebooksByIds(ids);
                    for (Notebook notebook : notebooks) {
                        result.put(key.name() + notebook.id, new OperatedResourceItem(notebook.name, notebook.userName, notebook.nickname, notebook.thumbnail));
                    }
                    break;
                case GPA_MODEL:
                    final List<GPAModel> gpaModels = gpaModelDao.selectGPAModelsByIds(ids);
                    for (GPAModel gpaModel : gpaModels) {
                        result.put(key.name() + gpaModel.id, new OperatedResourceItem(gpaModel.name, gpaModel.userName, gpaModel.nickname, gpaModel.thumbnail));
                    }
                    break;
                case DESIGN_3D:
                    // Design 3D items are fetched one id at a time, and ids that return null are
                    // skipped.
                    for (Integer id : ids) {
                        Design3D design3D = design3DDao.selectDesign3DById(id);
                        if (design3D == null) {
                            continue;
                        }
                        result.put(key.name() + design3D.id, new OperatedResourceItem(design3D.name, design3D.userName, design3D.nickname, design3D.thumbnail));
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

}
