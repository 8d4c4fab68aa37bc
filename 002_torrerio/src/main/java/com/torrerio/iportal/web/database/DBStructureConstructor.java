/*
 * Builds, once per JVM, an in-memory description of the portal database as a map from table name
 * to a map from column name to DBColumnInfo. The private constructor calls initTables, which
 * invokes one private builder per table and stores each returned column map under its table name.
 * getInstance hands out the single eagerly created object, and getCurrentTablesStructure exposes
 * the finished map. The builders share the string constants at the top as both map keys and column
 * names, and reuse helpers such as idColumn, userNameColumn and userFkColumn for primary-key and
 * user-reference columns. A foreign key is declared by setting isForeignKey, fkRefTableName and
 * fkRefColumnName on a DBColumnInfo after it is constructed.
 */
package com.torrerio.iportal.web.database;

import com.torrerio.iportal.web.commontypes.DBColumnInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 * DBStructureConstructor是系统数据库当前表结构定义的单例类
 * 
 */
public class DBStructureConstructor {

    //##############################################################################
    // DBStructureDefine-公共通用属性-START
    //##############################################################################
    private static final String USER_NAME = "userName";
    /**
     * Lower-case twin of USER_NAME. USER_NAME.toLowerCase() in credentialTable,
     * userFavoriteResourceTable, gpaModelTable, imageXTable and design3dTable yields this same
     * text, so those tables end up with a column keyed "username", as do
     * registered_user_check_info and oidc_authorization_grants through this constant. Most other
     * tables use the camel-case "userName" instead, so a lookup by column name must match the
     * spelling of the table in question.
     */
    private static final String USERNAME = "username";
    /**
     * Target of every user reference built in this class. userFkColumn, userNameColumn and the
     * hand-built creator, applicant, inviter, invitee, receiver, operator and user-name columns
     * all set fkRefColumnName to NAME on user_infos, where userInfosTable declares the column
     * unique and non-null. Changing this constant renames the user_infos column and every
     * reference to it at the same time.
     */
    private static final String NAME = "name";
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String THUMBNAIL = "thumbnail";
    private static final String STATUS = "status";
    /**
     * Camel-case timestamp columns, declared LONG wherever they appear. Whether they are nullable
     * depends on the table: they are nullable in maps, services and apps, but non-null in
     * groupinfos, message and scenes. The snake_case forms further down play the same part in the
     * gpa, design, check-info and OIDC tables.
     */
    private static final String CREATE_TIME = "createTime";
    private static final String UPDATE_TIME = "updateTime";
    private static final String PERMISSION = "permission";
    /**
     * mapIdColumn turns this name into a nullable INT foreign key to maps.id, used by permission.
     * layers, webmaps and mapvisitdetail build a non-null copy by hand, and
     * stat_map_visitcount_perhour keeps it as a plain nullable INT with nothing pointing it at
     * maps.
     */
    private static final String MAP_ID = "mapId";

    private static final String TYPE = "type";
    /**
     * Camel-case review status, used by maps, services, apps, groupapplyinfo and the two data-item
     * check-info tables. Its snake_case twin on the next line is the form used by dataitems,
     * scenes, insightsworkspaces, the fillCommonColumns tables, gpa_model, design_3d and both
     * manual check-info tables. The two strings are different map keys, so code reading these maps
     * has to pick the constant that matches the table.
     */
    private static final String CHECK_STATUS = "checkStatus";
    /**
     * Each put of this snake_case column in this class declares it non-null and passes the
     * five-argument constructor the text 'SUCCESSFUL', with the single quotes included inside the
     * Java string. servicesTable and keyCodesTable pass a Boolean and an Integer object in that
     * same fifth position.
     */
    private static final String CHECK_STATUS_SNAKE = "check_status";

    /**
     * Review timestamp typed LONG and declared nullable in every table that uses it.
     * CHECK_TIME_SNAKE on the next lines plays the same part inside the snake_case review group.
     */
    private static final String CHECK_TIME = "checkTime";
    private static final String CHECK_TIME_SNAKE = "check_time";
    /**
     * The camel-case reviewer column is a foreign key to user_infos.name in every table that
     * declares it: maps, services and apps through userFkColumn, and resource_apply_info and
     * groupapplyinfo by hand. groupapplyinfo is the only one that declares it non-null.
     * CHECK_USER_SNAKE, by contrast, is a plain nullable STRING with no reference set in every
     * table that uses it.
     */
    private static final String CHECK_USER = "checkUser";
    private static final String CHECK_USER_SNAKE = "check_user";

    /**
     * Nullable BOOLEAN in both services and servicerooturls, declared alike in the two tables.
     */
    private static final String OFFLINE = "offline";
    // #############################
    //           资源共享
    // #############################
    private static final String SERVICE_ID = "serviceId";
    /**
     * A foreign key to dataitems.id in permission, dataitemservices, datadownloadrecords and
     * data_shared_dir, but a plain INT with no reference in relationship_storage_id,
     * data_registration, tile_storage_id, data_access_record and stat_data_downloadcount_perhour.
     * Nullability varies as well: data_shared_dir, data_registration and data_access_record
     * declare it non-null, and the others leave it nullable.
     */
    private static final String DATA_ID = "dataId";
    /**
     * INT foreign key to groupinfos.id. It is non-null in groupmembers, groupapplyinfo and
     * groupinviteinfo, and nullable in permission.
     */
    private static final String GROUP_ID = "groupId";
    /**
     * Non-null STRING in groupinfos and a nullable plain STRING in permission. The permission copy
     * carries no reference back to groupinfos; the link to a group there goes through groupId.
     */
    private static final String GROUP_NAME = "groupName";
    // #############################
    //           Usual Properties
    // #############################
    private static final String CENTER = "center";
    /**
     * Map-view columns of the maps table: LEVEL is a nullable INT, while CENTER, EXTENT and
     * CONTROLS are nullable TEXT.
     */
    private static final String LEVEL = "level";
    private static final String EXTENT = "extent";

    private static final String CONTROLS = "controls";
    /**
     * Nullable INT in maps, the only table that declares it.
     */
    private static final String EPSG_CODE = "epsgCode";
    /**
     * Nullable STRING in maps, not to be confused with BUILDER_SOURCE_TYPE, which builderapps
     * declares as TEXT.
     */
    private static final String SOURCE_TYPE = "sourceType";
    /**
     * Nullable BOOLEAN in maps.
     */
    private static final String IS_DEFAULT_BOTTOM_MAP = "isDefaultBottomMap";
    /**
     * Declared INT in maps, services, scenes, builderapps, insightsworkspaces, news and the
     * fillCommonColumns tables, but LONG in keycodes and in the five per-hour stat tables.
     * keycodes alone also hands the constructor Integer.valueOf(0) as a fifth argument. gpa_model
     * and design_3d use VISIT_COUNT_SNAKE instead of this name.
     */
    private static final String VISIT_COUNT = "visitCount";
    /**
     * Only stat_data_downloadcount_perhour uses this camel form, as a nullable LONG. gpa_model
     * uses DOWNLOAD_COUNT_SNAKE, typed INT.
     */
    private static final String DOWNLOAD_COUNT = "downloadCount";
    private static final String UNITS = "units";

    // #############################
    //           Layer Infos
    // #############################
    private static final String ID = "id";
    /**
     * Nullable STRING in layers.
     */
    private static final String IDENTIFIER = "identifier";
    /**
     * Nullable TEXT in layers, next to URL, which is TEXT as well.
     */
    private static final String WMTS_OPTION = "wmtsOption";
    private static final String URL = "url";
    /**
     * OPACITY is the only column in this class typed DBColumnInfo.ColumnType.DOUBLE; layers
     * declares it nullable.
     */
    private static final String OPACITY = "opacity";
    /**
     * Two spellings of the layer ordering column: layers keys it "zindex", and layers3d keys it
     * "zIndex" through ZINDEX_CAMEL. Both are nullable INT. Because the keys differ only in case,
     * a lookup by name must use the constant that belongs to the table.
     */
    private static final String ZINDEX = "zindex";
    private static final String ZINDEX_CAMEL = "zIndex";
    /**
     * Nullable STRING in layers but non-null in layers3d; IS_VISIBLE follows the same split,
     * nullable BOOLEAN in layers and non-null in layers3d.
     */
    private static final String LAYER_TYPE = "layerType";
    private static final String IS_VISIBLE = "isVisible";
    private static final String DATASOURCE_NAME = "datasourceName";
    /**
     * PRJ_COORD_SYS, BOUNDS and SCALES are nullable TEXT columns of layers.
     */
    private static final String PRJ_COORD_SYS = "prjCoordSys";
    private static final String BOUNDS = "bounds";
    private static final String SCALES = "scales";
    private static final String SUB_LAYERS = "subLayers";
    /**
     * FEATURES is the one LONGTEXT column of layers; MARKERS, STYLE, SUB_LAYERS and the style
     * settings around it are TEXT.
     */
    private static final String FEATURES = "features";
    private static final String MARKERS = "markers";
    private static final String STYLE = "style";
    /**
     * Nullable LONGTEXT in maps; it is the only LONGTEXT column of that table.
     */
    private static final String PROJECT_INFO = "projectInfo";
    // #############################
    //           Service Infos
    // #############################
    private static final String SERVICE_ROOT_URL_ID = "serviceRootUrlId";
    /**
     * Nullable STRING in services, next to LINK_PAGE and METADATA, which are TEXT.
     */
    private static final String RES_TITLE = "resTitle";
    private static final String LINK_PAGE = "linkPage";
    private static final String METADATA = "metadata";
    /**
     * The camel form is a nullable TEXT in maps, services and apps. The snake form on the next
     * line belongs to the snake_case review group and is a nullable TEXT in every table that
     * declares it.
     */
    private static final String VERIFY_REASON = "verifyReason";
    private static final String VERIFY_REASON_SNAKE = "verify_reason";
    /**
     * Two different names for a similar flag: services declares a nullable BOOLEAN "enable", while
     * monitor_node_info declares a non-null BOOLEAN "enabled".
     */
    private static final String ENABLE = "enable";
    private static final String ENABLED = "enabled";
    private static final String VERSION = "version";
    /**
     * Nullable BOOLEAN in services.
     */
    private static final String IS_BATCH = "isBatch";
    /**
     * Nullable TEXT in servicerooturls; services rows reach it through their serviceRootUrlId
     * foreign key.
     */
    private static final String ROOT_URL = "rootUrl";
    // #############################
    //           Style
    // #############################
    private static final String CARTO_CSS = "cartoCSS";

    /**
     * THEME_SETTINGS and CARTO_CSS are nullable TEXT columns of layers.
     */
    private static final String THEME_SETTINGS = "themeSettings";

    //场景
    private static final String SCENE_NAME = "sceneName";
    /**
     * SCENE_URL is TEXT and SCENE_NAME is STRING in servicescenelist, both nullable.
     */
    private static final String SCENE_URL = "sceneUrl";
    /**
     * INT foreign key to scenes.id. It is non-null in layers3d and nullable in permission and
     * scene_access_record; stat_scene_visitcount_perhour keeps a nullable INT without the
     * reference.
     */
    private static final String SCENE_ID = "sceneId";

    /**
     * Nullable INT foreign key to apps.id in permission.
     */
    private static final String APP_ID = "appId";
    // #############################
    //           代理服务访问
    // #############################
    private static final String PROXIED_URL = "proxiedUrl";
    // #############################
    //           目录
    // #############################
    private static final String DIR_ID = "dirId";
    /**
     * Non-null STRING in directoryinfos.
     */
    private static final String DIR_NAME = "dirName";
    /**
     * Nullable INT in directoryinfos.
     */
    private static final String WEIGHT = "weight";
    // #############################
    //           地图应用
    // #############################
    private static final String BUILDER_ID = "builderId";
    /**
     * CONFIG_INFO and BUILDER_SOURCE_TYPE are nullable TEXT columns of builderapps.
     */
    private static final String CONFIG_INFO = "configInfo";
    private static final String BUILDER_SOURCE_TYPE = "builderSourceType";
    //消息通知模块
    private static final String CONTENT = "content";
    /**
     * Nullable TEXT in user_infos.
     */
    private static final String EXTEND_ATTRS = "extendAttrs";
    //大数据资源表
    private static final String MD5 = "MD5";
    /**
     * Nullable TEXT in dataitems.
     */
    private static final String DATA_META_INFO = "dataMetaInfo";
    /**
     * Non-null STRING in both dataitemcheckinfo and dataitemservicescheckinfo, where it sits
     * beside the non-null MD5 column.
     */
    private static final String DATA_TYPE = "dataType";
    private static final String CHECK_MSG = "checkMsg";
    /**
     * Non-null STRING in dataitemservices.
     */
    private static final String SERVICE_NODE = "serviceNode";
    private static final String SERVICE_NAME = "serviceName";
    private static final String SERVICE_TYPE = "serviceType";
    /**
     * Nullable in dataitems but non-null in dataitemservices, both as STRING.
     */
    private static final String SERVICE_STATUS = "serviceStatus";

    /**
     * Nullable BOOLEAN in services.
     */
    private static final String IS_DATA_ITEM_SERVICE = "isDataItemService";
    /**
     * Non-null STRING in keycodes and proxyserviceaccessrecords, nullable in data_access_record.
     * The record tables copy it as text and set no reference to keycodes.
     */
    private static final String KEY_CODE = "keyCode";
    private static final String KEY_NAME = "keyName";
    private static final String KEY_TYPE = "keyType";
    /**
     * A single non-null STRING column in keycodes. keycode_resource is the table that links key
     * codes to resources row by row through a keycode_id foreign key.
     */
    private static final String SERVICE_IDS = "serviceIds";
    private static final String CLIENT_TYPE = "clientType";
    /**
     * CLIENT_TYPE and LIMITATION are non-null STRING columns of keycodes, while KEY_TYPE is
     * nullable.
     */
    private static final String LIMITATION = "limitation";

    /**
     * COUNT is a non-null INT in accesscount and both count snapshot tables. MAX_COUNT is a
     * non-null INT in accesscount and nullable in key_maxcount_apply_info.
     */
    private static final String COUNT = "count";
    private static final String MAX_COUNT = "maxCount";
    //userExtension
    private static final String MAX_KEY_SUM = "maxKeySum";
    /**
     * LONG in proxyserviceaccessrecords, operationrecord, the *_id_time stat tables and both count
     * snapshots, but INT in datadownloadrecords, scene_access_record and data_access_record.
     */
    private static final String TIME = "time";
    //keycode和resource关系表
    private static final String KEYCODE_ID = "keycode_id";
    /**
     * RESOURCE_ID_SNAKE and RESOURCE_TYPE_SNAKE form a snake_case pair used by
     * resource_custom_field_value, keycode_resource, user_recent_resource, user_favorite_resource
     * and resource_check_info, each declaring both non-null. resource_custom_field_config carries
     * only the type.
     */
    private static final String RESOURCE_ID_SNAKE = "resource_id";
    private static final String RESOURCE_TYPE_SNAKE = "resource_type";
    /**
     * The snake_case counterparts live only in keycode_resource, both nullable. The camel
     * MAX_COUNT and MAX_COUNT_TYPE are used by key_maxcount_apply_info and accesscount.
     */
    private static final String MAX_COUNT_SNAKE = "max_count";
    private static final String MAX_COUNT_TYPE_SNAKE = "max_count_type";
    /**
     * Nullable INT in keycode_resource.
     */
    private static final String USED_COUNT = "used_count";

    /**
     * Nullable STRING in the five per-hour stat tables, each built with 16 as the second
     * constructor argument where nearly every other column passes 0. Only the type column of
     * user_infos, with 30, also differs. How DBColumnInfo uses that argument is decided there.
     */
    private static final String S_TIME = "sTime";
    /**
     * Non-null BOOLEAN in operationrecord.
     */
    private static final String IS_SUCCESS = "isSuccess";
    /**
     * Non-null INT in userextension, next to MAX_KEY_SUM, which is also a non-null INT.
     */
    private static final String MAX_DATA_CAPACITY = "maxDataCapacity";//大数据容量

    //服务访问记录
    private static final String SERVICE_LINK_PAGE = "serviceLinkPage";
    /**
     * Plain INT with no reference to keycodes. It is non-null in proxyserviceaccessrecords and
     * nullable in data_access_record and stat_key_visitcount_perhour.
     */
    private static final String KEY_ID = "keyId";
    //代理服务
    private static final String RESPONSE_CODE = "responseCode";
    /**
     * Nullable INT in proxyserviceaccessrecords, while RESPONSE_CODE beside it is declared
     * non-null.
     */
    private static final String RESPONSE_TIME = "responseTime";
    /**
     * Nullable STRING in proxyserviceaccessrecords, the only nullable column there apart from
     * RESPONSE_TIME.
     */
    private static final String ERROR_MSG = "errorMsg";
    /**
     * QUERY_STRING, REQUEST_URL and METHOD are non-null in proxyserviceaccessrecords and nullable
     * in data_access_record, all typed STRING.
     */
    private static final String QUERY_STRING = "queryString";
    private static final String REQUEST_URL = "requestURL";
    private static final String METHOD = "method";
    /**
     * Non-null STRING in proxyserviceaccessrecords, datadownloadrecords, scene_access_record and
     * data_access_record; nullable in mapvisitdetail and stat_key_visitcount_perhour.
     */
    private static final String REMOTE_ADDRESS = "remoteAddress";
    //操作记录
    private static final String DETAIL = "detail";
    /**
     * DETAIL and COMMENT are both non-null STRING columns of operationrecord.
     */
    private static final String COMMENT = "comment";
    /**
     * Non-null STRING in servicegroup.
     */
    private static final String CAPTION = "caption";
    /**
     * Non-null INT foreign key to servicegroup.id in both service_servicegroup and accesscount.
     */
    private static final String SERVICE_GROUP_ID = "serviceGroupId";
    //组织机构
    private static final String DEPARTMENT_ID = "departmentId";
    /**
     * Plain nullable INT in registered_user_check_info. The camel DEPARTMENT_ID is a foreign key
     * to departmentnodes.id instead: non-null when built by departmentIdColumn, and nullable in
     * permission.
     */
    private static final String DEPARTMENT_ID_SNAKE = "department_id";
    /**
     * Nullable LONG in user_infos and non-null LONG in groupmembers.
     */
    private static final String JOIN_TIME = "joinTime";
    /**
     * LOGIN_TIME and IP belong to userlogininfos, where the time is a non-null LONG and the
     * address a nullable STRING.
     */
    private static final String LOGIN_TIME = "loginTime";
    private static final String IP = "ip";
    //洞察工作空间
    private static final String INSIGHTS_ID = "insightsId";
    /**
     * Foreign key to user_infos.name: nullable in resource_apply_info and non-null in
     * groupapplyinfo.
     */
    private static final String APPLICANT = "applicant";
    private static final String APPLY_REASON = "applyReason";
    /**
     * Nullable TEXT in resource_apply_info and groupapplyinfo.
     */
    private static final String CHECK_INFO = "checkInfo";
    /**
     * Nullable LONG in resource_apply_info and non-null LONG in groupapplyinfo.
     */
    private static final String APPLY_TIME = "applyTime";
    /**
     * Unique and non-null in user_infos. registered_user_check_info keeps a non-null copy without
     * the uniqueness flag.
     */
    private static final String NICKNAME = "nickname";
    /**
     * Nullable STRING in permission and non-null STRING in managermodulepermissions.
     */
    private static final String ROLE_NAME = "roleName";
    /**
     * LONGTEXT in message.
     */
    private static final String OBJECT_INFO = "objectInfo";
    /**
     * Camel resourceType: non-null STRING in resource_apply_info, resource_count_snapshot,
     * spatial_permission and resource_files, nullable in third_party_directory_resource.
     */
    private static final String RESOURCE_TYPE = "resourceType";
    /**
     * Holds the same text as RESOURCE_TYPE_SNAKE. Inside one table map both would land on the same
     * key, with the later put replacing the earlier column.
     */
    private static final String RESOURCE_TYPE_ALT = "resource_type";
    /**
     * Non-null STRING in tag.
     */
    private static final String TAG_TYPE = "tagType";
    /**
     * Camel resourceId is an INT with no reference in resource_apply_info, tag,
     * directoryresources, spatial_permission, resource_files and third_party_directory_resource;
     * only the last declares it nullable. key_maxcount_apply_info is the exception, where it is a
     * nullable foreign key to keycode_resource.id.
     */
    private static final String RESOURCE_ID = "resourceId";
    /**
     * Holds the same text as RESOURCE_ID_SNAKE, so it collides with that key in any table map that
     * uses both.
     */
    private static final String RESOURCE_ID_ALT = "resource_id";
    /**
     * Same text as CONTENT. scenes, insightsworkspaces, the fillCommonColumns tables and design_3d
     * use this constant, while news, feedback, buildinmap and gpa_model_content use CONTENT. Every
     * one of them produces the key "content", typed TEXT or LONGTEXT depending on the table.
     */
    private static final String CONTENT_ALT = "content";
    /**
     * Non-null STRING in the relationship_storage_id table, next to a nullable plain INT dataId.
     */
    private static final String RELATIONSHIP_STORAGE_ID = "relationshipStorageId";
    //大屏
    private static final String MAP_DASHBOARD_ID = "mapDashboardId";
    //工作空间
    private static final String NOTEBOOK_ID = "notebookId";
    //配置-节点
    private static final String MONITOR_NODE_ID = "monitorNodeId";
    //规划数据
    private static final String DATASTORE_ID = "datastoreId";

    //切片存储id
    private static final String TILE_STORAGE_ID = "tileStorageId";
    /**
     * Non-null INT in tile_storage_id but nullable TEXT in news.
     */
    private static final String SOURCE = "source";
    //地图内容
    private static final String WEBMAP_CONTENT = "webmapContent";

    //空间权限图层
    private static final String AUTH_OBJECT_TYPE = "authObjectType";
    /**
     * Non-null STRING in spatial_permission, beside AUTH_OBJECT_TYPE. The key ends in upper-case
     * "ID", so lookups must go through this constant rather than a hand-typed "authObjectId".
     */
    private static final String AUTH_OBJECT_ID = "authObjectID";
    private static final String SPATIAL_SCOPE_TYPE = "spatialScopeType";
    /**
     * LONGTEXT in spatial_permission. That table declares every column non-null,
     * SPATIAL_SCOPE_TYPE included.
     */
    private static final String SPATIAL_SCOPE_VALUE = "spatialScopeValue";

    //首页国际化
    private static final String PAGE_ID = "pageId";
    /**
     * PAGE_ID, LOCALE and MESSAGE make up ui_config_locale and are all non-null; MESSAGE is TEXT
     * and the other two are STRING.
     */
    private static final String LOCALE = "locale";
    private static final String MESSAGE = "message";

    /**
     * Nullable TEXT in services.
     */
    private static final String TOKEN_REFRESH_URL = "tokenRefreshUrl";

    // 目录资源
    private static final String THIRD_PARTY_RESOURCE_ID = "thirdPartyResourceId";
    /**
     * Nullable BOOLEAN in third_party_directory_resource.
     */
    private static final String IS_THIRD_PARTY_DIR = "isThirdPartyDir";

    /**
     * Non-null STRING in notebook_usertoken.
     */
    private static final String TOKEN = "token";
    /**
     * Nullable STRING in key_maxcount_apply_info.
     */
    private static final String MAX_COUNT_TYPE = "maxCountType";
    /**
     * Nullable LONG in keycodes.
     */
    private static final String EXPIRATION = "expiration";

    /**
     * 申请信息ID
     */
    public static final String APPLY_ID = "applyId";
    /**
     * Nullable STRING in userextension. This constant, along with APPLY_ID, CATEGORY, PUBLISHED,
     * the feedback names and UUID, is public, so code outside the class can read it, unlike the
     * private rest.
     */
    public static final String THEME = "theme";

    /**
     * Nullable STRING in news.
     */
    public static final String CATEGORY = "category";

    /**
     * 是否发布
     */
    public static final String PUBLISHED = "published";

    //留言反馈
    public static final String EMAIL = "email";
    /**
     * Nullable STRING in feedback. EMAIL is a STRING in feedback but TEXT in user_infos.
     */
    public static final String CONTACT_NUMBER = "contactNumber";
    /**
     * REVIEW_STATUS is a non-null STRING in feedback; REVIEW_TIME is a nullable LONG and
     * REVIEW_COMMENTS a nullable TEXT.
     */
    public static final String REVIEW_STATUS = "reviewStatus";
    public static final String REVIEW_TIME = "reviewTime";
    public static final String REVIEW_COMMENTS = "reviewComments";
    /**
     * REVIEWER and REPLIER are built by userFkColumn with true, giving nullable references to
     * user_infos.name that keep their own column names.
     */
    public static final String REVIEWER = "reviewer";
    /**
     * Non-null BOOLEAN in feedback.
     */
    public static final String REPLIED = "replied";
    public static final String REPLIER = "replier";
    /**
     * Nullable LONGTEXT in feedback, like the CONTENT column of that table except that CONTENT is
     * non-null.
     */
    public static final String REPLY_CONTENT = "replyContent";
    public static final String REPLY_TIME = "replyTime";

    // 云原生节点配置
    public static final String UUID = "uuid";
    /**
     * Non-null STRING in monitor_node_info.
     */
    private static final String ALIAS = "alias";
    /**
     * Nullable TEXT in apps but a non-null STRING in monitor_node_info.
     */
    private static final String ADDRESS = "address";
    /**
     * MANAGER_ACCOUNT and MANAGER_PASSWORD are nullable STRING columns of monitor_node_info.
     */
    private static final String MANAGER_ACCOUNT = "managerAccount";
    private static final String MANAGER_PASSWORD = "managerPassword";
    /**
     * SERVICE_PUBLISHABLE, SERVICE_PRECHECK_AVAILABLE and SUPPORT_CLOUD_NATIVE are non-null
     * BOOLEAN columns of monitor_node_info.
     */
    private static final String SERVICE_PUBLISHABLE = "servicePublishable";
    private static final String SERVICE_PRECHECK_AVAILABLE = "servicePrecheckAvailable";
    /**
     * Nullable STRING in monitor_node_info.
     */
    private static final String MANAGER_TOKEN = "managerToken";
    private static final String SUPPORT_CLOUD_NATIVE = "supportCloudNative";
    /**
     * Nullable STRING in monitor_node_info.
     */
    private static final String SERVER_TYPE = "serverType";

    //代理服务
    private static final String PREVIEW_URL = "previewUrl";

    // 自定义字段配置
    private static final String CUSTOM_FIELDS_CONFIG = "custom_fields_config";
    // 自定义字段值
    private static final String CUSTOM_FIELD_VALUES = "custom_field_values";

    /**
     * Nullable STRING in dataitems.
     */
    private static final String LAST_PUSHED_NODE_ID = "lastPushedNodeId";

    //服务配置
    private static final String SERVICE_SETTING = "serviceSetting";

    //数据导入文件存储
    private static final String STORAGE_TYPE = "storageType";
    /**
     * Non-null STRING in both dataitems and store_files.
     */
    private static final String STORAGE_ID = "storageId";
    /**
     * STRING in dataitems and data_access_record but TEXT in store_files, nullable in each.
     */
    private static final String FILE_NAME = "fileName";
    //资源对应文件
    private static final String FILE_ID = "fileId";
    /**
     * Plain nullable INT in service_subres with no reference set to services.
     */
    private static final String SERVICE_ID_SNAKE = "service_id";
    /**
     * The SUB_RES_ columns belong to service_subres: sub_res_url is non-null, while sub_res_type
     * and sub_res_name are nullable, all typed STRING.
     */
    private static final String SUB_RES_TYPE = "sub_res_type";
    private static final String SUB_RES_URL = "sub_res_url";
    private static final String SUB_RES_NAME = "sub_res_name";
    //文件大小
    private static final String SIZE = "size";

    /**
     * Nullable INT foreign key from resource_custom_field_value to
     * resource_custom_field_config.id.
     */
    private static final String CUSTOM_FIELD_CONFIG_ID = "custom_field_config_id";
    //资源配额
    private static final String MAX_QUOTA = "max_quota";
    /**
     * QUOTA_TYPE and MAX_QUOTA are nullable columns of resource_quota, STRING and INT
     * respectively.
     */
    private static final String QUOTA_TYPE = "quota_type";
    /**
     * Non-null TEXT in credential.
     */
    private static final String CONFIG = "config";
    //服务凭证
    private static final String CREDENTIAL_ID ="credentialId";
    //内置地图
    private static final String HASH = "hash";

    //gpa
    //最近使用/增加收藏
    private static final String OPERATOR = "operator";
    /**
     * OPERATION_TYPE and OPERATION_TIME are non-null in user_recent_resource, STRING and LONG
     * respectively.
     */
    private static final String OPERATION_TYPE = "operation_type";
    private static final String OPERATION_TIME = "operation_time";
    /**
     * Nullable STRING in user_recent_resource.
     */
    private static final String APP_TYPE = "app_type";
    /**
     * Nullable TEXT in gpa_model.
     */
    private static final String SUMMARY = "summary";
    /**
     * VISIT_COUNT_SNAKE and DOWNLOAD_COUNT_SNAKE are nullable INT columns of gpa_model; design_3d
     * has the visit count only.
     */
    private static final String VISIT_COUNT_SNAKE = "visit_count";
    private static final String DOWNLOAD_COUNT_SNAKE = "download_count";
    /**
     * CREATE_TIME_SNAKE is a LONG: nullable in gpa_model and design_3d, non-null in gpa_jobs,
     * resource_check_info, registered_user_check_info and oidc_authorization_grants.
     * UPDATE_TIME_SNAKE appears only in gpa_model and design_3d.
     */
    private static final String CREATE_TIME_SNAKE = "create_time";
    private static final String UPDATE_TIME_SNAKE = "update_time";
    private static final String GPA_MODEL_ID = "gpa_model_id";
    //服务在线检测
    private static final String DISABLE_ONLINE_DETECTION = "disableOnlineDetection";
    /**
     * Nullable STRING in services, next to a nullable BOOLEAN built with a Boolean false fifth
     * argument.
     */
    private static final String ONLINE_DETECTION_URL = "onlineDetectionUrl";
    /**
     * Foreign key to user_infos.name in resource_quota, but a plain non-null STRING in gpa_jobs
     * and gpa_tools.
     */
    private static final String USER_NAME_SNAKE = "user_name";
    /**
     * JOB_ID and TOOL_ID are non-null STRING columns of gpa_jobs; TOOL_ID appears again, also
     * non-null, in gpa_tools.
     */
    private static final String JOB_ID = "job_id";
    private static final String TOOL_ID = "tool_id";
    /**
     * MODEL_GROUP and MODEL_NAME are non-null STRING columns of gpa_tools.
     */
    private static final String MODEL_GROUP = "model_group";
    private static final String MODEL_NAME = "model_name";
    private static final String IMAGE_X_ID = "imageXId";
    private static final String FILES = "files";
    private static final String DESIGN_3D_ID = "design_3d_id";
    /**
     * Non-null TEXT in data_shared_dir.
     */
    private static final String FILE_PATH = "file_path";
    //数据校验
    private static final String RESOURCE_ITEM_JSON = "resource_item_json";
    /**
     * USER_INFO_JSON is a non-null TEXT in registered_user_check_info; RESOURCE_ITEM_JSON is a
     * non-null LONGTEXT in resource_check_info.
     */
    private static final String USER_INFO_JSON = "user_info_json";
    //OIDC
    private static final String CLIENT_ID = "client_id";
    /**
     * SID and SCOPE are non-null STRING columns of oidc_authorization_grants.
     */
    private static final String SID = "sid";
    private static final String SCOPE = "scope";
    /**
     * REFRESH_TOKEN_JWT_ID is a STRING and REFRESH_TOKEN_EXPIRATION_TIME a LONG.
     * oidc_authorization_grants declares every one of its columns non-null.
     */
    private static final String REFRESH_TOKEN_JWT_ID = "refresh_token_jwt_id";
    private static final String REFRESH_TOKEN_EXPIRATION_TIME = "refresh_token_expiration_time";
    //##############################################################################
    // DBStructureDefine-公共通用属性-END
    //##############################################################################//

    private static DBStructureConstructor INSTANCE = new DBStructureConstructor();

    // 系统数据库，现在表结构
    private Map<String, Map<String, DBColumnInfo>> CURRENT_TABLES = new LinkedHashMap<String, Map<String, DBColumnInfo>>();

    /**
     * Instance field initialisers run before this body, so CURRENT_TABLES already holds an empty
     * LinkedHashMap when initTables starts filling it. The constructor is private and reached only
     * through the static INSTANCE initialiser, so the table builders run once per loading of this
     * class.
     */
    private DBStructureConstructor() {
        initTables();
    }

    /**
     * Returns the object created during class initialisation. The JVM finishes initialising the
     * class, and with it this constructor and initTables, before any thread can read INSTANCE, so
     * callers never see a half-filled table map.
     */
    public static DBStructureConstructor getInstance() {
        return INSTANCE;
    }

    /**
     * Hands back the live LinkedHashMap itself, not a copy. A caller that adds, removes or edits
     * tables or columns changes the structure seen by every later caller. Outer keys are table
     * names in initTables order, and inner keys are column names.
     */
    public Map<String, Map<String, DBColumnInfo>> getCurrentTablesStructure() {
        return this.CURRENT_TABLES;
    }

    /**
     * Each put stores one table's column map under the table's database name. The outer map is a
     * LinkedHashMap, so iteration follows the order of these calls, and tables named as
     * foreign-key targets, such as user_infos, credential, maps, services and dataitems, are put
     * before the tables whose columns point at them. Map.put replaces silently, so reusing a table
     * name here would drop the earlier definition.
     */
    private void initTables() {
        // user_infos is put first; userFkColumn, userNameColumn and many hand-built columns in the
        // later tables point at its name column.
        CURRENT_TABLES.put("user_infos", userInfosTable());
        CURRENT_TABLES.put("credential", credentialTable());
        CURRENT_TABLES.put("groupinfos", groupInfosTable());
        CURRENT_TABLES.put("departmentnodes", departmentNodesTable());
        CURRENT_TABLES.put("maps", mapsTable());
        CURRENT_TABLES.put("layers", layersTable());
        CURRENT_TABLES.put("mapvisitdetail", mapVisitDetailTable());
        CURRENT_TABLES.put("servicerooturls", serviceRootUrlsTable());
        // services comes after servicerooturls and credential, the two tables its serviceRootUrlId
        // and credentialId columns reference.
        CURRENT_TABLES.put("services", servicesTable());
        CURRENT_TABLES.put("servicemaplist", serviceMapListTable());
        CURRENT_TABLES.put("resource_apply_info", resourceApplyInfoTable());
        CURRENT_TABLES.put("servicescenelist", serviceSceneListTable());
        CURRENT_TABLES.put("apps", appsTable());
        CURRENT_TABLES.put("scenes", scenesTable());
        CURRENT_TABLES.put("builderapps", builderAppsTable());
        CURRENT_TABLES.put("insightsworkspaces", insightsWorkspacesTable());
        CURRENT_TABLES.put("dataitems", dataItemsTable());
        CURRENT_TABLES.put("dataitemcheckinfo", dataItemCheckInfoTable());
        CURRENT_TABLES.put("dataitemservicescheckinfo", dataItemServicesCheckInfoTable());
        CURRENT_TABLES.put("dataitemservices", dataItemServicesTable());
        CURRENT_TABLES.put("map_dashboard", mapDashboardTable());
        CURRENT_TABLES.put("notebooks", notebooksTable());
        CURRENT_TABLES.put("notebook_usertoken", notebookUserTokenTable());
        CURRENT_TABLES.put("tag", tagTable());
        CURRENT_TABLES.put("gpa_model", gpaModelTable());
        CURRENT_TABLES.put("design_3d", design3dTable());
        CURRENT_TABLES.put("image_x", imageXTable());
        // permission is put after dataitems, scenes, apps, builderapps, map_dashboard and
        // notebooks, all of which its nullable reference columns name.
        CURRENT_TABLES.put("permission", permissionTable());
        CURRENT_TABLES.put("keycodes", keyCodesTable());
        CURRENT_TABLES.put("homeconfigs", homeConfigsTable());
        CURRENT_TABLES.put("properties", propertiesTable());

        CURRENT_TABLES.put("groupmembers", groupMembersTable());
        CURRENT_TABLES.put("groupapplyinfo", groupApplyInfoTable());
        CURRENT_TABLES.put("groupinviteinfo", groupInviteInfoTable());

        CURRENT_TABLES.put("message", messageTable());
        CURRENT_TABLES.put("directoryinfos", directoryInfosTable());
        CURRENT_TABLES.put("directoryresources", directoryResourcesTable());
        CURRENT_TABLES.put("managermodulepermissions", managerModulePermissionsTable());
        CURRENT_TABLES.put("departmentmembers", departmentMembersTable());
        CURRENT_TABLES.put("departmentadmins", departmentAdminsTable());
        CURRENT_TABLES.put("proxyserviceaccessrecords", proxyServiceAccessRecordsTable());
        CURRENT_TABLES.put("operationrecord", operationRecordTable());
        CURRENT_TABLES.put("userextension", userExtensionTable());
        CURRENT_TABLES.put("servicegroup", serviceGroupTable());
        CURRENT_TABLES.put("service_servicegroup", serviceServiceGroupTable());
        CURRENT_TABLES.put("accesscount", accessCountTable());
        CURRENT_TABLES.put("layers3d", layers3dTable());
        CURRENT_TABLES.put("userlogininfos", userLoginInfosTable());
        CURRENT_TABLES.put("datadownloadrecords", dataDownloadRecordsTable());
        // The stat_* tables and the two snapshot tables are plain record tables. The per-hour
        // tables have no id column at all, and the *_id_time tables carry id only as a nullable
        // LONG without primary-key flags.
        CURRENT_TABLES.put("stat_service_visitcount_perhour", statServiceVisitCountTable());
        CURRENT_TABLES.put("stat_service_visit_id_time", statServiceVisitIdTimeTable());
        CURRENT_TABLES.put("stat_map_visitcount_perhour", statMapVisitCountTable());
        CURRENT_TABLES.put("stat_map_visit_id_time", statMapVisitIdTimeTable());
        CURRENT_TABLES.put("stat_data_downloadcount_perhour", statDataDownloadCountTable());
        CURRENT_TABLES.put("stat_data_download_id_time", statDataDownloadIdTimeTable());
        CURRENT_TABLES.put("stat_summary", statSummaryTable());
        CURRENT_TABLES.put("user_count_snapshot", userCountSnapshotTable());
        CURRENT_TABLES.put("resource_count_snapshot", resourceCountSnapshotTable());
        CURRENT_TABLES.put("relationship_storage_id", relationshipStorageTable());
        CURRENT_TABLES.put("stat_key_visitcount_perhour", statKeyVisitCountTable());
        CURRENT_TABLES.put("data_registration", dataRegistrationTable());
        CURRENT_TABLES.put("tile_storage_id", tileStorageIdTable());
        CURRENT_TABLES.put("webmaps", webmapsTable());
        CURRENT_TABLES.put("spatial_permission", spatialPermissionTable());
        CURRENT_TABLES.put("ui_config_locale", uiConfigLocaleTable());
        //第三方目录资源
        CURRENT_TABLES.put("third_party_directory_resource", thirdPartyDirectoryResourceTable());
        //新闻发布
        CURRENT_TABLES.put("news", newsTable());
        CURRENT_TABLES.put("feedback", feedbackTable());
        //云原生配置节点
        CURRENT_TABLES.put("monitor_node_info", monitorNodeInfoTable());
        CURRENT_TABLES.put("scene_access_record", sceneAccessRecordTable());
        CURRENT_TABLES.put("stat_scene_visit_id_time", statSceneVisitIdTimeTable());
        CURRENT_TABLES.put("stat_scene_visitcount_perhour", statSceneVisitCountTable());
        CURRENT_TABLES.put("data_access_record", dataAccessRecordTable());

        //资源自定义字段
        CURRENT_TABLES.put("resource_custom_field_config", resourceCustomFieldConfigTable());
        CURRENT_TABLES.put("resource_custom_field_value", resourceCustomFieldValueTable());
        //关联关系keycode和资源
        CURRENT_TABLES.put("keycode_resource", keycodeResourceTable());
        //最大访问量审核表
        CURRENT_TABLES.put("key_maxcount_apply_info", keyMaxCountApplyInfoTable());

        //服务子资源
        CURRENT_TABLES.put("service_subres", serviceSubresTable());

        //资源文件
        CURRENT_TABLES.put("store_files", storeFilesTable());
        //资源和文件的关联关系表
        CURRENT_TABLES.put("resource_files", resourceFilesTable());
        //文件内容
        CURRENT_TABLES.put("store_files_binary", storeFilesBinaryTable());

        CURRENT_TABLES.put("resource_quota", resourceQuotaTable());
        //内置地图表
        CURRENT_TABLES.put("buildinmap", buildinMapTable());
        //统计最近使用
        CURRENT_TABLES.put("user_recent_resource",userRecentResourceTable());
        //统计收藏
        CURRENT_TABLES.put("user_favorite_resource",userFavoriteResourceTable());
        //gpa
        CURRENT_TABLES.put("gpa_model_content", gpaModelContentTable());
        CURRENT_TABLES.put("gpa_jobs", gpaJobsTable());
        CURRENT_TABLES.put("gpa_tools", gpaToolsTable());
        //数据共享目录
        CURRENT_TABLES.put("data_shared_dir", dataSharedDirTable());
        //手动校验功能
        CURRENT_TABLES.put("resource_check_info", resourceCheckInfoTable());
        CURRENT_TABLES.put("registered_user_check_info", registeredUserCheckInfoTable());
        //OIDC
        CURRENT_TABLES.put("oidc_authorization_grants", oidcAuthorizationGrantsTable());
    }

    /**
     * Each table builder uses a plain HashMap, so iterating over a table's columns does not follow
     * the order of its put calls; only the outer map keeps order. In maps every column except id
     * and userName is nullable. userName is the owner reference to user_infos.name from
     * defaultUserNameColumn, and the review columns sit in camel case.
     */
    private Map<String, DBColumnInfo> mapsTable() {
        Map<String, DBColumnInfo> mapColumnInfos = new HashMap<String, DBColumnInfo>();
        mapColumnInfos.put(ID, idColumn());
        mapColumnInfos.put(USER_NAME, defaultUserNameColumn());
        // userFkColumn lets the column keep the name checkUser while pointing at user_infos.name;
        // passing true makes the reference nullable.
        mapColumnInfos.put(CHECK_USER, userFkColumn(CHECK_USER, true));
        mapColumnInfos.put(TITLE, new DBColumnInfo(TITLE, 0, DBColumnInfo.ColumnType.STRING, true));
        mapColumnInfos.put(DESCRIPTION, new DBColumnInfo(DESCRIPTION, 0, DBColumnInfo.ColumnType.TEXT, true));
        mapColumnInfos.put(CHECK_STATUS, new DBColumnInfo(CHECK_STATUS, 0, DBColumnInfo.ColumnType.STRING, true));
        mapColumnInfos.put(CHECK_TIME, new DBColumnInfo(CHECK_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        mapColumnInfos.put(VERIFY_REASON, new DBColumnInfo(VERIFY_REASON, 0, DBColumnInfo.ColumnType.TEXT, true));
        mapColumnInfos.put(THUMBNAIL, new DBColumnInfo(THUMBNAIL, 0, DBColumnInfo.ColumnType.TEXT, true));
        mapColumnInfos.put(CENTER, new DBColumnInfo(CENTER, 0, DBColumnInfo.ColumnType.TEXT, true));
        mapColumnInfos.put(LEVEL, new DBColumnInfo(LEVEL, 0, DBColumnInfo.ColumnType.INT, true));
        mapColumnInfos.put(EXTENT, new DBColumnInfo(EXTENT, 0, DBColumnInfo.ColumnType.TEXT, true));
        mapColumnInfos.put(CONTROLS, new DBColumnInfo(CONTROLS, 0, DBColumnInfo.ColumnType.TEXT, true));
        mapColumnInfos.put(EPSG_CODE, new DBColumnInfo(EPSG_CODE, 0, DBColumnInfo.ColumnType.INT, true));
        mapColumnInfos.put(SOURCE_TYPE, new DBColumnInfo(SOURCE_TYPE, 0, DBColumnInfo.ColumnType.STRING, true));
        mapColumnInfos.put(IS_DEFAULT_BOTTOM_MAP, new DBColumnInfo(IS_DEFAULT_BOTTOM_MAP, 0, DBColumnInfo.ColumnType.BOOLEAN, true));
        mapColumnInfos.put(VISIT_COUNT, new DBColumnInfo(VISIT_COUNT, 0, DBColumnInfo.ColumnType.INT, true));
        mapColumnInfos.put(STATUS, new DBColumnInfo(STATUS, 0, DBColumnInfo.ColumnType.STRING, true));
        mapColumnInfos.put(UNITS, new DBColumnInfo(UNITS, 0, DBColumnInfo.ColumnType.STRING, true));
        // searchSetting has no constant. The same literal serves as map key and as DBColumnInfo
        // name, so both occurrences must change together.
        mapColumnInfos.put("searchSetting", new DBColumnInfo("searchSetting", 0, DBColumnInfo.ColumnType.TEXT, true));
        // PROJECT_INFO is the single LONGTEXT column of maps; the other free-form columns such as
        // center, extent and controls are TEXT.
        mapColumnInfos.put(PROJECT_INFO, new DBColumnInfo(PROJECT_INFO, 0, DBColumnInfo.ColumnType.LONGTEXT, true));
        mapColumnInfos.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        mapColumnInfos.put(UPDATE_TIME, new DBColumnInfo(UPDATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));

        return mapColumnInfos;
    }

    /**
     * Returns a new DBColumnInfo on every call, so no two tables share one mutable column object,
     * and changing flags on one table's id leaves the others alone. The result is a non-null INT
     * named ID, marked both primary key and auto-increment. Tables whose id is not an
     * auto-increment INT, such as monitor_node_info, build their own.
     */
    private DBColumnInfo idColumn() {
        DBColumnInfo idColumnInfo = new DBColumnInfo(ID, 0, DBColumnInfo.ColumnType.INT, false);
        idColumnInfo.isPrimaryKey = true;
        idColumnInfo.isAutoIncrement = true;
        return idColumnInfo;
    }

    /**
     * Builds a fresh INT foreign key to services.id under the name SERVICE_ID. The caller chooses
     * nullability: servicemaplist passes false, while permission and servicescenelist pass true.
     * Tables wanting a service id without a reference, such as proxyserviceaccessrecords,
     * construct a plain column instead.
     */
    private DBColumnInfo serviceIdColumn(boolean isNullable) {
        DBColumnInfo serviceIdColumnInfo = new DBColumnInfo(SERVICE_ID, 0, DBColumnInfo.ColumnType.INT, isNullable);
        serviceIdColumnInfo.isForeignKey = true;
        serviceIdColumnInfo.fkRefTableName = "services";
        serviceIdColumnInfo.fkRefColumnName = ID;
        return serviceIdColumnInfo;
    }

    /**
     * Always nullable, because the constructor gets the literal true. Tables that need a required
     * map reference (layers, webmaps, mapvisitdetail) build the same foreign key inline with
     * false.
     */
    private DBColumnInfo mapIdColumn() {
        DBColumnInfo mapIdColumnInfo = new DBColumnInfo(MAP_ID, 0, DBColumnInfo.ColumnType.INT, true);
        mapIdColumnInfo.isForeignKey = true;
        mapIdColumnInfo.fkRefTableName = "maps";
        mapIdColumnInfo.fkRefColumnName = ID;
        return mapIdColumnInfo;
    }

    /**
     * Generic user reference: the column takes the caller's name (checkUser, reviewer, replier)
     * but always points at user_infos.name as a STRING. userNameColumn does the same job for
     * columns that must be called userName.
     */
    private DBColumnInfo userFkColumn(String colName, boolean isNullable) {
        DBColumnInfo userNameColumnInfo = new DBColumnInfo(colName, 0, DBColumnInfo.ColumnType.STRING, isNullable);
        userNameColumnInfo.isForeignKey = true;
        userNameColumnInfo.fkRefTableName = "user_infos";
        userNameColumnInfo.fkRefColumnName = NAME;
        return userNameColumnInfo;
    }

    /**
     * Layer rows for 2D maps. Apart from id and mapId, every column is nullable, and mapId ties
     * each layer to its map.
     */
    private Map<String, DBColumnInfo> layersTable() {
        Map<String, DBColumnInfo> layerInfosFields = new HashMap<String, DBColumnInfo>();

        layerInfosFields.put(ID, idColumn());

        // Same reference as mapIdColumn() but built inline with nullable set to false; mapIdColumn
        // takes no argument for nullability, so a required map link is written out here.
        DBColumnInfo mapIdColumnInfo = new DBColumnInfo(MAP_ID, 0, DBColumnInfo.ColumnType.INT, false);
        mapIdColumnInfo.isForeignKey = true;
        mapIdColumnInfo.fkRefTableName = "maps";
        mapIdColumnInfo.fkRefColumnName = ID;
        layerInfosFields.put(MAP_ID, mapIdColumnInfo);
        layerInfosFields.put(IDENTIFIER, new DBColumnInfo(IDENTIFIER, 0, DBColumnInfo.ColumnType.STRING, true));
        layerInfosFields.put(WMTS_OPTION, new DBColumnInfo(WMTS_OPTION, 0, DBColumnInfo.ColumnType.TEXT, true));
        layerInfosFields.put(TITLE, new DBColumnInfo(TITLE, 0, DBColumnInfo.ColumnType.STRING, true));
        layerInfosFields.put(NAME, new DBColumnInfo(NAME, 0, DBColumnInfo.ColumnType.STRING, true));
        layerInfosFields.put(URL, new DBColumnInfo(URL, 0, DBColumnInfo.ColumnType.TEXT, true));
        layerInfosFields.put(OPACITY, new DBColumnInfo(OPACITY, 0, DBColumnInfo.ColumnType.DOUBLE, true));
        layerInfosFields.put(ZINDEX, new DBColumnInfo(ZINDEX, 0, DBColumnInfo.ColumnType.INT, true));
        layerInfosFields.put(LAYER_TYPE, new DBColumnInfo(LAYER_TYPE, 0, DBColumnInfo.ColumnType.STRING, true));
        layerInfosFields.put(IS_VISIBLE, new DBColumnInfo(IS_VISIBLE, 0, DBColumnInfo.ColumnType.BOOLEAN, true));
        layerInfosFields.put(DATASOURCE_NAME, new DBColumnInfo(DATASOURCE_NAME, 0, DBColumnInfo.ColumnType.STRING, true));
        layerInfosFields.put(PRJ_COORD_SYS, new DBColumnInfo(PRJ_COORD_SYS, 0, DBColumnInfo.ColumnType.TEXT, true));
        layerInfosFields.put(BOUNDS, new DBColumnInfo(BOUNDS, 0, DBColumnInfo.ColumnType.TEXT, true));
        layerInfosFields.put(SCALES, new DBColumnInfo(SCALES, 0, DBColumnInfo.ColumnType.TEXT, true));
        layerInfosFields.put(TYPE, new DBColumnInfo(TYPE, 0, DBColumnInfo.ColumnType.STRING, true));
        layerInfosFields.put(SUB_LAYERS, new DBColumnInfo(SUB_LAYERS, 0, DBColumnInfo.ColumnType.TEXT, true));
        layerInfosFields.put(FEATURES, new DBColumnInfo(FEATURES, 0, DBColumnInfo.ColumnType.LONGTEXT, true));
        layerInfosFields.put(MARKERS, new DBColumnInfo(MARKERS, 0, DBColumnInfo.ColumnType.TEXT, true));
        layerInfosFields.put(STYLE, new DBColumnInfo(STYLE, 0, DBColumnInfo.ColumnType.TEXT, true));
        layerInfosFields.put(CARTO_CSS, new DBColumnInfo(CARTO_CSS, 0, DBColumnInfo.ColumnType.TEXT, true));
        layerInfosFields.put(THEME_SETTINGS, new DBColumnInfo(THEME_SETTINGS, 0, DBColumnInfo.ColumnType.TEXT, true));

        return layerInfosFields;
    }

    private Map<String, DBColumnInfo> webmapsTable() {
        Map<String, DBColumnInfo> webmapColumnInfoMap = new HashMap<String, DBColumnInfo>();
        webmapColumnInfoMap.put(ID, idColumn());
        DBColumnInfo mapIdField = new DBColumnInfo(MAP_ID, 0, DBColumnInfo.ColumnType.INT, false);
        mapIdField.isForeignKey = true;
        mapIdField.fkRefTableName = "maps";
        mapIdField.fkRefColumnName = ID;
        webmapColumnInfoMap.put(MAP_ID, mapIdField);
        webmapColumnInfoMap.put(WEBMAP_CONTENT, new DBColumnInfo(WEBMAP_CONTENT, 0, DBColumnInfo.ColumnType.LONGTEXT, true));
        return webmapColumnInfoMap;
    }

    /**
     * Services carry two optional references, serviceRootUrlId to servicerooturls.id and
     * credentialId to credential.id, plus the mandatory owner userName from defaultUserNameColumn.
     * Every other column is nullable, including the camel-case review group.
     */
    private Map<String, DBColumnInfo> servicesTable() {
        Map<String, DBColumnInfo> serviceInfoFields = new HashMap<String, DBColumnInfo>();
        serviceInfoFields.put(ID, idColumn());
        DBColumnInfo serviceRootUrlIdFieldInfo = new DBColumnInfo(SERVICE_ROOT_URL_ID, 0, DBColumnInfo.ColumnType.INT, true);
        serviceRootUrlIdFieldInfo.isForeignKey = true;
        serviceRootUrlIdFieldInfo.fkRefTableName = "servicerooturls";
        serviceRootUrlIdFieldInfo.fkRefColumnName = ID;
        serviceInfoFields.put(SERVICE_ROOT_URL_ID, serviceRootUrlIdFieldInfo);
        serviceInfoFields.put(USER_NAME, defaultUserNameColumn());
        serviceInfoFields.put(CHECK_USER, userFkColumn(CHECK_USER, true));

        serviceInfoFields.put(RES_TITLE, new DBColumnInfo(RES_TITLE, 0, DBColumnInfo.ColumnType.STRING, true));
        serviceInfoFields.put(LINK_PAGE, new DBColumnInfo(LINK_PAGE, 0, DBColumnInfo.ColumnType.TEXT, true));
        serviceInfoFields.put(METADATA, new DBColumnInfo(METADATA, 0, DBColumnInfo.ColumnType.TEXT, true));
        serviceInfoFields.put(DESCRIPTION, new DBColumnInfo(DESCRIPTION, 0, DBColumnInfo.ColumnType.TEXT, true));
        serviceInfoFields.put(CHECK_STATUS, new DBColumnInfo(CHECK_STATUS, 0, DBColumnInfo.ColumnType.STRING, true));
        serviceInfoFields.put(CHECK_TIME, new DBColumnInfo(CHECK_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        serviceInfoFields.put(VERIFY_REASON, new DBColumnInfo(VERIFY_REASON, 0, DBColumnInfo.ColumnType.TEXT, true));
        serviceInfoFields.put(ENABLE, new DBColumnInfo(ENABLE, 0, DBColumnInfo.ColumnType.BOOLEAN, true));
        serviceInfoFields.put(TYPE, new DBColumnInfo(TYPE, 0, DBColumnInfo.ColumnType.STRING, true));
        serviceInfoFields.put(VERSION, new DBColumnInfo(VERSION, 0, DBColumnInfo.ColumnType.STRING, true));
        serviceInfoFields.put(IS_BATCH, new DBColumnInfo(IS_BATCH, 0, DBColumnInfo.ColumnType.BOOLEAN, true));
        serviceInfoFields.put(OFFLINE, new DBColumnInfo(OFFLINE, 0, DBColumnInfo.ColumnType.BOOLEAN, true));
        serviceInfoFields.put(PROXIED_URL, new DBColumnInfo(PROXIED_URL, 0, DBColumnInfo.ColumnType.TEXT, true));
        serviceInfoFields.put(PREVIEW_URL, new DBColumnInfo(PREVIEW_URL, 0, DBColumnInfo.ColumnType.TEXT, true));
        serviceInfoFields.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        serviceInfoFields.put(UPDATE_TIME, new DBColumnInfo(UPDATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        serviceInfoFields.put(IS_DATA_ITEM_SERVICE, new DBColumnInfo(IS_DATA_ITEM_SERVICE, 0, DBColumnInfo.ColumnType.BOOLEAN, true));
        serviceInfoFields.put(THUMBNAIL, new DBColumnInfo(THUMBNAIL, 0, DBColumnInfo.ColumnType.TEXT, true));
        serviceInfoFields.put(VISIT_COUNT, new DBColumnInfo(VISIT_COUNT, 0, DBColumnInfo.ColumnType.INT, true));
        // The only column here built with the five-argument constructor, which receives
        // Boolean.valueOf(false) in the fifth position; keyCodesTable passes an Integer and the
        // snake_case check_status columns pass a quoted string in the same position.
        serviceInfoFields.put(DISABLE_ONLINE_DETECTION, new DBColumnInfo(DISABLE_ONLINE_DETECTION, 0, DBColumnInfo.ColumnType.BOOLEAN, true, Boolean.valueOf(false)));
        serviceInfoFields.put(ONLINE_DETECTION_URL, new DBColumnInfo(ONLINE_DETECTION_URL, 0, DBColumnInfo.ColumnType.STRING, true));
        serviceInfoFields.put(TOKEN_REFRESH_URL, new DBColumnInfo(TOKEN_REFRESH_URL, 0, DBColumnInfo.ColumnType.TEXT, true));
        // A nullable INT foreign key to credential.id. servicerooturls declares an identical
        // column, so a service row and its root URL row each hold their own credential reference.
        DBColumnInfo credentialIdField = new DBColumnInfo(CREDENTIAL_ID, 0, DBColumnInfo.ColumnType.INT, true);
        credentialIdField.isForeignKey = true;
        credentialIdField.fkRefTableName = "credential";
        credentialIdField.fkRefColumnName = ID;
        serviceInfoFields.put(CREDENTIAL_ID, credentialIdField);
        return serviceInfoFields;
    }

    /**
     * Root URLs own a nullable userName reference, built inline; it matches what
     * userNameColumn(true) would return.
     */
    private Map<String, DBColumnInfo> serviceRootUrlsTable() {
        Map<String, DBColumnInfo> serviceRootUrlInfoFields = new HashMap<String, DBColumnInfo>();
        serviceRootUrlInfoFields.put(ID, idColumn());
        serviceRootUrlInfoFields.put(ROOT_URL, new DBColumnInfo(ROOT_URL, 0, DBColumnInfo.ColumnType.TEXT, true));
        serviceRootUrlInfoFields.put(STATUS, new DBColumnInfo(STATUS, 0, DBColumnInfo.ColumnType.STRING, true));
        serviceRootUrlInfoFields.put(OFFLINE, new DBColumnInfo(OFFLINE, 0, DBColumnInfo.ColumnType.BOOLEAN, true));
        DBColumnInfo userNameField = new DBColumnInfo(USER_NAME, 0, DBColumnInfo.ColumnType.STRING, true);
        userNameField.isForeignKey = true;
        userNameField.fkRefTableName = "user_infos";
        userNameField.fkRefColumnName = NAME;
        serviceRootUrlInfoFields.put(USER_NAME, userNameField);
        DBColumnInfo credentialIdField = new DBColumnInfo(CREDENTIAL_ID, 0, DBColumnInfo.ColumnType.INT, true);
        credentialIdField.isForeignKey = true;
        credentialIdField.fkRefTableName = "credential";
        credentialIdField.fkRefColumnName = ID;
        serviceRootUrlInfoFields.put(CREDENTIAL_ID, credentialIdField);
        return serviceRootUrlInfoFields;
    }

    private Map<String, DBColumnInfo> serviceMapListTable() {
        Map<String, DBColumnInfo> serviceMapListInfoFields = new HashMap<String, DBColumnInfo>();
        serviceMapListInfoFields.put(ID, idColumn());

        // Passing false makes the service reference non-null here, whereas servicescenelist, the
        // matching list for scenes, passes true.
        serviceMapListInfoFields.put(SERVICE_ID, serviceIdColumn(false));

        // mapTitle, mapUrl and mapThumbnail have no constants; each literal is both key and column
        // name, and all three are nullable TEXT.
        serviceMapListInfoFields.put("mapTitle", new DBColumnInfo("mapTitle", 0, DBColumnInfo.ColumnType.TEXT, true));
        serviceMapListInfoFields.put("mapUrl", new DBColumnInfo("mapUrl", 0, DBColumnInfo.ColumnType.TEXT, true));
        serviceMapListInfoFields.put("mapThumbnail", new DBColumnInfo("mapThumbnail", 0, DBColumnInfo.ColumnType.TEXT, true));

        return serviceMapListInfoFields;
    }

    /**
     * Access requests for a resource. The row names its target by resourceType plus resourceId,
     * both non-null, with no foreign key on the id, so nothing in this map ties it to a particular
     * table. The applicant and reviewer are nullable references to user_infos.name.
     */
    private Map<String, DBColumnInfo> resourceApplyInfoTable() {
        Map<String, DBColumnInfo> resourceApplyInfoFields = new HashMap<String, DBColumnInfo>();

        resourceApplyInfoFields.put(ID, idColumn());

        resourceApplyInfoFields.put(RESOURCE_TYPE, new DBColumnInfo(RESOURCE_TYPE, 0, DBColumnInfo.ColumnType.STRING, false));
        resourceApplyInfoFields.put(RESOURCE_ID, new DBColumnInfo(RESOURCE_ID, 0, DBColumnInfo.ColumnType.INT, false));

        DBColumnInfo applicantField = new DBColumnInfo(APPLICANT, 0, DBColumnInfo.ColumnType.STRING, true);
        applicantField.isForeignKey = true;
        applicantField.fkRefTableName = "user_infos";
        applicantField.fkRefColumnName = NAME;
        resourceApplyInfoFields.put(APPLICANT, applicantField);
        resourceApplyInfoFields.put(APPLY_REASON, new DBColumnInfo(APPLY_REASON, 0, DBColumnInfo.ColumnType.TEXT, true));
        // applyStatus has no constant and is a nullable STRING.
        resourceApplyInfoFields.put("applyStatus", new DBColumnInfo("applyStatus", 0, DBColumnInfo.ColumnType.STRING, true));

        DBColumnInfo checkUserField = new DBColumnInfo(CHECK_USER, 0, DBColumnInfo.ColumnType.STRING, true);
        checkUserField.isForeignKey = true;
        checkUserField.fkRefTableName = "user_infos";
        checkUserField.fkRefColumnName = NAME;
        resourceApplyInfoFields.put(CHECK_USER, checkUserField);

        resourceApplyInfoFields.put(CHECK_INFO, new DBColumnInfo(CHECK_INFO, 0, DBColumnInfo.ColumnType.TEXT, true));
        resourceApplyInfoFields.put(APPLY_TIME, new DBColumnInfo(APPLY_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        resourceApplyInfoFields.put(UPDATE_TIME, new DBColumnInfo(UPDATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        resourceApplyInfoFields.put(PERMISSION, new DBColumnInfo(PERMISSION, 0, DBColumnInfo.ColumnType.STRING, true));

        return resourceApplyInfoFields;
    }

    /**
     * Extra details for a key access request. Each row hangs off one resource_apply_info row
     * through the non-null applyId, and may point at the keycode_resource link it concerns.
     */
    private Map<String, DBColumnInfo> keyMaxCountApplyInfoTable() {
        Map<String, DBColumnInfo> maxCountApplyInfoFields = new HashMap<String, DBColumnInfo>();

        maxCountApplyInfoFields.put(ID, idColumn());

        DBColumnInfo applyIdField = new DBColumnInfo(APPLY_ID, 0, DBColumnInfo.ColumnType.INT, false);
        applyIdField.isForeignKey = true;
        applyIdField.fkRefTableName = "resource_apply_info";
        applyIdField.fkRefColumnName = ID;
        maxCountApplyInfoFields.put(APPLY_ID, applyIdField);

        maxCountApplyInfoFields.put(MAX_COUNT, new DBColumnInfo(MAX_COUNT, 0, DBColumnInfo.ColumnType.INT, true));
        maxCountApplyInfoFields.put(MAX_COUNT_TYPE, new DBColumnInfo(MAX_COUNT_TYPE, 0, DBColumnInfo.ColumnType.STRING, true));

        // Despite its name, this resourceId refers to rows of keycode_resource, the
        // key-to-resource link table, not to a resource table. It is nullable.
        DBColumnInfo resourceIdField = new DBColumnInfo(RESOURCE_ID, 0, DBColumnInfo.ColumnType.INT, true);
        resourceIdField.isForeignKey = true;
        resourceIdField.fkRefTableName = "keycode_resource";
        resourceIdField.fkRefColumnName = ID;
        maxCountApplyInfoFields.put(RESOURCE_ID, resourceIdField);

        return maxCountApplyInfoFields;
    }

    /**
     * Apps carry the mandatory owner reference plus camel-case review columns; appName,
     * detailImages and contactInfo are literal names without constants, and every column apart
     * from id and userName is nullable.
     */
    private Map<String, DBColumnInfo> appsTable() {
        Map<String, DBColumnInfo> appInfoFields = new HashMap<String, DBColumnInfo>();

        appInfoFields.put(ID, idColumn());

        appInfoFields.put(USER_NAME, defaultUserNameColumn());

        appInfoFields.put("appName", new DBColumnInfo("appName", 0, DBColumnInfo.ColumnType.STRING, true));
        appInfoFields.put(ADDRESS, new DBColumnInfo(ADDRESS, 0, DBColumnInfo.ColumnType.TEXT, true));
        appInfoFields.put(THUMBNAIL, new DBColumnInfo(THUMBNAIL, 0, DBColumnInfo.ColumnType.TEXT, true));
        appInfoFields.put(DESCRIPTION, new DBColumnInfo(DESCRIPTION, 0, DBColumnInfo.ColumnType.TEXT, true));
        appInfoFields.put(TYPE, new DBColumnInfo(TYPE, 0, DBColumnInfo.ColumnType.STRING, true));
        appInfoFields.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        appInfoFields.put(UPDATE_TIME, new DBColumnInfo(UPDATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        appInfoFields.put("detailImages", new DBColumnInfo("detailImages", 0, DBColumnInfo.ColumnType.TEXT, true));
        appInfoFields.put("contactInfo", new DBColumnInfo("contactInfo", 0, DBColumnInfo.ColumnType.STRING, true));
        appInfoFields.put(CHECK_USER, userFkColumn(CHECK_USER, true));
        appInfoFields.put(CHECK_STATUS, new DBColumnInfo(CHECK_STATUS, 0, DBColumnInfo.ColumnType.STRING, true));
        appInfoFields.put(CHECK_TIME, new DBColumnInfo(CHECK_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        appInfoFields.put(VERIFY_REASON, new DBColumnInfo(VERIFY_REASON, 0, DBColumnInfo.ColumnType.TEXT, true));


        return appInfoFields;
    }

    /**
     * Tags: the tag text, tagType and resourceId are non-null, and resourceId has no foreign key.
     * The column key "tag" is the same literal as the table name given in initTables.
     */
    private Map<String, DBColumnInfo> tagTable() {
        Map<String, DBColumnInfo> tagInfoFields = new HashMap<String, DBColumnInfo>();

        tagInfoFields.put(ID, idColumn());

        tagInfoFields.put(USER_NAME, defaultUserNameColumn());

        tagInfoFields.put("tag", new DBColumnInfo("tag", 0, DBColumnInfo.ColumnType.STRING, false));
        tagInfoFields.put(TAG_TYPE, new DBColumnInfo(TAG_TYPE, 0, DBColumnInfo.ColumnType.STRING, false));
        tagInfoFields.put(RESOURCE_ID, new DBColumnInfo(RESOURCE_ID, 0, DBColumnInfo.ColumnType.INT, false));
        tagInfoFields.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));

        return tagInfoFields;
    }

    /**
     * Home page configurations: jsContent and cssContent are non-null TEXT and active is a
     * non-null BOOLEAN, while title and language are nullable.
     */
    private Map<String, DBColumnInfo> homeConfigsTable() {
        Map<String, DBColumnInfo> homeConfigInfoFields = new HashMap<String, DBColumnInfo>();

        homeConfigInfoFields.put(ID, idColumn());

        homeConfigInfoFields.put(USER_NAME, defaultUserNameColumn());

        homeConfigInfoFields.put(TITLE, new DBColumnInfo(TITLE, 0, DBColumnInfo.ColumnType.STRING, true));
        homeConfigInfoFields.put("jsContent", new DBColumnInfo("jsContent", 0, DBColumnInfo.ColumnType.TEXT, false));
        homeConfigInfoFields.put("cssContent", new DBColumnInfo("cssContent", 0, DBColumnInfo.ColumnType.TEXT, false));
        homeConfigInfoFields.put("active", new DBColumnInfo("active", 0, DBColumnInfo.ColumnType.BOOLEAN, false));
        homeConfigInfoFields.put("language", new DBColumnInfo("language", 0, DBColumnInfo.ColumnType.STRING, true));
        homeConfigInfoFields.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        homeConfigInfoFields.put(UPDATE_TIME, new DBColumnInfo(UPDATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));

        return homeConfigInfoFields;
    }

    /**
     * User table. Its name column is the target of every user foreign key in this class, so it is
     * declared non-null and unique.
     */
    private Map<String, DBColumnInfo> userInfosTable() {
        Map<String, DBColumnInfo> userInfoFields = new HashMap<String, DBColumnInfo>();

        userInfoFields.put(ID, idColumn());

        DBColumnInfo nameField = new DBColumnInfo(NAME, 0, DBColumnInfo.ColumnType.STRING, false);
        nameField.isUnique = true;
        userInfoFields.put(NAME, nameField);

        userInfoFields.put(EMAIL, new DBColumnInfo(EMAIL, 0, DBColumnInfo.ColumnType.TEXT, true));
        // nickname is also non-null and unique, so two users can share neither a name nor a
        // nickname.
        DBColumnInfo nicknameField = new DBColumnInfo(NICKNAME, 0, DBColumnInfo.ColumnType.STRING, false);
        nicknameField.isUnique = true;
        userInfoFields.put(NICKNAME, nicknameField);
        userInfoFields.put("passwordQuestion", new DBColumnInfo("passwordQuestion", 0, DBColumnInfo.ColumnType.TEXT, true));
        userInfoFields.put(JOIN_TIME, new DBColumnInfo(JOIN_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        userInfoFields.put(EXTEND_ATTRS, new DBColumnInfo(EXTEND_ATTRS, 0, DBColumnInfo.ColumnType.TEXT, true));

        // The only column of user_infos built with 30 instead of 0 as the second constructor
        // argument.
        userInfoFields.put(TYPE, new DBColumnInfo(TYPE, 30, DBColumnInfo.ColumnType.STRING, true));
        userInfoFields.put(THUMBNAIL, new DBColumnInfo(THUMBNAIL, 0, DBColumnInfo.ColumnType.TEXT, true));

        return userInfoFields;
    }

    /**
     * Grants of access to a resource. Only id and permissionType are declared non-null; each other
     * INT column optionally references one resource or grantee table, and userName, groupName and
     * roleName name the grantee.
     */
    private Map<String, DBColumnInfo> permissionTable() {
        Map<String, DBColumnInfo> permissionFields = new HashMap<String, DBColumnInfo>();

        permissionFields.put(ID, idColumn());

        // mapIdColumn() and serviceIdColumn(true) both yield nullable references, matching the
        // optional style of the rest of this table.
        permissionFields.put(MAP_ID, mapIdColumn());
        permissionFields.put(SERVICE_ID, serviceIdColumn(true));

        // Written inline because no helper builds a dataitems reference; it is a nullable INT
        // pointing at dataitems.id.
        DBColumnInfo dataField = new DBColumnInfo(DATA_ID, 0, DBColumnInfo.ColumnType.INT, true);
        dataField.isForeignKey = true;
        dataField.fkRefTableName = "dataitems";
        dataField.fkRefColumnName = ID;
        permissionFields.put(DATA_ID, dataField);

        // Nullable user reference, the same as userNameColumn(true) would build.
        DBColumnInfo userNameField = new DBColumnInfo(USER_NAME, 0, DBColumnInfo.ColumnType.STRING, true);
        userNameField.isForeignKey = true;
        userNameField.fkRefTableName = "user_infos";
        userNameField.fkRefColumnName = NAME;
        permissionFields.put(USER_NAME, userNameField);
        permissionFields.put(GROUP_NAME, new DBColumnInfo(GROUP_NAME, 0, DBColumnInfo.ColumnType.STRING, true));
        permissionFields.put(ROLE_NAME, new DBColumnInfo(ROLE_NAME, 0, DBColumnInfo.ColumnType.STRING, true));
        // permissionType has no constant and is one of only two non-null columns in this table.
        permissionFields.put("permissionType", new DBColumnInfo("permissionType", 0, DBColumnInfo.ColumnType.STRING, false));

        // groupId is the reference to groupinfos.id; the groupName column just above it is a plain
        // STRING with no reference.
        DBColumnInfo groupField = new DBColumnInfo(GROUP_ID, 0, DBColumnInfo.ColumnType.INT, true);
        groupField.isForeignKey = true;
        groupField.fkRefTableName = "groupinfos";
        groupField.fkRefColumnName = ID;
        permissionFields.put(GROUP_ID, groupField);

        DBColumnInfo sceneIdField = new DBColumnInfo(SCENE_ID, 0, DBColumnInfo.ColumnType.INT, true);
        sceneIdField.isForeignKey = true;
        sceneIdField.fkRefTableName = "scenes";
        sceneIdField.fkRefColumnName = ID;
        permissionFields.put(SCENE_ID, sceneIdField);

        DBColumnInfo appIdField = new DBColumnInfo(APP_ID, 0, DBColumnInfo.ColumnType.INT, true);
        appIdField.isForeignKey = true;
        appIdField.fkRefTableName = "apps";
        appIdField.fkRefColumnName = ID;
        permissionFields.put(APP_ID, appIdField);

        DBColumnInfo urlRootIdField = new DBColumnInfo(SERVICE_ROOT_URL_ID, 0, DBColumnInfo.ColumnType.INT, true);
        urlRootIdField.isForeignKey = true;
        urlRootIdField.fkRefTableName = "servicerooturls";
        urlRootIdField.fkRefColumnName = ID;
        permissionFields.put(SERVICE_ROOT_URL_ID, urlRootIdField);

        // Built inline because departmentIdColumn() returns a non-null column, and this reference
        // must be nullable.
        DBColumnInfo departmentIdField = new DBColumnInfo(DEPARTMENT_ID, 0, DBColumnInfo.ColumnType.INT, true);
        departmentIdField.isForeignKey = true;
        departmentIdField.fkRefTableName = "departmentnodes";
        departmentIdField.fkRefColumnName = ID;
        permissionFields.put(DEPARTMENT_ID, departmentIdField);

        DBColumnInfo builderIdField = new DBColumnInfo(BUILDER_ID, 0, DBColumnInfo.ColumnType.INT, true);
        builderIdField.isForeignKey = true;
        builderIdField.fkRefTableName = "builderapps";
        builderIdField.fkRefColumnName = ID;
        permissionFields.put(BUILDER_ID, builderIdField);

        DBColumnInfo insightsIdField = new DBColumnInfo(INSIGHTS_ID, 0, DBColumnInfo.ColumnType.INT, true);
        builderIdField.isForeignKey = true;
        builderIdField.fkRefTableName = "insightsworkspaces";
        builderIdField.fkRefColumnName = ID;
        permissionFields.put(INSIGHTS_ID, insightsIdField);

        DBColumnInfo mapDashboardIdField = new DBColumnInfo(MAP_DASHBOARD_ID, 0, DBColumnInfo.ColumnType.INT, true);
        mapDashboardIdField.isForeignKey = true;
        mapDashboardIdField.fkRefTableName = "map_dashboard";
        mapDashboardIdField.fkRefColumnName = ID;
        permissionFields.put(MAP_DASHBOARD_ID, mapDashboardIdField);

        DBColumnInfo notebookIdField = new DBColumnInfo(NOTEBOOK_ID, 0, DBColumnInfo.ColumnType.INT, true);
        notebookIdField.isForeignKey = true;
        notebookIdField.fkRefTableName = "notebooks";
        notebookIdField.fkRefColumnName = ID;
        permissionFields.put(NOTEBOOK_ID, notebookIdField);

        DBColumnInfo modelIdField = new DBColumnInfo(GPA_MODEL_ID, 0, DBColumnInfo.ColumnType.INT, true);
        notebookIdField.isForeignKey = true;
        notebookIdField.fkRefTableName = "gpa_model";
        notebookIdField.fkRefColumnName = ID;
        permissionFields.put(GPA_MODEL_ID, modelIdField);

        DBColumnInfo imgXIdField = new DBColumnInfo(IMAGE_X_ID, 0, DBColumnInfo.ColumnType.INT, true);
        notebookIdField.isForeignKey = true;
        notebookIdField.fkRefTableName = "image_x";
        notebookIdField.fkRefColumnName = ID;
        permissionFields.put(IMAGE_X_ID, imgXIdField);

        DBColumnInfo design3dIdField = new DBColumnInfo(DESIGN_3D_ID, 0, DBColumnInfo.ColumnType.INT, true);
        notebookIdField.isForeignKey = true;
        notebookIdField.fkRefTableName = "design_3d";
        notebookIdField.fkRefColumnName = ID;
        permissionFields.put(DESIGN_3D_ID, design3dIdField);

        return permissionFields;
    }

    private Map<String, DBColumnInfo> serviceAccessApplyTable() {
        Map<String, DBColumnInfo> accessApplyFields = new HashMap<String, DBColumnInfo>();

        accessApplyFields.put(ID, idColumn());

        accessApplyFields.put(MAP_ID, mapIdColumn());
        accessApplyFields.put(SERVICE_ID, serviceIdColumn(true));

        DBColumnInfo appIdField = new DBColumnInfo(APP_ID, 0, DBColumnInfo.ColumnType.INT, true);
        appIdField.isForeignKey = true;
        appIdField.fkRefTableName = "apps";
        appIdField.fkRefColumnName = ID;
        accessApplyFields.put(APP_ID, appIdField);
        accessApplyFields.put("registeredUser", new DBColumnInfo("registeredUser", 0, DBColumnInfo.ColumnType.STRING, true));

        accessApplyFields.put(CHECK_STATUS, new DBColumnInfo(CHECK_STATUS, 0, DBColumnInfo.ColumnType.STRING, true));
        accessApplyFields.put(VERIFY_REASON, new DBColumnInfo(VERIFY_REASON, 0, DBColumnInfo.ColumnType.TEXT, true));
        accessApplyFields.put(CHECK_USER, userFkColumn(CHECK_USER, true));
        accessApplyFields.put(OBJECT_INFO, new DBColumnInfo(OBJECT_INFO, 0, DBColumnInfo.ColumnType.TEXT, true));
        accessApplyFields.put(DEPARTMENT_ID, new DBColumnInfo(DEPARTMENT_ID, 0, DBColumnInfo.ColumnType.INT, true));
        accessApplyFields.put(NICKNAME, new DBColumnInfo(NICKNAME, 0, DBColumnInfo.ColumnType.STRING, true));
        accessApplyFields.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        accessApplyFields.put(CHECK_TIME, new DBColumnInfo(CHECK_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        return accessApplyFields;
    }

    /**
     * Key/value store: propertyname is a nullable STRING, propertyvalue a nullable TEXT, both
     * keyed by literals.
     */
    private Map<String, DBColumnInfo> propertiesTable() {
        Map<String, DBColumnInfo> propertiesFields = new HashMap<String, DBColumnInfo>();

        propertiesFields.put(ID, idColumn());

        propertiesFields.put("propertyname", new DBColumnInfo("propertyname", 0, DBColumnInfo.ColumnType.STRING, true));
        propertiesFields.put("propertyvalue", new DBColumnInfo("propertyvalue", 0, DBColumnInfo.ColumnType.TEXT, true));

        return propertiesFields;
    }

    /**
     * Uploaded data items. storageId and userName are required, and review state uses the
     * snake_case group.
     */
    private Map<String, DBColumnInfo> dataItemsTable() {
        Map<String, DBColumnInfo> dataitemFields = new HashMap<String, DBColumnInfo>();
        dataitemFields.put(ID, idColumn());
        // Non-null storage id; store_files declares the same non-null STRING column.
        dataitemFields.put(STORAGE_ID, new DBColumnInfo(STORAGE_ID, 0, DBColumnInfo.ColumnType.STRING, false));
        dataitemFields.put(USER_NAME, defaultUserNameColumn());
        dataitemFields.put(FILE_NAME, new DBColumnInfo(FILE_NAME, 0, DBColumnInfo.ColumnType.STRING, true));
        dataitemFields.put(DESCRIPTION, new DBColumnInfo(DESCRIPTION, 0, DBColumnInfo.ColumnType.TEXT, true));
        dataitemFields.put(THUMBNAIL, new DBColumnInfo(THUMBNAIL, 0, DBColumnInfo.ColumnType.TEXT, true));
        dataitemFields.put(SIZE, new DBColumnInfo(SIZE, 0, DBColumnInfo.ColumnType.INT, true));
        dataitemFields.put(TYPE, new DBColumnInfo(TYPE, 0, DBColumnInfo.ColumnType.STRING, true));
        // serviceId is a STRING here, unlike the INT used in most other tables, and carries no
        // reference to services.
        dataitemFields.put(SERVICE_ID, new DBColumnInfo(SERVICE_ID, 0, DBColumnInfo.ColumnType.STRING, true));
        dataitemFields.put(SERVICE_STATUS, new DBColumnInfo(SERVICE_STATUS, 0, DBColumnInfo.ColumnType.STRING, true));
        dataitemFields.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        dataitemFields.put("lastModfiedTime", new DBColumnInfo("lastModfiedTime", 0, DBColumnInfo.ColumnType.LONG, true));
        dataitemFields.put("coordType", new DBColumnInfo("coordType", 0, DBColumnInfo.ColumnType.STRING, true));
        dataitemFields.put(STATUS, new DBColumnInfo(STATUS, 0, DBColumnInfo.ColumnType.STRING, true));
        dataitemFields.put(MD5, new DBColumnInfo(MD5, 0, DBColumnInfo.ColumnType.STRING, true));
        dataitemFields.put(DATA_META_INFO, new DBColumnInfo(DATA_META_INFO, 0, DBColumnInfo.ColumnType.TEXT, true));
        dataitemFields.put(LAST_PUSHED_NODE_ID, new DBColumnInfo(LAST_PUSHED_NODE_ID, 0, DBColumnInfo.ColumnType.STRING, true));
        //审核
        dataitemFields.put(CHECK_STATUS_SNAKE, new DBColumnInfo(CHECK_STATUS_SNAKE, 0, DBColumnInfo.ColumnType.STRING, false, "'SUCCESSFUL'"));
        // The snake_case review group repeats with the same types and nullability in scenes,
        // insightsworkspaces, fillCommonColumns, gpa_model and design_3d. check_status is non-null
        // with the 'SUCCESSFUL' argument, and check_user is a plain STRING, not a user_infos
        // reference.
        dataitemFields.put(CHECK_USER_SNAKE, new DBColumnInfo(CHECK_USER_SNAKE, 0, DBColumnInfo.ColumnType.STRING, true));
        dataitemFields.put(CHECK_TIME_SNAKE, new DBColumnInfo(CHECK_TIME_SNAKE, 0, DBColumnInfo.ColumnType.LONG, true));
        dataitemFields.put(VERIFY_REASON_SNAKE, new DBColumnInfo(VERIFY_REASON_SNAKE, 0, DBColumnInfo.ColumnType.TEXT, true));
        return dataitemFields;
    }

    /**
     * Per-file check results keyed by the non-null MD5 and dataType; checkStatus and checkMsg are
     * nullable STRING.
     */
    private Map<String, DBColumnInfo> dataItemCheckInfoTable() {
        Map<String, DBColumnInfo> checkInfoFields = new HashMap<String, DBColumnInfo>();
        checkInfoFields.put(ID, idColumn());
        DBColumnInfo md5Field = new DBColumnInfo(MD5, 0, DBColumnInfo.ColumnType.STRING, false);
        checkInfoFields.put(MD5, md5Field);
        DBColumnInfo dataTypeField = new DBColumnInfo(DATA_TYPE, 0, DBColumnInfo.ColumnType.STRING, false);
        checkInfoFields.put(DATA_TYPE, dataTypeField);
        checkInfoFields.put(CHECK_STATUS, new DBColumnInfo(CHECK_STATUS, 0, DBColumnInfo.ColumnType.STRING, true));
        checkInfoFields.put(CHECK_MSG, new DBColumnInfo(CHECK_MSG, 0, DBColumnInfo.ColumnType.STRING, true));
        return checkInfoFields;
    }

    /**
     * Same shape as dataitemcheckinfo plus a non-null serviceType.
     */
    private Map<String, DBColumnInfo> dataItemServicesCheckInfoTable() {
        Map<String, DBColumnInfo> checkInfoFields = new HashMap<String, DBColumnInfo>();
        checkInfoFields.put(ID, idColumn());
        DBColumnInfo md5Field = new DBColumnInfo(MD5, 0, DBColumnInfo.ColumnType.STRING, false);
        checkInfoFields.put(MD5, md5Field);
        DBColumnInfo dataTypeField = new DBColumnInfo(DATA_TYPE, 0, DBColumnInfo.ColumnType.STRING, false);
        checkInfoFields.put(DATA_TYPE, dataTypeField);
        DBColumnInfo serviceTypeField = new DBColumnInfo(SERVICE_TYPE, 0, DBColumnInfo.ColumnType.STRING, false);
        checkInfoFields.put(SERVICE_TYPE, serviceTypeField);
        checkInfoFields.put(CHECK_STATUS, new DBColumnInfo(CHECK_STATUS, 0, DBColumnInfo.ColumnType.STRING, true));
        checkInfoFields.put(CHECK_MSG, new DBColumnInfo(CHECK_MSG, 0, DBColumnInfo.ColumnType.STRING, true));
        return checkInfoFields;
    }

    /**
     * Services published from data items. dataId is an optional reference to dataitems.id, while
     * serviceID, serviceNode, serviceType and serviceStatus are required.
     */
    private Map<String, DBColumnInfo> dataItemServicesTable() {
        Map<String, DBColumnInfo> serviceItemFields = new HashMap<String, DBColumnInfo>();
        serviceItemFields.put(ID, idColumn());

        DBColumnInfo dataItemIdFiled = new DBColumnInfo(DATA_ID, 0, DBColumnInfo.ColumnType.INT, true);
        dataItemIdFiled.isForeignKey = true;
        dataItemIdFiled.fkRefTableName = "dataitems";
        dataItemIdFiled.fkRefColumnName = ID;
        serviceItemFields.put(DATA_ID, dataItemIdFiled);
        // serviceID has no constant and differs from SERVICE_ID only in the case of its last
        // letter, so the two are distinct map keys; here it is a non-null STRING.
        serviceItemFields.put("serviceID", new DBColumnInfo("serviceID", 0, DBColumnInfo.ColumnType.STRING, false));
        serviceItemFields.put(SERVICE_NODE, new DBColumnInfo(SERVICE_NODE, 0, DBColumnInfo.ColumnType.STRING, false));
        serviceItemFields.put(SERVICE_NAME, new DBColumnInfo(SERVICE_NAME, 0, DBColumnInfo.ColumnType.STRING, true));
        serviceItemFields.put(SERVICE_TYPE, new DBColumnInfo(SERVICE_TYPE, 0, DBColumnInfo.ColumnType.STRING, false));
        serviceItemFields.put(SERVICE_STATUS, new DBColumnInfo(SERVICE_STATUS, 0, DBColumnInfo.ColumnType.STRING, false));
        serviceItemFields.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        serviceItemFields.put(UPDATE_TIME, new DBColumnInfo(UPDATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        serviceItemFields.put("accessCount", new DBColumnInfo("accessCount", 0, DBColumnInfo.ColumnType.LONG, true));
        // editable is a non-null BOOLEAN, and accessCount above it is a nullable LONG.
        serviceItemFields.put("editable", new DBColumnInfo("editable", 0, DBColumnInfo.ColumnType.BOOLEAN, false));
        serviceItemFields.put(SERVICE_SETTING, new DBColumnInfo(SERVICE_SETTING, 0, DBColumnInfo.ColumnType.TEXT, true));

        return serviceItemFields;
    }

    /**
     * Groups. Unlike most resource tables, createTime and updateTime here are non-null, as are
     * isEnabled, isPublic, isNeedCheck, resourceSharer and the creator reference.
     */
    private Map<String, DBColumnInfo> groupInfosTable() {
        Map<String, DBColumnInfo> groupFields = new HashMap<String, DBColumnInfo>();
        groupFields.put(ID, idColumn());

        groupFields.put(GROUP_NAME, new DBColumnInfo(GROUP_NAME, 0, DBColumnInfo.ColumnType.STRING, false));
        groupFields.put("icon", new DBColumnInfo("icon", 0, DBColumnInfo.ColumnType.STRING, true));
        groupFields.put("isEnabled", new DBColumnInfo("isEnabled", 0, DBColumnInfo.ColumnType.BOOLEAN, false));
        groupFields.put("isPublic", new DBColumnInfo("isPublic", 0, DBColumnInfo.ColumnType.BOOLEAN, false));
        groupFields.put(DESCRIPTION, new DBColumnInfo(DESCRIPTION, 0, DBColumnInfo.ColumnType.TEXT, true));
        groupFields.put("resourceSharer", new DBColumnInfo("resourceSharer", 0, DBColumnInfo.ColumnType.STRING, false));
        groupFields.put("isNeedCheck", new DBColumnInfo("isNeedCheck", 0, DBColumnInfo.ColumnType.BOOLEAN, false));

        // creator is a non-null STRING reference to user_infos.name, built inline.
        DBColumnInfo creatorFileld = new DBColumnInfo("creator", 0, DBColumnInfo.ColumnType.STRING, false);
        creatorFileld.isForeignKey = true;
        creatorFileld.fkRefTableName = "user_infos";
        creatorFileld.fkRefColumnName = NAME;
        groupFields.put("creator", creatorFileld);
        groupFields.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, false));
        groupFields.put(UPDATE_TIME, new DBColumnInfo(UPDATE_TIME, 0, DBColumnInfo.ColumnType.LONG, false));

        return groupFields;
    }

    /**
     * Group membership: groupId, groupRole, userName, joinTime and roleUpdateTime are all
     * required, and only memberDescription may be null.
     */
    private Map<String, DBColumnInfo> groupMembersTable() {
        Map<String, DBColumnInfo> groupMemberFields = new HashMap<String, DBColumnInfo>();
        groupMemberFields.put(ID, idColumn());

        DBColumnInfo groupIdField = new DBColumnInfo(GROUP_ID, 0, DBColumnInfo.ColumnType.INT, false);
        groupIdField.isForeignKey = true;
        groupIdField.fkRefTableName = "groupinfos";
        groupIdField.fkRefColumnName = ID;
        groupMemberFields.put(GROUP_ID, groupIdField);

        // groupRole has no constant and is a non-null STRING.
        groupMemberFields.put("groupRole", new DBColumnInfo("groupRole", 0, DBColumnInfo.ColumnType.STRING, false));

        DBColumnInfo userNameField = new DBColumnInfo(USER_NAME, 0, DBColumnInfo.ColumnType.STRING, false);
        userNameField.isForeignKey = true;
        userNameField.fkRefTableName = "user_infos";
        userNameField.fkRefColumnName = NAME;
        groupMemberFields.put(USER_NAME, userNameField);

        groupMemberFields.put("memberDescription", new DBColumnInfo("memberDescription", 0, DBColumnInfo.ColumnType.TEXT, true));

        groupMemberFields.put(JOIN_TIME, new DBColumnInfo(JOIN_TIME, 0, DBColumnInfo.ColumnType.LONG, false));
        groupMemberFields.put("roleUpdateTime", new DBColumnInfo("roleUpdateTime", 0, DBColumnInfo.ColumnType.LONG, false));
        return groupMemberFields;
    }

    /**
     * Requests to join a group. The reviewer is required here, unlike resource_apply_info, whose
     * checkUser is nullable; checkTime stays nullable while applyTime is required.
     */
    private Map<String, DBColumnInfo> groupApplyInfoTable() {
        Map<String, DBColumnInfo> groupApplyInfoFields = new HashMap<String, DBColumnInfo>();
        groupApplyInfoFields.put(ID, idColumn());

        DBColumnInfo groupIdField = new DBColumnInfo(GROUP_ID, 0, DBColumnInfo.ColumnType.INT, false);
        groupIdField.isForeignKey = true;
        groupIdField.fkRefTableName = "groupinfos";
        groupIdField.fkRefColumnName = ID;
        groupApplyInfoFields.put(GROUP_ID, groupIdField);

        DBColumnInfo applicantField = new DBColumnInfo(APPLICANT, 0, DBColumnInfo.ColumnType.STRING, false);
        applicantField.isForeignKey = true;
        applicantField.fkRefTableName = "user_infos";
        applicantField.fkRefColumnName = NAME;
        groupApplyInfoFields.put(APPLICANT, applicantField);

        groupApplyInfoFields.put(APPLY_REASON, new DBColumnInfo(APPLY_REASON, 0, DBColumnInfo.ColumnType.TEXT, true));
        groupApplyInfoFields.put(CHECK_STATUS, new DBColumnInfo(CHECK_STATUS, 0, DBColumnInfo.ColumnType.STRING, false));

        DBColumnInfo checkUserField = new DBColumnInfo(CHECK_USER, 0, DBColumnInfo.ColumnType.STRING, false);
        checkUserField.isForeignKey = true;
        checkUserField.fkRefTableName = "user_infos";
        checkUserField.fkRefColumnName = NAME;
        groupApplyInfoFields.put(CHECK_USER, checkUserField);

        groupApplyInfoFields.put(CHECK_INFO, new DBColumnInfo(CHECK_INFO, 0, DBColumnInfo.ColumnType.TEXT, true));

        groupApplyInfoFields.put(APPLY_TIME, new DBColumnInfo(APPLY_TIME, 0, DBColumnInfo.ColumnType.LONG, false));
        groupApplyInfoFields.put(CHECK_TIME, new DBColumnInfo(CHECK_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        return groupApplyInfoFields;
    }

    /**
     * Group invitations, with two references to user_infos.name: inviter and invitee.
     * feedbackStatus and inviteTime are required; inviteReason, feedbackInfo and feedbackTime are
     * nullable.
     */
    private Map<String, DBColumnInfo> groupInviteInfoTable() {
        Map<String, DBColumnInfo> groupInviteInfoFields = new HashMap<String, DBColumnInfo>();
        groupInviteInfoFields.put(ID, idColumn());

        DBColumnInfo groupIdField = new DBColumnInfo(GROUP_ID, 0, DBColumnInfo.ColumnType.INT, false);
        groupIdField.isForeignKey = true;
        groupIdField.fkRefTableName = "groupinfos";
        groupIdField.fkRefColumnName = ID;
        groupInviteInfoFields.put(GROUP_ID, groupIdField);

        // inviter and invitee are separate columns pointing at the same user_infos.name column,
        // each built inline and non-null.
        DBColumnInfo inviterField = new DBColumnInfo("inviter", 0, DBColumnInfo.ColumnType.STRING, false);
        inviterField.isForeignKey = true;
        inviterField.fkRefTableName = "user_infos";
        inviterField.fkRefColumnName = NAME;
        groupInviteInfoFields.put("inviter", inviterField);

        DBColumnInfo inviteeField = new DBColumnInfo("invitee", 0, DBColumnInfo.ColumnType.STRING, false);
        inviteeField.isForeignKey = true;
        inviteeField.fkRefTableName = "user_infos";
        inviteeField.fkRefColumnName = NAME;
        groupInviteInfoFields.put("invitee", inviteeField);

        groupInviteInfoFields.put("inviteReason", new DBColumnInfo("inviteReason", 0, DBColumnInfo.ColumnType.TEXT, true));
        groupInviteInfoFields.put("feedbackStatus", new DBColumnInfo("feedbackStatus", 0, DBColumnInfo.ColumnType.STRING, false));

        groupInviteInfoFields.put("feedbackInfo", new DBColumnInfo("feedbackInfo", 0, DBColumnInfo.ColumnType.TEXT, true));

        groupInviteInfoFields.put("inviteTime", new DBColumnInfo("inviteTime", 0, DBColumnInfo.ColumnType.LONG, false));
        groupInviteInfoFields.put("feedbackTime", new DBColumnInfo("feedbackTime", 0, DBColumnInfo.ColumnType.LONG, true));
        return groupInviteInfoFields;
    }

    /**
     * Per-visit map records: a required reference to maps and an optional userName built by
     * userNameColumn(true).
     */
    private Map<String, DBColumnInfo> mapVisitDetailTable() {
        Map<String, DBColumnInfo> mapVisitDetailsFields = new HashMap<String, DBColumnInfo>();

        mapVisitDetailsFields.put(ID, idColumn());

        mapVisitDetailsFields.put(USER_NAME, userNameColumn(true));

        mapVisitDetailsFields.put(REMOTE_ADDRESS, new DBColumnInfo(REMOTE_ADDRESS, 0, DBColumnInfo.ColumnType.STRING, true));
        DBColumnInfo mapIdField = new DBColumnInfo(MAP_ID, 0, DBColumnInfo.ColumnType.INT, false);
        mapIdField.isForeignKey = true;
        mapIdField.fkRefTableName = "maps";
        mapIdField.fkRefColumnName = ID;
        mapVisitDetailsFields.put(MAP_ID, mapIdField);

        mapVisitDetailsFields.put("visitTime", new DBColumnInfo("visitTime", 0, DBColumnInfo.ColumnType.LONG, true));
        return mapVisitDetailsFields;
    }

    /**
     * Notifications. receiver is a non-null reference to user_infos.name, and objectType with
     * objectId name the related object without a foreign key.
     */
    private Map<String, DBColumnInfo> messageTable() {
        Map<String, DBColumnInfo> messageFields = new HashMap<String, DBColumnInfo>();

        messageFields.put(ID, idColumn());

        DBColumnInfo receiverField = new DBColumnInfo("receiver", 0, DBColumnInfo.ColumnType.STRING, false);
        receiverField.isForeignKey = true;
        receiverField.fkRefTableName = "user_infos";
        receiverField.fkRefColumnName = NAME;
        messageFields.put("receiver", receiverField);

        messageFields.put(TYPE, new DBColumnInfo(TYPE, 0, DBColumnInfo.ColumnType.STRING, false));
        messageFields.put(STATUS, new DBColumnInfo(STATUS, 0, DBColumnInfo.ColumnType.STRING, false));
        messageFields.put("objectType", new DBColumnInfo("objectType", 0, DBColumnInfo.ColumnType.STRING, false));
        messageFields.put("objectId", new DBColumnInfo("objectId", 0, DBColumnInfo.ColumnType.INT, false));
        // objectInfo is LONGTEXT here but TEXT in other tables that declare the same name.
        messageFields.put(OBJECT_INFO, new DBColumnInfo(OBJECT_INFO, 0, DBColumnInfo.ColumnType.LONGTEXT, true));
        messageFields.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, false));
        messageFields.put(UPDATE_TIME, new DBColumnInfo(UPDATE_TIME, 0, DBColumnInfo.ColumnType.LONG, false));

        return messageFields;
    }

    /**
     * 3D scenes: createTime and updateTime are non-null, and review state uses the snake_case
     * group.
     */
    private Map<String, DBColumnInfo> scenesTable() {
        Map<String, DBColumnInfo> sceneInfoFields = new HashMap<String, DBColumnInfo>();
        sceneInfoFields.put(ID, idColumn());

        sceneInfoFields.put(NAME, new DBColumnInfo(NAME, 0, DBColumnInfo.ColumnType.STRING, true));
        sceneInfoFields.put(URL, new DBColumnInfo(URL, 0, DBColumnInfo.ColumnType.TEXT, true));
        sceneInfoFields.put(DESCRIPTION, new DBColumnInfo(DESCRIPTION, 0, DBColumnInfo.ColumnType.TEXT, true));
        sceneInfoFields.put(VISIT_COUNT, new DBColumnInfo(VISIT_COUNT, 0, DBColumnInfo.ColumnType.INT, true));
        sceneInfoFields.put(USER_NAME, defaultUserNameColumn());
        sceneInfoFields.put(THUMBNAIL, new DBColumnInfo(THUMBNAIL, 0, DBColumnInfo.ColumnType.TEXT, true));
        sceneInfoFields.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, false));
        sceneInfoFields.put(UPDATE_TIME, new DBColumnInfo(UPDATE_TIME, 0, DBColumnInfo.ColumnType.LONG, false));
        // CONTENT_ALT gives the key "content", declared TEXT here while insightsworkspaces and
        // fillCommonColumns use LONGTEXT.
        sceneInfoFields.put(CONTENT_ALT, new DBColumnInfo(CONTENT_ALT, 0, DBColumnInfo.ColumnType.TEXT, true));
        //审核
        sceneInfoFields.put(CHECK_STATUS_SNAKE, new DBColumnInfo(CHECK_STATUS_SNAKE, 0, DBColumnInfo.ColumnType.STRING, false, "'SUCCESSFUL'"));
        sceneInfoFields.put(CHECK_USER_SNAKE, new DBColumnInfo(CHECK_USER_SNAKE, 0, DBColumnInfo.ColumnType.STRING, true));
        sceneInfoFields.put(CHECK_TIME_SNAKE, new DBColumnInfo(CHECK_TIME_SNAKE, 0, DBColumnInfo.ColumnType.LONG, true));
        sceneInfoFields.put(VERIFY_REASON_SNAKE, new DBColumnInfo(VERIFY_REASON_SNAKE, 0, DBColumnInfo.ColumnType.TEXT, true));
        return sceneInfoFields;
    }

    /**
     * Scene list of a service: a nullable services reference via serviceIdColumn(true) plus
     * nullable sceneName and sceneUrl.
     */
    private Map<String, DBColumnInfo> serviceSceneListTable() {
        Map<String, DBColumnInfo> serviceSceneListFields = new HashMap<String, DBColumnInfo>();

        serviceSceneListFields.put(ID, idColumn());

        serviceSceneListFields.put(SERVICE_ID, serviceIdColumn(true));

        serviceSceneListFields.put(SCENE_NAME, new DBColumnInfo(SCENE_NAME, 0, DBColumnInfo.ColumnType.STRING, true));
        serviceSceneListFields.put(SCENE_URL, new DBColumnInfo(SCENE_URL, 0, DBColumnInfo.ColumnType.TEXT, true));
        return serviceSceneListFields;
    }

    /**
     * Directories: dirCreator is a required reference to user_infos.name, and dirName and dirType
     * are required; the remaining columns are nullable.
     */
    private Map<String, DBColumnInfo> directoryInfosTable() {
        Map<String, DBColumnInfo> directoryInfoFields = new HashMap<String, DBColumnInfo>();
        directoryInfoFields.put(ID, idColumn());

        DBColumnInfo dirCreatorField = new DBColumnInfo("dirCreator", 0, DBColumnInfo.ColumnType.STRING, false);
        dirCreatorField.isForeignKey = true;
        dirCreatorField.fkRefTableName = "user_infos";
        dirCreatorField.fkRefColumnName = NAME;
        directoryInfoFields.put("dirCreator", dirCreatorField);

        directoryInfoFields.put(DIR_NAME, new DBColumnInfo(DIR_NAME, 0, DBColumnInfo.ColumnType.STRING, false));
        directoryInfoFields.put("dirType", new DBColumnInfo("dirType", 0, DBColumnInfo.ColumnType.STRING, false));
        directoryInfoFields.put("icon", new DBColumnInfo("icon", 0, DBColumnInfo.ColumnType.STRING, true));
        directoryInfoFields.put(DESCRIPTION, new DBColumnInfo(DESCRIPTION, 0, DBColumnInfo.ColumnType.TEXT, true));
        directoryInfoFields.put("dirLevel", new DBColumnInfo("dirLevel", 0, DBColumnInfo.ColumnType.INT, true));
        // parentDirId is a nullable INT with no reference set, even though it names another row of
        // the same table.
        directoryInfoFields.put("parentDirId", new DBColumnInfo("parentDirId", 0, DBColumnInfo.ColumnType.INT, true));
        directoryInfoFields.put(WEIGHT, new DBColumnInfo(WEIGHT, 0, DBColumnInfo.ColumnType.INT, true));
        directoryInfoFields.put("isPersonal", new DBColumnInfo("isPersonal", 0, DBColumnInfo.ColumnType.BOOLEAN, true));
        directoryInfoFields.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        directoryInfoFields.put(UPDATE_TIME, new DBColumnInfo(UPDATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));

        return directoryInfoFields;
    }

    /**
     * Links a directory to a resource: dirId is a nullable reference to directoryinfos.id, and
     * resourceId is a required INT without a foreign key.
     */
    private Map<String, DBColumnInfo> directoryResourcesTable() {
        Map<String, DBColumnInfo> directoryResourcesFields = new HashMap<String, DBColumnInfo>();
        directoryResourcesFields.put(ID, idColumn());

        DBColumnInfo dirIdField = new DBColumnInfo(DIR_ID, 0, DBColumnInfo.ColumnType.INT, true);
        dirIdField.isForeignKey = true;
        dirIdField.fkRefTableName = "directoryinfos";
        dirIdField.fkRefColumnName = ID;
        directoryResourcesFields.put(DIR_ID, dirIdField);

        directoryResourcesFields.put(RESOURCE_ID, new DBColumnInfo(RESOURCE_ID, 0, DBColumnInfo.ColumnType.INT, false));

        return directoryResourcesFields;
    }

    /**
     * Module permissions by role: roleName and permission are both required STRING columns.
     */
    private Map<String, DBColumnInfo> managerModulePermissionsTable() {
        Map<String, DBColumnInfo> managerModuleFields = new HashMap<String, DBColumnInfo>();
        managerModuleFields.put(ID, idColumn());
        managerModuleFields.put(ROLE_NAME, new DBColumnInfo(ROLE_NAME, 0, DBColumnInfo.ColumnType.STRING, false));
        managerModuleFields.put(PERMISSION, new DBColumnInfo(PERMISSION, 0, DBColumnInfo.ColumnType.STRING, false));
        return managerModuleFields;
    }

    /**
     * Department tree. parentId is a nullable INT and childIds a STRING, neither with a foreign
     * key; orderNum is a nullable INT.
     */
    private Map<String, DBColumnInfo> departmentNodesTable() {
        Map<String, DBColumnInfo> departmentNodesFields = new HashMap<String, DBColumnInfo>();
        departmentNodesFields.put(ID, idColumn());
        departmentNodesFields.put(NAME, new DBColumnInfo(NAME, 0, DBColumnInfo.ColumnType.STRING, false));
        departmentNodesFields.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        departmentNodesFields.put("parentId", new DBColumnInfo("parentId", 0, DBColumnInfo.ColumnType.INT, true));
        departmentNodesFields.put("childIds", new DBColumnInfo("childIds", 0, DBColumnInfo.ColumnType.STRING, true));
        departmentNodesFields.put("orderNum", new DBColumnInfo("orderNum", 0, DBColumnInfo.ColumnType.INT, true));

        return departmentNodesFields;
    }

    /**
     * Department membership: a required department reference from departmentIdColumn and a
     * required owner reference from defaultUserNameColumn.
     */
    private Map<String, DBColumnInfo> departmentMembersTable() {
        Map<String, DBColumnInfo> departmentMemberFields = new HashMap<String, DBColumnInfo>();
        departmentMemberFields.put(ID, idColumn());
        departmentMemberFields.put(DEPARTMENT_ID, departmentIdColumn());
        departmentMemberFields.put(USER_NAME, defaultUserNameColumn());

        return departmentMemberFields;
    }

    /**
     * Returns a fresh non-null INT reference to departmentnodes.id each call; permission builds
     * its own nullable version instead.
     */
    private DBColumnInfo departmentIdColumn() {
        DBColumnInfo departmentIdField = new DBColumnInfo(DEPARTMENT_ID, 0, DBColumnInfo.ColumnType.INT, false);
        departmentIdField.isForeignKey = true;
        departmentIdField.fkRefTableName = "departmentnodes";
        departmentIdField.fkRefColumnName = ID;
        return departmentIdField;
    }

    /**
     * Same three columns as departmentmembers, built by the same helpers.
     */
    private Map<String, DBColumnInfo> departmentAdminsTable() {
        Map<String, DBColumnInfo> departmentAdminFields = new HashMap<String, DBColumnInfo>();
        departmentAdminFields.put(ID, idColumn());
        departmentAdminFields.put(DEPARTMENT_ID, departmentIdColumn());
        departmentAdminFields.put(USER_NAME, defaultUserNameColumn());

        return departmentAdminFields;
    }

    /**
     * Access keys. keyCode, serviceIds, clientType and limitation are required, while name,
     * keyType and expiration are optional.
     */
    private Map<String, DBColumnInfo> keyCodesTable() {
        Map<String, DBColumnInfo> keyCodesFields = new HashMap<String, DBColumnInfo>();

        keyCodesFields.put(ID, idColumn());

        keyCodesFields.put(NAME, new DBColumnInfo(NAME, 0, DBColumnInfo.ColumnType.STRING, true));
        keyCodesFields.put(KEY_CODE, new DBColumnInfo(KEY_CODE, 0, DBColumnInfo.ColumnType.STRING, false));
        keyCodesFields.put(USER_NAME, defaultUserNameColumn());
        keyCodesFields.put(SERVICE_IDS, new DBColumnInfo(SERVICE_IDS, 0, DBColumnInfo.ColumnType.STRING, false));
        keyCodesFields.put(CLIENT_TYPE, new DBColumnInfo(CLIENT_TYPE, 0, DBColumnInfo.ColumnType.STRING, false));
        keyCodesFields.put(LIMITATION, new DBColumnInfo(LIMITATION, 0, DBColumnInfo.ColumnType.STRING, false));
        keyCodesFields.put(KEY_TYPE, new DBColumnInfo(KEY_TYPE, 0, DBColumnInfo.ColumnType.STRING, true));
        keyCodesFields.put(EXPIRATION, new DBColumnInfo(EXPIRATION, 0, DBColumnInfo.ColumnType.LONG, true));
        keyCodesFields.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        keyCodesFields.put(UPDATE_TIME, new DBColumnInfo(UPDATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        // visitCount is LONG here, unlike the INT in most resource tables, and receives
        // Integer.valueOf(0) as the fifth constructor argument.
        keyCodesFields.put(VISIT_COUNT, new DBColumnInfo(VISIT_COUNT, 0, DBColumnInfo.ColumnType.LONG, true, Integer.valueOf(0)));

        return keyCodesFields;
    }

    /**
     * Per-user limits: maxKeySum and maxDataCapacity are required INT columns, and theme is an
     * optional STRING.
     */
    private Map<String, DBColumnInfo> userExtensionTable() {
        Map<String, DBColumnInfo> userExtensionFields = new HashMap<String, DBColumnInfo>();

        userExtensionFields.put(ID, idColumn());

        userExtensionFields.put(USER_NAME, defaultUserNameColumn());
        userExtensionFields.put(MAX_KEY_SUM, new DBColumnInfo(MAX_KEY_SUM, 0, DBColumnInfo.ColumnType.INT, false));
        userExtensionFields.put(MAX_DATA_CAPACITY, new DBColumnInfo(MAX_DATA_CAPACITY, 0, DBColumnInfo.ColumnType.INT, false));
        userExtensionFields.put(THEME, new DBColumnInfo(THEME, 0, DBColumnInfo.ColumnType.STRING, true));
        return userExtensionFields;
    }

    /**
     * Proxy access log. Almost every column is required; only responseTime and errorMsg may be
     * null. Key and service identity are stored as plain values without foreign keys.
     */
    private Map<String, DBColumnInfo> proxyServiceAccessRecordsTable() {
        Map<String, DBColumnInfo> proxyAccessFields = new HashMap<String, DBColumnInfo>();

        proxyAccessFields.put(ID, idColumn());

        proxyAccessFields.put(USER_NAME, defaultUserNameColumn());

        proxyAccessFields.put(REMOTE_ADDRESS, new DBColumnInfo(REMOTE_ADDRESS, 0, DBColumnInfo.ColumnType.STRING, false));
        proxyAccessFields.put(TIME, new DBColumnInfo(TIME, 0, DBColumnInfo.ColumnType.LONG, false));
        proxyAccessFields.put(METHOD, new DBColumnInfo(METHOD, 0, DBColumnInfo.ColumnType.STRING, false));
        proxyAccessFields.put(REQUEST_URL, new DBColumnInfo(REQUEST_URL, 0, DBColumnInfo.ColumnType.STRING, false));
        proxyAccessFields.put(QUERY_STRING, new DBColumnInfo(QUERY_STRING, 0, DBColumnInfo.ColumnType.STRING, false));
        proxyAccessFields.put(RESPONSE_CODE, new DBColumnInfo(RESPONSE_CODE, 0, DBColumnInfo.ColumnType.INT, false));
        proxyAccessFields.put(RESPONSE_TIME, new DBColumnInfo(RESPONSE_TIME, 0, DBColumnInfo.ColumnType.INT, true));
        proxyAccessFields.put(ERROR_MSG, new DBColumnInfo(ERROR_MSG, 0, DBColumnInfo.ColumnType.STRING, true));
        // keyId is a plain INT, and keyName and keyCode are copied beside it as text rather than
        // looked up through a reference.
        proxyAccessFields.put(KEY_ID, new DBColumnInfo(KEY_ID, 0, DBColumnInfo.ColumnType.INT, false));
        proxyAccessFields.put(KEY_NAME, new DBColumnInfo(KEY_NAME, 0, DBColumnInfo.ColumnType.STRING, false));
        proxyAccessFields.put(KEY_CODE, new DBColumnInfo(KEY_CODE, 0, DBColumnInfo.ColumnType.STRING, false));

        // serviceId is a plain required INT, stored with the service name and link page copied
        // next to it.
        proxyAccessFields.put(SERVICE_ID, new DBColumnInfo(SERVICE_ID, 0, DBColumnInfo.ColumnType.INT, false));
        proxyAccessFields.put(SERVICE_NAME, new DBColumnInfo(SERVICE_NAME, 0, DBColumnInfo.ColumnType.STRING, false));
        proxyAccessFields.put(SERVICE_LINK_PAGE, new DBColumnInfo(SERVICE_LINK_PAGE, 0, DBColumnInfo.ColumnType.STRING, false));

        return proxyAccessFields;
    }

    /**
     * Operation log: type, time, isSuccess, detail and comment are all required; time is LONG.
     */
    private Map<String, DBColumnInfo> operationRecordTable() {
        Map<String, DBColumnInfo> operationRecordFields = new HashMap<String, DBColumnInfo>();

        operationRecordFields.put(ID, idColumn());

        operationRecordFields.put(TYPE, new DBColumnInfo(TYPE, 0, DBColumnInfo.ColumnType.STRING, false));
        operationRecordFields.put(TIME, new DBColumnInfo(TIME, 0, DBColumnInfo.ColumnType.LONG, false));
        operationRecordFields.put(IS_SUCCESS, new DBColumnInfo(IS_SUCCESS, 0, DBColumnInfo.ColumnType.BOOLEAN, false));
        operationRecordFields.put(DETAIL, new DBColumnInfo(DETAIL, 0, DBColumnInfo.ColumnType.STRING, false));
        operationRecordFields.put(COMMENT, new DBColumnInfo(COMMENT, 0, DBColumnInfo.ColumnType.STRING, false));

        return operationRecordFields;
    }

    /**
     * Named service groups: name, userName and caption are all required.
     */
    private Map<String, DBColumnInfo> serviceGroupTable() {
        Map<String, DBColumnInfo> serviceGroupFields = new HashMap<String, DBColumnInfo>();

        serviceGroupFields.put(ID, idColumn());

        serviceGroupFields.put(NAME, new DBColumnInfo(NAME, 0, DBColumnInfo.ColumnType.STRING, false));
        serviceGroupFields.put(USER_NAME, defaultUserNameColumn());
        serviceGroupFields.put(CAPTION, new DBColumnInfo(CAPTION, 0, DBColumnInfo.ColumnType.STRING, false));

        return serviceGroupFields;
    }

    /**
     * Join table linking services and service groups; both columns are required foreign keys,
     * built inline.
     */
    private Map<String, DBColumnInfo> serviceServiceGroupTable() {
        Map<String, DBColumnInfo> ssgFields = new HashMap<String, DBColumnInfo>();

        ssgFields.put(ID, idColumn());

        DBColumnInfo serviceIdField = new DBColumnInfo(SERVICE_ID, 0, DBColumnInfo.ColumnType.INT, false);
        serviceIdField.isForeignKey = true;
        serviceIdField.fkRefTableName = "services";
        serviceIdField.fkRefColumnName = ID;
        ssgFields.put(SERVICE_ID, serviceIdField);

        DBColumnInfo serviceGroupIdField = new DBColumnInfo(SERVICE_GROUP_ID, 0, DBColumnInfo.ColumnType.INT, false);
        serviceGroupIdField.isForeignKey = true;
        serviceGroupIdField.fkRefTableName = "servicegroup";
        serviceGroupIdField.fkRefColumnName = ID;
        ssgFields.put(SERVICE_GROUP_ID, serviceGroupIdField);

        return ssgFields;
    }

    /**
     * Per-user access counter for a service within a service group. Both ids are required foreign
     * keys, and count and maxCount are required INT columns.
     */
    private Map<String, DBColumnInfo> accessCountTable() {
        Map<String, DBColumnInfo> accessCountFields = new HashMap<String, DBColumnInfo>();

        accessCountFields.put(ID, idColumn());

        accessCountFields.put(USER_NAME, defaultUserNameColumn());

        DBColumnInfo serviceGroupIdField = new DBColumnInfo(SERVICE_GROUP_ID, 0, DBColumnInfo.ColumnType.INT, false);
        serviceGroupIdField.isForeignKey = true;
        serviceGroupIdField.fkRefTableName = "servicegroup";
        serviceGroupIdField.fkRefColumnName = ID;
        accessCountFields.put(SERVICE_GROUP_ID, serviceGroupIdField);

        DBColumnInfo serviceIdField = new DBColumnInfo(SERVICE_ID, 0, DBColumnInfo.ColumnType.INT, false);
        serviceIdField.isForeignKey = true;
        serviceIdField.fkRefTableName = "services";
        serviceIdField.fkRefColumnName = ID;
        accessCountFields.put(SERVICE_ID, serviceIdField);

        accessCountFields.put(COUNT, new DBColumnInfo(COUNT, 0, DBColumnInfo.ColumnType.INT, false));
        accessCountFields.put(MAX_COUNT, new DBColumnInfo(MAX_COUNT, 0, DBColumnInfo.ColumnType.INT, false));

        return accessCountFields;
    }

    /**
     * Shortcut for a required owner column: userNameColumn(false) gives a non-null reference to
     * user_infos.name named userName.
     */
    private DBColumnInfo defaultUserNameColumn() {
        return userNameColumn(Boolean.valueOf(false));
    }

    /**
     * nullable is a boxed Boolean and is unboxed with booleanValue(), so passing null throws
     * NullPointerException. Each call builds a new DBColumnInfo.
     */
    private DBColumnInfo userNameColumn(Boolean nullable) {
        DBColumnInfo userNameField = new DBColumnInfo(USER_NAME, 0, DBColumnInfo.ColumnType.STRING, nullable.booleanValue());
        userNameField.isForeignKey = true;
        userNameField.fkRefTableName = "user_infos";
        userNameField.fkRefColumnName = NAME;
        return userNameField;
    }

    /**
     * 3D layers of a scene: sceneId, title, name, layerType and isVisible are required; url,
     * zIndex, type and thumbnail are optional.
     */
    private Map<String, DBColumnInfo> layers3dTable() {
        Map<String, DBColumnInfo> layerInfoFields = new HashMap<String, DBColumnInfo>();

        layerInfoFields.put(ID, idColumn());

        DBColumnInfo sceneIdField = new DBColumnInfo(SCENE_ID, 0, DBColumnInfo.ColumnType.INT, false);
        sceneIdField.isForeignKey = true;
        sceneIdField.fkRefTableName = "scenes";
        sceneIdField.fkRefColumnName = ID;
        layerInfoFields.put(SCENE_ID, sceneIdField);

        layerInfoFields.put(TITLE, new DBColumnInfo(TITLE, 0, DBColumnInfo.ColumnType.STRING, false));
        layerInfoFields.put(NAME, new DBColumnInfo(NAME, 0, DBColumnInfo.ColumnType.STRING, false));
        layerInfoFields.put(URL, new DBColumnInfo(URL, 0, DBColumnInfo.ColumnType.TEXT, true));
        layerInfoFields.put(ZINDEX_CAMEL, new DBColumnInfo(ZINDEX_CAMEL, 0, DBColumnInfo.ColumnType.INT, true));
        layerInfoFields.put(LAYER_TYPE, new DBColumnInfo(LAYER_TYPE, 0, DBColumnInfo.ColumnType.STRING, false));
        layerInfoFields.put(IS_VISIBLE, new DBColumnInfo(IS_VISIBLE, 0, DBColumnInfo.ColumnType.BOOLEAN, false));
        layerInfoFields.put(TYPE, new DBColumnInfo(TYPE, 0, DBColumnInfo.ColumnType.STRING, true));
        layerInfoFields.put(THUMBNAIL, new DBColumnInfo(THUMBNAIL, 0, DBColumnInfo.ColumnType.TEXT, true));

        return layerInfoFields;
    }

    /**
     * Builder applications. The owner column is written inline but matches
     * defaultUserNameColumn(): a non-null STRING reference to user_infos.name.
     */
    private Map<String, DBColumnInfo> builderAppsTable() {
        Map<String, DBColumnInfo> builderAppFields = new HashMap<String, DBColumnInfo>();

        builderAppFields.put(ID, idColumn());
        DBColumnInfo bUserNameField = new DBColumnInfo(USER_NAME, 0, DBColumnInfo.ColumnType.STRING, false);
        bUserNameField.isForeignKey = true;
        bUserNameField.fkRefTableName = "user_infos";
        bUserNameField.fkRefColumnName = NAME;
        builderAppFields.put(USER_NAME, bUserNameField);
        builderAppFields.put(TITLE, new DBColumnInfo(TITLE, 0, DBColumnInfo.ColumnType.STRING, true));
        builderAppFields.put(DESCRIPTION, new DBColumnInfo(DESCRIPTION, 0, DBColumnInfo.ColumnType.TEXT, true));
        builderAppFields.put(VISIT_COUNT, new DBColumnInfo(VISIT_COUNT, 0, DBColumnInfo.ColumnType.INT, true));
        builderAppFields.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        builderAppFields.put(UPDATE_TIME, new DBColumnInfo(UPDATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        builderAppFields.put(CONFIG_INFO, new DBColumnInfo(CONFIG_INFO, 0, DBColumnInfo.ColumnType.TEXT, true));
        builderAppFields.put(BUILDER_SOURCE_TYPE, new DBColumnInfo(BUILDER_SOURCE_TYPE, 0, DBColumnInfo.ColumnType.TEXT, true));
        return builderAppFields;
    }

    /**
     * Login log. userName here is a required STRING with no reference to user_infos, unlike most
     * userName columns.
     */
    private Map<String, DBColumnInfo> userLoginInfosTable() {
        Map<String, DBColumnInfo> userLoginInfosFields = new HashMap<String, DBColumnInfo>();

        userLoginInfosFields.put(ID, idColumn());

        userLoginInfosFields.put(USER_NAME, new DBColumnInfo(USER_NAME, 0, DBColumnInfo.ColumnType.STRING, false));
        userLoginInfosFields.put(LOGIN_TIME, new DBColumnInfo(LOGIN_TIME, 0, DBColumnInfo.ColumnType.LONG, false));
        userLoginInfosFields.put(IP, new DBColumnInfo(IP, 0, DBColumnInfo.ColumnType.STRING, true));

        return userLoginInfosFields;
    }

    /**
     * Download records: required owner, remoteAddress and time, plus an optional reference to
     * dataitems.id.
     */
    private Map<String, DBColumnInfo> dataDownloadRecordsTable() {
        Map<String, DBColumnInfo> dataDownloadFields = new HashMap<String, DBColumnInfo>();

        dataDownloadFields.put(ID, idColumn());

        dataDownloadFields.put(USER_NAME, defaultUserNameColumn());
        dataDownloadFields.put(REMOTE_ADDRESS, new DBColumnInfo(REMOTE_ADDRESS, 0, DBColumnInfo.ColumnType.STRING, false));
        // time is INT here, whereas the proxy log and operation log use LONG for their time
        // columns.
        dataDownloadFields.put(TIME, new DBColumnInfo(TIME, 0, DBColumnInfo.ColumnType.INT, false));
        DBColumnInfo dataIdField = new DBColumnInfo(DATA_ID, 0, DBColumnInfo.ColumnType.INT, true);
        dataIdField.isForeignKey = true;
        dataIdField.fkRefTableName = "dataitems";
        dataIdField.fkRefColumnName = ID;
        dataDownloadFields.put(DATA_ID, dataIdField);
        return dataDownloadFields;
    }


    /**
     * Builds the same thirteen columns that fillCommonColumns produces, written out by hand: id,
     * name, a non-FK userName, description, the two timestamps, LONGTEXT content, visitCount,
     * thumbnail and the snake_case review group.
     */
    private Map<String, DBColumnInfo> insightsWorkspacesTable() {
        Map<String, DBColumnInfo> insightsWorkspaceFields = new HashMap<String, DBColumnInfo>();

        insightsWorkspaceFields.put(ID, idColumn());

        insightsWorkspaceFields.put(NAME, new DBColumnInfo(NAME, 0, DBColumnInfo.ColumnType.STRING, true));
        //不要外键
        insightsWorkspaceFields.put(USER_NAME, new DBColumnInfo(USER_NAME, 0, DBColumnInfo.ColumnType.STRING, false));
        insightsWorkspaceFields.put(DESCRIPTION, new DBColumnInfo(DESCRIPTION, 0, DBColumnInfo.ColumnType.TEXT, true));
        insightsWorkspaceFields.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        insightsWorkspaceFields.put(UPDATE_TIME, new DBColumnInfo(UPDATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        insightsWorkspaceFields.put(CONTENT_ALT, new DBColumnInfo(CONTENT_ALT, 0, DBColumnInfo.ColumnType.LONGTEXT, true));
        insightsWorkspaceFields.put(VISIT_COUNT, new DBColumnInfo(VISIT_COUNT, 0, DBColumnInfo.ColumnType.INT, true));
        insightsWorkspaceFields.put(THUMBNAIL, new DBColumnInfo(THUMBNAIL, 0, DBColumnInfo.ColumnType.TEXT, true));

        //审核
        insightsWorkspaceFields.put(CHECK_STATUS_SNAKE, new DBColumnInfo(CHECK_STATUS_SNAKE, 0, DBColumnInfo.ColumnType.STRING, false, "'SUCCESSFUL'"));
        insightsWorkspaceFields.put(CHECK_USER_SNAKE, new DBColumnInfo(CHECK_USER_SNAKE, 0, DBColumnInfo.ColumnType.STRING, true));
        insightsWorkspaceFields.put(CHECK_TIME_SNAKE, new DBColumnInfo(CHECK_TIME_SNAKE, 0, DBColumnInfo.ColumnType.LONG, true));
        insightsWorkspaceFields.put(VERIFY_REASON_SNAKE, new DBColumnInfo(VERIFY_REASON_SNAKE, 0, DBColumnInfo.ColumnType.TEXT, true));
        return insightsWorkspaceFields;
    }

    /**
     * Per-hour service counters with no id column: serviceId is a plain nullable INT, sTime is a
     * nullable STRING built with 16, and visitCount is a nullable LONG.
     */
    private Map<String, DBColumnInfo> statServiceVisitCountTable() {
        Map<String, DBColumnInfo> statServiceVisitCountFields = new HashMap<String, DBColumnInfo>();
        statServiceVisitCountFields.put(SERVICE_ID, new DBColumnInfo(SERVICE_ID, 0, DBColumnInfo.ColumnType.INT, true));
        statServiceVisitCountFields.put(S_TIME, new DBColumnInfo(S_TIME, 16, DBColumnInfo.ColumnType.STRING, true));
        statServiceVisitCountFields.put(VISIT_COUNT, new DBColumnInfo(VISIT_COUNT, 0, DBColumnInfo.ColumnType.LONG, true));
        return statServiceVisitCountFields;
    }

    /**
     * Pairs of id and time, both nullable LONG; id here has no primary-key or auto-increment
     * flags.
     */
    private Map<String, DBColumnInfo> statServiceVisitIdTimeTable() {
        Map<String, DBColumnInfo> statServiceVisitIdTimeFields = new HashMap<String, DBColumnInfo>();
        statServiceVisitIdTimeFields.put(ID, new DBColumnInfo(ID, 0, DBColumnInfo.ColumnType.LONG, true));
        statServiceVisitIdTimeFields.put(TIME, new DBColumnInfo(TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        return statServiceVisitIdTimeFields;
    }

    private Map<String, DBColumnInfo> statMapVisitCountTable() {
        Map<String, DBColumnInfo> statMapVisitCountFields = new HashMap<String, DBColumnInfo>();
        statMapVisitCountFields.put(MAP_ID, new DBColumnInfo(MAP_ID, 0, DBColumnInfo.ColumnType.INT, true));
        statMapVisitCountFields.put(S_TIME, new DBColumnInfo(S_TIME, 16, DBColumnInfo.ColumnType.STRING, true));
        statMapVisitCountFields.put(VISIT_COUNT, new DBColumnInfo(VISIT_COUNT, 0, DBColumnInfo.ColumnType.LONG, true));
        return statMapVisitCountFields;
    }

    private Map<String, DBColumnInfo> statMapVisitIdTimeTable() {
        Map<String, DBColumnInfo> statMapVisiIdTimeFields = new HashMap<String, DBColumnInfo>();
        statMapVisiIdTimeFields.put(ID, new DBColumnInfo(ID, 0, DBColumnInfo.ColumnType.LONG, true));
        statMapVisiIdTimeFields.put(TIME, new DBColumnInfo(TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        return statMapVisiIdTimeFields;
    }

    private Map<String, DBColumnInfo> statDataDownloadCountTable() {
        Map<String, DBColumnInfo> statDownloadCountFields = new HashMap<String, DBColumnInfo>();
        statDownloadCountFields.put(DATA_ID, new DBColumnInfo(DATA_ID, 0, DBColumnInfo.ColumnType.INT, true));
        statDownloadCountFields.put(S_TIME, new DBColumnInfo(S_TIME, 16, DBColumnInfo.ColumnType.STRING, true));
        statDownloadCountFields.put(DOWNLOAD_COUNT, new DBColumnInfo(DOWNLOAD_COUNT, 0, DBColumnInfo.ColumnType.LONG, true));
        return statDownloadCountFields;
    }

    private Map<String, DBColumnInfo> statDataDownloadIdTimeTable() {
        Map<String, DBColumnInfo> statDownloadIdTimeFields = new HashMap<String, DBColumnInfo>();
        statDownloadIdTimeFields.put(ID, new DBColumnInfo(ID, 0, DBColumnInfo.ColumnType.LONG, true));
        statDownloadIdTimeFields.put(TIME, new DBColumnInfo(TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        return statDownloadIdTimeFields;
    }

    /**
     * Stat bookkeeping with no id column. item is non-null and unique, and the four columns are
     * all required.
     */
    private Map<String, DBColumnInfo> statSummaryTable() {
        Map<String, DBColumnInfo> statSummaryFields = new HashMap<String, DBColumnInfo>();
        DBColumnInfo statItemField = new DBColumnInfo("item", 0, DBColumnInfo.ColumnType.STRING, false);
        statItemField.isUnique = true;
        statSummaryFields.put("item", statItemField);
        statSummaryFields.put("tableName", new DBColumnInfo("tableName", 0, DBColumnInfo.ColumnType.STRING, false));
        // maxId and lastStatTime are required LONG columns; tableName beside them is a required
        // STRING.
        statSummaryFields.put("maxId", new DBColumnInfo("maxId", 0, DBColumnInfo.ColumnType.LONG, false));
        statSummaryFields.put("lastStatTime", new DBColumnInfo("lastStatTime", 0, DBColumnInfo.ColumnType.LONG, false));
        return statSummaryFields;
    }

    /**
     * Point-in-time user counts: required time (LONG) and count (INT).
     */
    private Map<String, DBColumnInfo> userCountSnapshotTable() {
        Map<String, DBColumnInfo> userCountFields = new HashMap<String, DBColumnInfo>();
        userCountFields.put(ID, idColumn());
        userCountFields.put(TIME, new DBColumnInfo(TIME, 0, DBColumnInfo.ColumnType.LONG, false));
        userCountFields.put(COUNT, new DBColumnInfo(COUNT, 0, DBColumnInfo.ColumnType.INT, false));
        return userCountFields;
    }

    /**
     * Point-in-time counts per resource type: resourceType, time and count are all required.
     */
    private Map<String, DBColumnInfo> resourceCountSnapshotTable() {
        Map<String, DBColumnInfo> resourceCountFields = new HashMap<String, DBColumnInfo>();
        resourceCountFields.put(ID, idColumn());
        resourceCountFields.put(RESOURCE_TYPE, new DBColumnInfo(RESOURCE_TYPE, 0, DBColumnInfo.ColumnType.STRING, false));
        resourceCountFields.put(TIME, new DBColumnInfo(TIME, 0, DBColumnInfo.ColumnType.LONG, false));
        resourceCountFields.put(COUNT, new DBColumnInfo(COUNT, 0, DBColumnInfo.ColumnType.INT, false));
        return resourceCountFields;
    }

    /**
     * dataId is a plain nullable INT with no reference to dataitems, and relationshipStorageId is
     * a required STRING.
     */
    private Map<String, DBColumnInfo> relationshipStorageTable() {
        Map<String, DBColumnInfo> relationshipStorageFields = new HashMap<String, DBColumnInfo>();
        relationshipStorageFields.put(ID, idColumn());
        relationshipStorageFields.put(DATA_ID, new DBColumnInfo(DATA_ID, 0, DBColumnInfo.ColumnType.INT, true));
        relationshipStorageFields.put(RELATIONSHIP_STORAGE_ID, new DBColumnInfo(RELATIONSHIP_STORAGE_ID, 0, DBColumnInfo.ColumnType.STRING, false));
        return relationshipStorageFields;
    }

    /**
     * fillCommonColumns fills and returns the very map it receives, so the reassignment keeps the
     * same object.
     */
    private Map<String, DBColumnInfo> mapDashboardTable() {
        Map<String, DBColumnInfo> mapDashboardFields = new HashMap<String, DBColumnInfo>();
        mapDashboardFields = fillCommonColumns(mapDashboardFields);
        return mapDashboardFields;
    }

    /**
     * Shared column set for map_dashboard and notebooks. It writes thirteen entries into the
     * caller's map and returns that map; keys already present are replaced. userName here is a
     * non-null STRING with no user_infos reference.
     */
    private Map<String, DBColumnInfo> fillCommonColumns(Map<String, DBColumnInfo> commonFields) {
        commonFields.put(ID, idColumn());
        commonFields.put(NAME, new DBColumnInfo(NAME, 0, DBColumnInfo.ColumnType.STRING, true));
        commonFields.put(USER_NAME, new DBColumnInfo(USER_NAME, 0, DBColumnInfo.ColumnType.STRING, false));
        commonFields.put(DESCRIPTION, new DBColumnInfo(DESCRIPTION, 0, DBColumnInfo.ColumnType.TEXT, true));
        commonFields.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        commonFields.put(UPDATE_TIME, new DBColumnInfo(UPDATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        commonFields.put(CONTENT_ALT, new DBColumnInfo(CONTENT_ALT, 0, DBColumnInfo.ColumnType.LONGTEXT, true));
        commonFields.put(VISIT_COUNT, new DBColumnInfo(VISIT_COUNT, 0, DBColumnInfo.ColumnType.INT, true));
        commonFields.put(THUMBNAIL, new DBColumnInfo(THUMBNAIL, 0, DBColumnInfo.ColumnType.TEXT, true));

        // The snake_case review group, identical in type and nullability to the one in dataitems
        // and scenes.
        commonFields.put(CHECK_STATUS_SNAKE, new DBColumnInfo(CHECK_STATUS_SNAKE, 0, DBColumnInfo.ColumnType.STRING, false, "'SUCCESSFUL'"));
        commonFields.put(CHECK_USER_SNAKE, new DBColumnInfo(CHECK_USER_SNAKE, 0, DBColumnInfo.ColumnType.STRING, true));
        commonFields.put(CHECK_TIME_SNAKE, new DBColumnInfo(CHECK_TIME_SNAKE, 0, DBColumnInfo.ColumnType.LONG, true));
        commonFields.put(VERIFY_REASON_SNAKE, new DBColumnInfo(VERIFY_REASON_SNAKE, 0, DBColumnInfo.ColumnType.TEXT, true));
        return commonFields;
    }

    /**
     * Same column set as map_dashboard, produced by the same fillCommonColumns call.
     */
    private Map<String, DBColumnInfo> notebooksTable() {
        Map<String, DBColumnInfo> notebooksFields = new HashMap<String, DBColumnInfo>();
        notebooksFields = fillCommonColumns(notebooksFields);
        return notebooksFields;
    }

    /**
     * One token per user row: userName and token are both required STRING columns, and userName
     * carries no reference to user_infos.
     */
    private Map<String, DBColumnInfo> notebookUserTokenTable() {
        Map<String, DBColumnInfo> notebookUserTokenFields = new HashMap<String, DBColumnInfo>();
        notebookUserTokenFields.put(ID, idColumn());
        notebookUserTokenFields.put(USER_NAME, new DBColumnInfo(USER_NAME, 0, DBColumnInfo.ColumnType.STRING, false));
        notebookUserTokenFields.put(TOKEN, new DBColumnInfo(TOKEN, 0, DBColumnInfo.ColumnType.STRING, false));
        return notebookUserTokenFields;
    }

    /**
     * Per-hour key counters with no id column: keyId and remoteAddress identify the bucket, sTime
     * is built with 16, and visitCount is LONG, all nullable.
     */
    private Map<String, DBColumnInfo> statKeyVisitCountTable() {
        Map<String, DBColumnInfo> statKeyVisitCount = new HashMap<String, DBColumnInfo>();
        statKeyVisitCount.put(KEY_ID, new DBColumnInfo(KEY_ID, 0, DBColumnInfo.ColumnType.INT, true));
        statKeyVisitCount.put(REMOTE_ADDRESS, new DBColumnInfo(REMOTE_ADDRESS, 0, DBColumnInfo.ColumnType.STRING, true));
        statKeyVisitCount.put(S_TIME, new DBColumnInfo(S_TIME, 16, DBColumnInfo.ColumnType.STRING, true));
        statKeyVisitCount.put(VISIT_COUNT, new DBColumnInfo(VISIT_COUNT, 0, DBColumnInfo.ColumnType.LONG, true));
        return statKeyVisitCount;
    }

    /**
     * Links a data item to a monitor node and datastore: dataId is a required plain INT, and the
     * two string ids are optional.
     */
    private Map<String, DBColumnInfo> dataRegistrationTable() {
        Map<String, DBColumnInfo> dataRegistrationFields = new HashMap<String, DBColumnInfo>();
        dataRegistrationFields.put(ID, idColumn());
        dataRegistrationFields.put(DATA_ID, new DBColumnInfo(DATA_ID, 0, DBColumnInfo.ColumnType.INT, false));
        dataRegistrationFields.put(MONITOR_NODE_ID, new DBColumnInfo(MONITOR_NODE_ID, 0, DBColumnInfo.ColumnType.STRING, true));
        dataRegistrationFields.put(DATASTORE_ID, new DBColumnInfo(DATASTORE_ID, 0, DBColumnInfo.ColumnType.STRING, true));

        return dataRegistrationFields;
    }

    /**
     * tileStorageId is a required STRING and source a required INT; dataId is a nullable plain
     * INT.
     */
    private Map<String, DBColumnInfo> tileStorageIdTable() {
        Map<String, DBColumnInfo> tileStorageIdFields = new HashMap<String, DBColumnInfo>();
        tileStorageIdFields.put(ID, idColumn());
        tileStorageIdFields.put(DATA_ID, new DBColumnInfo(DATA_ID, 0, DBColumnInfo.ColumnType.INT, true));
        tileStorageIdFields.put(TILE_STORAGE_ID, new DBColumnInfo(TILE_STORAGE_ID, 0, DBColumnInfo.ColumnType.STRING, false));
        tileStorageIdFields.put(SOURCE, new DBColumnInfo(SOURCE, 0, DBColumnInfo.ColumnType.INT, false));

        return tileStorageIdFields;
    }

    /**
     * Spatial access scopes. Every column is non-null, and resourceId is a plain INT without a
     * foreign key.
     */
    private Map<String, DBColumnInfo> spatialPermissionTable() {
        Map<String, DBColumnInfo> spatialPermissionFields = new HashMap<String, DBColumnInfo>();
        spatialPermissionFields.put(ID, idColumn());
        spatialPermissionFields.put(RESOURCE_TYPE, new DBColumnInfo(RESOURCE_TYPE, 0, DBColumnInfo.ColumnType.STRING, false));
        spatialPermissionFields.put(RESOURCE_ID, new DBColumnInfo(RESOURCE_ID, 0, DBColumnInfo.ColumnType.INT, false));
        spatialPermissionFields.put(AUTH_OBJECT_TYPE, new DBColumnInfo(AUTH_OBJECT_TYPE, 0, DBColumnInfo.ColumnType.STRING, false));
        spatialPermissionFields.put(AUTH_OBJECT_ID, new DBColumnInfo(AUTH_OBJECT_ID, 0, DBColumnInfo.ColumnType.STRING, false));
        spatialPermissionFields.put(SPATIAL_SCOPE_TYPE, new DBColumnInfo(SPATIAL_SCOPE_TYPE, 0, DBColumnInfo.ColumnType.STRING, false));
        spatialPermissionFields.put(SPATIAL_SCOPE_VALUE, new DBColumnInfo(SPATIAL_SCOPE_VALUE, 0, DBColumnInfo.ColumnType.LONGTEXT, false));
        return spatialPermissionFields;
    }

    /**
     * Localised page text: pageId, locale and message are all required.
     */
    private Map<String, DBColumnInfo> uiConfigLocaleTable() {
        Map<String, DBColumnInfo> uiConfigLocaleFields = new HashMap<String, DBColumnInfo>();
        uiConfigLocaleFields.put(ID, idColumn());
        uiConfigLocaleFields.put(PAGE_ID, new DBColumnInfo(PAGE_ID, 0, DBColumnInfo.ColumnType.STRING, false));
        uiConfigLocaleFields.put(LOCALE, new DBColumnInfo(LOCALE, 0, DBColumnInfo.ColumnType.STRING, false));
        uiConfigLocaleFields.put(MESSAGE, new DBColumnInfo(MESSAGE, 0, DBColumnInfo.ColumnType.TEXT, false));
        return uiConfigLocaleFields;
    }
    //目录资源
    private Map<String, DBColumnInfo> thirdPartyDirectoryResourceTable() {
        // No id column and every column nullable; resourceId and dirId are plain INT columns
        // without references.
        Map<String, DBColumnInfo> thirdPartyDirectoryResource = new HashMap<String, DBColumnInfo>();
        thirdPartyDirectoryResource.put(RESOURCE_TYPE, new DBColumnInfo(RESOURCE_TYPE, 0, DBColumnInfo.ColumnType.STRING, true));
        thirdPartyDirectoryResource.put(RESOURCE_ID, new DBColumnInfo(RESOURCE_ID, 0, DBColumnInfo.ColumnType.INT, true));
        thirdPartyDirectoryResource.put(THIRD_PARTY_RESOURCE_ID, new DBColumnInfo(THIRD_PARTY_RESOURCE_ID, 0, DBColumnInfo.ColumnType.STRING, true));
        thirdPartyDirectoryResource.put(DIR_ID, new DBColumnInfo(DIR_ID, 0, DBColumnInfo.ColumnType.INT, true));
        thirdPartyDirectoryResource.put(IS_THIRD_PARTY_DIR, new DBColumnInfo(IS_THIRD_PARTY_DIR, 0, DBColumnInfo.ColumnType.BOOLEAN, true));
        return thirdPartyDirectoryResource;
    }

    /**
     * News items: title and published are required, content is LONGTEXT, and the author is the
     * mandatory owner reference.
     */
    private Map<String, DBColumnInfo> newsTable() {
        Map<String, DBColumnInfo> newsColumnInfos = new HashMap<String, DBColumnInfo>();
        newsColumnInfos.put(ID, idColumn());
        newsColumnInfos.put(TITLE, new DBColumnInfo(TITLE, 0, DBColumnInfo.ColumnType.STRING, false));
        newsColumnInfos.put(CONTENT, new DBColumnInfo(CONTENT, 0, DBColumnInfo.ColumnType.LONGTEXT, true));
        newsColumnInfos.put(SOURCE, new DBColumnInfo(SOURCE, 0, DBColumnInfo.ColumnType.TEXT, true));
        newsColumnInfos.put(THUMBNAIL, new DBColumnInfo(THUMBNAIL, 0, DBColumnInfo.ColumnType.TEXT, true));
        newsColumnInfos.put(CATEGORY, new DBColumnInfo(CATEGORY, 0, DBColumnInfo.ColumnType.STRING, true));
        newsColumnInfos.put(VISIT_COUNT, new DBColumnInfo(VISIT_COUNT, 0, DBColumnInfo.ColumnType.INT, true));
        newsColumnInfos.put(PUBLISHED, new DBColumnInfo(PUBLISHED, 0, DBColumnInfo.ColumnType.BOOLEAN, false));
        newsColumnInfos.put(USER_NAME, defaultUserNameColumn());
        newsColumnInfos.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        newsColumnInfos.put(UPDATE_TIME, new DBColumnInfo(UPDATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        return newsColumnInfos;
    }

    /**
     * Feedback messages. name, title, content, reviewStatus and replied are required; userName is
     * an optional reference from userNameColumn(true), and the reviewer and replier are optional
     * references from userFkColumn.
     */
    private Map<String, DBColumnInfo> feedbackTable() {
        Map<String, DBColumnInfo> feedbackFields = new HashMap<String, DBColumnInfo>();
        feedbackFields.put(ID, idColumn());
        feedbackFields.put(NAME, new DBColumnInfo(NAME, 0, DBColumnInfo.ColumnType.STRING, false));
        feedbackFields.put(USER_NAME, userNameColumn(Boolean.valueOf(true)));
        feedbackFields.put(EMAIL, new DBColumnInfo(EMAIL, 0, DBColumnInfo.ColumnType.STRING, true));
        feedbackFields.put(CONTACT_NUMBER, new DBColumnInfo(CONTACT_NUMBER, 0, DBColumnInfo.ColumnType.STRING, true));
        feedbackFields.put(TITLE, new DBColumnInfo(TITLE, 0, DBColumnInfo.ColumnType.STRING, false));
        feedbackFields.put(CONTENT, new DBColumnInfo(CONTENT, 0, DBColumnInfo.ColumnType.LONGTEXT, false));
        feedbackFields.put(CREATE_TIME, new DBColumnInfo(CREATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        feedbackFields.put(UPDATE_TIME, new DBColumnInfo(UPDATE_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        feedbackFields.put(REVIEW_STATUS, new DBColumnInfo(REVIEW_STATUS, 0, DBColumnInfo.ColumnType.STRING, false));
        feedbackFields.put(REVIEW_TIME, new DBColumnInfo(REVIEW_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        feedbackFields.put(REVIEW_COMMENTS, new DBColumnInfo(REVIEW_COMMENTS, 0, DBColumnInfo.ColumnType.TEXT, true));
        feedbackFields.put(REVIEWER, userFkColumn(REVIEWER, true));
        feedbackFields.put(REPLIED, new DBColumnInfo(REPLIED, 0, DBColumnInfo.ColumnType.BOOLEAN, false));
        feedbackFields.put(REPLIER, userFkColumn(REPLIER, true));
        feedbackFields.put(REPLY_CONTENT, new DBColumnInfo(REPLY_CONTENT, 0, DBColumnInfo.ColumnType.LONGTEXT, true));
        feedbackFields.put(REPLY_TIME, new DBColumnInfo(REPLY_TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        return feedbackFields;
    }

    /**
     * 监控节点信息表
     *
     * @return table
     */
    private Map<String, DBColumnInfo> monitorNodeInfoTable() {
        Map<String, DBColumnInfo> monitorNodeInfoFields = new HashMap<String, DBColumnInfo>();
        // This id is a required STRING primary key without the auto-increment flag, unlike the INT
        // key from idColumn.
        DBColumnInfo idField = new DBColumnInfo(ID, 0, DBColumnInfo.ColumnType.STRING, false);
        idField.isPrimaryKey = true;
        monitorNodeInfoFields.put(ID, idField);
        monitorNodeInfoFields.put(ALIAS, new DBColumnInfo(ALIAS, 0, DBColumnInfo.ColumnType.STRING, false));
        monitorNodeInfoFields.put(ADDRESS, new DBColumnInfo(ADDRESS, 0, DBColumnInfo.ColumnType.STRING, false));
        monitorNodeInfoFields.put(ENABLED, new DBColumnInfo(ENABLED, 0, DBColumnInfo.ColumnType.BOOLEAN, false));
        monitorNodeInfoFields.put(MANAGER_ACCOUNT, new DBColumnInfo(MANAGER_ACCOUNT, 0, DBColumnInfo.ColumnType.STRING, true));
        monitorNodeInfoFields.put(MANAGER_PASSWORD, new DBColumnInfo(MANAGER_PASSWORD, 0, DBColumnInfo.ColumnType.STRING, true));
        monitorNodeInfoFields.put(SERVICE_PUBLISHABLE, new DBColumnInfo(SERVICE_PUBLISHABLE, 0, DBColumnInfo.ColumnType.BOOLEAN, false));
        monitorNodeInfoFields.put(SERVICE_PRECHECK_AVAILABLE, new DBColumnInfo(SERVICE_PRECHECK_AVAILABLE, 0, DBColumnInfo.ColumnType.BOOLEAN, false));
        monitorNodeInfoFields.put(MANAGER_TOKEN, new DBColumnInfo(MANAGER_TOKEN, 0, DBColumnInfo.ColumnType.STRING, true));
        monitorNodeInfoFields.put(SUPPORT_CLOUD_NATIVE, new DBColumnInfo(SUPPORT_CLOUD_NATIVE, 0, DBColumnInfo.ColumnType.BOOLEAN, false));
        monitorNodeInfoFields.put(SERVER_TYPE, new DBColumnInfo(SERVER_TYPE, 0, DBColumnInfo.ColumnType.STRING, true));
        return monitorNodeInfoFields;
    }

    /**
     * Scene access log: required owner, remoteAddress and time (INT), plus an optional reference
     * to scenes.id.
     */
    private Map<String, DBColumnInfo> sceneAccessRecordTable() {
        Map<String, DBColumnInfo> sceneAccessRecordFields = new HashMap<String, DBColumnInfo>();
        sceneAccessRecordFields.put(ID, idColumn());
        sceneAccessRecordFields.put(USER_NAME, defaultUserNameColumn());
        sceneAccessRecordFields.put(REMOTE_ADDRESS, new DBColumnInfo(REMOTE_ADDRESS, 0, DBColumnInfo.ColumnType.STRING, false));
        sceneAccessRecordFields.put(TIME, new DBColumnInfo(TIME, 0, DBColumnInfo.ColumnType.INT, false));
        DBColumnInfo sceneIdField = new DBColumnInfo(SCENE_ID, 0, DBColumnInfo.ColumnType.INT, true);
        sceneIdField.isForeignKey = true;
        sceneIdField.fkRefTableName = "scenes";
        sceneIdField.fkRefColumnName = ID;
        sceneAccessRecordFields.put(SCENE_ID, sceneIdField);
        return sceneAccessRecordFields;
    }

    /**
     * Data access log. Only owner, remoteAddress, time and dataId are required; dataId is a plain
     * INT, and the key and request fields are optional.
     */
    private Map<String, DBColumnInfo> dataAccessRecordTable() {
        Map<String, DBColumnInfo> dataAccessRecordFields = new HashMap<String, DBColumnInfo>();
        dataAccessRecordFields.put(ID, idColumn());
        dataAccessRecordFields.put(USER_NAME, defaultUserNameColumn());
        dataAccessRecordFields.put(REMOTE_ADDRESS, new DBColumnInfo(REMOTE_ADDRESS, 0, DBColumnInfo.ColumnType.STRING, false));
        dataAccessRecordFields.put(TIME, new DBColumnInfo(TIME, 0, DBColumnInfo.ColumnType.INT, false));
        dataAccessRecordFields.put(DATA_ID, new DBColumnInfo(DATA_ID, 0, DBColumnInfo.ColumnType.INT, false));
        dataAccessRecordFields.put(FILE_NAME, new DBColumnInfo(FILE_NAME, 0, DBColumnInfo.ColumnType.STRING, true));
        dataAccessRecordFields.put(KEY_ID, new DBColumnInfo(KEY_ID, 0, DBColumnInfo.ColumnType.INT, true));
        dataAccessRecordFields.put(KEY_NAME, new DBColumnInfo(KEY_NAME, 0, DBColumnInfo.ColumnType.STRING, true));
        dataAccessRecordFields.put(KEY_CODE, new DBColumnInfo(KEY_CODE, 0, DBColumnInfo.ColumnType.STRING, true));
        dataAccessRecordFields.put(METHOD, new DBColumnInfo(METHOD, 0, DBColumnInfo.ColumnType.STRING, true));
        dataAccessRecordFields.put(REQUEST_URL, new DBColumnInfo(REQUEST_URL, 0, DBColumnInfo.ColumnType.STRING, true));
        dataAccessRecordFields.put(QUERY_STRING, new DBColumnInfo(QUERY_STRING, 0, DBColumnInfo.ColumnType.STRING, true));
        return dataAccessRecordFields;
    }

    /**
     * Per-hour scene counters, same shape as the service and map counters with sceneId in place of
     * the resource id.
     */
    private Map<String, DBColumnInfo> statSceneVisitCountTable() {
        Map<String, DBColumnInfo> statSceneVisitCountFields = new HashMap<String, DBColumnInfo>();
        statSceneVisitCountFields.put(SCENE_ID, new DBColumnInfo(SCENE_ID, 0, DBColumnInfo.ColumnType.INT, true));
        statSceneVisitCountFields.put(S_TIME, new DBColumnInfo(S_TIME, 16, DBColumnInfo.ColumnType.STRING, true));
        statSceneVisitCountFields.put(VISIT_COUNT, new DBColumnInfo(VISIT_COUNT, 0, DBColumnInfo.ColumnType.LONG, true));
        return statSceneVisitCountFields;
    }

    /**
     * Same nullable LONG id and time pair as the other *_id_time tables.
     */
    private Map<String, DBColumnInfo> statSceneVisitIdTimeTable() {
        Map<String, DBColumnInfo> statSceneVisitIdTimeFields = new HashMap<String, DBColumnInfo>();
        statSceneVisitIdTimeFields.put(ID, new DBColumnInfo(ID, 0, DBColumnInfo.ColumnType.LONG, true));
        statSceneVisitIdTimeFields.put(TIME, new DBColumnInfo(TIME, 0, DBColumnInfo.ColumnType.LONG, true));
        return statSceneVisitIdTimeFields;
    }

    /**
     * Custom field definitions per resource type: resource_type is required, and
     * custom_fields_config is an optional TEXT.
     */
    private Map<String, DBColumnInfo> resourceCustomFieldConfigTable() {
        Map<String, DBColumnInfo> fields = new HashMap<String, DBColumnInfo>();
        fields.put(ID, idColumn());
        fields.put(RESOURCE_TYPE_SNAKE, new DBColumnInfo(RESOURCE_TYPE_SNAKE, 0, DBColumnInfo.ColumnType.STRING, false));
        fields.put(CUSTOM_FIELDS_CONFIG, new DBColumnInfo(CUSTOM_FIELDS_CONFIG, 0, DBColumnInfo.ColumnType.TEXT, true));
        return fields;
    }

    /**
     * Custom field values for one resource. resource_type and resource_id are required, and
     * custom_field_config_id optionally points at the config row.
     */
    private Map<String, DBColumnInfo> resourceCustomFieldValueTable() {
        Map<String, DBColumnInfo> fields = new HashMap<String, DBColumnInfo>();
        fields.put(ID, idColumn());
        fields.put(RESOURCE_TYPE_SNAKE, new DBColumnInfo(RESOURCE_TYPE_SNAKE, 0, DBColumnInfo.ColumnType.STRING, false));
        fields.put(RESOURCE_ID_SNAKE, new DBColumnInfo(RESOURCE_ID_SNAKE, 0, DBColumnInfo.ColumnType.INT, false));
        fields.put(CUSTOM_FIELD_VALUES, new DBColumnInfo(CUSTOM_FIELD_VALUES, 0, DBColumnInfo.ColumnType.TEXT, true));

        DBColumnInfo customFieldConfigField = new DBColumnInfo(CUSTOM_FIELD_CONFIG_ID, 0, DBColumnInfo.ColumnType.INT, true);
        customFieldConfigField.isForeignKey = true;
        customFieldConfigField.fkRefTableName = "resource_custom_field_config";
        customFieldConfigField.fkRefColumnName = ID;
        fields.put(CUSTOM_FIELD_CONFIG_ID, customFieldConfigField);
        return fields;
    }

    /**
     * Links a key to a resource. keycode_id is a required reference to keycodes.id; resource_id
     * and resource_type are required and carry no foreign key; the count columns are optional.
     */
    private Map<String, DBColumnInfo> keycodeResourceTable() {
        Map<String, DBColumnInfo> keycodeResourceFields = new HashMap<String, DBColumnInfo>();

        keycodeResourceFields.put(ID, idColumn());
        DBColumnInfo keycodeIdField = new DBColumnInfo(KEYCODE_ID, 0, DBColumnInfo.ColumnType.INT, false);
        keycodeIdField.isForeignKey = true;
        keycodeIdField.fkRefTableName = "keycodes";
        keycodeIdField.fkRefColumnName = ID;
        keycodeResourceFields.put(KEYCODE_ID, keycodeIdField);
        keycodeResourceFields.put(RESOURCE_ID_SNAKE, new DBColumnInfo(RESOURCE_ID_SNAKE, 0, DBColumnInfo.ColumnType.INT, false));
        keycodeResourceFields.put(RESOURCE_TYPE_SNAKE, new DBColumnInfo(RESOURCE_TYPE_SNAKE, 0, DBColumnInfo.ColumnType.STRING, false));
        keycodeResourceFields.put(MAX_COUNT_SNAKE, new DBColumnInfo(MAX_COUNT_SNAKE, 0, DBColumnInfo.ColumnType.INT, true));
        keycodeResourceFields.put(MAX_COUNT_TYPE_SNAKE, new DBColumnInfo(MAX_COUNT_TYPE_SNAKE, 0, DBColumnInfo.ColumnType.STRING, true));
        keycodeResourceFields.put(USED_COUNT, new DBColumnInfo(USED_COUNT, 0, DBColumnInfo.ColumnType.INT, true));
        return keycodeResourceFields;
    }

    /**
     * Sub-resources of a service. The id put into the map comes from idColumn(); service_id is a
     * plain nullable INT, and only sub_res_url among the other columns is required.
     */
    private Map<String, DBColumnInfo> serviceSubresTable() {
        Map<String, DBColumnInfo> serviceSubresFields = new HashMap<String, DBColumnInfo>();
        DBColumnInfo fkSub = new DBColumnInfo(ID, 0, DBColumnInfo.ColumnType.INT, false);
        fkSub.isPrimaryKey = true;
        serviceSubresFields.put(ID, idColumn());
        serviceSubresFields.put(SERVICE_ID_SNAKE, new DBColumnInfo(SERVICE_ID_SNAKE, 0, DBColumnInfo.ColumnType.INT, true));
        serviceSubresFields.put(SUB_RES_TYPE, new DBColumnInfo(SUB_RES_TYPE, 0, DBColumnInfo.ColumnType.STRING, true));
        serviceSubresFields.put(SUB_RES_URL, new DBColumnInfo(SUB_RES_URL, 0, DBColumnInfo.ColumnType.STRING, false));
        serviceSubresFields.put(SUB_RES_NAME, new DBColumnInfo(SUB_RES_NAME, 0, DBColumnInfo.ColumnType.STRING, true));
        return serviceSubresFields;
    }

    /**
     * Stored files: owner, storageType and storageId are required, and fileName is an optional
     * TEXT.
     */
    private Map<String, DBColumnInfo> storeFilesTable() {
        Map<String, DBColumnInfo> storeFilesTable = new HashMap<String, DBColumnInfo>();
        storeFilesTable.put(ID, idColumn());
        storeFilesTable.put(USER_NAME, defaultUserNameColumn());
        storeFilesTable.put(STORAGE_TYPE, new DBColumnInfo(STORAGE_TYPE, 0, DBColumnInfo.ColumnType.STRING, false));
        storeFilesTable.put(STORAGE_ID, new DBColumnInfo(STORAGE_ID, 0, DBColumnInfo.ColumnType.STRING, false));
        storeFilesTable.put(FILE_NAME, new DBColumnInfo(FILE_NAME, 0, DBColumnInfo.ColumnType.TEXT, true));
        return storeFilesTable;
    }

    /**
     * Links a resource to a stored file. resourceType and resourceId are required with no foreign
     * key, and fileId is a required reference to store_files.id.
     */
    private Map<String, DBColumnInfo> resourceFilesTable() {
        Map<String, DBColumnInfo> resourceFilesTable = new HashMap<String, DBColumnInfo>();
        resourceFilesTable.put(ID, idColumn());
        resourceFilesTable.put(RESOURCE_TYPE, new DBColumnInfo(RESOURCE_TYPE, 0, DBColumnInfo.ColumnType.STRING, false));
        resourceFilesTable.put(RESOURCE_ID, new DBColumnInfo(RESOURCE_ID, 0, DBColumnInfo.ColumnType.INT, false));
        DBColumnInfo fileFieldInfo = new DBColumnInfo(FILE_ID, 0, DBColumnInfo.ColumnType.INT, false);
        fileFieldInfo.isForeignKey = true;
        fileFieldInfo.fkRefTableName = "store_files";
        fileFieldInfo.fkRefColumnName = ID;
        resourceFilesTable.put(FILE_ID, fileFieldInfo);
        return resourceFilesTable;
    }

    /**
     * Raw file bytes. "bytes" is the only BLOB column in this class; it and size are both
     * required.
     */
    private Map<String, DBColumnInfo> storeFilesBinaryTable() {
        Map<String, DBColumnInfo> storeFilesTable = new HashMap<String, DBColumnInfo>();
        storeFilesTable.put(ID, idColumn());
        storeFilesTable.put("bytes", new DBColumnInfo("bytes", 0, DBColumnInfo.ColumnType.BLOB, false));
        storeFilesTable.put(SIZE, new DBColumnInfo(SIZE, 0, DBColumnInfo.ColumnType.INT, false));
        return storeFilesTable;
    }

    /**
     * Quota per user. user_name is a required reference to user_infos.name, and max_quota and
     * quota_type are optional.
     */
    private Map<String, DBColumnInfo> resourceQuotaTable() {
        Map<String, DBColumnInfo> resourceQuotaTable = new HashMap<String, DBColumnInfo>();
        resourceQuotaTable.put(ID, idColumn());
        DBColumnInfo userNameField = new DBColumnInfo(USER_NAME_SNAKE, 0, DBColumnInfo.ColumnType.STRING, false);
        userNameField.isForeignKey = true;
        userNameField.fkRefTableName = "user_infos";
        userNameField.fkRefColumnName = NAME;
        resourceQuotaTable.put(USER_NAME_SNAKE, userNameField);
        resourceQuotaTable.put(MAX_QUOTA, new DBColumnInfo(MAX_QUOTA, 0, DBColumnInfo.ColumnType.INT, true));
        resourceQuotaTable.put(QUOTA_TYPE, new DBColumnInfo(QUOTA_TYPE, 0, DBColumnInfo.ColumnType.STRING, true));
        return resourceQuotaTable;
    }

    /**
     * Credentials: name, type and config are required, description is optional, and the owner
     * column is keyed "username" through USER_NAME.toLowerCase().
     */
    private Map<String, DBColumnInfo> credentialTable(){
        Map<String, DBColumnInfo> credential = new HashMap<String, DBColumnInfo>();
        credential.put(ID, idColumn());
        credential.put(NAME, new DBColumnInfo(NAME, 0, DBColumnInfo.ColumnType.STRING, false));
        credential.put(DESCRIPTION, new DBColumnInfo(DESCRIPTION, 0, DBColumnInfo.ColumnType.TEXT, true));
        credential.put(TYPE, new DBColumnInfo(TYPE, 0, DBColumnInfo.ColumnType.STRING, false));
        credential.put(CONFIG, new DBColumnInfo(CONFIG, 0, DBColumnInfo.ColumnType.TEXT, false));
        // USER_NAME.toLowerCase() yields the same text as the USERNAME constant; it is used as
        // both column name and map key, and it is a required reference to user_infos.name.
        DBColumnInfo userNameFild = new DBColumnInfo(USER_NAME.toLowerCase(), 0, DBColumnInfo.ColumnType.STRING, false);
        userNameFild.isForeignKey = true;
        userNameFild.fkRefTableName = "user_infos";
        userNameFild.fkRefColumnName = NAME;
        credential.put(USER_NAME.toLowerCase(), userNameFild);
        return credential;
    }

    /**
     * Built-in maps: content (TEXT) and hash (INT) are both required.
     */
    private Map<String, DBColumnInfo> buildinMapTable() {
        Map<String, DBColumnInfo> buildInMapTable = new HashMap<String, DBColumnInfo>();
        buildInMapTable.put(ID, idColumn());
        buildInMapTable.put(CONTENT, new DBColumnInfo(CONTENT, 0, DBColumnInfo.ColumnType.TEXT, false));
        buildInMapTable.put(HASH, new DBColumnInfo(HASH, 0, DBColumnInfo.ColumnType.INT, false));
        return buildInMapTable;
    }
    /**
     * Recently used resources. operator is a required reference to user_infos.name; app_type is
     * optional, and the resource pair and operation columns are required.
     */
    private Map<String, DBColumnInfo> userRecentResourceTable() {
        Map<String, DBColumnInfo> userRecentFileTable = new HashMap<String, DBColumnInfo>();
        userRecentFileTable.put(ID, idColumn());
        DBColumnInfo userNameField = new DBColumnInfo(OPERATOR, 0, DBColumnInfo.ColumnType.STRING, false);
        userNameField.isForeignKey = true;
        userNameField.fkRefTableName = "user_infos";
        userNameField.fkRefColumnName = NAME;
        userRecentFileTable.put(OPERATOR, userNameField);
        //应用类型
        userRecentFileTable.put(APP_TYPE, new DBColumnInfo(APP_TYPE, 0, DBColumnInfo.ColumnType.STRING, true));

        userRecentFileTable.put(RESOURCE_TYPE_SNAKE, new DBColumnInfo(RESOURCE_TYPE_SNAKE, 0, DBColumnInfo.ColumnType.STRING, false));
        userRecentFileTable.put(RESOURCE_ID_SNAKE, new DBColumnInfo(RESOURCE_ID_SNAKE, 0, DBColumnInfo.ColumnType.INT, false));
        userRecentFileTable.put(OPERATION_TYPE, new DBColumnInfo(OPERATION_TYPE, 0, DBColumnInfo.ColumnType.STRING, false));
        userRecentFileTable.put(OPERATION_TIME, new DBColumnInfo(OPERATION_TIME, 0, DBColumnInfo.ColumnType.LONG, false));
        return userRecentFileTable;
    }

    /**
     * Favourite resources: a required "username" reference to user_infos.name plus the required
     * resource_type and resource_id pair.
     */
    private Map<String, DBColumnInfo> userFavoriteResourceTable() {
        Map<String, DBColumnInfo> userFavoriteFileTable = new HashMap<String, DBColumnInfo>();
        userFavoriteFileTable.put(ID, idColumn());
        DBColumnInfo userNameField = new DBColumnInfo(USER_NAME.toLowerCase(), 0, DBColumnInfo.ColumnType.STRING, false);
        userNameField.isForeignKey = true;
        userNameField.fkRefTableName = "user_infos";
        userNameField.fkRefColumnName = NAME;
        userFavoriteFileTable.put(USER_NAME.toLowerCase(), userNameField);

        userFavoriteFileTable.put(RESOURCE_TYPE_SNAKE, new DBColumnInfo(RESOURCE_TYPE_SNAKE, 0, DBColumnInfo.ColumnType.STRING, false));
        userFavoriteFileTable.put(RESOURCE_ID_SNAKE, new DBColumnInfo(RESOURCE_ID_SNAKE, 0, DBColumnInfo.ColumnType.INT, false));
        return userFavoriteFileTable;
    }

    /**
     * GPA models. The "username" column here is a required STRING with no reference set, while
     * name is required and the rest, apart from check_status, is optional.
     */
    private Map<String, DBColumnInfo> gpaModelTable() {
        Map<String, DBColumnInfo> gpaModelTable = new HashMap<String, DBColumnInfo>();
        gpaModelTable.put(ID, idColumn());
        DBColumnInfo userNameField = new DBColumnInfo(USER_NAME.toLowerCase(), 0, DBColumnInfo.ColumnType.STRING, false);
        gpaModelTable.put(USER_NAME.toLowerCase(), userNameField);
        gpaModelTable.put(NAME, new DBColumnInfo(NAME, 0, DBColumnInfo.ColumnType.STRING, false));
        gpaModelTable.put(DESCRIPTION, new DBColumnInfo(DESCRIPTION, 0, DBColumnInfo.ColumnType.TEXT, true));
        gpaModelTable.put(SUMMARY, new DBColumnInfo(SUMMARY, 0, DBColumnInfo.ColumnType.TEXT, true));
        gpaModelTable.put(THUMBNAIL, new DBColumnInfo(THUMBNAIL, 0, DBColumnInfo.ColumnType.TEXT, true));
        gpaModelTable.put(VISIT_COUNT_SNAKE, new DBColumnInfo(VISIT_COUNT_SNAKE, 0, DBColumnInfo.ColumnType.INT, true));
        gpaModelTable.put(DOWNLOAD_COUNT_SNAKE, new DBColumnInfo(DOWNLOAD_COUNT_SNAKE, 0, DBColumnInfo.ColumnType.INT, true));
        gpaModelTable.put(CREATE_TIME_SNAKE, new DBColumnInfo(CREATE_TIME_SNAKE, 0, DBColumnInfo.ColumnType.LONG, true));
        gpaModelTable.put(UPDATE_TIME_SNAKE, new DBColumnInfo(UPDATE_TIME_SNAKE, 0, DBColumnInfo.ColumnType.LONG, true));
        gpaModelTable.put(CHECK_STATUS_SNAKE, new DBColumnInfo(CHECK_STATUS_SNAKE, 0, DBColumnInfo.ColumnType.STRING, false, "'SUCCESSFUL'"));
        gpaModelTable.put(CHECK_USER_SNAKE, new DBColumnInfo(CHECK_USER_SNAKE, 0, DBColumnInfo.ColumnType.STRING, true));
        gpaModelTable.put(CHECK_TIME_SNAKE, new DBColumnInfo(CHECK_TIME_SNAKE, 0, DBColumnInfo.ColumnType.LONG, true));
        gpaModelTable.put(VERIFY_REASON_SNAKE, new DBColumnInfo(VERIFY_REASON_SNAKE, 0, DBColumnInfo.ColumnType.TEXT, true));
        return gpaModelTable;
    }

    /**
     * Model content: content is a required TEXT keyed to the same id style as gpa_model.
     */
    private Map<String, DBColumnInfo> gpaModelContentTable() {
        Map<String, DBColumnInfo> gpaModelContentTable = new HashMap<String, DBColumnInfo>();
        gpaModelContentTable.put(ID, idColumn());
        gpaModelContentTable.put(CONTENT, new DBColumnInfo(CONTENT, 0, DBColumnInfo.ColumnType.TEXT, false));
        return gpaModelContentTable;
    }

    /**
     * GPA jobs: user_name, job_id, create_time and tool_id are all required, with no references
     * set.
     */
    private Map<String, DBColumnInfo> gpaJobsTable() {
        Map<String, DBColumnInfo> gpaJobsTable = new HashMap<String, DBColumnInfo>();
        gpaJobsTable.put(ID, idColumn());
        gpaJobsTable.put(USER_NAME_SNAKE, new DBColumnInfo(USER_NAME_SNAKE, 0, DBColumnInfo.ColumnType.STRING, false));
        gpaJobsTable.put(JOB_ID, new DBColumnInfo(JOB_ID, 0, DBColumnInfo.ColumnType.STRING, false));
        gpaJobsTable.put(CREATE_TIME_SNAKE, new DBColumnInfo(CREATE_TIME_SNAKE, 0, DBColumnInfo.ColumnType.LONG, false));
        gpaJobsTable.put(TOOL_ID, new DBColumnInfo(TOOL_ID, 0, DBColumnInfo.ColumnType.STRING, false));
        return gpaJobsTable;
    }

    /**
     * GPA tools: tool_id, model_group, model_name and user_name are all required STRING columns.
     */
    private Map<String, DBColumnInfo> gpaToolsTable() {
        Map<String, DBColumnInfo> gpaToolsTable = new HashMap<String, DBColumnInfo>();
        gpaToolsTable.put(ID, idColumn());
        gpaToolsTable.put(TOOL_ID, new DBColumnInfo(TOOL_ID, 0, DBColumnInfo.ColumnType.STRING, false));
        gpaToolsTable.put(MODEL_GROUP, new DBColumnInfo(MODEL_GROUP, 0, DBColumnInfo.ColumnType.STRING, false));
        gpaToolsTable.put(MODEL_NAME, new DBColumnInfo(MODEL_NAME, 0, DBColumnInfo.ColumnType.STRING, false));
        gpaToolsTable.put(USER_NAME_SNAKE, new DBColumnInfo(USER_NAME_SNAKE, 0, DBColumnInfo.ColumnType.STRING, false));
        return gpaToolsTable;
    }

    /**
     * Only two columns: the id and a required "username" reference to user_infos.name.
     */
    private Map<String, DBColumnInfo> imageXTable() {
        Map<String, DBColumnInfo> imageXTable = new HashMap<String, DBColumnInfo>();
        imageXTable.put(ID, idColumn());
        DBColumnInfo userNameField = new DBColumnInfo(USER_NAME.toLowerCase(), 0, DBColumnInfo.ColumnType.STRING, false);
        userNameField.isForeignKey = true;
        userNameField.fkRefTableName = "user_infos";
        userNameField.fkRefColumnName = NAME;
        imageXTable.put(USER_NAME.toLowerCase(), userNameField);
        return imageXTable;
    }

    /**
     * 3D designs: same pattern as gpa_model, with a required "username" that has no reference, and
     * snake_case timestamps and review group.
     */
    private Map<String, DBColumnInfo> design3dTable() {
        Map<String, DBColumnInfo> design3dTable = new HashMap<String, DBColumnInfo>();
        design3dTable.put(ID, idColumn());
        DBColumnInfo userNameField = new DBColumnInfo(USER_NAME.toLowerCase(), 0, DBColumnInfo.ColumnType.STRING, false);
        design3dTable.put(USER_NAME.toLowerCase(), userNameField);
        design3dTable.put(NAME, new DBColumnInfo(NAME, 0, DBColumnInfo.ColumnType.STRING, false));
        design3dTable.put(DESCRIPTION, new DBColumnInfo(DESCRIPTION, 0, DBColumnInfo.ColumnType.TEXT, true));
        design3dTable.put(THUMBNAIL, new DBColumnInfo(THUMBNAIL, 0, DBColumnInfo.ColumnType.TEXT, true));
        design3dTable.put(VISIT_COUNT_SNAKE, new DBColumnInfo(VISIT_COUNT_SNAKE, 0, DBColumnInfo.ColumnType.INT, true));
        design3dTable.put(CONTENT_ALT, new DBColumnInfo(CONTENT_ALT, 0, DBColumnInfo.ColumnType.TEXT, true));
        design3dTable.put(CREATE_TIME_SNAKE, new DBColumnInfo(CREATE_TIME_SNAKE, 0, DBColumnInfo.ColumnType.LONG, true));
        design3dTable.put(UPDATE_TIME_SNAKE, new DBColumnInfo(UPDATE_TIME_SNAKE, 0, DBColumnInfo.ColumnType.LONG, true));
        design3dTable.put(CHECK_STATUS_SNAKE, new DBColumnInfo(CHECK_STATUS_SNAKE, 0, DBColumnInfo.ColumnType.STRING, false, "'SUCCESSFUL'"));
        design3dTable.put(CHECK_USER_SNAKE, new DBColumnInfo(CHECK_USER_SNAKE, 0, DBColumnInfo.ColumnType.STRING, true));
        design3dTable.put(CHECK_TIME_SNAKE, new DBColumnInfo(CHECK_TIME_SNAKE, 0, DBColumnInfo.ColumnType.LONG, true));
        design3dTable.put(VERIFY_REASON_SNAKE, new DBColumnInfo(VERIFY_REASON_SNAKE, 0, DBColumnInfo.ColumnType.TEXT, true));
        return design3dTable;
    }
    /**
     * Shared directory entries for data items, with no id column; dataId is a required reference
     * to dataitems.id, and status and file_path are required.
     */
    private Map<String, DBColumnInfo> dataSharedDirTable() {
        Map<String, DBColumnInfo> dataSharedDirTable = new HashMap<String,DBColumnInfo>();
        DBColumnInfo dataIdField = new DBColumnInfo(DATA_ID, 0, DBColumnInfo.ColumnType.INT, false);
        dataIdField.isForeignKey = true;
        dataIdField.fkRefTableName = "dataitems";
        dataIdField.fkRefColumnName = ID;
        dataSharedDirTable.put(DATA_ID, dataIdField);
        dataSharedDirTable.put(STATUS, new DBColumnInfo(STATUS, 0, DBColumnInfo.ColumnType.STRING,false));
        dataSharedDirTable.put(FILE_PATH, new DBColumnInfo(FILE_PATH, 0, DBColumnInfo.ColumnType.TEXT,false));
        return dataSharedDirTable;
    }

    /**
     * Manual review queue for resources. resource_type, resource_id, resource_item_json,
     * check_status and create_time are required; check_user, verify_reason and check_time are
     * optional.
     */
    private Map<String, DBColumnInfo> resourceCheckInfoTable() {
        Map<String, DBColumnInfo> resourceCheckInfoFields = new HashMap<String, DBColumnInfo>();
        resourceCheckInfoFields.put(ID, idColumn());
        resourceCheckInfoFields.put(RESOURCE_TYPE_SNAKE, new DBColumnInfo(RESOURCE_TYPE_SNAKE, 0, DBColumnInfo.ColumnType.STRING, false));
        resourceCheckInfoFields.put(RESOURCE_ID_SNAKE, new DBColumnInfo(RESOURCE_ID_SNAKE, 0, DBColumnInfo.ColumnType.INT, false));
        resourceCheckInfoFields.put(RESOURCE_ITEM_JSON, new DBColumnInfo(RESOURCE_ITEM_JSON, 0, DBColumnInfo.ColumnType.LONGTEXT, false));
        resourceCheckInfoFields.put(CHECK_USER_SNAKE, new DBColumnInfo(CHECK_USER_SNAKE, 0, DBColumnInfo.ColumnType.STRING, true));
        resourceCheckInfoFields.put(CHECK_STATUS_SNAKE, new DBColumnInfo(CHECK_STATUS_SNAKE, 0, DBColumnInfo.ColumnType.STRING, false, "'SUCCESSFUL'"));
        resourceCheckInfoFields.put(VERIFY_REASON_SNAKE, new DBColumnInfo(VERIFY_REASON_SNAKE, 0, DBColumnInfo.ColumnType.TEXT, true));
        resourceCheckInfoFields.put(CREATE_TIME_SNAKE, new DBColumnInfo(CREATE_TIME_SNAKE, 0, DBColumnInfo.ColumnType.LONG, false));
        resourceCheckInfoFields.put(CHECK_TIME_SNAKE, new DBColumnInfo(CHECK_TIME_SNAKE, 0, DBColumnInfo.ColumnType.LONG, true));
        return resourceCheckInfoFields;
    }

    /**
     * Manual review queue for registrations. username, nickname and user_info_json are required;
     * department_id is an optional plain INT.
     */
    private Map<String, DBColumnInfo> registeredUserCheckInfoTable() {
        Map<String, DBColumnInfo> registeredUserCheckInfoFields = new HashMap<String, DBColumnInfo>();
        registeredUserCheckInfoFields.put(ID, idColumn());
        registeredUserCheckInfoFields.put(USERNAME, new DBColumnInfo(USERNAME, 0, DBColumnInfo.ColumnType.STRING, false));
        registeredUserCheckInfoFields.put(NICKNAME, new DBColumnInfo(NICKNAME, 0, DBColumnInfo.ColumnType.STRING, false));
        registeredUserCheckInfoFields.put(DEPARTMENT_ID_SNAKE, new DBColumnInfo(DEPARTMENT_ID_SNAKE, 0, DBColumnInfo.ColumnType.INT, true));
        registeredUserCheckInfoFields.put(USER_INFO_JSON, new DBColumnInfo(USER_INFO_JSON, 0, DBColumnInfo.ColumnType.TEXT, false));
        registeredUserCheckInfoFields.put(CHECK_STATUS_SNAKE, new DBColumnInfo(CHECK_STATUS_SNAKE, 0, DBColumnInfo.ColumnType.STRING, false, "'SUCCESSFUL'"));
        registeredUserCheckInfoFields.put(CHECK_USER_SNAKE, new DBColumnInfo(CHECK_USER_SNAKE, 0, DBColumnInfo.ColumnType.STRING, true));
        registeredUserCheckInfoFields.put(VERIFY_REASON_SNAKE, new DBColumnInfo(VERIFY_REASON_SNAKE, 0, DBColumnInfo.ColumnType.TEXT, true));
        registeredUserCheckInfoFields.put(CREATE_TIME_SNAKE, new DBColumnInfo(CREATE_TIME_SNAKE, 0, DBColumnInfo.ColumnType.LONG, false));
        registeredUserCheckInfoFields.put(CHECK_TIME_SNAKE, new DBColumnInfo(CHECK_TIME_SNAKE, 0, DBColumnInfo.ColumnType.LONG, true));
        return registeredUserCheckInfoFields;
    }

    /**
     * OIDC grants. Every column apart from id is a required STRING or LONG, keyed in snake_case
     * except username.
     */
    private Map<String, DBColumnInfo> oidcAuthorizationGrantsTable() {
        Map<String, DBColumnInfo> oidcAuthorizationGrantsFields = new HashMap<String, DBColumnInfo>();
        oidcAuthorizationGrantsFields.put(ID, idColumn());
        oidcAuthorizationGrantsFields.put(CLIENT_ID, new DBColumnInfo(CLIENT_ID, 0, DBColumnInfo.ColumnType.STRING, false));
        oidcAuthorizationGrantsFields.put(USERNAME, new DBColumnInfo(USERNAME, 0, DBColumnInfo.ColumnType.STRING, false));
        oidcAuthorizationGrantsFields.put(SID, new DBColumnInfo(SID, 0, DBColumnInfo.ColumnType.STRING, false));
        oidcAuthorizationGrantsFields.put(SCOPE, new DBColumnInfo(SCOPE, 0, DBColumnInfo.ColumnType.STRING, false));
        oidcAuthorizationGrantsFields.put(REFRESH_TOKEN_JWT_ID, new DBColumnInfo(REFRESH_TOKEN_JWT_ID, 0, DBColumnInfo.ColumnType.STRING, false));
        oidcAuthorizationGrantsFields.put(REFRESH_TOKEN_EXPIRATION_TIME, new DBColumnInfo(REFRESH_TOKEN_EXPIRATION_TIME, 0, DBColumnInfo.ColumnType.LONG, false));
        oidcAuthorizationGrantsFields.put(CREATE_TIME_SNAKE, new DBColumnInfo(CREATE_TIME_SNAKE, 0, DBColumnInfo.ColumnType.LONG, false));
        return oidcAuthorizationGrantsFields;
    }

}
