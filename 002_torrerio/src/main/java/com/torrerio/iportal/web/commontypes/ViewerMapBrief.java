/*
 * Viewer map summary: id, title, source type, nickname, thumbnail and EPSG code.
 */
package com.torrerio.iportal.web.commontypes;

public class ViewerMapBrief {
	public Integer id;
	public String title;
	public SourceType sourceType;
	public String nickname;
	public String thumbnail;
	public Integer epsgCode;
}
