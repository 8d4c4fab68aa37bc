/*
 * Logs one visit to a map: the map id and title, the visitor's user name and remote address, and
 * the visit time as a long. Equality covers every field, including id.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MapAccessRecord {
	/**
	 * As an int, id defaults to 0 until it is assigned.
	 */
	public int id;
	public int mapId;
	public String mapTitle;
	public String userName;
	public String remoteAddress;
	public long visitTime;

	public MapAccessRecord() {}
	
	/**
	 * Leaves mapTitle null and id 0, so this record is not equal to one built with a title.
	 */
	public MapAccessRecord(int mapId, String userName, String remoteAddress, long visitTime) {
		this.mapId = mapId;
		this.userName = userName;
		this.remoteAddress = remoteAddress;
		this.visitTime = visitTime;
	}
	
	public MapAccessRecord(int mapId, String mapTitle, String userName, String remoteAddress, long visitTime) {
		this.mapId = mapId;
		this.mapTitle = mapTitle;
		this.userName = userName;
		this.remoteAddress = remoteAddress;
		this.visitTime = visitTime;
	}

	/**
	 * Exact class match is required. The fields are compared in a fixed order, and any mismatch
	 * makes the result false.
	 */
	@Override
	public boolean equals(Object object) {
		boolean equal = false;
		if (object != null && object.getClass() == this.getClass()) {
			if (object == this) {
				equal = true;
			} else {
				MapAccessRecord mapAccessRecord = (MapAccessRecord) object;
				EqualsBuilder equalsBuilder = new EqualsBuilder();
				equalsBuilder.append(this.id, mapAccessRecord.id).append(this.visitTime, mapAccessRecord.visitTime)
						.append(this.remoteAddress, mapAccessRecord.remoteAddress)
						.append(this.mapId, mapAccessRecord.mapId).append(this.userName, mapAccessRecord.userName)
						.append(this.mapTitle, mapAccessRecord.mapTitle);
				equal = equalsBuilder.isEquals();
			}
		}
		return equal;
	}

	/**
	 * Equal records give equal hashes because every field that equals compares is appended here.
	 * The seeds must stay odd and non-zero.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(2021051317, 2021051371);
		hashCodeBuilder.append(this.id).append(this.visitTime).append(this.remoteAddress).append(this.mapId)
				.append(this.userName).append(this.userName).append(this.mapTitle);
		return hashCodeBuilder.toHashCode();
	}
}
