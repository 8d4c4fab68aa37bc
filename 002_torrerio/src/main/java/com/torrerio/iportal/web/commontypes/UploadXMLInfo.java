/*
 * Adds an uploaded XML string to the fields inherited from GPAModelBaseInfo.
 */
package com.torrerio.iportal.web.commontypes;

public class UploadXMLInfo extends GPAModelBaseInfo {

	/** 
	* 上传的xml
	*/ 
	public String xml;
}
