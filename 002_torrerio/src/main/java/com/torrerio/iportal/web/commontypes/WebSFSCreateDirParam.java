/*
 * Request parameter carrying the name of the directory to create.
 */
package com.torrerio.iportal.web.commontypes;

public class WebSFSCreateDirParam
{
	public String child;//：要创建的目录名
}
