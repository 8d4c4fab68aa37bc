/*
 * Holds shared constants: database table names, property keys, default vector style values, URL
 * schemes, preset internet map names, ID prefixes and REST path pieces. Most are string or number
 * literals and so compile-time constants, whose values other classes copy when they are built and
 * must be rebuilt to pick up a change. The service, map and scene tag names and the
 * unnamed-organization label instead come from the resource manager when the class is initialized.
 * That is why the static resourceManager field must be set before them.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.ResourceManager;

public class Constant {
	/**
	 * Private constructor, so the class is used only through its static members.
	 */
	private Constant() {
	}
	/**
	 * Static fields initialize in source order, so this must stay above the tag and organization
	 * constants that call getMessage. If it were moved below them, it would still be null when
	 * they run, and class initialization would fail.
	 */
	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	/**
	 * Table names start here; each constant holds the exact lower-case table name, which can
	 * differ from the constant name, e.g. TABLENAME_KEY is keycodes and TABLENAME_USERINFOS is
	 * user_infos.
	 */
	public static final String TABLENAME_USERINFOS = "user_infos";
	public static final String TABLENAME_MAPS = "maps";
	public static final String TABLENAME_LAYERS = "layers";
	public static final String TABLENAME_SERVICEROOTURLS = "servicerooturls";
	public static final String TABLENAME_SERVICES = "services";
	public static final String TABLENAME_SERVICEMAPLIST = "servicemaplist";
	public static final String TABLENAME_SERVICEAPPLYINFOS = "serviceapplyinfos";
	public static final String TABLENAME_APPS = "apps";
	public static final String TABLENAME_TAGMAPSERVICES = "tag_map_services";
	public static final String TABLENAME_PERMISSION = "permission";
	public static final String TABLENAME_CHECKINFOS = "checkinfos";
	public static final String TABLENAME_HOMECONFIGS = "homeconfigs";
	public static final String TABLENAME_PROPERTIES = "properties";
	public static final String TABLENAME_DATAITEMS = "dataitems";
	public static final String TABLENAME_DATAITEM_CHECKINFO = "dataitemcheckinfo";
	public static final String TABLENAME_DATAITEM_SERVICES_CHECKINFO = "dataitemservicescheckinfo";
	public static final String TABLENAME_DATAITEMSERVICES = "dataitemservices";
	public static final String TABLENAME_GROUPINFOS = "groupinfos";
	public static final String TABLENAME_GROUPMEMBERS = "groupmembers";
	public static final String TABLENAME_GROUPAPPLYINFO = "groupapplyinfo";
	public static final String TABLENAME_GROUPINVITEINFO = "groupinviteinfo";
	public static final String TABLENAME_MAPVISITDETAIL = "mapvisitdetail";
	public static final String TABLENAME_MESSAGE = "message";
	public static final String TABLENAME_SCENES = "scenes";
	public static final String TABLENAME_SERVICESCENELIST = "servicescenelist";
	public static final String TABLENAME_DIRECTORYINFOS = "directoryinfos";
	public static final String TABLENAME_DIRECTORYRESOURCES = "directoryresources";
	public static final String TABLENAME_MANAGERMODULEPERMISSION = "managermodulepermissions";
	public static final String TABLENAME_DEPARTMENTNODES = "departmentnodes";
	public static final String TABLENAME_DEPARTMENTMEMBERS = "departmentmembers";
	public static final String TABLENAME_DEPARTMENTADMINS = "departmentadmins";
	public static final String TABLENAME_KEY = "keycodes";
	public static final String TABLENAME_PROXYSERVICEACCESSRECORDS = "proxyserviceaccessrecords";
	public static final String TABLENAME_OPERATIONRECORD = "operationrecord";
	public static final String TABLENAME_USEREXTENSION = "userextension";
	public static final String TABLENAME_ACCESSCOUNT = "accesscount";
	public static final String TABLENAME_SERVICE_SERVICEGROUP = "service_servicegroup";
	public static final String TABLENAME_SERVICEGROUP = "servicegroup";
	public static final String TABLENAME_LAYERS3D = "layers3d";
	public static final String TABLENAME_BUILDERAPPS = "builderapps";
	public static final String TABLENAME_USER_LOGIN_INFOS = "userlogininfos";
	public static final String TABLENAME_DATA_DOWNLOAD_RECORDS = "datadownloadrecords";
	public static final String TABLENAME_INSIGHTS_WORKSPACES = "insightsworkspaces";
	/**
	 * Hourly count tables and per-visit id/time tables come in pairs for services, maps and data
	 * downloads, with the scene pair further down; key visits have only the hourly table.
	 */
	public static final String TABLENAME_STAT_SERVICE_VISITCOUNT_PERHOUR = "stat_service_visitcount_perhour";
	public static final String TABLENAME_STAT_KEY_VISITCOUNT_PERHOUR = "stat_key_visitcount_perhour";
	public static final String TABLENAME_STAT_SERVICE_VISIT_ID_TIME = "stat_service_visit_id_time";
	public static final String TABLENAME_STAT_MAP_VISITCOUNT_PERHOUR = "stat_map_visitcount_perhour";
	public static final String TABLENAME_STAT_MAP_VISIT_ID_TIME = "stat_map_visit_id_time";
	public static final String TABLENAME_STAT_DATA_DOWNLOADCOUNT_PERHOUR = "stat_data_downloadcount_perhour";
	public static final String TABLENAME_STAT_DATA_DOWNLOAD_ID_TIME = "stat_data_download_id_time";
	public static final String TABLENAME_STAT_SUMMARY = "stat_summary";
	public static final String TABLENAME_USER_COUNT_SNAPSHOT = "user_count_snapshot";
	public static final String TABLENAME_RESOURCE_COUNT_SNAPSHOT = "resource_count_snapshot";
	public static final String TABLENAME_RELATIONSHIP_STORAGE_ID = "relationship_storage_id";
	public static final String TABLENAME_MAP_DASHBOARD = "map_dashboard";
	public static final String TABLENAME_DATA_REGISTRATION = "data_registration";
	public static final String TABLENAME_RESOURCE_APPLY_INFO = "resource_apply_info";
	public static final String TABLENAME_RESOURCE_APPLY_INFO_FILES = "resource_apply_info_files";
	public static final String TABLENAME_TAG = "tag";
	public static final String TABLENAME_TILE_STORAGE_ID = "tile_storage_id";
	public static final String TABLENAME_WEBMAPS = "webmaps";
	public static final String TABLENAME_SPATIAL_PERMISSION = "spatial_permission";
	public static final String TABLENAME_UI_CONFIG_LOCALE = "ui_config_locale";
	public static final String TABLENAME_THIRD_PARTY_DIRECTORY_RESOURCE = "third_party_directory_resource";
	public static final String TABLENAME_NOTEBOOKS = "notebooks";
	public static final String TABLENAME_NOTEBOOK_USERTOKEN = "notebook_usertoken";
	public static final String TABLENAME_KEY_MAXCOUNT_APPLY_INFO = "key_maxcount_apply_info";
	public static final String TABLENAME_NEWS = "news";
	public static final String TABLENAME_FEEDBACK = "feedback";
	public static final String TABLENAME_MAPDESIGNS = "mapdesigns";
	public static final String TABLENAME_MONITOR_NODE_INFO = "monitor_node_info";
	public static final String TABLENAME_KEYCODE_RESOURCE = "keycode_resource";
	public static final String TABLENAME_CREDENTIAL = "credential";
	public static final String TABLENAME_BUILDIN_MAP = "buildinmap";
	public static final String TABLENAME_USER_RECENT_RESOURCE = "user_recent_resource";
	public static final String TABLENAME_USER_FAVORITE_RESOURCE = "user_favorite_resource";
	public static final String TABLENAME_GPA_MODEL = "gpa_model";
	public static final String TABLENAME_GPA_MODEL_CONTENT = "gpa_model_content";
	public static final String TABLENAME_GPA_JOBS = "gpa_jobs";
	public static final String TABLENAME_GPA_TOOLS = "gpa_tools";
	public static final String TABLENAME_DESIGN_3D = "design_3d";
	public static final String TABLENAME_DATA_SHARED_DIR = "data_shared_dir";
	public static final String TABLENAME_SCENE_ACCESS_RECORD = "scene_access_record";
	public static final String TABLENAME_STAT_SCENE_VISIT_ID_TIME = "stat_scene_visit_id_time";
	public static final String TABLENAME_STAT_SCENE_VISITCOUNT_PERHOUR = "stat_scene_visitcount_perhour";
	public static final String TABLENAME_DATA_ACCESS_RECORD = "data_access_record";
	public static final String TABLENAME_RESOURCE_CUSTOM_FIELD_CONFIG = "resource_custom_field_config";
	public static final String TABLENAME_RESOURCE_CUSTOM_FIELD_VALUE = "resource_custom_field_value";

	/**
	 * Store files, resource files and binary store files are three separate table names, not one
	 * table with suffixes.
	 */
	public static final String TABLENAME_STORE_FILES = "store_files";
	public static final String TABLENAME_RESOURCE_FILES = "resource_files";
	public static final String TABLENAME_STORE_FILES_BINARY = "store_files_binary";

	public static final String TABLENAME_RESOURCE_QUOTA = "resource_quota";
	public static final String TABLENAME_SERVICE_SUBRES = "service_subres";
	public static final String TABLENAME_IMAGE_X = "image_x";
	public static final String TABLENAME_RESOURCE_CHECK_INFO = "resource_check_info";
	public static final String TABLENAME_REGISTERED_USER_CHECK_INFO = "registered_user_check_info";
	public static final String TABLENAME_OIDC_AUTHORIZATION_GRANTS = "oidc_authorization_grants";
	/**
	 * Although it sits among the table names, this is an upper-case tag value, not a table.
	 */
	public static final String ORTHOFACTORY_PREPARED_SERVICE_TAG = "ORTHOFACTORY_PREPARED_SERVICE";




	/**
	 * Property key names start here. These are keys, not table names, and are matched exactly,
	 * including case, as in OIDCConfig or 3DDesignerConfig, which starts with a digit.
	 */
	public static final String PROPERTIES_OIDC = "OIDCConfig";
	public static final String PROPERTIES_SHARED_STORAGE = "sharedStorageConfig";
	public static final String PROPERTIES_GPA = "gpaConfig";
	public static final String PROPERTIES_IMAGE_X = "imageXConfig";
	public static final String PROPERTIES_DBVERSION = "dbVersion";
	public static final String PROPERTIES_MENUINFOS = "menuInfos";
	public static final String PROPERTIES_MYCONTENTTABS = "myContentTabs";
	public static final String PROPERTIES_MAPVIEWERCONFIG = "mapViewerConfig";
	public static final String PROPERTIES_INSIGHTSCONFIG = "insightsConfig";
	public static final String PROPERTIES_MAPDASHBOARD = "mapDashboardConfig";
	public static final String PROPERTIES_DATAVIZ = "datavizConfig";
	public static final String PROPERTIES_INSIGHTS_V2 = "insightsConfigV2";
	public static final String PROPERTIES_MAPSTUDIO = "mapstudioConfig";
	public static final String PROPERTIES_SERVICE_PREVIEW = "servicePreviewConfig";
	public static final String PROPERTIES_APPCOMMONCONFIG = "appCommonConfig";
	public static final String PROPERTIES_APP_3D_DESIGNER_CONFIG = "3DDesignerConfig";
	public static final String PROPERTIES_IMAGE_PROCESSING_CONFIG = "iamgeProcessingConfig";
	public static final String PROPERTIES_MAPSTYLERCONFIG = "mapStyler";
	public static final String PROPERTIES_HOMEPAGECONFIG = "homePageConfig";
	public static final String PROPERTIES_THEMESETTING = "themeSetting";
	public static final String PROPERTIES_THEMES = "themes";
	public static final String PROPERTIES_COMMONSETTING = "commonSetting";
	public static final String PROPERTIES_THIRD_PARTY_SERVICE_CATALOG_LAST_SYNC_TIME = "thirdPartyServiceCatalogLastSyncTime";
	public static final String PROPERTIES_JSON_WEB_TOKEN_SETTING = "jsonWebTokenSetting";
	public static final String PROPERTIES_TOKEN_KEY = "tokenKey";
	public static final String PROPERTIES_INITIALIZED_DEFAULT_DIRS = "initializedDefaultDirs";
	public static final String PROPERTIES_IMAGE_SERVICE_DATASOURCE = "imageServiceDatasource";




	/**
	 * These four tag names are looked up once, at class initialization, through the resource
	 * manager. They are not compile-time constants, so other classes read the value at run time
	 * rather than a built-in copy, and the value never changes after initialization.
	 */
	public static final String SYSTEM_SERVICE_TAG = resourceManager.getMessage(IPortalResource.SYSTEM_SERVICE_TAG);
	public static final String DATA_SERVICE_TAG = resourceManager.getMessage(IPortalResource.DATA_SERVICE_TAG);
	public static final String SYSTEM_MAP_TAG = resourceManager.getMessage(IPortalResource.SYSTEM_MAP_TAG);
	public static final String SYSTEM_SCENE_TAG = resourceManager.getMessage(IPortalResource.SYSTEM_SCENE_TAG);

	/**
	 * Default point style: fill and stroke colors as hex strings, a radius of 6 and a stroke width
	 * of 1; the polygon defaults below reuse the same two colors.
	 */
	public static final String POINT_DEFAULT_FILLCOLOR = "#1abd9c";
	public static final String POINT_DEFAULT_STROKECOLOR = "#3498db";
	public static final double POINT_DEFAULT_RADIUS = 6d;
	public static final double POINT_DEFAULT_STROKEWIDTH = 1d;
	public static final String LINE_DEFAULT_STROKECOLOR = "#3498db";
	/**
	 * Lines get a wider default stroke of 1.5 than points and polygons, which use 1.
	 */
	public static final double LINE_DEFAULT_STROKEWIDTH = 1.5d;
	/**
	 * A fill opacity of 0 makes any fill on a line fully transparent.
	 */
	public static final double LINE_DEFAULT_FILLOPACITY = 0d;
	public static final String POLYGON_DEFAULT_FILLCOLOR = "#1abd9c";
	public static final String POLYGON_DEFAULT_STROKECOLOR = "#3498db";
	public static final double POLYGON_DEFAULT_STROKEWIDTH = 1d;
	/**
	 * Opacity 1 means fully opaque; the line cap and dash style defaults are plain keyword
	 * strings.
	 */
	public static final double VECTOR_DEFAULT_OPACITY = 1d;
	public static final String VECTOR_DEFAULT_LINECAP = "round";
	public static final String VECTOR_DEFAULT_DASHSTYLE = "solid";

	/**
	 * Scheme names are lower case and lack the :// part, so building a URL needs it added, e.g.
	 * https, then ://, then the host.
	 */
	public static final String SCHEME_HTTP = "http";
	public static final String SCHEME_HTTPS = "https";
	public static final String SEPARATOR_COMMA = ",";

	/**
	 * Label for an unnamed organization, taken from the IPORTALDEPARTMENT_UNNAMEDORGANIZATION
	 * message at initialization, so it also depends on resourceManager being set first.
	 */
	public static final String UNNAMEDORGANIZATION = resourceManager.getMessage(IPortalResource.IPORTALDEPARTMENT_UNNAMEDORGANIZATION);

	/**
	 * Preset internet map names; the two TIANDITU_VEC names differ only in their trailing numeric
	 * suffix.
	 */
	public static final String INTERNET_MAP_NAME_TDT_VEC_3857 = "TIANDITU_VEC_3857";
	public static final String INTERNET_MAP_NAME_TDT_VEC_4326 = "TIANDITU_VEC_4326";
	public static final String INTERNET_MAP_NAME_CLOUD = "CLOUD";
	public static final String INTERNET_MAP_NAME_CHINA_DARK = "CHINA_DARK";

	/**
	 * Charset name, usable where an API takes the charset as a string.
	 */
	public static final String UTF8 = "UTF-8";

	/**
	 * ID prefixes; joining one with an id such as 42 gives relationship_42 or tile_42.
	 */
	public static final String ID_PRE_RELATIONSHIP = "relationship_";
	public static final String ID_PRE_TILE = "tile_";

	public static final String DATACATALOG_TMP_STORAGEID = "data_store_storage_temp_id";

	public static final String REST_INTERFACE_NAME = "rest";
	public static final String RESTJSR_INTERFACE_NAME = "restjsr";

	/**
	 * Evaluates to /services/imageprocessing/restjsr. Both parts are literals, so the joined value
	 * is still a compile-time constant.
	 */
	public static final String IMAGE_PROCESSING_RESTJSR_SUFFIX = "/services/imageprocessing/" + RESTJSR_INTERFACE_NAME;

	/**
	 * Both values equal their own constant names, so the constant and the key it names are spelled
	 * identically.
	 */
	public static final String IPORTAL_PROXY_HTTPS_DOMAIN = "IPORTAL_PROXY_HTTPS_DOMAIN";
	public static final String IPORTAL_PROXY_HTTP_DOMAIN = "IPORTAL_PROXY_HTTP_DOMAIN";
}
