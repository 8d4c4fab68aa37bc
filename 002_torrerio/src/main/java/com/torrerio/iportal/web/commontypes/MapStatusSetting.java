package com.torrerio.iportal.web.commontypes;

/**
 * Deprecated setting that assigns one status to many map ids.
 */
@Deprecated
public class MapStatusSetting {

	public Integer[] ids;
	public ViewerMapStatus status;
}
