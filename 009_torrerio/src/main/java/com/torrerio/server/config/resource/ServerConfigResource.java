/*
 * Declares the cal10n message keys used when parsing, loading, writing and persisting server
 * configuration. cal10n resolves each constant by its name against the resource.serverConfig
 * bundle for the single declared locale, zh_CN, read as UTF-8. A constant and its bundle key must
 * therefore be added, renamed or removed together, or the lookup for that key fails. The enum has
 * no fields or methods; a cal10n-aware logger or message conveyor takes a constant and returns the
 * matching text.
 */
package com.torrerio.server.config.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * 配置信息解析类中文资源字符串
 *
 */
@BaseName("resource.serverConfig")
@LocaleData(value = {@Locale("zh_CN")}, defaultCharset = "UTF-8")
public enum ServerConfigResource {

    // Constants are grouped by the prefix of the operation that reports them, such as
    // CONFIGWRITER_, SINGLEFILECONFIGADAPTER_, XMLCONFIGIMPL_ and SQLConfigWriter_. The
    // PERSISTENCE_, UPDATE_ and REMOVE_ families come in a plain, a _SUCCESS and a _FAIL variant
    // for each kind of setting. The comments after the constants give the Chinese text for
    // reference only; the bundle file, not these comments, supplies what is shown. Because lookup
    // is by name, each constant's spelling must match its bundle key exactly, while reordering
    // constants changes only their ordinal values.
    ARGUMENT_NODE_NULL,//参数doc为null
    CLUSTERSERVICEFILTERTYPEINFORESOLVER_ERSOLVE_LOADFILTER_FAILED,//解析loadFilter配置时出错
    CLUSTERSETTINGPARSER_GETCLUSTERSETTING_CONNECTTIMEOUT_NOTVALID,//从资源文件"ClusterSettingParser"中获取该配置信息："连接超时"时间值：%s非法
    CONFIGWRITER_REMOVEINTERFACESETTING_ARGUMENT_NULL,//删除接口配置，参数为空
    CONFIGWRITER_UPDATECOMPONENTSETTING_COMPONENTSETTING_EXIST,//组件配置："%s",在配置文档中存在
    CONFIGWRITER_UPDATECOMPONENTSETTING_COMPONENTSETTING_NOTFOUND,//要更新的组件"%s"不存在
    CONFIGWRITER_UPDATECOMPONENTSETTINGSET_COMPONENTSETTINGSET_EXIST,//组件配置集："%s",在配置文档中存在
    CONFIGWRITER_UPDATECOMPONENTSETTINGSET_COMPONENTSETTINGSET_NOTFOUND,//要更新的组件配置集："%s",在配置文档中倩要更新的组件配置集！
    CONFIGWRITER_UPDATEINSTANCEINFOCONFIGDOCUMEN_INSTANCE_SC_OR_SCSET_NOT_EXIST,//服务组件或服务组件配置集不存在，不能更新服务配置信息
    CONFIGWRITER_UPDATEINTERFACESETTING_INTERFACESETTING_NOTFOUND,//需要更新的接口不存在
    CONFIGWRITER_UPDATEMAPENTITY_PROPERTY_NOTFOUND,//没有找到属性：
    CONFIGWRITER_UPDATEORCREATINSTANCEINFO_INSTANCE_EXIST,//已存在服务"%s"服务实例:" + instanceID 不能新建
    CONFIGWRITER_UPDATEORCREATINSTANCEINFO_INSTANCE_NOT_EXIST,//不存在服务"%s",服务实例:" + instanceID + "不能修改！
    CONFIGWRITER_UPDATEPROVIDERSETTING_PROVIDERSETTING_EXIST,//服务类型配置:"%s",在配置文档中存在
    CONFIGWRITER_UPDATEPROVIDERSETTING_PROVIDERSETTING_NOTFOUND,//要更新的服务类型配置:"%s",不存在
    CONFIGWRITER_UPDATEPROVIDERSETTINGSET_PROVIDERSETTINGSET_EXIST,//服务类型配置集:"%s"在配置文档中存在
    CONFIGWRITER_UPDATEPROVIDERSETTINGSET_PROVIDERSETTINGSET_NOTFOUND,//要更新的服务类型配置集:"%s"不存在
    GETNODE_CLASSPROPERTYISNULL,//获取node错误，classProperty为空
    GOBLEPROPERTIES_EXIST,//通过提供的文件获取属性为：
    GOBLEPROPERTIES_NOTEXIST,//通过提供的文件没有读取到文件test.properties
    HOSTINFOPARSER_GETHOSTINFO_WEBAPPPORT_NOTVAILID,//从资源文件"HostInfoParser"中获取"getHostInfo"中"WebappPort"的信息：非法值！
    STREAM_CLOSE_FAILED,//xml中读取文件流，关闭失败
    SINGLEFILECONFIGADAPTER_ADDCLUSTERINGCONFIG,//XMLConfigAdapter_addClusteringConfig
    SINGLEFILECONFIGADAPTER_ADDCONFIG,//XMLConfigAdapter_addConfig
    SINGLEFILECONFIGADAPTER_ADDMETAINFO,//XMLConfigAdapter_addMetaInfo
    SINGLEFILECONFIGADAPTER_ADDPROPERTIESCONFIG,//XMLConfigAdapter_addPropertiesConfig
    SINGLEFILECONFIGADAPTER_COPYLOGCONFIG_COPY,//XMLConfigAdapter_copyLogConfig_copy
    SINGLEFILECONFIGADAPTER_COPYLOGCONFIG_DELETE,//XMLConfigAdapter_copyLogConfig_delete
    SINGLEFILECONFIGADAPTER_COPYLOGCONFIG_END,//XMLConfigAdapter_copyLogConfig_end
    SINGLEFILECONFIGADAPTER_COPYLOGCONFIG_MOVE,//XMLConfigAdapter_copyLogConfig_move
    SINGLEFILECONFIGADAPTER_CREATEDOCUMNET_ERROR,//XMLConfigAdapter_createDocumnet_error
    SINGLEFILECONFIGADAPTER_CREATEINTERFACECONFIG,//XMLConfigAdapter_createInterfaceConfig
    SINGLEFILECONFIGADAPTER_CREATESERVICESCONFIG,//XMLConfigAdapter_createServicesConfig
    SINGLEFILECONFIGADAPTER_DEPRECATEDCONFIGFILE_EXIST,//XMLConfigAdapter_deprecatedConfigFile_exist
    SINGLEFILECONFIGADAPTER_MERGECONFIGDOCUMENT_START,//XMLConfigAdapter_mergeConfigDocument_start
    SINGLEFILECONFIGADAPTER_MERGECONFIGDOCUMENT_END,//XMLConfigAdapter_mergeConfigDocument_end
    SINGLEFILECONFIGADAPTER_MERGEINTERFACEFILE,//XMLConfigAdapter_mergeInterfaceFile
    SINGLEFILECONFIGADAPTER_MERGESERVICESFILE,//XMLConfigAdapter_mergeServicesFile
    SINGLEFILECONFIGADAPTER_MERGESYSTEMFILE,//XMLConfigAdapter_mergeSystemFile
    SINGLEFILECONFIGADAPTER_NEWINTERFACECONFIGFILE_NOEXIST,
    SINGLEFILECONFIGADAPTER_NEWSERVICESCONFIGFILE_NOEXIST,
    SINGLEFILECONFIGADAPTER_NEWSYSTEMCONFIGFILE_NOEXIST,//XMLConfigAdapter_newSystemConfigFile_noExist
    SINGLEFILECONFIGADAPTER_OLDCONFIGFILE_BACKUP,//XMLConfigAdapter_oldConfigFile_backup
    SINGLEFILECONFIGADAPTER_OLDCONFIGFILE_BACKUP_IOEXCEPTION,//XMLConfigAdapter_oldConfigFile_backup_IOException
    SINGLEFILECONFIGADAPTER_OLDCONFIGFILE_READ_FAILED,//XMLConfigAdapter_oldConfigFile_read_failed
    SINGLEFILECONFIGADAPTER_OLDCONFIGFILE_RENAME,
    SINGLEFILECONFIGADAPTER_OLDCONFIGFILE_RENAME_IOEXCEPTION,//XMLConfigAdapter_oldConfigFile_rename_IOException
    SINGLEFILECONFIGADAPTER_REPLACECONFIG,//XMLConfigAdapter_replaceConfig
    SINGLEFILECONFIGADAPTER_SAVE_DOCUMENT_NULL,//保存配置文档时，要保存的文档对象为null
    XMLCONFIGIMPL_ADDLISTENER_LISTENER_NULL,//向配置信息操作对象添加监听者做的前置判断：监听者不能为空
    XMLCONFIGIMPL_CREAT_CONFIGPATH_NOTDIRECTORY,//判定文件操作对象中用于维护xml配置文件路径的对象是否为目录，而不是文件：文件"%s"为目录而非文件
    XMLCONFIGIMPL_CREAT_CONFIGPATH_NOTEXIT,//判定MVN文件中xml配置文件路径所指定的文件操作对象中用于维护xml配置文件路径的对象是否存在
    XMLCONFIGIMPL_CREAT_CONFIGPATH_NULL,//从system属性中读到的配置文件位置可能为空
    XMLCONFIGIMPL_LOADCOMPONENTSET_COMPONENTSETTING_NOTEXIST,//分布式计算：配置组件："%s",在配置文档中不存在！
    XMLCONFIGIMPL_LOADCONFIG_CLUSTERSETTING_ADDRESS_INVALID,//加载系统配置文件：资源地址：%s,非法!
    XMLCONFIGIMPL_LOADCONFIG_DOCUMENTELEMENT_NULL,//从资源文件"XMLConfigImpl"中获取"loadConfig"中"documentElement"的信息：非法值！
    XMLCONFIGIMPL_LOADCONFIG_XMLCONTENT_NOTVALID,//加载系统配置文件：配置内容: %s，非法, 请检查文件路径，格式等信息是否正确!
    XMLCONFIGIMPL_LOADPROPERTIES_PROPERTY_MORETHANONE,//配置文件中属性：%s,值多余一个！
    XMLCONFIGIMPL_LOADPROVIDERSET_PROVIDERSETTING_NOTEXIST,//配置服务类型集"%s"不存在！
    XMLCONFIGIMPL_SYSTEMFILE_NOTEXIST,//Context.xml文件中configPath所指定文件不存在
    XMLNODEWRITER_SETATTRIBUTE_NODE_NULL,//设置属性时参数nodeTypeNode为空
    XMLNODEWRITER_SETATTRIBUTE_NODETYPE_NOTELEMENT,//设置属性时参数nodeTypeNode不是Element类型
    XMLCONFIGIMPL_IPORTALFILE_NOTEXIST,//iportalFile文件不存在,或文件内容为空
    IPORTALSETTINGPARSER_PARSE_ERROR,//配置config/iportal.xml文件手机服务时，解析其中信息错误
    MULTINODECOLLISION_REPOSITORY_WARN,// 多结点同时写/cluster结点冲突，请添加config/queue.xml配置文件并且对应的ServerRepositoryFactory实现去掉@Component 注解
    PERSISTENCE_COMPONENTSETTING,//前置判断：考虑需要在哪个对象里添加哪些信息
    PERSISTENCE_COMPONENTSETTING_SUCCESS,//添加组件配置到配置文档,成功,需要更新==>false 不需要更新===> true
    PERSISTENCE_COMPONENTSETTING_FAIL,//新建组件："%s",配置失败
    UPDATE_COMPONENTSETTING,//前置判断：考虑需要更新哪些信息到那个对象里
    UPDATE_COMPONENTSETTING_SUCCESS,//配置组件：一部调用"%s",更新成功！
    UPDATE_COMPONENTSETTING_FAIL,//新建组件："%s",配置失败
    REMOVE_COMPONENTSETTING,//删除组件配置"%s"
    REMOVE_COMPONENTSETTING_SUCCESS,//服务组件配置："%s",删除成功！
    REMOVE_COMPONENTSETTING_FAIL,//删除组件配置："%s",失败！
    PERSISTENCE_PROVIDERSETTING,//前置判断：考虑需要在哪个对象里添加哪些信息
    PERSISTENCE_PROVIDERSETTING_SUCCESS,//添加组件配置到配置文档,成功,需要更新==>false 不需要更新===> true
    PERSISTENCE_PROVIDERSETTING_FAIL,//新建服务类型："%s",配置失败
    UPDATE_PROVIDERSETTING,//前置判断：考虑需要更新哪些信息到那个对象里
    UPDATE_PROVIDERSETTING_SUCCESS,//更新服务类型配置："%s",成功！
    UPDATE_PROVIDERSETTING_FAIL,//更新服务类型配置："%s",失败！
    REMOVE_PROVIDERSETTING,//删除服务类型配置："%s"
    REMOVE_PROVIDERSETTING_SUCCESS,//删除服务类型配置："%s",成功！
    REMOVE_PROVIDERSETTING_FAIL,//删除服务类型配置："%s",失败！
    PERSISTENCE_COMPONENTSETTINGSET,//前置判断：考虑需要在哪个对象里添加哪些信息
    PERSISTENCE_COMPONENTSETTINGSET_SUCCESS,//添加组件配置集到配置文档,成功,需要更新==>false 不需要更新===> true
    PERSISTENCE_COMPONENTSETTINGSET_FAIL,//添加组件配置集到配置文档,失败！
    UPDATE_COMPONENTSETTINGSET,//前置判断：考虑需要更新哪些信息到那个对象里
    UPDATE_COMPONENTSETTINGSET_SUCCESS,//更新服务组件配置集："%s",成功！
    UPDATE_COMPONENTSETTINGSET_FAIL,//更新服务组件配置集："%s",失败！
    REMOVE_COMPONENTSETTINGSET,//删除组件配置集
    REMOVE_COMPONENTSETTINGSET_SUCCESS,//删除服务组件配置集："%s",成功！
    REMOVE_COMPONENTSETTINGSET_FAIL,//删除服务组件配置集："%s",失败！
    PERSISTENCE_PROVIDERSETTINGSET,//前置判断：考虑需要在哪个对象里添加哪些信息
    PERSISTENCE_PROVIDERSETTINGSET_SUCCESS,//添加服务类型配置集到内存,成功！
    PERSISTENCE_PROVIDERSETTINGSET_FAIL,//内存异常，添加服务类型配置集到内存失败！
    UPDATE_PROVIDERSETTINGSET,//前置判断：考虑需要更新哪些信息到那个对象里
    UPDATE_PROVIDERSTTINGSET_SUCCESS,//更新服务类型配置集"%s",成功！
    UPDATE_PROVIDERSETTINGSET_FAIL,//更新服务类型配置集："%s",失败！
    REMOVE_PROVIDERSETTINGSET,//删除服务类型配置集
    REMOVE_PROVIDERSETTINGSET_SUCCESS,//删除服务类型配置集"%s"成功！
    REMOVE_PROVIDERSETTINGSET_FAIL,//删除服务类型配置集"%s"失败！
    PERSISTENCE_INTERGACESETTING,//前置判断：考虑需要更新哪些信息到那个对象里
    PERSISTENCE_INTERGACESETTING_SUCCESS,//持久化接口："%s",绑定成功！
    PERSISTENCE_INTERGACESETTING_FAIL,//持久化接口："%s",绑定失败！
    UPDATE_INTERGACESETTING,//前置判断：
    UPDATE_INTERGACESETTING_SUCCESS,//更新接口："%s",成功！
    UPDATE_INTERGACESETTING_FAIL,//更新接口："%s",失败！
    REMOVE_INTERGACESETTING,//前置判断：
    REMOVE_INTERGACESETTING_SUCCESS,//接口："%s",成功删除！
    REMOVE_INTERGACESETTING_FAIL,//接口："%s",删除失败！
    SQLConfigWriter_CREATE_TABLE_SUCCESS,
    SQLConfigWriter_CREATE_TABLE_FAIL,
    SQLConfigWriter_INSERT_VALUES_SUCCESS,
    SQLConfigWriter_INSERT_VALUES_FAIL,
    SQLConfigWriter_INSERT_VALUES_FAIL_AND_REASON,
    SQLConfigWriter_TABLE_NOT_EXISTED,
    SQLConfigWriter_CREATE_SCHEMA_SUCCESS,
    SQLConfigWriter_NOT_SUPPORTE_OPERATION,
    READ_DATA_TIMEOUT,
    TIME_ILLEGAL
}
