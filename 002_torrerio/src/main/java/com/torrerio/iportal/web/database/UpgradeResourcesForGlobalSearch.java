/*
 * Rebuilds the global search index by paging through resource ids category by category and sending
 * each page to the search messenger. Each batch includes the resources' full info plus extra
 * attributes: directory mappings and users who favourited each resource. Categories run one after
 * another in a fixed order. Only the insights category tolerates a license failure, and image ids
 * are published as a reindex event instead of being indexed here.
 */
package com.torrerio.iportal.web.database;

import com.google.common.collect.Maps;
import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.commontypes.DirAndResMappings;
import com.torrerio.iportal.web.commontypes.ResourceAdditionalAttributes;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.DaprMessenger;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.Design3DComponent;
import com.torrerio.iportal.web.components.GPAModelComponent;
import com.torrerio.iportal.web.components.InsightsWorkspaceComponent;
import com.torrerio.iportal.web.components.IportalAppComponent;
import com.torrerio.iportal.web.components.MapDashboardComponent;
import com.torrerio.iportal.web.components.NotebookComponent;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.dao.CommonDao;
import com.torrerio.iportal.web.dao.UserFavoriteResourceDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("upgradeResourcesForGlobalSearch")
public class UpgradeResourcesForGlobalSearch {

    private static final TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<>(IPortalResource.class);
    /**
     * Localised logger whose messages come from the IPortalResource bundle.
     */
    private static LocLogger logger = LogUtil.getLocLogger(UpgradeResourcesForGlobalSearch.class, resourceManager);

    @Autowired
    private CommonDao commonDao;

    @Autowired
    private ViewerMapComponent viewerMapComponent;

    @Autowired
    private ServiceInfoComponent serviceInfoComponent;

    @Autowired
    private SceneInfoComponent sceneInfoComponent;

    @Autowired
    private DataItemComponent dataItemComponent;

    @Autowired
    private IportalAppComponent appComponent;

    @Autowired
    private InsightsWorkspaceComponent insightsComponent;

    @Autowired
    private MapDashboardComponent dashboardComponent;

    @Autowired
    private NotebookComponent notebookComponent;

    @Autowired
    private GPAModelComponent gpaModelComponent;

    @Autowired
    private Design3DComponent design3DComponent;

    @Autowired
    private UserFavoriteResourceDao userFavoriteResourceDao;

    @Autowired
    private DaprMessenger daprMessenger;

    /**
     * The categories run in sequence, and an exception other than the caught license one stops the
     * run, so later categories are not indexed.
     */
    public void upgrade() {
        ResourceESMessenger messenger = ResourceESMessenger.getInstance();
        // 地图
        processInBatches("maps", resourceIds -> messenger.batchCreateResource(
                viewerMapComponent.getViewerMapsAllInfo(resourceIds),
                buildAdditionalAttributes(ResourceEntity.ResourceType.MAP, resourceIds)
        ));
        // 服务
        processInBatches("services", resourceIds -> messenger.batchCreateResource(
                serviceInfoComponent.getServiceInfoAllInfo(resourceIds),
                buildAdditionalAttributes(ResourceEntity.ResourceType.SERVICE,resourceIds)
        ));
        // 场景
        processInBatches("scenes", resourceIds -> messenger.batchCreateResource(
                sceneInfoComponent.getSceneInfoAllInfo(resourceIds),
                buildAdditionalAttributes(ResourceEntity.ResourceType.SCENE, resourceIds)
        ));
        // 数据
        processInBatches("dataitems", resourceIds -> messenger.batchCreateResource(
                dataItemComponent.getDataItemsAllInfo(resourceIds),
                buildAdditionalAttributes(ResourceEntity.ResourceType.DATA, resourceIds)
        ));
        // 应用
        processInBatches("apps", resourceIds -> messenger.batchCreateResource(
                appComponent.getAppsAllInfo(resourceIds),
                buildAdditionalAttributes(ResourceEntity.ResourceType.APP, resourceIds)
        ));
        // 仪表盘
        processInBatches("map_dashboard", resourceIds -> messenger.batchCreateResource(
                dashboardComponent.selectMapDashboardsAllInfo(resourceIds),
                buildAdditionalAttributes(ResourceEntity.ResourceType.MAP_DASHBOARD, resourceIds)
        ));
        // 笔记本
        processInBatches("notebooks", resourceIds -> messenger.batchCreateResource(
                notebookComponent.getNotebooksAllInfo(resourceIds),
                buildAdditionalAttributes(ResourceEntity.ResourceType.NOTEBOOK, resourceIds)
        ));
        // GPA模型
        processInBatches("gpa_model", resourceIds -> messenger.batchCreateResource(
                gpaModelComponent.getGPAModelsAllInfo(resourceIds),
                buildAdditionalAttributes(ResourceEntity.ResourceType.GPA_MODEL, resourceIds)
        ));
        // 三维设计
        processInBatches("design_3d", resourceIds -> messenger.batchCreateResource(
                design3DComponent.getDesign3DsAllInfo(resourceIds),
                buildAdditionalAttributes(ResourceEntity.ResourceType.DESIGN_3D, resourceIds)
        ));
        // iDataInsights
        try {
            // InvalidLicenseException passes through a Consumer and processInBatches without being
            // declared, so it is unchecked. Catching it skips only the insights batches, and image
            // reindexing below still runs.
            processInBatches("insightsworkspaces", resourceIds -> messenger.batchCreateResource(
                    insightsComponent.selectInsightsWorkspaceAllInfo(resourceIds),
                    buildAdditionalAttributes(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, resourceIds)
            ));
        } catch (InvalidLicenseException e) {
            // iDataInsights 许可检查未通过，跳过
            logger.warn("License check of iDataInsights Extension failed. Skip to index insights.");
        }
        // 影像
        processInBatches("image_x", resourceIds ->
                daprMessenger.publishEvent("pubsub", "reindexImageXById", resourceIds)
        );
    }

    /**
     * Returns a map keyed by resource id. It is empty when the type is null or the id list is
     * empty; otherwise every given id gets an entry, even with no folder or favourites.
     */
    private Map<Integer, ResourceAdditionalAttributes> buildAdditionalAttributes(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds) {
        Map<Integer, ResourceAdditionalAttributes> addtionalAttributes = Maps.newConcurrentMap();
        if (resourceType != null && CollectionUtils.isNotEmpty(resourceIds)) {
            // 获取资源所属文件夹信息
            List<DirAndResMappings> dirAndResMappings = commonDao.batchSelectDirIdResIdMappings(DaoTool.convertResourceType2DirType(resourceType), resourceIds);
            if (CollectionUtils.isNotEmpty(dirAndResMappings)) {
                for (DirAndResMappings mapping : dirAndResMappings) {
                    addtionalAttributes.put(mapping.resourceId, new ResourceAdditionalAttributes(mapping.dirIdResIdMapping));
                }
            }
            // 获取每个id资源收藏的用户
            for (Integer resourceId : resourceIds) {
                // compute merges the favourites into the folder entry when there is one and
                // creates an empty entry otherwise; this issues one favourites query per id, so a
                // batch of 100 costs 100 queries.
                addtionalAttributes.compute(resourceId, (k, v) -> {
                    List<String> userNames = userFavoriteResourceDao.selectResourceFavoriteUsers(resourceType, resourceId);
                    ResourceAdditionalAttributes additionalAttribute = Optional.ofNullable(v).orElse(new ResourceAdditionalAttributes());
                    // With no favouriting users, favoriteUsers is left unset rather than set to an
                    // empty array.
                    if (CollectionUtils.isNotEmpty(userNames)) {
                        additionalAttribute.setFavoriteUsers(userNames.toArray(new String[0]));
                    }
                    return additionalAttribute;
                });
            }
        }
        return addtionalAttributes;
    }

    /**
     * Delegates to the messenger and returns its success flag; it does not reindex any resources
     * itself.
     */
    public boolean recreatePortalIndex() {
        return ResourceESMessenger.getInstance().recreatePortalIndex();
    }

    /**
     * Offset paging in steps of 100. For 250 ids, batches hold 100, 100 and 50 at offsets 0, 100
     * and 200, then a query at offset 300 returns nothing. A short batch does not end the loop;
     * only an empty or null result does, since size is always positive after a non-empty fetch.
     */
    private void processInBatches(String category, Consumer<List<Integer>> processor) {
        Integer offset = 0;
        Integer limit = 100;
        int size = limit;
        while (size > 0) {
            List<Integer> ids = commonDao.selectResourceIds(category, offset, limit);
            if (ids == null || ids.isEmpty()) {
                break;
            }
            size = ids.size();
            // The offset moves before processing, so a processor exception ends the loop and the
            // remaining pages are not visited.
            offset += limit;
            processor.accept(ids);
        }
    }
}
