/*
 * cal10n message keys for key validation, key registration and statistics query errors, grouped by
 * the comments inside the enum.
 */
package com.torrerio.iportal.web.rest.resources;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * cal10n loads text from this bundle for zh_CN in UTF-8, looking each entry up by the constant's
 * name, so renaming a constant breaks its lookup.
 */
@BaseName("com.torrerio.iportal.web.rest.resources.IPortalKeyResource")
@LocaleData(value = {@Locale("zh_CN")}, defaultCharset = "UTF-8")
public enum IPortalKeyResource {
    //以下是Key错误信息
    KEY_IS_NULL,
    KEY_LENGTH_ERROR,
    KEY_NO_INFO,
    KEY_ACCESS_PARAM_WRONG,
    KEY_ACCESS_COUNT_MAX,
    KEY_LIMITAION_REFERER_NAME,
    KEY_LIMITAION_IP_ADDRESS,
    KEY_LIMITAION_APP_ID,
    KEY_NAME,
    KEY_USER_NO_PERMISSION_IN_SERVICE,

    //以下是添加Key参数错误信息
    KEY_REGISTER_PARAM_NULL,
    KEY_REGISTER_PARAM_ILLEGAL,
    KEY_REGISTER_SUM_MAXCOUNT,
    KEY_REFRESH_PARAM_ID_NULL,
    KEY_REFRESH_ID_NOT_EXIST,
    KEY_UPDATE_LIMITCOUNT_ILLEGAL,
    STATISTIC_QUERY_PARAM_NULL,
    STATISTIC_QUERY_PARAM_ERROR,
    KEY_IS_EXPIRED,//已过期
    TOO_MANY_REQUESTS,
    RESOURCE_NOT_EXIST,
}
