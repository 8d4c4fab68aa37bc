/*
 * Message keys for localized GPA log and error text. cal10n reads each constant's text from the
 * GPAResource bundle in UTF-8, with zh_CN as the declared locale, and the ResourceManager and
 * LocLogger built elsewhere in this code look up these keys.
 */
package com.torrerio.iportal.gpa.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.iportal.gpa.resource.GPAResource")
@LocaleData(defaultCharset = "UTF-8", value = {@Locale("zh_CN")})
public enum GPAResource {
    ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION,

    ALLRESOURCE_PARAM_IS_ILLEGAL,

    RESOURCE_PARAM_IS_ILLEGAL,

    // 数据上传相关
    CREATE_DATA_ITEM_FAILED,

    DATA_IS_PUBLISHING_OR_UPDATING,

    PROXY_EXCEPTION,

    DATA_IS_NOT_EXIST,

    NO_SHARED_DIR,

    DATA_TRANSFER_FAILED,

    // 隧道上传相关
    GET_TUNNEL_RSA_PUBLIC_KEY_FAILED,

    CREATE_TUNNEL_FAILED,

    DECRYPT_TUNNEL_RESPONSE_FAILED,

    FIELD_IS_NULL,

    USE_LOCAL_FILE_ERROR,

    MODEL_PARAM_TYPE_MISMATCH,

    FAILED_TO_DELETE_RESOURCE,

    FAILED_TO_UNPUBLISH_TOOL
}
