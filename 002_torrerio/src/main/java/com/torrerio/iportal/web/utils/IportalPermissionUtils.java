/*
 * Works out iPortal permissions from authorization lists, app settings and the Shiro subject bound
 * to the current thread. The owner-list builder puts the owner first with DELETE and copies the
 * other entries that are not DELETE. New apps can get a GUEST entry taken from the configured
 * defaults. The resource-level final permission is computed in two steps: the component overload
 * asks the resource component for the raw highest permission. When resource checking is enabled
 * for that type, it then narrows the result through the string overload using check status,
 * creator and check-manager rights.
 */
package com.torrerio.iportal.web.utils;

import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.PermissionType;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity.DataPermissionType;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.server.config.AppDefaultPermission;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;

import static com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType.DATA;

/**
 * Iportal权限工具类
 *
 */
public class IportalPermissionUtils {
    /**
     * Private so the class is never instantiated; every member is static.
     */
    private IportalPermissionUtils() {
    }

    /**
     * Maps each resource type to the Shiro permission string that grants checking of that type;
     * filled once in the static block and only read afterwards, by hasResourceCheckPermission.
     */
    private static final EnumMap<ResourceType, String> resourceCheckPermissions = new EnumMap<>(ResourceType.class);

    static {
        resourceCheckPermissions.put(ResourceType.MAP, "portal:admin:checkMaps");
        resourceCheckPermissions.put(ResourceType.SERVICE, "portal:admin:checkServices");
        resourceCheckPermissions.put(ResourceType.APP, "portal:admin:checkApps");
        resourceCheckPermissions.put(ResourceType.MAP_DASHBOARD, "portal:admin:checkDashboards");
        resourceCheckPermissions.put(ResourceType.DATA, "portal:admin:checkData");
        resourceCheckPermissions.put(ResourceType.SCENE, "portal:admin:checkScenes");
        resourceCheckPermissions.put(ResourceType.INSIGHTS_WORKSPACE, "portal:admin:checkInsights");
    }

    /**
     * 资源权限更新，添加删除权限
     *
     * @param iportalAuthorizeEntityList
     * @param userName
     * @return List
     * @see #addDefaultPermission(ResourceType, List, String)
     */
    @Deprecated
    public static List<IportalAuthorizeEntity> addDefaultPermission(List<IportalAuthorizeEntity> iportalAuthorizeEntityList, String userName) {
        List<IportalAuthorizeEntity> result = new ArrayList<>();
        // A null resource type makes the added owner entry a plain IportalAuthorizeEntity with
        // DELETE.
        addDefaultPermission(null, iportalAuthorizeEntityList, userName).forEach(permission -> result.add((IportalAuthorizeEntity) permission));
        return result;
    }


    /**
     * 资源权限更新，添加删除权限
     *
     * @param iportalDataAuthorizeEntityList
     * @param userName
     * @return List
     * @see #addDefaultPermission(ResourceType, List, String)
     */
    @Deprecated
    public static List<IportalDataAuthorizeEntity> addDataDefaultPermission(List<IportalDataAuthorizeEntity> iportalDataAuthorizeEntityList, String userName) {
        List<IportalDataAuthorizeEntity> result = new ArrayList<>();
        // Passing DATA makes the owner entry an IportalDataAuthorizeEntity with data DELETE,
        // matching the element type cast here.
        addDefaultPermission(DATA, iportalDataAuthorizeEntityList, userName).forEach(permission -> result.add((IportalDataAuthorizeEntity) permission));
        return result;
    }

    /**
     * 资源权限更新， 添加删除权限, 把所有者添加至列表中
     *
     * @param iportalAuthorizeEntityList  操作资源的权限列表
     * @param userName 资源所有者的用户名称
     * @return List<IportalAuthorizeEntityBase>
     */
    public static List<IportalAuthorizeEntityBase> addDefaultPermission(ResourceType resourceType, List<? extends IportalAuthorizeEntityBase> iportalAuthorizeEntityList, String userName) {
        // A null or empty owner name is rejected with 401 before anything is built.
        if (StringUtils.isEmpty(userName)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "no permission");
        }
        List<IportalAuthorizeEntityBase> newIportalAuthorizeEntityList = new ArrayList<>();
        IportalAuthorizeEntityBase user;
        if (resourceType != null && resourceType.equals(DATA)) {
            user = new IportalDataAuthorizeEntity(IportalAuthorizeEntityBase.EntityType.USER, userName, IportalDataAuthorizeEntity.DataPermissionType.DELETE);
        } else {
            user = new IportalAuthorizeEntity(IportalAuthorizeEntityBase.EntityType.USER, userName, IportalAuthorizeEntity.PermissionType.DELETE);
        }
        // The owner is always first, so the returned list is never empty even for null input.
        newIportalAuthorizeEntityList.add(user);
        if (CollectionUtils.isNotEmpty(iportalAuthorizeEntityList)) {
            for (IportalAuthorizeEntityBase iportalAuthorizeEntity : iportalAuthorizeEntityList) {
                // 删除重复的用户
                if (userName.equals(iportalAuthorizeEntity.entityName) && IportalAuthorizeEntityBase.EntityType.USER.equals(iportalAuthorizeEntity.entityType)) {
                    // Skips an existing USER entry with the owner's name so the owner appears
                    // once; a non-USER entity with the same name is still processed.
                    continue;
                } else if (iportalAuthorizeEntity instanceof IportalDataAuthorizeEntity) {
                    IportalDataAuthorizeEntity dataEntity = (IportalDataAuthorizeEntity) iportalAuthorizeEntity;
                    // Entries holding DELETE are dropped, leaving the owner as the only deleter;
                    // the rest are added as new objects built from the input entry.
                    if (!DataPermissionType.DELETE.equals(dataEntity.dataPermissionType)) {
                        IportalDataAuthorizeEntity ent = new IportalDataAuthorizeEntity(dataEntity);
                        newIportalAuthorizeEntityList.add(ent);
                    }
                }
                // A separate if, not else-if, so this check runs for any entry not skipped above.
                // Example: owner "ann", input [USER bob READ, USER cy DELETE, USER ann READWRITE]
                // gives [USER ann DELETE, USER bob READ].
                if (iportalAuthorizeEntity instanceof IportalAuthorizeEntity) {
                    IportalAuthorizeEntity dataEntity = (IportalAuthorizeEntity) iportalAuthorizeEntity;
                    if (!PermissionType.DELETE.equals(dataEntity.permissionType)) {
                        IportalAuthorizeEntity ent = new IportalAuthorizeEntity(dataEntity);
                        newIportalAuthorizeEntityList.add(ent);
                    }
                }
            }
        }

        return newIportalAuthorizeEntityList;
    }


    /**
     * 判断webapp 是否可编辑
     */
    public static boolean isWebAppEditable(PortalAppType appType) {
        IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
        // Editing is open to everyone when no admin-only app list is configured (missing config,
        // null array or zero length).
        boolean anyUserCanEdit = iportalSetting.appsConfig == null || iportalSetting.appsConfig.editableAppsLimitToAdmin == null ||
                iportalSetting.appsConfig.editableAppsLimitToAdmin.length == 0;
        Subject currentUser = ThreadContext.getSubject();
        // With no subject on the thread the caller counts as non-admin.
        boolean isAdmin = currentUser != null && currentUser.isPermitted("portal:admin:generalPrivilege");

        // Short-circuit order matters: the contains check is only reached when appsConfig and its
        // array are non-null. A restricted app type is editable only by admins.
        return (anyUserCanEdit || isAdmin) || !ArrayUtils.contains(iportalSetting.appsConfig.editableAppsLimitToAdmin, appType);
    }

    /**
     * 资源新建时是否添加公共权限
     * @param iportalAuthorizeEntityList
     * @param appType
     */
    public static List<IportalAuthorizeEntity> addAppPublicPermissionIfConfig(List<IportalAuthorizeEntity> iportalAuthorizeEntityList, PortalAppType appType) {
        // The guest entry is only added when the caller gave no permissions (null or empty) and
        // the type is set and not MAPSTYLER; otherwise the list is returned as given.
        if (appType == null || PortalAppType.MAPSTYLER.equals(appType)
                || CollectionUtils.isNotEmpty(iportalAuthorizeEntityList)) {
            return iportalAuthorizeEntityList;
        }

        IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
        if (iportalSetting.appsConfig == null || iportalSetting.appsConfig.newResourceDefaultPermission == null
                || iportalSetting.appsConfig.newResourceDefaultPermission.isEmpty()) {
            return iportalAuthorizeEntityList;
        }

        // Null here means no config entry matches this app type, or its type has no mapping.
        IportalAuthorizeEntity.PermissionType defaultPublicPermission = getDefaultPublicPermission(iportalSetting.appsConfig.newResourceDefaultPermission, appType);
        if (defaultPublicPermission == null) {
            return iportalAuthorizeEntityList;
        }

        // A null list is replaced by a new one, so callers must use the returned list rather than
        // their argument.
        if (iportalAuthorizeEntityList == null) {
            iportalAuthorizeEntityList = new ArrayList<>();
        }
        // Public access is expressed as a USER entity named GUEST with no id and an empty role
        // array.
        IportalAuthorizeEntity guestAppEntity = new IportalAuthorizeEntity();
        guestAppEntity.entityId = null;
        guestAppEntity.entityName = "GUEST";
        guestAppEntity.entityRoles = new String[0];
        guestAppEntity.entityType = IportalAuthorizeEntityBase.EntityType.USER;
        guestAppEntity.aliasName = "GUEST";
        guestAppEntity.permissionType = defaultPublicPermission;
        iportalAuthorizeEntityList.add(guestAppEntity);
        return iportalAuthorizeEntityList;
    }

    private static IportalAuthorizeEntity.PermissionType getDefaultPublicPermission (List<AppDefaultPermission> newResourceDefaultPermission, PortalAppType appType) {
        AppDefaultPermission.PermissionType permissionType = null;
        // The first configured entry whose app type matches wins; later duplicates are ignored.
        for (AppDefaultPermission defaultPermission : newResourceDefaultPermission) {
            if (appType == defaultPermission.portalAppType) {
                permissionType = defaultPermission.permissionType;
                break;
            }
        }

        if (permissionType == null) {
            return null;
        }
        IportalAuthorizeEntity.PermissionType result = null;
        // Maps the config's public levels to entity permissions; any other value leaves the result
        // null, so no guest entry is added.
        switch (permissionType) {
            case PUBLIC_EDIT:
                result = IportalAuthorizeEntity.PermissionType.READWRITE;
                break;
            case PUBLIC_VIEW:
                result = IportalAuthorizeEntity.PermissionType.READ;
                break;
            case PUBLIC_SEARCH:
                result = IportalAuthorizeEntity.PermissionType.SEARCH;
                break;
        }
        return result;
    }

    /**
     * False when no subject is bound to the thread.
     */
    public static boolean hasResourceCheckPermission(ResourceType resourceType) {
        return Optional.ofNullable(ThreadContext.getSubject())
                .map(subject -> subject.isPermitted(resourceCheckPermissions.get(resourceType)))
                .orElse(false);

    }

    public static String calcFinalHighestPermission(String highestPermission, ResourceType resourceType, String currentUsername,
                                                    CheckStatus checkStatus, String resourceCreator, boolean hasCheckResourcePermission) {
        String finalPermission = highestPermission;

        // A blank permission or creator, or a missing type or status, yields null, i.e. no
        // permission.
        if (Stream.of(highestPermission, resourceCreator).anyMatch(StringUtils::isBlank)
                || Stream.of(resourceType, checkStatus).anyMatch(Objects::isNull)) {
            return null;
        }
        // The permission granted while unchecked is DOWNLOAD for data and READ for every other
        // type.
        String publicPermission = DATA.equals(resourceType) ? DataPermissionType.DOWNLOAD.name() : PermissionType.READ.name();
        // Privileged callers (the creator, holders of check rights, or READWRITE holders) keep
        // their permission unless the resource is UNCHECKED, when they drop to the public level.
        // Everyone else loses all access unless the check status is SUCCESSFUL. Example: creator
        // "bob", caller "amy", READ, UNCHECKED, no check rights gives null; the same with
        // SUCCESSFUL gives READ; caller "bob" with READWRITE and UNCHECKED gives READ.
        if (StringUtils.equals(resourceCreator, currentUsername)
                || hasCheckResourcePermission
                || PermissionType.READWRITE.name().equals(highestPermission)) {
            if (CheckStatus.UNCHECKED.equals(checkStatus)) {
                finalPermission = publicPermission;
            }
        } else if (!CheckStatus.SUCCESSFUL.equals(checkStatus)) {
            finalPermission = null;
        }
        return finalPermission;
    }

    /**
     * 判断拥有给定的资源权限范围中的任一最终权限
     *
     * @param resourceType       资源类型
     * @param resourceId         资源id
     * @param resourceCreator    资源创建人
     * @param checkStatus        资源上架状态
     * @param currentUser        当前用户
     * @param resourceComponent  资源服务组件
     * @param expectedPermission 预期的权限范围
     * @return 是否拥有最终权限
     */
    public static boolean hasAnyExpectedFinalPermission(ResourceType resourceType, int resourceId, String resourceCreator, CheckStatus checkStatus,
                                                        User currentUser, IportalResourceComponent resourceComponent, String... expectedPermission) {
        // Compares the final permission against the expected names; an empty expectedPermission
        // array gives false.
        return ArrayUtils.contains(expectedPermission, calcFinalHighestPermission(resourceType, resourceId, resourceCreator, checkStatus, currentUser, resourceComponent));
    }

    /**
     * 直接计算给定资源类型，资源id的最终权限
     *
     * @param resourceType      资源类型
     * @param resourceId        资源id
     * @param resourceCreator   资源创建人
     * @param checkStatus       资源上架状态
     * @param currentUser       当前用户
     * @param resourceComponent 资源服务组件
     * @return 最终权限
     */
    public static String calcFinalHighestPermission(ResourceType resourceType, int resourceId, String resourceCreator, CheckStatus checkStatus,
                                                    User currentUser, IportalResourceComponent resourceComponent) {
        String finalPermission;
        if (Stream.of(resourceType, checkStatus, resourceComponent).anyMatch(Objects::isNull)
                || StringUtils.isBlank(resourceCreator)) {
            return null;
        }
        // Asks the component for a one-element id set and picks this id's entry from the returned
        // map, giving the caller's raw highest permission.
        String realHighestPermission = resourceComponent.getHighestPermissions(resourceType, currentUser, Sets.newHashSet(resourceId)).get(resourceId);
        finalPermission = realHighestPermission;
        // With checking disabled for this type, the raw permission is returned unchanged.
        if (IportalResourceCheckUtil.isResourceCheckSettingEnable(resourceType)) {
            // A null user becomes an empty name, so the creator match fails. Check-manager rights
            // come from IportalResourceCheckUtil rather than this class's
            // hasResourceCheckPermission.
            finalPermission = calcFinalHighestPermission(realHighestPermission, resourceType, Optional.ofNullable(currentUser).map(user -> user.name).orElse(""), checkStatus,
                    resourceCreator, IportalResourceCheckUtil.hasResourceManagerPermission(resourceType));
        }
        return finalPermission;
    }
}
