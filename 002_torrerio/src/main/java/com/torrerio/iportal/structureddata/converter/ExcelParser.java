/*
 * Declares a single no-argument, no-result process() operation for implementers.
 */
package com.torrerio.iportal.structureddata.converter;

public interface ExcelParser {
	void process();
}
