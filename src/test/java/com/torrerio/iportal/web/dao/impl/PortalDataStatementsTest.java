/*
 * Checks that each MyBatis statement id in a fixed list is mapped in the portal's database
 * context. IDS pairs each namespace with a space-separated string of its statement ids.
 * PortalStatements.ids joins these into full ids of the form namespace.id.
 * PortalStatements.assertMapped then builds the context on a SQLite file in the rule's temporary
 * folder, takes the Configuration of its sqlSessionFactory bean, and asserts that no id lacks a
 * statement. JUnit creates the folder for the @Rule field before each test method, so the folder
 * exists when the test body asks for its root.
 */
package com.torrerio.iportal.web.dao.impl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Every statement id that the DAOs of data items, registered services, processing models, access counts and
 * statistics call is mapped in the portal's database context, built on a SQLite file in a temporary folder.
 */
public class PortalDataStatementsTest {
    /**
     * Read in pairs: each even index holds a namespace and the next odd index holds that
     * namespace's ids, separated by single spaces. For example, "GPAModelContent" followed by
     * "deleteGPAModelContents getXMLContent ..." gives GPAModelContent.deleteGPAModelContents,
     * GPAModelContent.getXMLContent and so on. The length has to stay even, since
     * PortalStatements.ids reads index i + 1 for every even i, and an odd length ends in an
     * ArrayIndexOutOfBoundsException. A doubled space splits into an empty id, giving a full id
     * that ends in a dot. The same short id under two namespaces, such as selectFirstCreateTime
     * under DataItem and ServiceInfo, is checked twice, once per namespace.
     */
    private static final String[] IDS = {
            "DataItem", "addMD5 areDataItemsCreatedByThoseUsers deleteAllDownloadRecords deleteDataItems getDataItemByDataId "
                    + "getDataItemByDataIds getDataItemByMD5 getDataItemByServiceId getDatacountByDataIds "
                    + "getStorageIdByDataItemId getUserCurrentCapacity increamentDataSize insertDataItem "
                    + "insertDownloadRecord isAuthorByDataItemId selectCanManagedDataItems selectCanManagedDataItemsCount "
                    + "selectCreatorByDataItemId selectDataItemCounts selectDataItemIds selectDataItems "
                    + "selectDataItemsCount_stats selectFirstCreateTime selectFirstDownloadTime "
                    + "selectSameFileInfosByBaseNameWithBracket selectSameFileInfosByFullName setDataSize updateCoordType "
                    + "updateDataItem updateDataItemAttributes updateDataItemParams updateLastPushedNodeId "
                    + "updateServiceStatus updateStatus updateStorageId upgradeCreateTime",
            "DataItemCheckInfo", "deleteDataItemCheckInfo getDataItemCheckInfo insertDataItemCheckInfo updateDataItemCheckInfo",
            "DataItemService", "deleteDataItemService getDataItemServiceByServiceId getDataItemServiceByServiceTypeAndDataId "
                    + "getDataItemServiceIDs getDataServiceInfos getDataServiceInfosByServiceNode getServiceIDsBydataId "
                    + "insertDataService updateAccessCount updateDataItemServiceStatus updateEditableForDataServices "
                    + "updateServiceEditable updateServiceIdAndStatus updateServiceName updateServiceSetting",
            "DataItemServicesCheckInfo", "deleteDataItemServicesCheckInfos getDataItemServiceCheckInfo getDataItemServiceCheckInfos "
                    + "insertDataItemServiceCheckInfo updateDataItemServiceCheckInfo",
            "DataRegistration", "deleteByDataId insertDataRegistrationInfo selectDataRegistrationInfoByDataId",
            "DataSharedDir", "deleteDataInSharedDir getDataSharedDirsCount insertDataInSharedDir selectDataInSharedDir "
                    + "selectDataSharedDirIdsByStatus selectDataSharedDirsByDataIds updateDataInSharedDir",
            "StreamChunkMetaInfos", "createStreamChunkMetaInfos deleteChunkMetaInfo deleteChunkMetaInfosBySetId insertChunkMetaInfo "
                    + "selectChunkMetaInfosBySetId",
            "RelationshipStorageId", "getRelationshipInfos getRelationshipStorageId getUpToRelationalStorageDataIds "
                    + "putRelationshipStorageId removeRelationshipStorageId",
            "TileStorageId", "getTileStorageId putTileStorageId removeTileStorageId",
            "ServiceInfo", "areServicesCreateByThoseUsers batchAddServiceSubresource calculateServiceTotalVisitCount "
                    + "deleteMapInfo deleteMapInfoByRootUrlIds deleteServiceInfo deleteServiceInfosByRootUrlIds "
                    + "deleteServiceSceneInfo deleteServiceSubresourceByServiceIds getSubResFromSubResUrl "
                    + "getSubresourceByServiceId insertMapInfos insertServiceInfo insertServiceScenes isBatch isEnable "
                    + "isOffline isRegistered isRegisteredByUser keepValidThirdPartyServices "
                    + "selectAllCanManagedServiceWithoutPaging selectAllProxiedServices selectCanManagedServices "
                    + "selectCanManagedServicesCount selectCheckStatus selectExistProxiedServices selectFirstCreateTime "
                    + "selectMapInfo selectMapInfosByServiceId selectProxiedUrl selectServiceCount "
                    + "selectServiceFromProxyUrl selectServiceFromRandomStrProxyUrl selectServiceIds selectServiceInfoById "
                    + "selectServiceInfoByIds selectServiceInfoByLinkPageAndUsername selectServiceInfoByRootUrlId "
                    + "selectServiceInfoByThirdPartyId selectServiceInfos selectServiceInfosByIsBatch "
                    + "selectServiceInfosByUserWithoutPaging selectServiceInfosVisitCountGt0 selectServiceSceneInfo "
                    + "selectServiceScenesByServiceId selectServicesCount selectServicesCount_stats selectUserNameById "
                    + "selectVisitCount updateCheckStatus updateCredential updateEnable updateMapInfosAddress "
                    + "updateOffline updateProxiedUrl updateSceneInfosAddress updateServiceInfo updateServiceInfos "
                    + "updateServiceVisitCount updateServicesAddress updateServicesCreateTimeAndUpdateTime "
                    + "updateServicesCredentialId updateServicesVisitCount",
            "ServiceRootUrl", "areRootUrlsRegisteredByThoseUsers deleteServiceRootUrl insertServiceRootUrl "
                    + "selectServiceRootUrlById selectServiceRootUrlByServiceId selectServiceRootUrlByStatus "
                    + "selectServiceRootUrlByUrl selectServiceRootUrlCount selectServiceRootUrls updateRootUrlById "
                    + "updateServiceRootUrlCredentialId updateServiceRootUrlOffline updateServiceRootUrlStatus",
            "ServiceGroup", "deleteServiceAndServiceGroupRelationByServiceGroupId deleteServiceGroup "
                    + "insertServiceAndServiceGroupRelations insertServiceGroup selectServiceGroupById "
                    + "selectServiceGroupByName selectServiceGroupIdByServiceId selectServiceGroups "
                    + "selectServiceIdsByServiceGroupId updateServiceGroup",
            "ThirdPartyDirectoryResource", "deleteByDirIds deleteByThirdPartyResourceIds insertThirdPartyDirectoryResource "
                    + "selectCountByThirdPartyDirId",
            "MonitorNodeInfo", "deleteAllMonitorNodeInfos insertMonitorNodeInfos selectAllMonitorNodeInfos",
            "GPAJob", "deleteGPAJobByJobIds insertGPAJob selectCountByJobId selectGPAJobByJobIds selectGPAJobs "
                    + "selectGPAJobsCount",
            "GPAModel", "areGPAModelsCreatedByThoseUsers deleteGPAModelById deleteGPAModels getGPAModelCountByGPAModelIds "
                    + "insertGPAModel selectCanManagedGPAModels selectCanManagedGPAModelsCount selectCreatorByGPAModelId "
                    + "selectGPAModelById selectGPAModelIds selectGPAModels selectGPAModelsByIds selectGPAModelsCount "
                    + "selectGPAModelsCount_stats selectGPAModelsIsExist updateGPAModelAttributes "
                    + "updateGPAModelDownloadCount updateGPAModelVisitCount",
            "GPAModelContent", "deleteGPAModelContents getXMLContent insertGPAModelContent updateGPAModelXMLContent",
            "GPATool", "batchInsertGPATool deleteGPAToolByFullGroupAndUsername deleteGPAToolByToolIds insertGPATool "
                    + "renameGroup selectAllGPAToolsByUserName selectCountByToolId selectGPAToolByToolId",
            "ProxyServiceAccessRecord", "deleteAllRecords deleteRecordsByServiceIds deleteRecordsByServiceRootUrlIds "
                    + "insertProxyServiceAccessRecord insertProxyServiceAccessRecords selectCountInfos "
                    + "selectFirstVisitTime selectVisitDetails selectVisitDetailsCount selectVisitors selectVisitorsCount "
                    + "updateRecordsServiceName",
            "ResAccessStatAssistedMapper", "insertKeyVisitCountPerHour insertResAccessRecordIdMappedTime insertResDownloadCountPerHour "
                    + "insertResVisitCountPerHour insertResVisitCountPerHours insertStatSummary selectMaxRecordId "
                    + "selectMinTimeFromPerHourTable selectRecordIdTimeClose2EndTime selectRecordIdTimeClose2StartTime "
                    + "selectResClientVisitCountInfos selectResClientVisitCountInfosTotal "
                    + "selectResDownloadCountPerInterval selectResTotalDownloadCount selectResTotalVisitCount "
                    + "selectResVisitCountPerInterval selectStatSummary updateStatSummary",
            "AccessCount", "deleteAccessCountInfo increaseAccessCount insertSingleServiceAccessCountInfo "
                    + "insertUserAccessCountInfo resetAccessCount selectAccessCountInfo selectUserAccessCountInfos "
                    + "updateMaxCount",
            "UserCountSnapshot", "deleteAllSnapshots insertUserCountSnapshots selectUserCountPerInterval",
            "ResourceCountSnapshot", "deleteAllSnapshots insertResourceCountSnapshots selectResourceCountPerInterval",
            "OperationRecord", "insertOperationRecord selectLastSuccessOperationRecord"
    };

    /**
     * A new, empty folder is made before each test and deleted after it. assertMapped creates the
     * SQLite file iportal.db inside it, so each run starts with a fresh database file and leaves
     * none behind.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The test only asks the configuration whether each full id has a statement; it executes none
     * of the listed statements.
     */
    @Test
    public void everyCalledIdIsAMappedStatement() throws Exception {
        // The empty consumer adds no checks beyond the mapping one. Because assertMapped collects
        // every unmapped id before comparing the list with an empty one, a failure message names
        // all of them at once rather than only the first. Its finally block destroys the database
        // context and sets the builder's static instance back to null even when the assertion
        // fails, so the instance set for this test is not left in place afterwards.
        PortalStatements.assertMapped(folder.getRoot(), PortalStatements.ids(IDS), configuration -> { });
    }
}
