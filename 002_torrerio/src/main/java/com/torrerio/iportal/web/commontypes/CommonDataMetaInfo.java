/*
 * Public-field holder for a data item's metadata, such as table and field names, field types,
 * extent, encoding, links and separator and header-row settings, with a shallow clone.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.List;

public class CommonDataMetaInfo implements Cloneable {
	public String id;
	public String name;
	public String tableName;
	public Integer epsgCode;
	public String fileEncoding;
	public List<String> fieldNames;
	public List<String> tableFieldNames;
	public List<FieldType> fieldTypes;
	public Rectangle2D extent;
	public String urn;
	public List<LinkInfo> links;
	public String separator;
	public boolean firstRowIsHead;
	public String type;

	@Override
	public CommonDataMetaInfo clone() {
		CommonDataMetaInfo clone = null;
		try {
			// Object.clone copies fields one by one, so the copy shares the same lists, extent and
			// links with the original, and a change made to a shared list through one object shows
			// in the other.
			clone = (CommonDataMetaInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen because the class implements Cloneable, so reaching it means a
			// broken invariant rather than bad input.
			throw (new AssertionError());
		}

		return clone;
	}

}
