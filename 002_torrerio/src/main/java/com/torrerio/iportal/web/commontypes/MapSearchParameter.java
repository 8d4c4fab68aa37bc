/*
 * Search criteria for maps. Beyond the inherited resource search fields, it adds source types,
 * EPSG codes, excluded ids, update and visit time ranges, and filter fields.
 */
package com.torrerio.iportal.web.commontypes;

public class MapSearchParameter extends ResourceSearchParameter {

	public MapSearchParameter(){};

	/**
	 * Copies the inherited search fields through the superclass constructor; the map-specific
	 * fields stay null.
	 */
	public MapSearchParameter(ResourceSearchParameter searchParameter){
		super(searchParameter);
	}


	public enum MapOrderBy {
		USERNAME, TITLE, VISITCOUNT, CREATETIME, UPDATETIME, SOURCETYPE, STATUS, NICKNAME;
	}
	public enum FilterField {
		TITLE, USERNAME, DESCRIPTION, NICKNAME;
	}

	@Deprecated
	public Boolean suggest;
	public SourceType[] sourceTypes;
	@Deprecated
	public ViewerMapStatus mapStatus;

	public String[] permitInstances;

	/**
	 * Marked transient, so default serialization leaves out the sort order.
	 */
	public transient OrderBy[] orderBy;
	public Integer epsgCode;
	public Integer[] excludeIds;

	/**
	 * Each time range is bounded by a start and an end; null means that bound is not set.
	 */
	public Long updateStart;
	public Long updateEnd;
	public Long visitStart;
	public Long visitEnd;
	public FilterField[] filterFields;
	public Integer[] epsgCodes;
}
