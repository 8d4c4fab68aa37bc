/*
 * Configuration class; constructing it only prints an empty line to standard output.
 */
package com.torrerio.iportal.geoutils.config;

public class GeoUtilsConfig {

    public GeoUtilsConfig() {
        System.out.println();
    }
}
