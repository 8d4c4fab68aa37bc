package com.torrerio.iportal.web.commontypes;

/**
 * Where imported data is stored: SD is the structured data storage.
 */
public enum DataSourceType {
    SD
}
