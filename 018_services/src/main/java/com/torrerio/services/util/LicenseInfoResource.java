/*
 * Message keys for license information text, read through the cal10n library. Each constant names
 * a key whose localized text lives in the resource bundle given by @BaseName, and a cal10n
 * MessageConveyor resolves a constant into that text for a locale. The Chinese comments group the
 * constants into module availability states, hardware key types, licensing methods, and product
 * editions with their core-count variants.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.util.resource.LicenseInfoResource")
@LocaleData(
    value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum LicenseInfoResource {
    /** 可用 */
    LICENSEINFO_AVALIABLE,
    /** 模块授权不可用 */
    LICENSEINFO_DATASERVICE_UNAVALIABLE,
    LICENSEINFO_CLUSTERSERVICE_UNAVALIABLE,
    LICENSEINFO_GPSPATIALSERVICE_UNAVALIABLE,
    LICENSEINFO_GPSPATIALSERVICE_UNAVALIABLE_x86,
    LICENSEINFO_SPACESERVICE,
    /** 未安装地理空间模块 */
    LICENSEINFO_SPACESERVICE_UNAVALIABLE,
    // 总的特性模块
    LICENSEINFO_NETWORKSERVICE,
    LICENSEINFO_NETWORKSERVICE_UNAVALIABLE,
    LICENSEINFO_NETWORKSERVICE_HASNOLICENSE,
    // 空间分析组件
    LICENSEINFO_SPATIALSERVICE,
    LICENSEINFO_SPATIALSERVICE_UNAVALIABLE,
    LICENSEINFO_SPATIALSERVICE_HASNOLICENSE,
    // 专题图
    LICENSEINFO_CHARTSERVICE,
    LICENSEINFO_CHARTSERVICE_UNAVALIABLE,
    LICENSEINFO_CHARTSERVICE_HASNOLICENSE,
    // 流量传输
    LICENSEINFO_TRAFFICTRANSFER,
    LICENSEINFO_TRAFFICTRANSFER_UNAVALIABLE,
    LICENSEINFO_TRAFFICTRANSFER_HASNOLICENSE,
    /****************************************************************************************************************************************************************************************************************************************************************************************************
     * 加密狗的硬件类型资源
     */
    /** 网络版 */
    LICENSEINFO_HARDWAREKEYTYPE_NETWORK,
    /** 网络计时版 */
    LICENSEINFO_HARDWAREKEYTYPE_NETWORKTIME,
    /** 单机计时版 */
    LICENSEINFO_HARDWAREKEYTYPE_STANDALONETIME,
    /** 单机版 */
    LICENSEINFO_HARDWAREKEYTYPE_STANDALONE,
    /** 未知类型 */
    LICENSEINFO_HARDWAREKEYTYPE_INVALIDTYPE,
    /**************************************************************************************************************************************************************************************************************************************************************************************************
     * 授权认证方式资源
     */
    /** 计算机名 */
    LICENSEINFO_LICENSEMODEL_COMPUTERNAME,
    /** 硬件加密狗 */
    LICENSEINFO_LICENSEMODEL_HARDWAREKEY,
    /** 网卡 */
    LICENSEINFO_LICENSEMODEL_NETWORKCARD,
    /** 未知授权(无授权) */
    LICENSEINFO_LICENSEMODEL_NOLICENSE,
    /** 三级授权(固定密钥或授权文件) */
    LICENSEINFO_LICENSEMODEL_TRIVALVERSION,
    /**************************************************************************************************************************************************************************************************************************************************************************************************
     * iserver版本信息，企业版/专业版/标准版
     */
    /** 版本-企业版 */
    LICENSEINFO_ISERVERVERSION_ENTERPRISE,
    LICENSEINFO_ENTERPRISE_CORES,
    LICENSEINFO_ENTERPRISE_16CORES,
    LICENSEINFO_ENTERPRISE_32CORES,
    LICENSEINFO_ULTRA_CORES,
    LICENSEINFO_ULTRA_16CORES,
    LICENSEINFO_ULTRA_32CORES,
    /** 版本-专业版 */
    LICENSEINFO_ISERVERVERSION_PROFESSIONAL,
    LICENSEINFO_PROFESSIONAL_CORES,
    LICENSEINFO_PROFESSIONAL_16CORES,
    LICENSEINFO_PROFESSIONAL_32CORES,
    /** 版本-标准版 */
    LICENSEINFO_ISERVERVERSION_STANDARD,
    LICENSEINFO_STANDARD_CORES,
    LICENSEINFO_STANDARD_16CORES,
    LICENSEINFO_STANDARD_32CORES,
    /** 版本-政务版 */
    LICENSEINFO_ISERVERVERSION_PORTAL,

    /** 版本-简洁版 */
    LICENSEINFO_ISERVERVERSION_EXPRESS,
    /** 版本-基础版 */
    LICENSEINFO_ISERVERVERSION_BASIC,
    
    LICENSEINFO_EDU_LICENSE_TRADEMARK;

}
