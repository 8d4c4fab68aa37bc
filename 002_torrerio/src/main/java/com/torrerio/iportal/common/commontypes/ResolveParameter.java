/*
 * Carries the separator, encoding and header-row flag that the CSV and Excel converters read.
 */
package com.torrerio.iportal.common.commontypes;

public class ResolveParameter {
	public String separator;
	public String fileEncoding;
	public boolean firstRowIsHead = true;
}
