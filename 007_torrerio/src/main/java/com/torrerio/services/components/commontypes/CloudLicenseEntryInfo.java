package com.torrerio.services.components.commontypes;

/**
 * @brief 互联网许可信息类。
 */
public class CloudLicenseEntryInfo extends LicenseEntryInfo {

    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -6678198242415461046L;

    /**
     * @brief 该许可在云端的唯一 ID 号。
     */
    public String id;

    /**
     * @brief 许可状态。
     */
    public CloudLicenseStatus status;

    /**
     * @brief 该许可剩余天数
     */
    public int remianDays;

    /**
     * @brief 产品信息
     */
    public String productInfo;

    /**
     * @brief 许可包含的模块名列表。
     */
    public String[] moduleNames;

    /**
     * @brief 判断该许可是否为试用许可。
     */
    public boolean isTrial;

    /**
     * @brief 判断是否为员工许可。
     */
    public boolean isStaff;

}
