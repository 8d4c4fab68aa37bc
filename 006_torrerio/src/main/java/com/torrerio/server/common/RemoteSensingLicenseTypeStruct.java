/*
 * Holds one public flag per remote-sensing license type, each switched on when LicenseChecker
 * allows the matching type. The no-argument constructor, or true, runs the checks at once, while
 * false leaves every flag false.
 */
package com.torrerio.server.common;

import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;

/**
 * 遥感相关
 */
public class RemoteSensingLicenseTypeStruct{
	/**
	 * Flags start false and change only in loadRemoteSensingLicenses, which maps LIM_LULC, the six
	 * PIM_ types and IMAGE_PROCESSING one to one onto these eight fields.
	 */
	public boolean iServerLIM_LULC = false; //影像模块
    public boolean iServerPIM_Building = false; //individualImage 建筑物提取模块
    public boolean iServerPIM_Water = false; //individualImage, 水域提取模块 
    public boolean iServerPIM_Farmland = false; //individualImage, 耕地提取模块
    public boolean iServerPIM_Greenhouse = false; //individualImage, 温室提取模块
    public boolean iServerPIM_Woodland = false; //individualImage 林地提取模块
    public boolean iServerPIM_Cloud = false; //individualImage, 云层验占模块
    public boolean iServerImageProcessing = false; //影像处理模块

    public RemoteSensingLicenseTypeStruct() {
        this(true);
    }

    public RemoteSensingLicenseTypeStruct(boolean loadAllLicenses) {
        if (loadAllLicenses) {
            loadRemoteSensingLicenses();
        }
    }

    /**
     * Check order does not matter, since each check writes only its own flag and none reads
     * another.
     */
    private void loadRemoteSensingLicenses() {
        if (LicenseChecker.isAllowed(LicenseType.LIM_LULC)) {
            this.iServerLIM_LULC = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.PIM_WATER)) {
            this.iServerPIM_Water = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.PIM_GREENHOUSE)) {
            this.iServerPIM_Greenhouse = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.PIM_CLOUD)) {
            this.iServerPIM_Cloud = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.PIM_BUILDING)) {
            this.iServerPIM_Building = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.PIM_FARMLAND)) {
            this.iServerPIM_Farmland = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.PIM_WOODLAND)) {
            this.iServerPIM_Woodland = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.IMAGE_PROCESSING)) {
            this.iServerImageProcessing = true;
        }
    }
}
