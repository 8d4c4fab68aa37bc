/*
 * Checks that the statement ids used by the map, web map, built-in map, dashboard, scene, app,
 * builder app, insights workspace, 3D design, notebook, tag, custom field, file, favourite, recent
 * resource, shared resource and migration DAOs are mapped in the database context. IDS is expanded
 * by PortalStatements.ids and checked by PortalStatements.assertMapped on a database in the
 * temporary folder. The callback it takes is given the built configuration, and here it also
 * asserts that the map id iterator interface is registered and provides its statement.
 */
package com.torrerio.iportal.web.dao.impl;

import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.web.database.ViewerMapIterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Every statement id that the DAOs of maps, scenes, apps, dashboards, notebooks, 3D designs, tags, files,
 * favourites and the resource-wide statements call is mapped in the portal's database context, built on a SQLite
 * file in a temporary folder, and the map id iterator is a mapper.
 */
public class PortalContentStatementsTest {
    /**
     * Same pair layout as the account test: a namespace followed by one space-separated string of
     * its statement names. Names repeat across namespaces, such as insertAccessRecord under both
     * ViewerMap and SceneInfo, or selectUsernameById under MapDashboard, App and
     * InsightsWorkspace; each copy is a separate id under its own namespace and must be mapped
     * there. Names ending in _stats are ids in their own right, distinct from the same name
     * without the suffix. A missing space at the end of a literal would join two names and make
     * the combined name unmapped.
     */
    private static final String[] IDS = {
            "ViewerMap", "areMapsCreatedByThoseUsers calculateMapTotalVisitCount deleteLayers deleteMapsById "
                    + "deleteVisitDetailsByMapIds deleteVisitDetailsOfNotExistMaps insertAccessRecord insertLayers "
                    + "insertMapVisitTime insertViewerMap isLoaded selectBiggerVisitCounts selectCanManagedMaps "
                    + "selectCanManagedMapsCount selectCheckStatus selectFirstCreateTime selectFirstVisitTime "
                    + "selectIServerMapId selectLayersByMapId selectMapBriefById selectMapById selectMapCount "
                    + "selectMapIds selectMaps selectMapsByIds selectMapsCount selectMapsCount_stats "
                    + "selectUserNameById selectVisitCount selectVisitCountInTimeRange selectVisitDetails "
                    + "selectVisitDetailsCount selectVisitors selectVisitorsCount syncAttributesWithWebMap "
                    + "updateCheckStatus updateIsBottomMaps updateLayersAddress updateMap updateMapAttributes "
                    + "updateMapStatus updateMapVisitCount updateMapsAddress updateThumbnailByMapId "
                    + "upgradeMapCheckStatus upgradeOldAccessRecords",
            "WebMap", "deleteWebMapByMapId insertWebMap selectCountByMapId selectWebMapContentByMapId updateWebMap",
            "BuildinMap", "deleteAllBuildinMaps deleteBuildinMaps insertBuildinMap isBuildinMapExist selectBuildinMaps "
                    + "selectBuildinMapsCount",
            "MapDashboard", "areMapDashboardsCreatedByThoseUsers deleteMapDashboardById insertMapDashboard "
                    + "selectCanManagedMapDashboards selectCanManagedMapDashboardsCount selectMapDashboardById "
                    + "selectMapDashboards selectMapDashboardsByIds selectMapDashboardsCount "
                    + "selectMapDashboardsCount_stats selectUsernameById updateMapDashboard "
                    + "updateMapDashboardAttributes updateMapDashboardVisitCount",
            "SceneInfo", "areScenesCreatedByThoseUsers deleteRecordsBySceneIds deleteSceneInfos insertAccessRecord "
                    + "insertAccessRecords insertLayers3D insertSceneInfo selectCanManagedScenes "
                    + "selectCanManagedScenesCount selectFirstCreateTime selectFirstVisitTime selectLayers3DBySceneId "
                    + "selectSceneCount selectSceneIds selectSceneInfoById selectSceneInfoByIds "
                    + "selectSceneInfosVisitCountGt0 selectScenes selectScenesCount selectScenesCount_stats "
                    + "selectUserNameBySceneId selectVisitDetails selectVisitDetailsCount selectVisitors "
                    + "selectVisitorsCount updateSceneInfo updateSceneInfoAttributes updateSceneVisitCount",
            "App", "areAppsCreatedByThoseUsers deleteApps deleteAppsWithoutCheck deleteDashboardBuilderDemoApp "
                    + "insertApp isRegisteredByUser selectAppById selectAppIdByTypeAndAddress selectApps "
                    + "selectAppsByIds selectAppsCount selectAppsCount_stats selectAppsIds selectAppsIsExist "
                    + "selectAppsWithoutPermission selectCanManagedApps selectCanManagedAppsCount "
                    + "selectFirstCreateTime selectUsernameById updateApp updateAppAttributes updateAppDetailImages "
                    + "updateCheckStatus upgradeAppCheckStatus",
            "BuilderApp", "deleteBuilderAppById insertBuilderApp selectBuilderApps selectBuilderById "
                    + "selectBuilderConfigInfoByID selectBuilderCount selectUserNameById updateBuilderApp "
                    + "updateBuilderAppAttributes",
            "InsightsWorkspace", "areInsightsCreatedByThoseUsers deleteInsightsWorkspaceById insertInsightsWorkspace "
                    + "selectCanManagedInsightsWorkspace selectCanManagedInsightsWorkspaceCount selectInsightsCount "
                    + "selectInsightsCount_stats selectInsightsWorkspaceById selectInsightsWorkspaceByIds "
                    + "selectInsightsWorkspaces selectInsightsWorkspacesCount selectInsightsWorkspacesIds "
                    + "selectUsernameById updateInsightsWorkspace updateInsightsWorkspaceAttributes "
                    + "updateInsightsWorkspaceVisitCount",
            "Design3D", "areDesign3DsCreatedByThoseUsers deleteDesign3Ds insertDesign3D selectCanManagedDesign3Ds "
                    + "selectCanManagedDesign3DsCount selectCreatorByDesign3DId selectDesign3DById "
                    + "selectDesign3DByIds selectDesign3DIds selectDesign3DsCount selectDesign3DsCount_stats "
                    + "updateDesign3DAttributes updateDesign3DContent updateDesign3DVisitCount",
            "Notebook", "deleteNotebooks deleteUserToken insertNotebook insertUserToken selectCanManagedNotebooks "
                    + "selectCanManagedNotebooksCount selectNotebookById selectNotebookContentById "
                    + "selectNotebooksByIds selectNotebooksCount_stats selectUserToken updateNotebook "
                    + "updateNotebookContent updateUserToken",
            "Tag", "deleteTags deleteTagsByServiceRootUrlIds insertTags selectGroupTags selectResourceTags "
                    + "selectTags upgradeTags",
            "ResourceCustomField", "deleteConfig deleteFieldValues insertConfig insertFieldValues selectConfig "
                    + "selectCustomApplyConfig selectFieldValues selectLatestCustomApplyConfig",
            "ResourceFile", "deleteResourceFiles deleteStoreFileById deleteStoreFiles insertResourceFile insertStoreFile "
                    + "isFileBelongToResource selectResourceFileById selectResourceFilesByResourceId "
                    + "updateFileNameByFileId updateFileNameByStorageId upgradeResourceFiles",
            "StoreFileBinary", "create deleteById deleteByIds save selectFile upgradeStoreFiles upgradeStoreFilesBinary",
            "UserFavoriteResource", "deleteFavoriteResourceRecord deleteFavoriteResourceRecordByResource "
                    + "deleteFavoriteResourceRecordsByUser insertFavoriteResourceRecord selectResourceFavoriteCount "
                    + "selectResourceFavoriteCountByUser selectResourceFavoriteUsers",
            "UserRecentResource", "deleteResourceOperationRecord deleteResourceOperationRecordsBeforeTime "
                    + "deleteResourceOperationRecordsByResIds insertResourceOperationRecords "
                    + "selectResourceOperationRecords selectResourceOperationRecordsCount",
            "CommonDao", "areResourcesCreatedByThoseUsers batchSelectDirIdResIdMappings deleteAllRecordsByTableName "
                    + "selectDirIdResIdMappings selectResourceId selectResourceIds selectUserNameAndCheckStatus "
                    + "selectUserNameByResourceId updateResourceThumbnailById updateResourceVisitCount "
                    + "updateUserNameByResourceId",
            "MultiTable", "selectAllResCountPerInterval selectFirstResourceCreateTime selectResContributorInfos "
                    + "selectResContributorInfosCount selectResCountPerInterval selectResListInfos "
                    + "selectResListInfosCount selectResourceCheckStatus selectResourceOwner selectResourcesAreExist "
                    + "updateResourceCheckStatus",
            "ResourceMigration", "updateOtherAssetsOwner updateResourcesOwner updateResourcesOwnerPermission"
    };

    /**
     * A new folder per test that JUnit removes afterwards, so each run starts from an empty SQLite
     * file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * All namespaces are checked in one test, so a single unmapped id fails it and hides any later
     * ones.
     */
    @Test
    public void everyCalledIdIsAMappedStatement() throws Exception {
        // The lambda runs on the configuration that assertMapped builds, so the mapper checks
        // below see the same context as the id checks.
        PortalStatements.assertMapped(folder.getRoot(), PortalStatements.ids(IDS), configuration -> {
            // ViewerMapIdIterator must be registered as a mapper interface, which the namespace
            // and name list cannot show on its own.
            assertTrue(configuration.hasMapper(ViewerMapIterator.ViewerMapIdIterator.class));
            // The statement for an interface method is looked up under the binary class name plus
            // the method name; for a nested type getName uses a dollar sign, as in
            // com.torrerio.iportal.web.database.ViewerMapIterator$ViewerMapIdIterator.nextIds, so
            // building the id with a dot between the two class names would not match.
            assertTrue(configuration.hasStatement(ViewerMapIterator.ViewerMapIdIterator.class.getName() + ".nextIds"));
        });
    }
}
