/*
 * Search parameters for map dashboards, adding a sort key and the fields a keyword filter applies
 * to.
 */
package com.torrerio.iportal.web.commontypes;

public class MapDashboardSearchParameter extends ResourceSearchParameter {

	private static final long serialVersionUID = 2018081400L;

	public enum FilterField {
		NAME, USERNAME, NICKNAME;
	};

	public enum MapDashboardOrderBy {
		NAME,USERNAME,
		CREATETIME,
		NICKNAME,
		UPDATETIME,VISITCOUNT;
	}

	/**
	 * Both stay null when unset.
	 */
	public MapDashboardOrderBy orderBy;
	public FilterField[] filterFields;

}
