/*
 * cal10n message keys for publishing errors, grouped by the comments under the names of the
 * components that raise them. They cover null components or providers, server records that already
 * exist or are missing, failed inserts, deletes, updates and selects, data download and upload,
 * settings and component creation, and rollback during a failed publish. The trailing comments on
 * some constants give the intended message for the key.
 */
package com.torrerio.iportal.web.rest.resources;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * cal10n resolves each constant by its name in this bundle for zh_CN in UTF-8, so a constant
 * without a matching bundle key has no text, while the order of constants does not matter.
 */
@BaseName("com.torrerio.iportal.web.rest.resources.PublisherResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum PublisherResource {
	//PublisherResurce
	PUBLISHERRESURCE_COMPONENT_NULL,
	
	//PublisherImpl
	PUBLISHERIMPL_SETCOMPONENTCONTEXT_NULL,
	PUBLISHERIMPL_GETPUBLISHERPROVIDER_NULL,
	
	//publisherManager
	PUBLISHERMANAGER_SERVER_EXIST,
	PUBLISHERMANAGER_SERVER_NOEXIST,
	PUBLISHERMANAGER_SERVER_MONOPOLIZE,
    PUBLISHERMANAGER_PARAMETER_NOTFULL,
    PUBLISHERMANAGER_PARAMETER_NULL,
    PUBLISHERMANAGER_SERVER_INSERT_FAILED,
    PUBLISHERMANAGER_SERVER_DELETE_FAILED,
    PUBLISHERMANAGER_SERVER_UPDATE_FAILED,
    PUBLISHERMANAGER_SERVER_SELECT_FAILED,
    PUBLISHERMANAGER_DATA_DOWNLOAD_FAILED,
	PUBLISHERMANAGER_FOUND_DATA_FAILED, //未找到发布数据
	PUBLISHERMANAGER_RESULT_NULL, //执行结果为null
	PUBLISHERMANAGER_STORAGE_CONFIG_NOT_EXIST, //DataStore 对应的存储没有配置请先添加存储配置后在注册数据

	//publisher
    PUBLISHER_DOWNLOAD_DATA_FAILED,
    PUBLISHER_CREATE_FILE_TASK_FAILED,
    PUBLISHER_UPLOAD_DATA_FAILED,
    PUBLISHER_DELETE_DATA_FAILED,
	PUBLISHER_ALL_SERVICES_STATUS_IS_NOT_OK,//所有服务状态为停止状态
	PUBLISHER_REVERT_INVALID_SERVICE, //作为服务的备选,当前服务不可用，请勿设为备选服务
    PUBLISHER_NOT_FOUND_VALID_DATA, //找不到可用的备选数据
    PUBLISHER_CREATE_SETTING_FAILED,
    PUBLISHER_CREATE_PROVIDER_FAILED,
    PUBLISHER_CREATE_COMPONENT_FAILED,
    PUBLISHER_NEW_PROVIDERSETTING_FAILED,
    PUBLISHER_NEW_COMPONENTSETTING_FAILED,
    PUBLISHER_DELETE_SERVICE_FAILED,
    PUBLISHER_DELETE_ALL_SERVICES_FAILED_WHEN_REVERTING,//回退发布过程中，发生错误，删除已发布的所有服务失败！请手动删除
    PUBLISHER_AUTHORIZE_SERVICE_FAILED,
    PUBLISHER_SERVICE_INITIALIZED_FAILED,
}
