/*
 * Registers a Spring configuration whose component scan covers the preparatory-data package plus
 * two storage packages, so their beans load together.
 */
package com.torrerio.iportal.preparatorydata.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan(value = {"com.torrerio.iportal.preparatorydata","com.torrerio.iportal.structureddata.component.storage","com.torrerio.iportal.web.components.storage"})
public class DataPrepareConfig {
}
