/*
 * Public-field holder for a data item's contents: field names, field types, an untyped record
 * list, an EPSG code and a total record count.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class CommonDataContentInfo {
	public String id;
	public String name;
	public List<String> fieldNames;
	public List<FieldType> fieldTypes;
	public List records;
	public Integer epsgCode;
	public Integer totalRecordCount;
}
