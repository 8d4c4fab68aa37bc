/*
 * Declares a single parameterless processing step for parsers to implement.
 */
package com.torrerio.iportal.preparatorydata.converter;

public interface ExcelParser {
  
  void process();

}
