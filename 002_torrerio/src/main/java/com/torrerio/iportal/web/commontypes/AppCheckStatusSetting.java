/*
 * Pairs an array of app ids with the check info inherited from CheckStatusSettingBase.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 该bean是用在设置应用审核状态时,记录需要设置审核状态,以及即将设置的审核状态.
 */

public class AppCheckStatusSetting extends CheckStatusSettingBase {
	public Integer[] appIds;
}
