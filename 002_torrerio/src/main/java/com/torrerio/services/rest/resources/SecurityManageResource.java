/*
 * Defines the message keys for security-related error and description texts, resolved through the
 * cal10n library: each constant's name is a key into a localized resource bundle, and the text is
 * obtained by passing a constant, with any arguments, to a cal10n message conveyor. The constants
 * cover single sign-on configuration, token issuing and checking, management of users, groups,
 * roles and URL rules, password rules, authorization failures, built-in role descriptions, and
 * database, Redis, PostgreSQL and Keycloak connection or configuration problems. Texts containing
 * {0} expect one argument that fills that placeholder, such as the user name in
 * MANAGER_USER_EXISTS.
 */
package com.torrerio.services.rest.resources;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * The base name and locale tell cal10n where to find the texts: for zh_CN the bundle is looked up
 * as resource/securityManageResources_zh_CN.properties on the classpath and read as UTF-8, so the
 * Chinese text can be stored directly rather than as escapes. Each constant name must appear as a
 * key in that file exactly as spelled; adding or renaming a constant without updating the file
 * leaves that key without a text, and cal10n's verifier reports such mismatches. Constants with no
 * Javadoc, such as ROLE_DESCRIPTION_ADMIN or TOKENUTIL_GENERATETOKEN_PARAMETER_NULL, still need a
 * key.
 */
@BaseName("resource.securityManageResources")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")//指定默认的文件路径和文件编码
public enum SecurityManageResource {

    /**
     * “单点登录配置信息中的”{0}“为空”
     */
    CASCONFIG_CASSERVERURLPREFIX_CANNOT_BLANK,
    /**
     * “单点登录配置信息中的”{0}“不合法”
     */
    CASCONFIG_SERVERURLPREFIX_INVALID,
    /**
     * “没有设置单点登录服务，或配置错误。”
     */
    CASCONFIG_CASSERVICE_CANNOT_BLANK,
    CASCONFIG_UNSUPPORTED_PROTOCOL,
    /**
     * “单点登录配置信息可能不匹配，请阅读部署文档，刷新页面重新校验。”
     */
    CASRULESRESOURCE_CHECKREQUESTENTITYOBJECTVALID_ATTRIBUTEVALUE_NULL,
    /**
     * "请求中的Token无法解析，请刷新后重新登录！"
     */
    EXTRAINFOFILTER_TOKEN_INVALID,
    /**
     * "请求中的Token无法解析，请刷新后重新登录！.instanceAuthorisations属性值不存在"
     */
    EXTRAINFOFILTER_INSTANCEAUTHORISATIONS_NOTEXIST,

    /**
     * "修改密码失败，由于修改密码输入参数错误。"
     */
    MANAGER_ALTERUSERPASSWORD_ILLEGALARGUMENTEXCEPTION,
    /**
     * "加载用户配置文件失败，由于配置文件格式错误，或者没有配置角色或者URL拦截规则。"
     */
    MANAGER_LOADINI_SHIRO_CONFIGFILE_FORMATEXCEPTION,
    /**
     * "加载用户配置文件失败，由于加载配置文件时输入输出错误。"
     */
    MANAGER_LOADINI_SHIRO_CONFIGFILE_IOEXCEPTION,
    /**
     * "存储配置文件失败，由于存储配置文件时输入输出错误。"
     */
    MANAGER_STOREINI_IOEXCEPTION,
    /**
     * "不支持此种角色类型。"
     */
    MANAGER_SUBJECTTYPE_UNSUPPORT,
    /**
     * "用户{0}已存在。"
     */
    MANAGER_USER_EXISTS,
    /**
     * "用户{0}不存在。"
     */
    MANAGER_USER_NOT_EXISTS,
    /**
     * "用户组{0}已存在。"
     */
    MANAGER_USERGROUP_EXISTS,
    /**
     * "角色{0}已存在。"
     */
    MANAGER_ROLE_EXISTS,
    /**
     * "用户组{0}不存在。"
     */
    MANAGER_USERGROUP_NOT_EXISTS,
    /**
     * "角色{0}不存在。"
     */
    MANAGER_ROLE_NOT_EXISTS,
    /**
     * "URL拦截规则{0}已存在。"
     */
    MANAGER_URLRULE_EXISTS,
    /**
     * "URL拦截规则{0}不存在。"
     */
    MANAGER_URLRULE_NOT_EXISTS,
    /**
     * "{0}不能为空。"
     */
    MANAGER_ASSERTNOTNULL_PARAM_NULL,
    /**
     * "用户名不能为空。"
     */
    MANAGER_CHECKUSER_USER_NAME_NULL,
    /**
     * "密码不能为空。"
     */
    MANAGER_CHECKUSER_USER_PASSWORD_NULL,
    /**
     * "密码必须是6~20位，包含大小写字母、数字及特殊字符。"
     */
    MANAGER_CHECKUSER_USER_PASSWORD_FORMAT_ERROR,
    /**
     * "密码中包含用户名。"
     */
    MANAGER_CHECKUSER_USER_PASSWORD_CONTAINS,
    /**
     * "密码中包含非法字符。"
     */
    MANAGER_CHECKUSER_USER_PASSWORD_ILLEGAL,
    /**
     * "不能设置与原密码相同的密码。"
     */
    MANAGER_CHECKUSER_USER_PASSWORD_SAME,
    /**
     * "不可使用连续的字符。"
     */
    MANAGER_CHECKUSER_USER_PASSWORD_CONTINUOUS,
    /**
     * "不可使用键盘顺序方式连续排列的字符。"
     */
    MANAGER_CHECKUSER_USER_PASSWORD_KEYBOARD_CONTINUOUS,
    /**
     * "这些系统用户不能删除其角色信息。"
     */
    MANAGER_CHECKUSER_ALTERUSER_ROLEHASSYSTEM,
    /**
     * "预定义系统用户"
     */
    MANAGER_CHECKUSER_BUILTIN_USER,
    /**
     * "用户组名不能为空。"
     */
    MANAGER_CHECKROLE_USERGROUP_NAME_NULL,
    /**
     * "角色名不能为空。"
     */
    MANAGER_CHECKROLE_ROLE_NAME_NULL,
    /**
     * "不能以{0}为前缀，这是系统保留的角色名。"
     */
    MANAGER_CHECKROLE_ROLE_NOT_SYSTEM,
    /**
     * "URL拦截规则Id不能为空。"
     */
    MANAGER_CHECKURLRULE_URLRULE_ID_NULL,
    /**
     * "URL拦截规则模板不能为空。"
     */
    MANAGER_CHECKURLRULE_URLRULE_TEMPLATE_NULL,
    /**
     * "URL拦截规则权限内容不能为空。"
     */
    MANAGER_CHECKURLRULE_URLRULE_PERMISSIONS_NULL,
    /**
     * "角色{0}已被相关用户或用户组引用，不可删除。"
     */
    MANAGER_REMOVE_ROLE_ASSERTNOT_DEFAULT,
    /**
     * "不能删除系统预置用户{0}。"
     */
    MANAGER_CHECKSYSTEMUSER_REMOVE_SYSTEMUSER,
    /**
     * "不能修改系统预置用户{0}。"
     */
    MANAGER_CHECKSYSTEMUSER_ALTER_SYSTEMUSER,
    /**
     * "不能给系统预置用户{0}授权。"
     */
    MANAGER_CHECKUSERROLE_ALTERROLE_SYSTEMUSER,
    /**
     * "不能锁定系统预置用户{0}。"
     */
    MANAGER_CHECKUSE_LOCK_SYSTEMUSER,
    /**
     * "不能取消管理员的权限。"
     */
    MANAGER_ADMIN_CANNOTDENIED,
    /**
     * "用户不能超过{0}个"
     */
    MANAGER_IPORTAL_USERCOUNT_LIC_ERROR,

    /**
     *" 不允许设置为系统用户"
     */
    MANAGER_SYSTEM_USER_EXISTS,

    /**
     * "非iportal登录用户，不允许注销操作！"
     */
    SECURITYRESOURCEUTIL_LOGINERROR_NONIPORTALUSER,

    /**
     * "出现服务错误，获取绑定的参数为空"
     */
    SERVICES_IMPL_POSTPARAMETER_NULL,
    /**
     * "获取到的参数与服务资源不一致"
     */
    SERVICES_IMPL_POSTPARAMETER_INVALID,

    /**
     * "没有配置Token工具类或服务已经重新启动，请稍后获取Token！"
     */
    TOKENSERVICE_GENERATETOKEN_CONFIG_TOKENUTIL_NULL,
    TOKENSERVICE_GENERATETOKEN_INTERFACECONTEXT_NULL,
    /**
     * "请求中获取Token的参数Token.Entity数据不存在"
     */
    TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_NULL,
    /**
     * "Token.Entity数据结构中username属性值为null或为空"
     */
    TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_USENAME_NULL_OR_ZERO_LENGTH,
    /**
     * "Token.Entity数据结构中password属性值为null或为空"
     */
    TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_PASSWORD_NULL_OR_ZERO_LENGTH,
    /**
     * "Token.Entity数据结构中referer属性值存在，但是格式不正确"
     */
    TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_REFERURL_INVALID,
    /**
     * "Token.Entity数据结构中referer属性值不存在，系统无法进行请求合法性判断"
     */
    TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_REFERURL_NULL_OR_ZERO_LENGTH,
    /**
     * "Token.Entity数据结构中ip属性值存在，但是格式不正确"
     */
    TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_IP_INVALID,
    /**
     * "Token.Entity数据结构中ip属性值不存在，系统无法进行请求合法性判断"
     */
    TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_IP_NULL_OR_ZERO_LENGTH,
    /**
     * "系统无法获取请求的IP，导致系统无法对请求合法性判断"
     */
    TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_REQUESTIP_UNKNOWN,
    /**
     * "Token.Entity数据结构中expiration属性值格式不对，应该为long类型"
     */
    TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_EXPIRATION_INVALID,
    TOKENUTIL_GENERATETOKEN_PARAMETER_NULL,
    /**
     * "系统安全环境未完成初始化，生成Token失败"
     */
    TOKENUTIL_GENERATETOKEN_SECURITY_ENVIRONMENT_NOTINITIALIZATION,
    /**
     * "服务器内部错误，生成Token失败"
     */
    TOKENUTIL_GENERATETOKEN_USERNAME_OR_PASSWORD_ERROR,
    /**
     *  "系统尚未设置密钥，校验失败"
     */
    TOKENUTIL_HAVENOT_SET_TOKENKEY,
    /**
     * "token已经过期"
     */
    TOKENUTIL_RESERVETOKENINFO_TOKEN_INVALID_EXPIRATIONDATE,


    /**
     * "校验失败，token计算不匹配"
     */
    TOKENUTIL_RESERVETOKENINFO_TOKEN_INVALID_CLIENTTYPE,

    /**
     * "校验失败，token解析的数据格式不对"
     */
    TOKENUTIL_RESERVETOKENINFO_TOKEN_INVALID_LENGTH,

    /**
     * "校验失败，token无效"
     */
    TOKENUTIL_RESERVETOKENINFO_TOKEN_NULL_OR_ZERO_LENGTH,

    /**
     * "系统尚未设置密钥，校验失败"
     */
    TOKENUTIL_TOKENKEY_NULL_OR_ZERO_LENGTH,

    /**
     * "无权访问该组件"
     */
    UNAUTHORIZED_COMPONENT_EXCEPTION,

    /**
     * "权限检查失败，无法访问"
     */
    UNAUTHORIZED_EXCEPTION,

    /**
     * "无权访问该接口"
     */
    UNAUTHORIZED_INTERFACE_EXCEPTION,

    /**
     * "无效的用户名与密码"
     */
    UNAUTHORIZED_PROVIDER_EXCEPTION,
    /**
     * "您没有相关权限完成该操作，如需权限，请与管理员联系!"
     */
    PERMISSIONDENIED,

    ROLE_DESCRIPTION_ADMIN,

    /**
     * "用PUBLISHER角色来说明用户在SuperMap iPortal中具备发布权限的角色"
     */
    ROLE_DESCRIPTION_PUBLISHER,

    /**
     *"用PORTAL_USER来说明用户在SuperMap iPortal中具备注册权限的角色。"
     */
    ROLE_DESCRIPTION_PORTAL_USER,

    /**
     * "用PORTAL_VIEWER来说明用户在SuperMap iPortal中具备查看权限的角色。"
     */
    ROLE_DESCRIPTION_PORTAL_VIEWER,

    /**
     * "用DATA_CENTER来说明用户在SuperMap iPortal中具有数据中心权限的角色。"
     */
    ROLE_DESCRIPTION_DATA_CENTER,

    /**
     * "当用户选择无密码登录时分配的角色。"
     */
	 ROLE_DESCRIPTION_NO_PW,

    ROLE_DESCRIPTION_USER,

    /**
     * "不能修改内置用户"
     */
    CAN_NOT_MODIFY_EXTENDED_USER,

    /**
     * "新密码应该与原密码不相同!"
     */
    PASSWORD_SHOULD_BE_DIFFERENT_FROM_FORMER,

    /**
     * "{0} 由于密码错误被锁定，请联系系统管理员解锁。"
     */
    USER_WAS_LOCK_BECAUSE_OF_ERROR_PWD,

    /**
     * "{0} 被锁定!"
     */
    USER_WAS_LOCKED,

    /**
     * "{0} 已过期!"
     */
    USER_WAS_EXPIRED,

    /**
     * "数据库连接无法访问或者连接信息不正确，请检查数据库状态后重试!"
     */
    DATABASE_CONNECTION_FAILED_BECAUSE_ON_ACCESS_OR_INCORRECT_INFORMATION,

    /**
     * "数据库已被锁定，不支持写操作"
     */
    DATABASE_IS_LOCKED,

    /**
     * "Redis连接无法访问或者连接信息不正确，请检查Redis状态后重试!"
     */
    REDIS_CONNECTION_FAILED,

    /**
     * "Postgresql连接无法访问或者连接信息不正确，请检查Postgresql状态后重试!"
     */
    POSTGRESQL_CONNECTION_FAILED,
    /**
     * "数据库连接无法访问或者连接信息不正确，请检查数据库状态后重试!"
     */
    DATABASE_CONNECTION_FAILED,
    /**
     * "用户ID已存在! 请更改用户ID后重试。"
     */
    MANAGER_USERID_EXISTS_SAME,

    /**
     * "urls shiro预置配置和iportal.xml中配置冲突"
     */
    SHIRO_URLS_CONFLICT,

    /**
     * "您没有足够的权限执行当前操作"
     */
    NEED_MORE_PERMISSION_TO_DO_CURRENT_ACTION,

    /**
     * keycloak认证配置时版本不对
     */
    KEYCLOAK_VERSION_ERROR,

    /**
     * 环境变量覆盖配置的keycloak的认证配置
     */
    OVERWRITE_KEYCLOAK_CONFIG_BY_ENV,


}
