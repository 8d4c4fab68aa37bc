/*
 * Check-status settings applied to a set of map ids.
 */
package com.torrerio.iportal.web.commontypes;

public class MapCheckStatusSetting extends CheckStatusSettingBase {

	public Integer[] mapIds;

}
