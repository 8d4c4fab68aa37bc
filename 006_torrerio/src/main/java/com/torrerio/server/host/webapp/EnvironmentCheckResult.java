/*
 * Plain mutable holder for the outcome of environment checks: it has only public fields and no
 * methods, so the code that runs the checks writes them and the code that reports results reads
 * them directly.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.components.commontypes.CloudLicenseSetting;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.util.IserverFeaturesPackageTypeUtil;
import com.torrerio.services.util.LicenseInfo;

public class EnvironmentCheckResult {
	/**
	 * Error flags start false, so a result that no check has touched reports no error.
	 */
	public boolean isUGODllError = false;
	public boolean isLicenseError = false;
	public boolean isUGOVersionError = false;
	public boolean isJDKVersionError = false;
	/**
	 * Has no initializer, so it reads false until something sets it, like the error flags above.
	 */
	public boolean isLicenseFinished;
	public String systemUGOVersion;
	public String iserverUGOVersion;
	public String javaExpectedVersion;
	public String javaActualVersion;

	public String xms;
	public String xmx;
	public String totalSystemMemory;
	public String availableSystemMemory;
	public IserverFeaturesPackageTypeUtil.iserverFeaturesPackageType iserverFeaturesPackageType;
	public LicenseInfo iserverLicenseInfo;
	public boolean isAdminExist = false;

	/**
	 * Starts as an empty string rather than null, as computerName does.
	 */
	public String stepParam = "";
	public boolean isExpress = false;
	public boolean isPortal = false;
	public String licErrorMsg;
	public boolean isAix = false;
	public String computerName = "";
	/**
	 * Unlike the error flags, this and the later validity flags start true, so they report the
	 * positive case until a check clears them.
	 */
	public boolean isSupportHardwareLicMode = true;
	public boolean isCloudLicenseLogin = false;
	public boolean cloudLicenseValid = true;
	public CloudLicenseSetting cloudLicenseSetting;
	public boolean isSuperMapStaff = false;
	public String serviceLanguage;
	// 当前所安装的服务包含的服务语言
	public String[] serviceLanguages;
	// 核心授权存在但不可用
	public boolean coreLicExistButUnavailable = false;
	// Web授权是否可用
	public boolean webLicenseValid = true;
	/**
	 * Left null until set, as are the other object-typed fields without initializers.
	 */
	public LicenseMode licenseMode;
	public boolean isEduLicense = false;
	public boolean eduLicenseValid = true;
	public EduLicenseSetting eduLicenseSetting;
	public boolean coreLicExtendExist = false;
	public boolean isExtendModule = false;
	public boolean isServiceNode = false;
}
