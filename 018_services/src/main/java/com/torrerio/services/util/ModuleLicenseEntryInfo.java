/*
 * Holds one module's license entry as public mutable fields on top of LicenseEntryInfo. An
 * instance is built empty, copied from another entry, or filled from nine values. The two filling
 * constructors clone the expiry Date, so later changes to the source Date do not reach this
 * object. Equality and hashing use the same nine fields, so watermarkMode and userTrademark never
 * affect either.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.LicenseEntryInfo;

import java.util.Date;
import java.util.Objects;

/**
 * 模块的环境信息
 */
public class ModuleLicenseEntryInfo extends LicenseEntryInfo {

    /**
     * Fixed so serialized instances stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = -1986560591297003815L;

    /**
     * 与该环境信息对应的模块名称
     *
     * @deprecated 该字段已不再使用。
     */
    @Deprecated
    public String licenseName;

    /**
     * 到期时间的字符串形式，参见 {@link #expireDate}
     */
    public String expireDateTime;

    /**
     * 模块的到期时间
     */
    public Date expireDate;

    /**
     * 许可状态
     */
    public boolean licenseStatus;

    /**
     * 该字段已不再使用。
     *
     * @deprecated 该字段已不再使用。
     */
    @Deprecated
    public String licenseModel;

    /**
     * 硬件密钥类型
     *
     * @deprecated 该字段已不再使用。
     */
    @Deprecated
    public String hardwareKeyType;

    /**
     * 许可 ID
     */
    public long licenseID;

    /**
     * 默认为试用环境
     */
    public boolean isTrial = true;

    /**
     * 该许可的用途，默认为 -1
     */
    public int useWith = -1;

    /**
     * 水印模式
     */
    public int watermarkMode;

    /**
     * 用户个性化水印
     */
    public String userTrademark;


    public ModuleLicenseEntryInfo() {
        super();
    }


    /**
     * Copies nine fields from entry, while watermarkMode and userTrademark keep their defaults of
     * 0 and null, and isTrial is overwritten from entry.
     */
    public ModuleLicenseEntryInfo(ModuleLicenseEntryInfo entry) {
        this.licenseName = entry.licenseName;
        this.expireDateTime = entry.expireDateTime;
        // Cloning gives this object its own Date, and a null expireDate in entry throws
        // NullPointerException here.
        this.expireDate = (Date) entry.expireDate.clone();
        this.licenseStatus = entry.licenseStatus;
        this.licenseModel = entry.licenseModel;
        this.hardwareKeyType = entry.hardwareKeyType;
        this.licenseID = entry.licenseID;
        this.isTrial = entry.isTrial;
        this.useWith = entry.useWith;
    }

    /**
     * Each parameter maps onto the field of the same name, and expireDate must be non-null because
     * it is cloned.
     */
    public ModuleLicenseEntryInfo(String licenseName, String expireDateTime, Date expireDate, boolean licenseStatus, String licenseModel, String hardwareKeyType, long licenseID, boolean isTrial, int useWith) {
        this.licenseName = licenseName;
        this.expireDateTime = expireDateTime;
        this.expireDate = (Date) expireDate.clone();
        this.licenseStatus = licenseStatus;
        this.licenseModel = licenseModel;
        this.hardwareKeyType = hardwareKeyType;
        this.licenseID = licenseID;
        this.isTrial = isTrial;
        this.useWith = useWith;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain
        // ModuleLicenseEntryInfo, even with equal fields.
        if (o == null || getClass() != o.getClass()) return false;
        ModuleLicenseEntryInfo that = (ModuleLicenseEntryInfo) o;
        return licenseStatus == that.licenseStatus &&
                licenseID == that.licenseID &&
                isTrial == that.isTrial &&
                useWith == that.useWith &&
                Objects.equals(licenseName, that.licenseName) &&
                Objects.equals(expireDateTime, that.expireDateTime) &&
                Objects.equals(expireDate, that.expireDate) &&
                Objects.equals(licenseModel, that.licenseModel) &&
                Objects.equals(hardwareKeyType, that.hardwareKeyType);
    }

    @Override
    public int hashCode() {

        // Hashes exactly the fields equals compares, so equal entries get equal hash codes.
        return Objects.hash(licenseName, expireDateTime, expireDate, licenseStatus, licenseModel, hardwareKeyType, licenseID, isTrial, useWith);
    }
}
