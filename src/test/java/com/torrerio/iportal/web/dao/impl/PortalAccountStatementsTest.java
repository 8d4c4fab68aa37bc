/*
 * Checks that the statement ids used by the user, user extension, login record, permission, key,
 * key quota, credential, authorization grant, resource quota, spatial permission and ImageX DAOs
 * are mapped in the database context. IDS is expanded by PortalStatements.ids and handed to
 * PortalStatements.assertMapped together with the temporary folder. The callback passed last adds
 * no further check on the built configuration here.
 */
package com.torrerio.iportal.web.dao.impl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Every statement id that the DAOs of users, accounts, keys and permissions call is mapped in the portal's
 * database context, built on a SQLite file in a temporary folder.
 */
public class PortalAccountStatementsTest {
    /**
     * Entries come in pairs: a namespace, then one string of that namespace's statement names
     * separated by single spaces and split over concatenated literals. Each name has to match the
     * id the DAO passes character for character, case included, or it is not found as mapped. A
     * space dropped at the end of a literal would glue two names into one, as "updateUserInfo" and
     * "updateUserType" would become a single name. A new namespace needs both its entries, since
     * an odd count leaves a namespace without names.
     */
    private static final String[] IDS = {
            "IportalUserMapper", "batchAddUsers deleteUserInfos getNickNames getNickNamesCount getUserCount insertUserInfo "
                    + "selectAllUserNames selectCanManagedUsers selectCanManagedUsersCount selectCountByNickname "
                    + "selectCreatorsCount selectFirstJoinTime selectNickNames selectOnlineUsersCount "
                    + "selectOnlineUsersWithLoginInfo selectUserCount selectUserCountPerInterval selectUserIdByName "
                    + "selectUserInfo selectUserInfoWithExtension selectUserInfos selectUserNames "
                    + "selectUserNamesByFilter selectUserNamesByPage selectUsernameCount selectUsersCountByDistribution "
                    + "selectUsersWithLoginInfoByDistribution selectpwdQuestion updateEmail updateExtendAttrs "
                    + "updateNickname updatePasswordQuestion updateThumbnail updateUserBasicInfo updateUserInfo "
                    + "updateUserType upgradeUserJoinTime",
            "UserExtension", "deleteUserExtensions getUsersCurrentCapacity getUsersCurrentCapacityUsed insertUserExtension "
                    + "selectUserExtensionByUserName updateMaxDataCapacity updateTheme updateUserExtension",
            "UserLoginInfoMapper", "insertUserLoginInfo",
            "ManagerPermission", "deletePermissionByRoleName getRoleNamesByPermission insertPermissions selectAllPermissions "
                    + "selectPermissionStrsByRoleName selectPermissionsByRoleNames",
            "BuilderPermission", "deleteBuilderPermissions getBuilderCountByIds hasBuilderPermission insertBuilderPermissions "
                    + "selectBuilderPermission selectBuilerPermissionToDepartment selectBuilerPermissionToGroup "
                    + "selectPermissionByCurrentUser",
            "IportalPermission", "deleteDeptResourcesByUsers deletePermissions deletePermissionsByRootUrlId "
                    + "deleteResPermByUserAndPermType getResourceCountByIds hasPermission insertPermissions "
                    + "selectAuthorizedGroupIds selectCountOfGroupWhichHasWritePermission "
                    + "selectDataItemPermissionToDepartment selectDataPermissionGroup selectIdListByDataId "
                    + "selectPermissionGroupByCurrentUser selectPermissionGroupByMapId selectPermissionGroupByServiceId "
                    + "selectPermissionsToDepartment selectPermissionsToGroup selectPermissionsToUser "
                    + "selectResIdsByResAndScopeType selectResIdsSharedToGroupOrDept selectResourcePermissionByIds "
                    + "selectServiceIdsByShareScopeAndUsers",
            "Key", "deleteKeyInfo insertKeyInfo selectAllKeyInfos selectCanManagedKeyInfos "
                    + "selectCanManagedKeyInfosCount selectKeyInfoById selectKeyInfoByKey selectKeyInfos "
                    + "selectKeyInfosWithResources selectKeyInfosWithVisitCount "
                    + "selectKeyInfosWithVisitCountDisableAccessStatistics selectKeyOwnerById selectKeysCount "
                    + "selectUserKeyCount updateKeyInfo",
            "KeycodeResource", "deleteByKeycodeIdAndReaminIds deleteByResources increaseUsedCount insertDataAccessRecord "
                    + "insertKeycodeResourceInfos resetUsedCountByKeycodeId resetUsedCountByMaxCountType "
                    + "selectKeyResourceQuotas selectKeyResourceQuotasCount updateMaxCountByKeycodeId updateQuotaById "
                    + "updateQuotasByKeycodeId",
            "Credential", "deleteCredential deleteCredentialByUser insertCredential isCredentialExist selectCredential "
                    + "selectCredentialByUser selectCredentials selectCredentialsCount updateCredential",
            "OidcAuthorizationGrants", "inactiveOidcAuthorizationGrants insertOidcAuthorizationGrants selectOidcAuthorizationGrants",
            "ResourceQuota", "deleteResourceQuota insertResourceQuota selectQuotas selectQuotasWithNoConfiguration "
                    + "selectResourceQuotasUsed selectaQuotasByQuotaType updateResourceQuota",
            "SpatialPermission", "deleteSpatialPermissions deleteSpatialPermissionsByResourcesOrAuthObjects "
                    + "insertSpatialPermission selectSpatialPermissions selectSpatialScopeValue "
                    + "selectSpatialScopeValuesByUser updateSpatialScopeValue",
            "ImageX", "deleteImageXByIds insertImageX selectCount"
    };

    /**
     * Gives each test a new folder that JUnit deletes afterwards, so the SQLite file starts empty
     * and nothing carries over between runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One test covers every namespace, so the first unmapped id stops it and later ones go
     * unchecked in that run.
     */
    @Test
    public void everyCalledIdIsAMappedStatement() throws Exception {
        // The empty lambda is the per-configuration check; the content test uses the same slot to
        // assert on a mapper interface, while this one needs nothing beyond the id list.
        PortalStatements.assertMapped(folder.getRoot(), PortalStatements.ids(IDS), configuration -> { });
    }
}
