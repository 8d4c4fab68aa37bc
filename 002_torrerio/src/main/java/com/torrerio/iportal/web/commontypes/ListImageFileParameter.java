/*
 * Holds the query parameters for listing image files. When a query omits a parameter, JAX-RS fills
 * in the declared default: empty paths, all three boolean flags true, and maxDepth at the int
 * maximum.
 */
package com.torrerio.iportal.web.commontypes;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.QueryParam;

public class ListImageFileParameter {
	@QueryParam("basePath")
	@DefaultValue("")
	public String basePath;
	@QueryParam("path")
	@DefaultValue("")
	public String path;
	@QueryParam("showCount")
	@DefaultValue("true")
	public boolean showCount;
	@QueryParam("analyzeFile")
	@DefaultValue("true")
	public boolean analyzeFile;
	@QueryParam("analyzeDir")
	@DefaultValue("true")
	public boolean analyzeDir;
	/**
	 * The text "true" is converted to the boolean true.
	 */
	@QueryParam("timeout")
	@DefaultValue("true")
	public boolean timeout;
	/**
	 * Defaults to Integer.MAX_VALUE when the query omits maxDepth.
	 */
	@QueryParam("maxDepth")
	@DefaultValue("2147483647")
	public int maxDepth;
}
