package com.torrerio.iportal.web;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Registers the beans found under com.torrerio.iportal.geoutils in this context.
 */
@Configuration
@ComponentScan("com.torrerio.iportal.geoutils")
public class GeoUtilsConfiguration {
}
