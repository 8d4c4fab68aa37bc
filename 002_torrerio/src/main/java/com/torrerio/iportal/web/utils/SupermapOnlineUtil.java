/*
 * Reports whether the portal settings carry the SuperMapOL custom type, answering false whenever
 * the settings cannot be read or are absent.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.PortalCustomSetting;

/**
 * 判断是否为SuperMap Online
 *
 */
public class SupermapOnlineUtil {

	private SupermapOnlineUtil() {
	}

	/**
	 * Any RuntimeException while fetching the global settings is swallowed and reported as false.
	 */
	public static boolean isSuperMapOL() {
		try {
			IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
			return isSuperMapOL(iportalSetting);
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * Returns true only when both the settings and their portalCustomSetting are present and
	 * customType is the SuperMapOL constant.
	 */
	public static boolean isSuperMapOL(IportalSetting iportalSetting) {
		if (iportalSetting == null) {
			return false;
		}

		PortalCustomSetting portalCustomSetting = iportalSetting.portalCustomSetting;
		if (portalCustomSetting == null) {
			return false;
		}
		if (PortalCustomSetting.PortalCustomType.SuperMapOL == portalCustomSetting.customType) {
			return true;
		}
		return false;
	}
}
