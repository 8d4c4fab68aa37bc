/*
 * Maps portal privilege names to the sets of permission strings they grant, and expands a
 * collection of privilege names into the union of their permission strings. A private static map
 * is filled once in the static initializer and afterwards only read by getPermissionSet. The four
 * general-privilege entries are built from one another by copying, so their order matters, while
 * every later entry is a separate literal set. Many privileges map to an empty set, and several
 * permission strings recur under different privileges; the union drops the repeats. Strings ending
 * in "*" or "/" are stored and returned as plain text, with no matching or expansion here.
 */
package com.torrerio.iportal.security;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 权限与权限标识的对应关系
 * key 权限，value 权限标识集合
 */
public class PrivilegePermissionSet {
  /**
   * The class has only static members, so the private constructor keeps it from being
   * instantiated.
   */
  private PrivilegePermissionSet() {

  }

  /**
   * Keys are privilege names and values are their permission strings. The map is written only
   * during class initialization, so any later read sees the full contents. getPermissionSet copies
   * the strings into a new set, so callers never hold the stored sets themselves. A second put
   * with the same key would silently replace the earlier set.
   */
  private static final Map<String, Set<String>> privilegePermissionMap = Maps.newHashMap();

  static {

    // The base general set of seven strings must be put first, because the viewer and creator
    // entries below read it back with get to make their copies.
    privilegePermissionMap.put("portal:user:generalPrivilege", Sets.newHashSet(
        "portal:user:account:*", "portal:user:message:*", "portal:user:department:*",
        "web:key:*", "manager:department:read", "web:applyinfo:read", "web:credential:read"
    ));

    // Copying into a new set keeps the addition below from leaking into the user set; the result
    // has 7 + 1 = 8 strings.
    Set<String> generalViewerPrivilegePermissions = Sets.newHashSet(privilegePermissionMap.get("portal:user:generalPrivilege"));
    generalViewerPrivilegePermissions.addAll(Arrays.asList(
        "web:directory:read"
    ));
    privilegePermissionMap.put("portal:viewer:generalPrivilege", generalViewerPrivilegePermissions);

    // The creator set is another copy of the seven user strings, plus three more, for 10 in total.
    // "web:credential:read" and "web:credential:*" both stay in it, because they are different
    // strings.
    Set<String> generalCreatorPrivilegePermissions = Sets.newHashSet(privilegePermissionMap.get("portal:user:generalPrivilege"));
    generalCreatorPrivilegePermissions.addAll(Arrays.asList(
            "web:directory:*", "web:upload", "web:credential:*"
    ));
    privilegePermissionMap.put("portal:creator:generalPrivilege", generalCreatorPrivilegePermissions);

    // The admin entry copies the creator set after that set is complete and adds nothing, so it
    // holds the same 10 strings in a separate set. All three copies are snapshots: a later change
    // to the user or creator set would not reach them.
    HashSet<String> generalAdminPrivilegePermissions = Sets.newHashSet(privilegePermissionMap.get("portal:creator:generalPrivilege"));
    privilegePermissionMap.put("portal:admin:generalPrivilege", generalAdminPrivilegePermissions);


    // From here on, each entry is built from its own literal strings. Granting several overlapping
    // privileges is harmless, because getPermissionSet merges them into one set.
    privilegePermissionMap.put("portal:user:addUpdateDeleteServices", Sets.newHashSet(
        "web:service:create", "web:service:update", "web:service:delete"
    ));

    privilegePermissionMap.put("portal:user:viewServices", Sets.newHashSet(
        "web:service:read", "web:service:sharesetting:read"
    ));

    privilegePermissionMap.put("portal:user:createUpdateDeleteMaps", Sets.newHashSet(
        "web:map:create", "web:map:update", "web:map:delete"
    ));

    privilegePermissionMap.put("portal:user:viewMaps", Sets.newHashSet(
        "web:map:read", "web:map:sharesetting:read"
    ));

    privilegePermissionMap.put("portal:user:batchAddMaps", Sets.newHashSet(
        "web:map:batchadd"
    ));

    privilegePermissionMap.put("portal:user:createUpdateDeleteScenes", Sets.newHashSet(
        "web:scene:create", "web:scene:update", "web:scene:delete"
    ));

    privilegePermissionMap.put("portal:user:viewScenes", Sets.newHashSet(
        "web:scene:read", "web:scene:sharesetting:read"
    ));

    privilegePermissionMap.put("portal:user:batchAddScenes", Sets.newHashSet(
        "web:scene:batchadd"
    ));

    privilegePermissionMap.put("portal:user:uploadUpdateDeleteDownloadData", Sets.newHashSet(
        "web:data:create", "web:data:update", "web:data:delete", "web:data:read"
    ));

    // This entry is the entry above minus "web:data:read". Granting both privileges yields just
    // the four strings of the wider one.
    privilegePermissionMap.put("portal:user:uploadUpdateDeleteData", Sets.newHashSet(
        "web:data:create", "web:data:update", "web:data:delete"
    ));

    privilegePermissionMap.put("portal:user:publishServices", Sets.newHashSet(
        "web:data:publish:*"
    ));

    // "web:data:read" also appears in the upload/download entry, and the union keeps a single copy
    // of it.
    privilegePermissionMap.put("portal:user:viewData", Sets.newHashSet(
        "web:data:read", "web:data:publish:read", "web:data:sharesetting:read"
    ));

    privilegePermissionMap.put("portal:user:createUpdateDeleteApps", Sets.newHashSet(
        "web:app:create", "web:app:update", "web:app:delete"
    ));

    privilegePermissionMap.put("portal:user:viewApps", Sets.newHashSet(
        "web:app:read", "web:app:sharesetting:read"
    ));

    privilegePermissionMap.put("portal:user:createUpdateDeleteInsights", Sets.newHashSet(
        "web:insights:create", "web:insights:update", "web:insights:delete"
    ));

    privilegePermissionMap.put("portal:user:viewInsights", Sets.newHashSet(
        "web:insights:read", "web:insights:sharesetting:read"
    ));

    privilegePermissionMap.put("portal:user:createUpdateDeleteDashboards", Sets.newHashSet(
        "web:dashboard:create", "web:dashboard:update", "web:dashboard:delete"
    ));

    privilegePermissionMap.put("portal:user:viewDashboards", Sets.newHashSet(
        "web:dashboard:read", "web:dashboard:sharesetting:read"
    ));

    // The general user set already holds "web:applyinfo:read". Granting this privilege as well
    // adds "web:applyinfo:*" as a second, distinct string.
    privilegePermissionMap.put("portal:user:applyForAccessToResources", Sets.newHashSet(
        "web:applyinfo:*"
    ));

    // Notebook权限划分
    privilegePermissionMap.put("portal:user:createUpdateDeleteNotebooks", Sets.newHashSet(
        "web:notebook:create", "web:notebook:update", "web:notebook:delete"
    ));

    privilegePermissionMap.put("portal:user:viewNotebooks", Sets.newHashSet(
        "web:notebook:read", "web:notebook:sharesetting:read"
    ));

    // GPA模型权限划分
    privilegePermissionMap.put("portal:user:createUpdateDeleteGPAModels", Sets.newHashSet(
        "web:gpamodel:create", "web:gpamodel:update", "web:gpamodel:delete"
    ));

    privilegePermissionMap.put("portal:user:viewGPAModels", Sets.newHashSet(
        "web:gpamodel:read", "web:gpamodel:sharesetting:read"
    ));

    // IMAGEX影像工程权限划分
    privilegePermissionMap.put("portal:user:createUpdateDeleteImageProjects", Sets.newHashSet(
        "web:imagex:create", "web:imagex:update", "web:imagex:delete"
    ));

    // This view entry holds only the read string, with no sharesetting read string like the other
    // view entries have.
    privilegePermissionMap.put("portal:user:viewImageProjects", Sets.newHashSet("web:imagex:read"));

    // design3d权限划分
    privilegePermissionMap.put("portal:user:createUpdateDeleteDesign3Ds", Sets.newHashSet(
        "web:design3d:create", "web:design3d:update", "web:design3d:delete"
    ));

    privilegePermissionMap.put("portal:user:viewDesign3Ds", Sets.newHashSet(
        "web:design3d:read", "web:design3d:sharesetting:read"
    ));

    // Besides the group edits, this entry carries the read and update strings for group
    // applications. The join privilege below grants only the create string.
    privilegePermissionMap.put("portal:user:createUpdateDeleteGroups", Sets.newHashSet(
        "web:group:create", "web:group:update", "web:group:delete", "web:group:apply:read", "web:group:apply:update"
    ));

    privilegePermissionMap.put("portal:user:joinGroup", Sets.newHashSet(
        "web:group:apply:create"
    ));

    privilegePermissionMap.put("portal:user:viewGroups", Sets.newHashSet(
        "web:group:read"
    ));

    // Sharing maps grants only the sharesetting update string, whereas the services share entry
    // below grants create, update and delete of its sharesetting.
    privilegePermissionMap.put("portal:user:shareMaps", Sets.newHashSet(
        "web:map:sharesetting:update"
    ));

    privilegePermissionMap.put("portal:user:shareServices", Sets.newHashSet(
        "web:service:sharesetting:create", "web:service:sharesetting:update", "web:service:sharesetting:delete"
    ));

    privilegePermissionMap.put("portal:user:shareScenes", Sets.newHashSet(
        "web:scene:sharesetting:update"
    ));

    privilegePermissionMap.put("portal:user:shareData", Sets.newHashSet(
        "web:data:sharesetting:update"
    ));

    privilegePermissionMap.put("portal:user:shareApps", Sets.newHashSet(
        "web:app:sharesetting:update"
    ));

    privilegePermissionMap.put("portal:user:shareInsights", Sets.newHashSet(
        "web:insights:sharesetting:update"
    ));

    privilegePermissionMap.put("portal:user:shareDashboards", Sets.newHashSet(
        "web:dashboard:sharesetting:update"
    ));

    privilegePermissionMap.put("portal:user:shareNotebooks", Sets.newHashSet(
        "web:notebook:sharesetting:update"
    ));

    privilegePermissionMap.put("portal:user:shareGPAModels", Sets.newHashSet(
        "web:gpamodel:sharesetting:update"
    ));

    privilegePermissionMap.put("portal:user:shareImageProjects", Sets.newHashSet(
        "web:imagex:sharesetting:update"
    ));

    privilegePermissionMap.put("portal:user:shareDesign3Ds", Sets.newHashSet(
        "web:design3d:sharesetting:update"
    ));
    // 接收资源申请
    privilegePermissionMap.put("portal:user:receiveallresourceapplication", Sets.newHashSet(
    ));
    // 管理员-> 更新、删除地图
    privilegePermissionMap.put("portal:admin:updateDeleteMaps", Sets.newHashSet(
            "web:map:update", "manager:map:delete", "portal:admin:map/"
    ));
    // Admin entries combine web:, manager: and "portal:admin:<type>/" strings. The slash-ended
    // string repeats across the view, update, share and check entries of the same resource type.
    // Granting several of them therefore yields it once.
    privilegePermissionMap.put("portal:admin:viewMaps", Sets.newHashSet(
            "web:map:read", "web:map:sharesetting:read", "manager:map:read", "portal:admin:map/"
    ));
    privilegePermissionMap.put("portal:admin:batchAddMaps", Sets.newHashSet(
            "web:map:batchadd"
    ));
    privilegePermissionMap.put("portal:admin:shareMaps", Sets.newHashSet(
            "web:map:sharesetting:update", "portal:admin:map/"
    ));
    privilegePermissionMap.put("portal:admin:checkMaps", Sets.newHashSet(
            "portal:admin:map/"
    ));
    // 管理员-> 更新、删除服务
    privilegePermissionMap.put("portal:admin:updateDeleteServices", Sets.newHashSet(
            "web:service:update", "manager:service:update", "manager:service:delete", "portal:admin:service/"
    ));
    privilegePermissionMap.put("portal:admin:viewServices", Sets.newHashSet(
            "web:service:read", "web:service:sharesetting:read", "manager:service:read", "portal:admin:service/"
    ));
    // An empty set keeps the privilege name as a known key, but it adds nothing to
    // getPermissionSet's result. In effect it behaves like an unknown name.
    privilegePermissionMap.put("portal:admin:batchAddServices", Sets.newHashSet(
    ));
    // Where an entry sits within the block has no effect. The map is keyed only by name, so this
    // apps entry works the same among the service entries.
    privilegePermissionMap.put("portal:admin:checkApps", Sets.newHashSet(
            "portal:admin:app/"
    ));
    privilegePermissionMap.put("portal:admin:shareServices", Sets.newHashSet(
            "web:service:sharesetting:update", "portal:admin:service/"
    ));
    privilegePermissionMap.put("portal:admin:checkServices", Sets.newHashSet(
            "portal:admin:service/"
    ));
    // 管理员-> 更新、删除场景
    privilegePermissionMap.put("portal:admin:updateDeleteScenes", Sets.newHashSet(
            "web:scene:update", "manager:scene:delete", "portal:admin:scene/"
    ));
    privilegePermissionMap.put("portal:admin:viewScenes", Sets.newHashSet(
            "web:scene:read", "web:scene:sharesetting:read", "manager:scene:read", "portal:admin:scene/"
    ));
    privilegePermissionMap.put("portal:admin:batchAddScenes", Sets.newHashSet(
            "web:scene:batchadd"
    ));
    privilegePermissionMap.put("portal:admin:shareScenes", Sets.newHashSet(
            "web:scene:sharesetting:update", "portal:admin:scene/"
    ));
    privilegePermissionMap.put("portal:admin:checkScenes", Sets.newHashSet(
            "portal:admin:scene/"
    ));
    // 管理员-> 更新、删除数据
    privilegePermissionMap.put("portal:admin:updateDeleteData", Sets.newHashSet(
            "web:data:update", "manager:data:delete", "portal:admin:data/"
    ));
    privilegePermissionMap.put("portal:admin:viewData", Sets.newHashSet(
            "web:data:read", "web:data:sharesetting:read", "manager:data:read", "portal:admin:data/"
    ));
    privilegePermissionMap.put("portal:admin:shareData", Sets.newHashSet(
            "web:data:sharesetting:update", "portal:admin:data/"
    ));
    privilegePermissionMap.put("portal:admin:checkData", Sets.newHashSet(
            "portal:admin:data/"
    ));
    // 管理员-> 添加、更新、删除应用
    privilegePermissionMap.put("portal:admin:addUpdateDeleteApps", Sets.newHashSet(
            "web:app:create", "web:app:update", "manager:app:delete", "portal:admin:app/"
    ));
    privilegePermissionMap.put("portal:admin:viewApps", Sets.newHashSet(
            "web:app:read", "web:app:sharesetting:read", "manager:app:read", "portal:admin:app/"
    ));
    privilegePermissionMap.put("portal:admin:shareApps", Sets.newHashSet(
            "web:app:sharesetting:update", "portal:admin:app/"
    ));
    // 管理员-> 更新、删除看板
    privilegePermissionMap.put("portal:admin:updateDeleteDashboards", Sets.newHashSet(
            "web:dashboard:update", "manager:dashboard:delete", "portal:admin:dashboard/"
    ));
    privilegePermissionMap.put("portal:admin:viewDashboards", Sets.newHashSet(
            "web:dashboard:read", "web:dashboard:sharesetting:read", "manager:dashboard:read", "portal:admin:dashboard/"
    ));
    privilegePermissionMap.put("portal:admin:shareDashboards", Sets.newHashSet(
            "web:dashboard:sharesetting:update", "portal:admin:dashboard/"
    ));
    privilegePermissionMap.put("portal:admin:checkDashboards", Sets.newHashSet(
            "portal:admin:dashboard/"
    ));
    // 管理员-> 更新、删除洞察
    privilegePermissionMap.put("portal:admin:updateDeleteInsights", Sets.newHashSet(
            "web:insights:update", "manager:insights:delete", "portal:admin:insights/"
    ));
    privilegePermissionMap.put("portal:admin:viewInsights", Sets.newHashSet(
            "web:insights:read", "web:insights:sharesetting:read", "manager:insights:read", "portal:admin:insights/"
    ));
    privilegePermissionMap.put("portal:admin:shareInsights", Sets.newHashSet(
            "web:insights:sharesetting:update", "portal:admin:insights/"
    ));
    privilegePermissionMap.put("portal:admin:checkInsights", Sets.newHashSet(
            "portal:admin:insights/"
    ));
    // 管理员-> 更新、删除notebook
    privilegePermissionMap.put("portal:admin:updateDeleteNotebooks", Sets.newHashSet(
            "web:notebook:update", "manager:notebook:delete", "portal:admin:notebook/"
    ));
    privilegePermissionMap.put("portal:admin:shareNotebooks", Sets.newHashSet(
            "web:notebook:sharesetting:update", "portal:admin:notebook/"
    ));
    // 管理员-> 更新、删除GPA模型
    privilegePermissionMap.put("portal:admin:updateDeleteGPAModels", Sets.newHashSet(
            "web:gpamodel:update", "manager:gpamodel:delete", "portal:admin:gpamodel/"
    ));
    privilegePermissionMap.put("portal:admin:viewGPAModels", Sets.newHashSet(
            "web:gpamodel:read", "web:gpamodel:sharesetting:read", "manager:gpamodel:read", "portal:admin:gpamodel/"
    ));
    privilegePermissionMap.put("portal:admin:shareGPAModels", Sets.newHashSet(
            "web:gpamodel:sharesetting:update", "portal:admin:gpamodel/"
    ));
    // 管理员-> 更新、删除design3d
    privilegePermissionMap.put("portal:admin:updateDeleteDesign3Ds", Sets.newHashSet(
            "web:design3d:update", "manager:design3d:delete", "portal:admin:design3d/"
    ));
    privilegePermissionMap.put("portal:admin:viewDesign3Ds", Sets.newHashSet(
            "web:design3d:read", "web:design3d:sharesetting:read", "manager:design3d:read", "portal:admin:design3d/"
    ));
    privilegePermissionMap.put("portal:admin:shareDesign3Ds", Sets.newHashSet(
            "web:design3d:sharesetting:update", "portal:admin:design3d/"
    ));
    // 管理员->更新、删除key与key申请
    privilegePermissionMap.put("portal:admin:updateDeleteKeys", Sets.newHashSet(
            "manager:key:read", "manager:key:delete", "manager:key:update"
    ));
    // These key-quota application strings use the web: prefix, unlike the manager:key strings of
    // the entry above.
    privilegePermissionMap.put("portal:admin:checkDeleteKeyQuotaApplys", Sets.newHashSet(
            "web:keyquotaapply:update", "web:keyquotaapply:delete"
    ));
    // 管理员->门户定制
    privilegePermissionMap.put("portal:admin:homeCustomization", Sets.newHashSet(
    ));
    privilegePermissionMap.put("portal:admin:personalCenterCustomization", Sets.newHashSet(
    ));
    // 管理员->应用创建配置
    privilegePermissionMap.put("portal:admin:appsConfig", Sets.newHashSet(
    ));
    privilegePermissionMap.put("portal:admin:dataVizConfig", Sets.newHashSet(
    ));
    privilegePermissionMap.put("portal:admin:dataInsightsConfig", Sets.newHashSet(
    ));
    privilegePermissionMap.put("portal:admin:mapStudioConfig", Sets.newHashSet(
    ));
    privilegePermissionMap.put("portal:admin:mapStylerConfig", Sets.newHashSet(
    ));
    privilegePermissionMap.put("portal:admin:dashboardConfig", Sets.newHashSet(
    ));
    // 管理员->服务预览参数配置
    privilegePermissionMap.put("portal:admin:servicePreviewConfig", Sets.newHashSet(
    ));
    // 管理员->应用公共配置
    privilegePermissionMap.put("portal:admin:appCommonConfig", Sets.newHashSet(
    ));
    // 管理员->默认缩略图配置
    privilegePermissionMap.put("portal:admin:defaultThumbnailConfig", Sets.newHashSet(
    ));
    // 管理员->目录配置
    privilegePermissionMap.put("portal:admin:directoryManagement", Sets.newHashSet(
            "web:directory:*"
    ));
    // 管理员->注册管理配置
    privilegePermissionMap.put("portal:admin:registerManagement", Sets.newHashSet(
    ));
    // 管理员->邮箱通知配置
    privilegePermissionMap.put("portal:admin:emailNotifierConfig", Sets.newHashSet(
    ));
    // 管理员->内置地图管理
    privilegePermissionMap.put("portal:admin:buildinMapManagement", Sets.newHashSet(
    ));
    // 管理员->门户统计设置
    privilegePermissionMap.put("portal:admin:portalStatistics", Sets.newHashSet(
    ));
    // 管理员->服务器管理
    privilegePermissionMap.put("portal:admin:addUpdateDeleteServers", Sets.newHashSet(
            "manager:server:create", "manager:server:update", "manager:server:delete", "manager:datastorage:read", "manager:datastorage:update"
    ));
    privilegePermissionMap.put("portal:admin:viewServers", Sets.newHashSet(
            "manager:server:read"
    ));
    // This entry grants the whole "manager:datastorage:*" string. The add/update/delete servers
    // entry instead lists the datastorage read and update strings one by one.
    privilegePermissionMap.put("portal:admin:dataStorageConfig", Sets.newHashSet(
            "manager:datastorage:*"
    ));
    privilegePermissionMap.put("portal:admin:viewHostedServers", Sets.newHashSet(
    ));
    // 管理员->监控配置
    privilegePermissionMap.put("portal:admin:monitorServerConfig", Sets.newHashSet(
    ));
    privilegePermissionMap.put("portal:admin:useMonitoring", Sets.newHashSet(
    ));
    privilegePermissionMap.put("portal:admin:realTimeMonitoring", Sets.newHashSet(
    ));
    // Both this entry and viewServers grant "manager:server:read", so holding both still gives
    // that string once.
    privilegePermissionMap.put("portal:admin:monitorAlarmConfig", Sets.newHashSet(
            "manager:server:read"
    ));
    // 管理员->日志查看配置
    privilegePermissionMap.put("portal:admin:viewExceptionRecords", Sets.newHashSet(
    ));
    privilegePermissionMap.put("portal:admin:viewSystemLogs", Sets.newHashSet(
    ));
    privilegePermissionMap.put("portal:admin:viewOperationLogs", Sets.newHashSet(
    ));
    privilegePermissionMap.put("portal:admin:logConfig", Sets.newHashSet(
    ));
    // 管理员->安全设置
    privilegePermissionMap.put("portal:admin:tokenConfig", Sets.newHashSet(
    ));
    privilegePermissionMap.put("portal:admin:securityInfoStorageConfig", Sets.newHashSet(
    ));
    privilegePermissionMap.put("portal:admin:sessionInfoManagement", Sets.newHashSet(
    ));
    privilegePermissionMap.put("portal:admin:userPasswordSecuritySetting", Sets.newHashSet(
    ));
    // 管理员->用户组管理
    privilegePermissionMap.put("portal:admin:enableOrDisableGroups", Sets.newHashSet(
    ));
    privilegePermissionMap.put("portal:admin:updateDeleteGroups", Sets.newHashSet(
            "web:group:update", "manager:group:delete", "portal:admin:group/"
    ));
    privilegePermissionMap.put("portal:admin:viewGroups", Sets.newHashSet(
            "manager:group:read", "portal:admin:group/"
    ));
    // 管理员->部门管理
    privilegePermissionMap.put("portal:admin:department", Sets.newHashSet(
            "manager:department:*"
    ));
    // 管理员->用户管理
    privilegePermissionMap.put("portal:admin:updateUserDataCapacity", Sets.newHashSet(
    ));
    // The value here is the text "portal:admin:registerManagement", which is also a key of this
    // map. getPermissionSet adds it as a plain string and never looks it up again, so the empty
    // set stored under that key is not followed.
    privilegePermissionMap.put("portal:admin:checkUsers", Sets.newHashSet(
            "portal:admin:registerManagement"
    ));
    privilegePermissionMap.put("portal:admin:addUsers", Sets.newHashSet(
            "manager:user:create"
    ));
    privilegePermissionMap.put("portal:admin:updateUsers", Sets.newHashSet(
            "manager:user:update"
    ));
    privilegePermissionMap.put("portal:admin:deleteUsers", Sets.newHashSet(
            "manager:user:delete"
    ));
    privilegePermissionMap.put("portal:admin:viewUsers", Sets.newHashSet(
            "manager:user:read"
    ));
    // 管理员->角色管理
    privilegePermissionMap.put("portal:admin:addUpdateDeleteRoles", Sets.newHashSet(
            "manager:role:create", "manager:role:update", "manager:role:delete"
    ));
    privilegePermissionMap.put("portal:admin:viewRoles", Sets.newHashSet(
            "manager:role:read"
    ));
    // 管理员->三方登录应用配置
    privilegePermissionMap.put("portal:admin:casLoginConfig", Sets.newHashSet(
    ));
    privilegePermissionMap.put("portal:admin:keycloakLoginConfig", Sets.newHashSet(
    ));
    privilegePermissionMap.put("portal:admin:ldapLoginConfig", Sets.newHashSet(
    ));
    privilegePermissionMap.put("portal:admin:thirdPartyLoginConfig", Sets.newHashSet(
    ));
    // 管理员->新闻管理
    privilegePermissionMap.put("portal:admin:newsManagement", Sets.newHashSet(
    ));
    // 管理员->用户反馈
    privilegePermissionMap.put("portal:admin:feedbackManagement", Sets.newHashSet(
    ));
    // 管理员->自定义资源元数据管理
    privilegePermissionMap.put("portal:admin:customResourceMetadata", Sets.newHashSet(
    ));
    // 管理员->配套服务管理
    privilegePermissionMap.put("portal:admin:supportingServiceManagement", Sets.newHashSet(
    ));
  }

  /**
   * 根据权限获取对应权限标识
   */
  public static Set<String> getPermissionSet(Collection<String> privileges) {
    // A new set is made on every call, so the caller may change it without touching the map.
    Set<String> permissionSet = new HashSet<>();
    // A null or empty collection skips the loop and returns an empty set, never null.
    if (CollectionUtils.isNotEmpty(privileges)) {
      for (String privilege : privileges) {
        // An unknown name, or a null element, makes get return null, and the element is skipped.
        Set<String> permissions = privilegePermissionMap.get(privilege);
        if (permissions != null) {
          // addAll forms the union and drops duplicates. For example, ["portal:user:viewMaps",
          // "portal:user:shareMaps", "x"] gives {web:map:read, web:map:sharesetting:read,
          // web:map:sharesetting:update}, and "x" adds nothing.
          permissionSet.addAll(permissions);
        }
      }
    }
    return permissionSet;
  }

}
