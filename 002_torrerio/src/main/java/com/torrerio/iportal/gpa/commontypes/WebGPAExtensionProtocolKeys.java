package com.torrerio.iportal.gpa.commontypes;

/**
 * WebGPA 扩展协议key Web GPA Extension Protocol keys
 * 与协议相关的哦 key
 */
public class WebGPAExtensionProtocolKeys {
    /**
     * WebGPA 扩展协议版本 key， value 可取 1.0.0
     * 例如：{"webGPAExtensionProtocolVersion": "1.0.0"}
     */
    public static final String WEB_GPA_EXTENSION_PROTOCOL_VERSION = "webGPAExtensionProtocolVersion";

    /**
     * 地理数据的父路径，保存地理文件的文件夹 key， value 可取 iportal 门户数据的文件名 或是 iportalRootUrl
     * 例如：{"iportalFilePath": "D:/iportalTest/gpa_data"}
     * 例如：{"iportalFilePath": "http://localhost:8090"}
     */
    public static final String IPORTAL_FILE_PATH = "iportalFilePath";

    /**
     * 新建数据名称 key， value 可取 iportal 门户数据的数据名
     * 例如：{"iportalNewDataName": "test"}
     */
    public static final String IPORTAL_NEW_DATA_NAME = "iportalNewDataName";

    /**
     * 新建数据类型 key ，value 可取 iportal 门户数据类型 值
     * 例如：{"iportalNewDataType": "HDFS_SIMPLE_JSON"}
     */
    public static final String IPORTAL_NEW_DATA_TYPE = "iportalNewDataType";

    /**
     * 选择的 iportal 数据源名称 ，value 可取 Portal 上传的文件名(无文件后缀) 或 远程节点的数据源名称
     * 例如：{"selectedDatasourceFileName": "test"}
     * 例如：{"selectedDatasourceFileName": "DG"}
     */
    public static final String SELECTED_DATASOURCE_FILE_NAME = "selectedDatasourceFileName";

    /**
     *  iportal 数据 ID key ，value 可取 iportal  门户数据的 id
     * 例如：{"iportalDataId": "1"}
     */
    public static final String IPORTAL_DATA_ID = "iportalDataId";

    /**
     *  iportal 数据提供方 key ， value 可取 iportal 门户数据 或 本地文件.
     * 例如：{"iportalDataProvider": "PORTAL_DATA"}
     */
    public static final String IPORTAL_DATA_PROVIDER = "iportalDataProvider";


    /**
     * accessToken key value
     * 例如：{"accessToken": "test"}
     */
    public static final String ACCESS_TOKEN = "accessToken";

    /**
     * Iportal Root Url key
     * 例如：{"iportalRootUrl": "http://localhost:8090/iportal"}
     */
    public static final String IPORTAL_ROOT_URL = "iportalRootUrl";
}
