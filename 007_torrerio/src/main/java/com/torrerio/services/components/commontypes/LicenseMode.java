/*
 * License modes held in LicenseSetting.licenseMode; four plain constants.
 */
package com.torrerio.services.components.commontypes;

/**
 * 许可模式
 */
public enum LicenseMode {
    DefaultLicense,
    WebLicense,
    CloudLicense,
    EduLicense;
}
