/*
 * Holds the CheckInfo that subclasses pair with their own id arrays.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 该bean是用在设置审核状态时,记录需要设置审核状态,以及即将设置的审核状态.
 */
public class CheckStatusSettingBase {
	public CheckInfo checkInfo;
}
