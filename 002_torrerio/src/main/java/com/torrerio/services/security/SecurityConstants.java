/*
 * Holds the strings shared by the security code: role, group and user names, realm names,
 * resource-name prefixes joined by ^, and colon-separated permission strings. Permission patterns
 * end in %s so String.format can fill in an id. The _ALL patterns put * in the action part, so one
 * permission covers both view and edit.
 */
package com.torrerio.services.security;

/**
 * 鉴权相关的常量类
 *
 */
public final class SecurityConstants {

	/**
	 * The private constructor keeps this constants holder from being instantiated.
	 */
	private SecurityConstants() {
	}

	/**
	 * Resource names join a type prefix and a name with ^. instance^ is the service form,
	 * alongside the interface^, component^, componentset^, provider^ and providerset^ prefixes
	 * built from RESOURCE_NAME_SPLITER further down.
	 */
	public static final String RESOURCE_PREFIX_SERVICE = "instance^";
	/**
	 * Equals 9, the length of instance^. It is computed from the prefix, so the two stay in step.
	 */
	public static final int SERVICE_RESOURCE_PREFIX_LENGTH = RESOURCE_PREFIX_SERVICE.length();
	/**
	 * The first part of every denial permission. DENIED_PERMISSION_PREFEX and
	 * PERMISSION_GUEST_ONLY are built from it, so changing it changes them too.
	 */
	public static final String PERMISSION_DENIED = "denied";
	/**
	 * Evaluates to denied:, the shared start of permissions such as denied:guestonly and
	 * denied:webmanager.
	 */
	public static final String DENIED_PERMISSION_PREFEX = PERMISSION_DENIED + ":";
	/**
	 * Built-in role names stored as upper-case literals. Changing a value changes the role name
	 * that code and configuration must match.
	 */
	public static final String ROLE_ADMIN = "ADMIN";
	public static final String ROLE_PUBLISHER = "PUBLISHER";
	public static final String ROLE_USER = "USER";
	public static final String ROLE_PORTAL_USER = "PORTAL_USER";
	public static final String ROLE_PORTAL_VIEWER = "PORTAL_VIEWER";
	// 数据中心的角色
	public static final String ROLE_DATA_CENTER = "DATA_CENTER";
	/**
	 * These three are role names too; note that ROLE_NO_PW holds the value NOPASSWORD.
	 */
	public static final String ROLE_EVERYONE = "EVERYONE";
	public static final String ROLE_UNAUTHORIZED = "UNAUTHORIZED";
	public static final String ROLE_NO_PW = "NOPASSWORD";
	/**
	 * Names of user groups, kept separate from the role names above.
	 */
	public static final String GROUP_THIRD_PART_AUTHORIZED = "THIRD_PART_AUTHORIZED";
	public static final String GROUP_LDAP_AUTHORIZED = "LDAP_AUTHORIZED";
	/**
	 * Written as a literal, but equal to DENIED_PERMISSION_PREFEX followed by webmanager.
	 */
	public static final String PERMISSION_DENIED_TOKEN_ACCESS_WEBMANAGER = "denied:webmanager";
	// 查看权限格式
	private static final String PERMISSION_PATTERN_VIEW = "view:%s";
	// 编辑权限格式
	private static final String PERMISSION_PATTERN_EDIT = "edit:%s";
	/**
	 * Resolves to denied:guestonly. SecurityAuthorizationFilter treats a subject holding this
	 * permission as a guest and sends it to login.
	 */
	public static final String PERMISSION_GUEST_ONLY = PERMISSION_DENIED + ':' + "guestonly";
	/**
	 * Another role name, given in the same upper-case style as the roles above.
	 */
	public static final String ROLE_SYSTEM_INTERFACE_VIEW = "SYSTEM_INTERFACE_VIEW";
	// 权限配置，权限
	public static final String PERMISSION_PUBLISH = "publish";
	/**
	 * The name sqliteRealm, kept beside the realm names at the end of this class.
	 */
	public static final String INI_OBJECT_NAME_SQLITE_REALM = "sqliteRealm";
	// 访问服务权限前缀
	public static final String PERMISSION_PREFIX_ACCESS_SERVICE = "services:access:";
	// 访问服务权限格式化
	public static final String PERMISSION_PATTERN_ACCESS_SERVICE = PERMISSION_PREFIX_ACCESS_SERVICE + "%s";
	/**
	 * 发布接口权限资源前缀
	 */
	public static final String PERMISSION_PREFIX_MANAGE_INTERFACE = "interface:";
	/**
	 * 发布接口权限格式化参数（包括view, edit两部分权限格式化）
	 */
	public static final String PERMISSION_PATTERN_MANAGE_INTERFACE_ALL = PERMISSION_PREFIX_MANAGE_INTERFACE + "*:%s";
	/**
	 * 发布接口查看权限格式化参数
	 */
	public static final String PERMISSION_PATTERN_MANAGE_VIEW_INTERFACE = PERMISSION_PREFIX_MANAGE_INTERFACE + "view"
			+ ":%s";
	/**
	 * 发布接口编辑权限格式化参数
	 */
	public static final String PERMISSION_PATTERN_MANAGE_EDIT_INTERFACE = PERMISSION_PREFIX_MANAGE_INTERFACE + "edit"
			+ ":%s";

	/**
	 * 组件集权限资源前缀
	 */
	public static final String PERMISSION_PREFIX_MANAGE_COMPONENTSET = "componentset:";
	/**
	 * 组件集权限格式化参数（包括view, edit两部分权限格式化）
	 */
	public static final String PERMISSION_PATTERN_MANAGE_COMPONENTSET_ALL = PERMISSION_PREFIX_MANAGE_COMPONENTSET
			+ "*:%s";
	/**
	 * 组件集查看权限
	 */
	public static final String PERMISSION_PATTERN_MANAGE_VIEW_COMPONENTSET = PERMISSION_PREFIX_MANAGE_COMPONENTSET
			+ "view" + ":%s";
	/**
	 * 组件集编辑权限
	 */
	public static final String PERMISSION_PATTERN_MANAGE_EDIT_COMPONENTSET = PERMISSION_PREFIX_MANAGE_COMPONENTSET
			+ "edit" + ":%s";

	/**
	 * 组件权限资源前缀
	 */
	public static final String PERMISSION_PREFIX_MANAGE_COMPONENT = "component:";
	/**
	 * 组件权限格式化 （包括view, edit两部分权限格式化）
	 */
	public static final String PERMISSION_PREFIX_MANAGE_COMPONENT_ALL = PERMISSION_PREFIX_MANAGE_COMPONENT + "*:";
	/**
	 * 组件格式化参数
	 */
	public static final String PERMISSION_PATTERN_MANAGE_COMPONENT_ALL = PERMISSION_PREFIX_MANAGE_COMPONENT + "*:%s";
	/**
	 * 组件查看权限
	 */
	public static final String PERMISSION_PATTERN_MANAGE_VIEW_COMPONENT = PERMISSION_PREFIX_MANAGE_COMPONENT + "view"
			+ ":%s";
	/**
	 * 组件编辑权限
	 */
	public static final String PERMISSION_PATTERN_MANAGE_EDIT_COMPONENT = PERMISSION_PREFIX_MANAGE_COMPONENT + "edit"
			+ ":%s";

	/**
	 * 提供者集权限前缀
	 */
	public static final String PERMISSION_PREFIX_MANAGE_PROVIERSET = "providerset:";
	/**
	 * 提供者集权限格式化 （包括view, edit两部分权限格式化）
	 */
	public static final String PERMISSION_PATTERN_MANAGE_PROVIERSET_ALL = PERMISSION_PREFIX_MANAGE_PROVIERSET + "*:%s";
	/**
	 * 提供者集查看权限
	 */
	public static final String PERMISSION_PATTERN_MANAGE_VIEW_PROVIERSET = PERMISSION_PREFIX_MANAGE_PROVIERSET + "view"
			+ ":%s";
	/**
	 * 提供者集编辑权限
	 */
	public static final String PERMISSION_PATTERN_MANAGE_EDIT_PROVIERSET = PERMISSION_PREFIX_MANAGE_PROVIERSET + "edit"
			+ ":%s";

	/**
	 * 提供者权限前缀
	 */
	public static final String PERMISSION_PREFIX_MANAGE_PROVIER = "provider:";
	/**
	 * 提供者权限格式化 （包括view, edit两部分权限格式化）
	 */
	public static final String PERMISSION_PATTERN_MANAGE_PROVIER_ALL = PERMISSION_PREFIX_MANAGE_PROVIER + "*:%s";
	/**
	 * 提供者查看权限
	 */
	public static final String PERMISSION_PATTERN_MANAGE_VIEW_PROVIER = PERMISSION_PREFIX_MANAGE_PROVIER + "view" + ":%s";
	/**
	 * 提供者编辑权限
	 */
	public static final String PERMISSION_PATTERN_MANAGE_EDIT_PROVIER = PERMISSION_PREFIX_MANAGE_PROVIER + "edit" + ":%s";

	/**
	 * 服务实例权限前缀
	 */
	public static final String PERMISSION_PREFIX_MANAGE_INSTANCE = "instance:";
	/**
	 * 服务实例查看权限
	 */
	public static final String PERMISSION_PREFIX_MANAGE_VIEW_INSTANCE = PERMISSION_PREFIX_MANAGE_INSTANCE + "view"
			+ ":";
	// 匿名用户名称
	public static final String USER_GUEST = "GUEST";
	/**
	 * A second fixed user name, next to GUEST.
	 */
	public static final String USER_SUPERMAP_CLOUD = "supermap_cloud";

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 权限中与资源相关的常量
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// 资源名称之间的分隔符
	public static final String RESOURCE_NAME_SPLITER = "^";
	// 接口的前缀
	public static final String RESOURCE_PREFIX_INTERFACE = "interface" + RESOURCE_NAME_SPLITER;
	// 组件的前缀
	public static final String RESOURCE_PREFIX_COMPONENT = "component" + RESOURCE_NAME_SPLITER;
	// 组件集的前缀
	public static final String RESOURCE_PREFIX_COMPONENT_SET = "componentset" + RESOURCE_NAME_SPLITER;
	// 提供者的前缀
	public static final String RESOURCE_PREFIX_PROVIDER = "provider" + RESOURCE_NAME_SPLITER;
	// 提供者集的前缀
	public static final String RESOURCE_PREFIX_PROVIDER_SET = "providerset" + RESOURCE_NAME_SPLITER;

	/**
	 * 系统角色
	 */
	public static final String ROLE_SYSTEM = "SYSTEM";
	/**
	 * 资源权限 提供者集查看权限-instanceId为参数
	 */
	public static final String PERMISSION_PATTERN_MANAGE_VIEW_PROVIDERSET = PERMISSION_PREFIX_MANAGE_PROVIERSET + "view"
			+ ":%s";
	/**
	 * 资源权限 提供者集编辑权限-instanceId为参数
	 */
	public static final String PERMISSION_PATTERN_MANAGE_EDIT_PROVIDERSET = PERMISSION_PREFIX_MANAGE_PROVIERSET + "edit"
			+ ":%s";
	/**
	 * 资源权限 提供者集格式化-instanceId为参数
	 */
	public static final String PERMISSION_PATTERN_MANAGE_PROVIDERSET_ALL = PERMISSION_PREFIX_MANAGE_PROVIERSET + "*:%s";

	/**
	 * 资源权限 提供者查看权限-instanceId为参数
	 */
	public static final String PERMISSION_PATTERN_MANAGE_VIEW_PROVIDER = PERMISSION_PREFIX_MANAGE_PROVIER + "view" + ":%s";
	/**
	 * 资源权限 提供者编辑权限-instanceId为参数
	 */
	public static final String PERMISSION_PATTERN_MANAGE_EDIT_PROVIDER = PERMISSION_PREFIX_MANAGE_PROVIER + "edit" + ":%s";
	/**
	 * 资源 权限提供者格式化-instanceId为参数
	 */
	public static final String PERMISSION_PATTERN_MANAGE_PROVIDER_ALL = PERMISSION_PREFIX_MANAGE_PROVIER + "*:%s";
	/**
	 * Realm identifiers. The extended storage one is a dotted package-style name, while the others
	 * are short names.
	 */
	public static final String EXTENDED_STORAGE_REALM = "com.torrerio.services.security.extendeduserstoragerealm";
	public static final String USERNAME_PW_REALM = "usernamepasswordrealm";
	public static final String BUILT_IN_TOKEN_REALM = "builtintokenrealm";
	public static final String KEYCLOAK_REALM = "keycloakRealm";
	/**
	 * The four-character separator *&^~ placed between an extended-storage name and a user name.
	 * Its ^ is the same character as RESOURCE_NAME_SPLITER.
	 */
	public static final String SEPRARATOR_OF_EXTENDED_STORAGE_AND_USERNAME = "*&^~";
}
