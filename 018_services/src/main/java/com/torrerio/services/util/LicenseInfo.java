/*
 * Plain data holder for license details, with public mutable fields: the boolean flags start
 * false, shortCompanyName starts empty, and every other field starts null.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.CloudLicenseSetting;

import java.util.List;

/**
 * 返回授权信息的结构
 */
public class LicenseInfo {

    public String iserverVersion;
    public String companyName;
    public String user;
    @Deprecated
    public String licenseServer;
    @Deprecated
    public String productVersion;
    public List<ModuleLicenseEntryInfo> entryInfos;
    public LicenseSummaryInfo summaryInfo;
    public CloudLicenseSetting cloudLicenseSetting;
    public boolean isCloudLicenseLogin;
    public boolean isSuperMapStaff = false;
    public String masterServerAddress;
    public boolean isEduLicense = false;
    public String shortCompanyName = "";
}
