/*
 * Decides whether an edited portal resource may keep its approved state: each pass method returns
 * true only when the stored version already has SUCCESSFUL status and every audited attribute is
 * unchanged. The audited attributes come from that type's ResourceAuditSetting in the portal
 * settings, expanded by getAuditedAttributes with the "all" keyword, the type's always-audited
 * content attribute and trimming. Each pass method first runs attributesMatch on JSON copies of
 * both versions for the shared thumbnail, description and tags fields, then compares its own
 * type-specific fields, stopping at the first difference. Separately, isResourceNeedCheck and
 * initResourceCheckStatus combine the audit switch with the current Shiro subject's manager
 * permission to pick a starting check status.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.server.config.ResourceAuditSetting;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.ThreadContext;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class IportalResourceCheckUtil {
    private IportalResourceCheckUtil() {

    }

    /**
     * ATTR_ names serve both as tokens in the configured audited-attribute list and as keys read
     * from the fastjson-serialized resources.
     */
    public static final String ATTR_THUMBNAIL = "thumbnail";
    public static final String ATTR_DESCRIPTION = "description";
    public static final String ATTR_TAGS = "tags";
    public static final String ATTR_FILENAME = "fileName";
    public static final String ATTR_BOUNDS = "bounds";
    public static final String ATTR_EPSGCODE = "epsgCode";
    public static final String ATTR_PREVIEWURL = "previewURL";
    public static final String ATTR_PROVIDERS = "providers";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_CONTENT = "content";
    public static final String ATTR_TITLE = "title";
    /**
     * KEY_ names appear only as tokens in the audit configuration; each is resolved below by a
     * type-specific field or JSONPath comparison rather than a direct key lookup.
     */
    private static final String KEY_RES_TITLE = "resTitle";
    private static final String KEY_ID_ABSTRACT = "idAbs";
    private static final String KEY_REF_SYS_INFO = "refSysInfo";
    private static final String KEY_EX_DESC = "exDesc";
    private static final String KEY_GEO_BND_BOX = "geoBndBox";
    private static final String KEY_MD_CONTACT = "mdContact";
    private static final String KEY_APP_NAME = "appName";
    private static final String KEY_CONTACT_INFO = "contactInfo";
    private static final String KEY_DETAIL_IMAGES = "detailImages";
    private static final String KEY_TYPE = "type";
    private static final String KEY_LINK_PAGE = "linkPage";
    private static final String KEY_ADDRESS = "address";

    /**
     * Each per-type list is the expansion used when a setting's audited attributes contain "all";
     * getAuditedAttributes reaches these lists through RESOURCE_AUDITED_ATTRS.
     */
    private static final List<String> DATA_CHECK_ATTRS = Arrays.asList(
            ATTR_FILENAME, ATTR_DESCRIPTION, ATTR_THUMBNAIL, ATTR_TAGS,
            ATTR_BOUNDS, ATTR_EPSGCODE, ATTR_PREVIEWURL, ATTR_PROVIDERS);

    private static final List<String> DASHBOARD_CHECK_ATTRS = Arrays.asList(
            ATTR_NAME, ATTR_DESCRIPTION, ATTR_THUMBNAIL, ATTR_TAGS, ATTR_CONTENT);

    private static final List<String> MAP_CHECK_ATTRS = Arrays.asList(
            ATTR_TITLE, ATTR_DESCRIPTION, ATTR_THUMBNAIL, ATTR_TAGS);

    private static final List<String> SERVICE_CHECK_ATTRS = Arrays.asList(
            KEY_RES_TITLE, KEY_ID_ABSTRACT, ATTR_THUMBNAIL, ATTR_TAGS, KEY_REF_SYS_INFO, KEY_EX_DESC,
            KEY_GEO_BND_BOX, KEY_MD_CONTACT, KEY_LINK_PAGE, ATTR_PREVIEWURL);

    private static final List<String> APP_CHECK_ATTRS = Arrays.asList(
            KEY_APP_NAME, ATTR_DESCRIPTION, ATTR_THUMBNAIL, ATTR_TAGS, KEY_CONTACT_INFO, KEY_DETAIL_IMAGES, KEY_TYPE, KEY_ADDRESS);

    private static final List<String> SCENE_CHECK_ATTRS = Arrays.asList(
            ATTR_NAME, ATTR_DESCRIPTION, ATTR_THUMBNAIL, ATTR_TAGS, ATTR_CONTENT);

    private static final List<String> INSIGHTS_CHECK_ATTRS = Arrays.asList(
            ATTR_NAME, ATTR_DESCRIPTION, ATTR_THUMBNAIL, ATTR_TAGS, ATTR_CONTENT);

    private static final List<String> NOTEBOOK_CHECK_ATTRS = Arrays.asList(
            ATTR_NAME, ATTR_DESCRIPTION, ATTR_THUMBNAIL, ATTR_TAGS, ATTR_CONTENT);

    private static final List<String> DESIGN_3D_CHECK_ATTRS = Arrays.asList(
            ATTR_NAME, ATTR_DESCRIPTION, ATTR_THUMBNAIL, ATTR_TAGS, ATTR_CONTENT);

    /**
     * Permission string per resource type checked against the current subject; NOTEBOOK and
     * DESIGN_3D have no entry, so a lookup for them yields null.
     */
    private static final EnumMap<ResourceEntity.ResourceType, String> RESOURCE_PERMISSIONS = new EnumMap<>(ResourceEntity.ResourceType.class);

    static {
        RESOURCE_PERMISSIONS.put(ResourceEntity.ResourceType.MAP, "portal:admin:updateDeleteMaps");
        RESOURCE_PERMISSIONS.put(ResourceEntity.ResourceType.APP, "portal:admin:addUpdateDeleteApps");
        RESOURCE_PERMISSIONS.put(ResourceEntity.ResourceType.SERVICE, "portal:admin:updateDeleteServices");
        RESOURCE_PERMISSIONS.put(ResourceEntity.ResourceType.MAP_DASHBOARD, "portal:admin:updateDeleteDashboards");
        RESOURCE_PERMISSIONS.put(ResourceEntity.ResourceType.DATA, "portal:admin:updateDeleteData");
        RESOURCE_PERMISSIONS.put(ResourceEntity.ResourceType.SCENE, "portal:admin:updateDeleteScenes");
        RESOURCE_PERMISSIONS.put(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, "portal:admin:updateDeleteInsights");
    }

    /**
     * Keyed by the enum name rather than the enum because ResourceAuditSetting.resourceType is a
     * plain string and getAuditedAttributes looks it up directly.
     */
    private static final Map<String, List<String>> RESOURCE_AUDITED_ATTRS = new HashMap<>();

    static {
        RESOURCE_AUDITED_ATTRS.put(ResourceEntity.ResourceType.MAP.name(), MAP_CHECK_ATTRS);
        RESOURCE_AUDITED_ATTRS.put(ResourceEntity.ResourceType.SERVICE.name(), SERVICE_CHECK_ATTRS);
        RESOURCE_AUDITED_ATTRS.put(ResourceEntity.ResourceType.APP.name(), APP_CHECK_ATTRS);
        RESOURCE_AUDITED_ATTRS.put(ResourceEntity.ResourceType.MAP_DASHBOARD.name(), DASHBOARD_CHECK_ATTRS);
        RESOURCE_AUDITED_ATTRS.put(ResourceEntity.ResourceType.DATA.name(), DATA_CHECK_ATTRS);
        RESOURCE_AUDITED_ATTRS.put(ResourceEntity.ResourceType.SCENE.name(), SCENE_CHECK_ATTRS);
        RESOURCE_AUDITED_ATTRS.put(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE.name(), INSIGHTS_CHECK_ATTRS);
        RESOURCE_AUDITED_ATTRS.put(ResourceEntity.ResourceType.NOTEBOOK.name(), NOTEBOOK_CHECK_ATTRS);
        RESOURCE_AUDITED_ATTRS.put(ResourceEntity.ResourceType.DESIGN_3D.name(), DESIGN_3D_CHECK_ATTRS);
    }

    /**
     * 各资源在开启审核时始终需要审核的关键属性
     */
    private static final Map<String, String> RESOURCE_CONTENT_ATTRS = new HashMap<>();

    static {
        // getAuditedAttributes adds this attribute whenever audit is enabled, even if the
        // configured list omits it; MAP, DATA, NOTEBOOK and DESIGN_3D have no entry and get
        // nothing extra.
        RESOURCE_CONTENT_ATTRS.put(ResourceEntity.ResourceType.SERVICE.name(), KEY_LINK_PAGE);
        RESOURCE_CONTENT_ATTRS.put(ResourceEntity.ResourceType.APP.name(), KEY_ADDRESS);
        RESOURCE_CONTENT_ATTRS.put(ResourceEntity.ResourceType.MAP_DASHBOARD.name(), ATTR_CONTENT);
        RESOURCE_CONTENT_ATTRS.put(ResourceEntity.ResourceType.SCENE.name(), ATTR_CONTENT);
        RESOURCE_CONTENT_ATTRS.put(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE.name(), ATTR_CONTENT);
    }

    /**
     * Starts from a default with audit disabled and no attributes, then replaces it with the first
     * configured setting whose resourceType string equals the enum name. A missing portal setting
     * or a null settings list leaves the default, so unconfigured types are never audited. The
     * AtomicReference only serves as a mutable holder the lambda can write to.
     */
    public static ResourceAuditSetting getResourceAuditSetting(ResourceEntity.ResourceType resourceType) {
        AtomicReference<ResourceAuditSetting> setting = new AtomicReference<>(new ResourceAuditSetting(resourceType.name(), false, null));
        Optional.ofNullable(IportalSettingManager.getInstance().getIportalSetting()).flatMap(iportalSetting ->
                Optional.ofNullable(iportalSetting.resourceAuditSettings)
                        .flatMap(resourceAuditSettings ->
                                resourceAuditSettings.stream()
                                        .filter(resourceAuditSetting -> resourceType.name().equals(resourceAuditSetting.resourceType)).findFirst()
                        )
        ).ifPresent(setting::set);
        return setting.get();
    }

    /**
     * True only when audit is enabled and the current subject lacks this type's manager
     * permission; with no subject bound to the thread the permission counts as absent, so an
     * enabled audit then always applies.
     */
    public static boolean isResourceNeedCheck(ResourceEntity.ResourceType resourceType) {
        return getResourceAuditSetting(resourceType).enableAudit
                && !Optional.ofNullable(ThreadContext.getSubject()).map(subject -> subject.isPermitted(RESOURCE_PERMISSIONS.get(resourceType))).orElse(false);
    }

    /**
     * Reports only the configuration switch and ignores the caller's permissions, unlike
     * isResourceNeedCheck.
     */
    public static boolean isResourceCheckSettingEnable(ResourceEntity.ResourceType resourceType) {
        return getResourceAuditSetting(resourceType).enableAudit;
    }

    /**
     * 是否具有某资源的管理权限
     *
     * @param resourceType 资源类型
     * @return boolean
     */
    public static boolean hasResourceManagerPermission(ResourceEntity.ResourceType resourceType) {
        // Returns false when no Shiro subject is bound to the current thread.
        return Optional.ofNullable(ThreadContext.getSubject()).map(subject -> subject.isPermitted(RESOURCE_PERMISSIONS.get(resourceType))).orElse(false);
    }

    public static CheckStatus initResourceCheckStatus(ResourceEntity.ResourceType resourceType) {
        // For example, with MAP auditing enabled, a user without updateDeleteMaps gets LOCKED,
        // while a map manager or any user with auditing off gets SUCCESSFUL.
        return isResourceNeedCheck(resourceType) ? CheckStatus.LOCKED : CheckStatus.SUCCESSFUL;
    }

    /**
     * Compares only thumbnail, description and tags; other attribute names fall to the default
     * branch and leave pass untouched, so they are judged by the callers' own loops. Returns true
     * for an empty set and stops at the first mismatch.
     */
    private static boolean attributesMatch(JSONObject newJson, JSONObject oldJson, Set<String> checkAttr) {
        boolean pass = true;
        for (String attr : checkAttr) {
            switch (attr) {
                case ATTR_THUMBNAIL:
                    // Thumbnail and description use null-safe string equality, so two missing
                    // values count as equal.
                    pass = StringUtils.equals(newJson.getString(ATTR_THUMBNAIL), oldJson.getString(ATTR_THUMBNAIL));
                    break;
                case ATTR_DESCRIPTION:
                    pass = StringUtils.equals(newJson.getString(ATTR_DESCRIPTION), oldJson.getString(ATTR_DESCRIPTION));
                    break;
                case ATTR_TAGS:
                    // Tags compare as sets, so order and duplicates are ignored: "a,b" and
                    // ["b","a"] both become {a,b}.
                    pass = SetUtils.isEqualSet(tagSet(newJson), tagSet(oldJson));
                    break;
                default:
                    break;
            }
            if (!pass) {
                break;
            }
        }

        return pass;
    }

    /**
     * Accepts tags stored either as a JSON array or as a comma-separated string; a missing value
     * yields an empty set. Split tokens are not trimmed, so "a, b" gives "a" and " b".
     */
    private static Set<String> tagSet(JSONObject json) {
        Object tags = json.get(ATTR_TAGS);
        if (tags instanceof JSONArray) {
            return ((JSONArray) tags).stream().map(String::valueOf).collect(Collectors.toSet());
        }
        return Sets.newHashSet(StringUtils.split(Optional.ofNullable(json.getString(ATTR_TAGS)).orElse(""), ","));
    }

    public static boolean passDataAttrCheckRules(DataItem newData, DataItem oldData) {
        // Only the case where both arguments are null is short-circuited; otherwise oldData is
        // read directly, so callers pass a non-null oldData.
        if (ObjectUtils.allNull(newData, oldData)) {
            return true;
        }
        // A stored item that is not already SUCCESSFUL never passes, so an item still pending or
        // rejected stays under audit whatever changed.
        if (!CheckStatus.SUCCESSFUL.equals(oldData.checkStatus)) {
            return false;
        }
        ResourceAuditSetting resourceAuditSetting = getResourceAuditSetting(ResourceEntity.ResourceType.DATA);

        Set<String> checkAttrs = getAuditedAttributes(resourceAuditSetting);
        // An empty set means auditing is disabled or no attribute is configured, so any edit
        // passes.
        if (CollectionUtils.isEmpty(checkAttrs)) {
            return true;
        }
        // Both versions go through fastjson serialization so attributesMatch can read thumbnail,
        // description and tags by key regardless of the Java field types.
        JSONObject newJson = JSON.parseObject(JSON.toJSONString(newData));
        JSONObject oldJson = JSON.parseObject(JSON.toJSONString(oldData));
        boolean pass = attributesMatch(newJson, oldJson, checkAttrs);
        if (!pass) {
            return false;
        }
        // Data-specific attributes are compared on the Java objects; the bounds, EPSG code,
        // preview URL and providers branches read dataMetaInfo on both versions.
        for (String attr : checkAttrs) {
            switch (attr) {
                case ATTR_FILENAME:
                    pass = StringUtils.equals(newData.fileName, oldData.fileName);
                    break;
                case ATTR_BOUNDS:
                    pass = StringUtils.equals(newData.dataMetaInfo.getBounds(), oldData.dataMetaInfo.getBounds());
                    break;
                case ATTR_EPSGCODE:
                    pass = newData.dataMetaInfo.getEpsgCode() == oldData.dataMetaInfo.getEpsgCode();
                    break;
                case ATTR_PREVIEWURL:
                    pass = StringUtils.equals(newData.dataMetaInfo.getPreviewURL(), oldData.dataMetaInfo.getPreviewURL());
                    break;
                case ATTR_PROVIDERS:
                    pass = StringUtils.equals(newData.dataMetaInfo.getProviders(), oldData.dataMetaInfo.getProviders());
                    break;
                default:
                    break;
            }
            if (!pass) {
                break;
            }
        }
        return pass;
    }

    /**
     * Follows the same order as the data check: null guard, SUCCESSFUL status, audited attributes,
     * shared fields, then the map title.
     */
    public static boolean passMapCheckRules(ViewerMap newMap, ViewerMap oldMap) {
        if (ObjectUtils.allNull(newMap, oldMap)) {
            return true;
        }
        if (!CheckStatus.SUCCESSFUL.equals(oldMap.checkStatus)) {
            return false;
        }

        ResourceAuditSetting resourceAuditSetting = getResourceAuditSetting(ResourceEntity.ResourceType.MAP);

        Set<String> checkAttrs = getAuditedAttributes(resourceAuditSetting);
        if (CollectionUtils.isEmpty(checkAttrs)) {
            return true;
        }
        JSONObject newJson = JSON.parseObject(JSON.toJSONString(newMap));
        JSONObject oldJson = JSON.parseObject(JSON.toJSONString(oldMap));
        boolean pass = attributesMatch(newJson, oldJson, checkAttrs);
        if (!pass) {
            return false;
        }
        // This loop has no early exit, but title is the only attribute it examines, so pass holds
        // the title result when title is audited and stays true otherwise.
        for (String attr : checkAttrs) {
            if (attr.equals(ATTR_TITLE)) {
                pass = StringUtils.equals(newMap.title, oldMap.title);
            }
        }
        return pass;
    }

    /**
     * Service metadata lives in nested structures, so apart from linkPage and previewUrl each
     * attribute is read by JSONPath from the serialized service.
     */
    public static boolean passServiceCheckRules(ServiceInfo newService, ServiceInfo oldService) {
        if (ObjectUtils.allNull(newService, oldService)) {
            return true;
        }
        if (!CheckStatus.SUCCESSFUL.equals(oldService.checkStatus)) {
            return false;
        }
        ResourceAuditSetting resourceAuditSetting = getResourceAuditSetting(ResourceEntity.ResourceType.SERVICE);
        Set<String> checkAttrs = getAuditedAttributes(resourceAuditSetting);
        if (CollectionUtils.isEmpty(checkAttrs)) {
            return true;
        }
        // The configured abstract token is rewritten to description so that attributesMatch
        // compares the service's serialized description field; for example {idAbs, tags} becomes
        // {description, tags}.
        checkAttrs = checkAttrs.stream().map(attr -> attr.replace(KEY_ID_ABSTRACT, ATTR_DESCRIPTION)).collect(Collectors.toSet());

        JSONObject newJson = JSON.parseObject(JSON.toJSONString(newService));
        JSONObject oldJson = JSON.parseObject(JSON.toJSONString(oldService));
        boolean pass = attributesMatch(newJson, oldJson, checkAttrs);
        if (!pass) {
            return false;
        }
        for (String attr : checkAttrs) {
            switch (attr) {
                case KEY_RES_TITLE:
                    // String.valueOf turns an absent path result into "null" on both sides, so a
                    // title missing from both versions counts as unchanged.
                    pass = StringUtils.equals(
                            String.valueOf(JSONPath.eval(JSON.toJSONString(newService), "$.metadata.dataIdInfo.dataIdent.idCitation.resTitle", true)),
                            String.valueOf(JSONPath.eval(JSON.toJSONString(oldService), "$.metadata.dataIdInfo.dataIdent.idCitation.resTitle", true)));
                    break;
                case KEY_REF_SYS_INFO:
                    // The reference system passes only if both the projection and the reference
                    // system ID are unchanged.
                    String newProjection = String.valueOf(JSONPath.eval(JSON.toJSONString(newService), "$.metadata.refSysInfo.mdCoRefSys.projection", true));
                    String oldProjection = String.valueOf(JSONPath.eval(JSON.toJSONString(oldService), "$.metadata.refSysInfo.mdCoRefSys.projection", true));
                    String newRefSysID = String.valueOf(JSONPath.eval(JSON.toJSONString(newService), "$.metadata.refSysInfo.refSysID", true));
                    String oldRefSysID = String.valueOf(JSONPath.eval(JSON.toJSONString(oldService), "$.metadata.refSysInfo.refSysID", true));
                    pass = StringUtils.equals(newProjection, oldProjection) && StringUtils.equals(newRefSysID, oldRefSysID);
                    break;
                case KEY_EX_DESC:
                    String newExDesc = String.valueOf(JSONPath.eval(JSON.toJSONString(newService), "$.metadata.dataIdInfo.dataIdent.dataExt.exDesc", true));
                    String oldExDesc = String.valueOf(JSONPath.eval(JSON.toJSONString(oldService), "$.metadata.dataIdInfo.dataIdent.dataExt.exDesc", true));
                    pass = StringUtils.equals(newExDesc, oldExDesc);
                    break;
                case KEY_GEO_BND_BOX:
                    String newGeoBndBox = String.valueOf(JSONPath.eval(JSON.toJSONString(newService), "$.metadata.dataIdInfo.dataIdent.dataExt.geoEle.geoBndBox", true));
                    String oldGeoBndBox = String.valueOf(JSONPath.eval(JSON.toJSONString(oldService), "$.metadata.dataIdInfo.dataIdent.dataExt.geoEle.geoBndBox", true));
                    // The bounding box and, below, the metadata contact are compared through their
                    // String.valueOf forms wrapped by JSON.toJSON, evaluated on each fresh
                    // serialization of the service.
                    pass = JSON.toJSON(newGeoBndBox).equals(JSON.toJSON(oldGeoBndBox));
                    break;
                case KEY_MD_CONTACT:
                    String newMdContact = String.valueOf(JSONPath.eval(JSON.toJSONString(newService), "$.metadata.mdContact", true));
                    String oldMdContact = String.valueOf(JSONPath.eval(JSON.toJSONString(oldService), "$.metadata.mdContact", true));

                    pass = JSON.toJSON(newMdContact).equals(JSON.toJSON(oldMdContact));
                    break;
                case KEY_LINK_PAGE:
                    pass = StringUtils.equals(newService.linkPage, oldService.linkPage);
                    break;
                case ATTR_PREVIEWURL:
                    pass = StringUtils.equals(newService.previewUrl, oldService.previewUrl);
                    break;
                default:
                    break;
            }
            if (!pass) {
                break;
            }
        }
        return pass;
    }


    /**
     * Detail images are compared against the image files already stored for the app rather than
     * against oldApp's arrays, so this check also reads the file system.
     */
    public static boolean passAppCheckRules(IportalApp newApp, IportalApp oldApp) {
        if (ObjectUtils.allNull(newApp, oldApp)) {
            return true;
        }
        if (!CheckStatus.SUCCESSFUL.equals(oldApp.checkStatus)) {
            return false;
        }
        ResourceAuditSetting resourceAuditSetting = getResourceAuditSetting(ResourceEntity.ResourceType.APP);
        Set<String> checkAttrs = getAuditedAttributes(resourceAuditSetting);
        if (CollectionUtils.isEmpty(checkAttrs)) {
            return true;
        }

        // 缩略图不参与通用属性比较，在下面单独检查
        boolean checkThumbnail = false;
        // Thumbnail is taken out before attributesMatch so the raw thumbnail strings are not
        // compared; it is put back afterwards so the loop below reaches the thumbnail branch.
        // checkAttrs is a fresh set from getAuditedAttributes, so changing it affects nothing
        // else.
        if (checkAttrs.contains(ATTR_THUMBNAIL)) {
            checkThumbnail = true;
            checkAttrs.remove(ATTR_THUMBNAIL);
        }

        JSONObject newJson = JSON.parseObject(JSON.toJSONString(newApp));
        JSONObject oldJson = JSON.parseObject(JSON.toJSONString(oldApp));
        boolean pass = attributesMatch(newJson, oldJson, checkAttrs);
        if (checkThumbnail) {
            checkAttrs.add(ATTR_THUMBNAIL);
        }
        if (!pass) {
            return false;
        }
        for (String attr : checkAttrs) {
            switch (attr) {
                case ATTR_THUMBNAIL:
                    // Resolving a thumbnail with this placeholder and then deleting the
                    // placeholder leaves the fixed part of the default thumbnail path, which is
                    // used to recognize a default thumbnail.
                    String defaultThumbKey = "{notNullFlag}";
                    // 默认缩略图路径中去掉占位符后的部分
                    String defaultThumbKeyName = StringUtils.replace(IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.APP, "", defaultThumbKey), defaultThumbKey, "");
                    // When new detail images are supplied, the thumbnail passes only if the first
                    // image is identical to the stored first image file, for example
                    // resources/detailImages/app/7/app7_0.png for id 7. Without new images, an old
                    // thumbnail that is set and not a default one fails; otherwise pass stays
                    // true.
                    if (ArrayUtils.isNotEmpty(newApp.detailImages)) {
                        String thumbNailPath = Tool.getApplicationPath("resources/detailImages/app/" + newApp.id + "/app" + newApp.id + "_0.png");
                        File thumbNail = new File(thumbNailPath);
                        pass = fileMatchesBase64(newApp.detailImages[0], thumbNail);
                    } else if (StringUtils.isNotEmpty(oldApp.thumbnail) && !StringUtils.contains(oldApp.thumbnail, defaultThumbKeyName)) {
                        // 旧缩略图不是默认缩略图时不通过
                        pass = false;
                    }
                    break;
                case KEY_APP_NAME:
                    pass = StringUtils.equals(newApp.appName, oldApp.appName);
                    break;
                case KEY_CONTACT_INFO:
                    pass = Objects.equals(newApp.contactInfo, oldApp.contactInfo);
                    break;
                case KEY_DETAIL_IMAGES:
                    // Both sides empty or null pass; exactly one null or differing counts fail;
                    // equal counts compare image i with the stored file app<id>_i.png, stopping at
                    // the first difference.
                    if (ArrayUtils.isEmpty(newApp.detailImages) && ArrayUtils.isEmpty(oldApp.detailImages)) {
                        pass = true;
                    } else if (newApp.detailImages == null || oldApp.detailImages == null || newApp.detailImages.length != oldApp.detailImages.length) {
                        pass = false;
                    } else {
                        for (int i = 0; i < oldApp.detailImages.length; i++) {
                            String thumbnailPath = Tool.getApplicationPath("resources/detailImages/app/" + newApp.id + "/app" + newApp.id + "_" + i + ".png");
                            File thumbNail = new File(thumbnailPath);
                            pass = fileMatchesBase64(newApp.detailImages[i], thumbNail);
                            if (!pass) {
                                break;
                            }
                        }
                    }
                    break;
                case KEY_TYPE:
                    // Contact info and type use Objects.equals, so their equality depends on those
                    // types' own equals methods.
                    pass = Objects.equals(newApp.type, oldApp.type);
                    break;
                case KEY_ADDRESS:
                    pass = StringUtils.equals(newApp.address, oldApp.address);
                    break;
                default:
                    break;
            }
            if (!pass) {
                break;
            }
        }
        return pass;
    }


    /**
     * Generic check for resources handled as raw JSON; unlike the typed pass methods, exactly one
     * null argument fails instead of being dereferenced.
     */
    public static boolean passResourceCheckRules(ResourceEntity.ResourceType resourceType, JSONObject newJson, JSONObject oldJson) {
        if (ObjectUtils.allNull(newJson, oldJson)) {
            return true;
        }
        if (ObjectUtils.anyNull(newJson, oldJson)) {
            return false;
        }
        List<ResourceEntity.ResourceType> supportResourceTypes = Arrays.asList(
                ResourceEntity.ResourceType.MAP_DASHBOARD,
                ResourceEntity.ResourceType.SCENE,
                ResourceEntity.ResourceType.INSIGHTS_WORKSPACE,
                ResourceEntity.ResourceType.NOTEBOOK,
                ResourceEntity.ResourceType.DESIGN_3D
        );
        // Only the five listed types are handled here; any other type, including MAP, DATA,
        // SERVICE and APP, throws IllegalArgumentException.
        if (!supportResourceTypes.contains(resourceType)) {
            throw new IllegalArgumentException("Unsupported resource type of " + resourceType);
        }
        // The stored status is compared by enum name, so oldJson must hold checkStatus as the
        // string "SUCCESSFUL".
        if (!StringUtils.equals(CheckStatus.SUCCESSFUL.name(), oldJson.getString("checkStatus"))) {
            return false;
        }
        ResourceAuditSetting resourceAuditSetting = getResourceAuditSetting(resourceType);
        Set<String> checkAttrs = getAuditedAttributes(resourceAuditSetting);
        if (CollectionUtils.isEmpty(checkAttrs)) {
            return true;
        }
        // attributesMatch works on re-serialized copies of the two objects; the name and content
        // comparison below reads the originals.
        boolean pass = attributesMatch(JSON.parseObject(JSON.toJSONString(newJson)), JSON.parseObject(JSON.toJSONString(oldJson)), checkAttrs);
        if (!pass) {
            return false;
        }
        for (String attr : checkAttrs) {
            switch (attr) {
                case ATTR_NAME:
                case ATTR_CONTENT:
                    // Name and content are compared as their string forms, so content that is a
                    // nested JSON object must serialize to the same text to pass.
                    pass = StringUtils.equals(newJson.getString(attr), oldJson.getString(attr));
                    break;
                default:
                    break;
            }
            if (!pass) {
                break;
            }
        }

        return pass;
    }

    /**
     * Reads the whole file with one read call into a buffer sized from file.length(),
     * Base64-encodes it and compares the text with the supplied string. A missing or unreadable
     * file raises IOException and returns false, so an absent stored image never matches.
     */
    private static boolean fileMatchesBase64(String base64Str, File file) {
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            fis.read(data);
            String encodedStr = Base64.getEncoder().encodeToString(data);
            return encodedStr.equals(base64Str);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 从资源审核的配置中获取需要审核的属性
     *
     * @param resourceAuditSetting 某种资源的审核配置
     * @return 需要审核的属性集合
     */
    private static Set<String> getAuditedAttributes(ResourceAuditSetting resourceAuditSetting) {
        // Returns an empty set when audit is disabled, which every pass method treats as nothing
        // to check.
        Set<String> auditAttributes = new HashSet<>();
        if (resourceAuditSetting.enableAudit) {
            Set<String> attributes = new HashSet<>();
            // A null configured list adds nothing, so an enabled setting with no attributes still
            // audits the type's content attribute if it has one.
            Optional.ofNullable(resourceAuditSetting.auditedAttributes).ifPresent(auditedAttributes ->
                    attributes.addAll(Sets.newHashSet(StringUtils.split(auditedAttributes, ",")))
            );
            // The "all" test runs on the untrimmed split tokens; trimming applies only to the
            // final set.
            if (attributes.contains("all")) {
                // "all" 表示该资源的全部可审核属性
                auditAttributes.addAll(RESOURCE_AUDITED_ATTRS.get(resourceAuditSetting.resourceType));
            } else {
                auditAttributes.addAll(attributes);
            }
            // For example, SERVICE configured with "tags, idAbs" gives {tags, idAbs, linkPage}
            // after the content attribute is added and the tokens are trimmed.
            Optional.ofNullable(RESOURCE_CONTENT_ATTRS.get(resourceAuditSetting.resourceType)).ifPresent(auditAttributes::add);
        }

        return auditAttributes.stream().map(String::trim).collect(Collectors.toSet());
    }
}
