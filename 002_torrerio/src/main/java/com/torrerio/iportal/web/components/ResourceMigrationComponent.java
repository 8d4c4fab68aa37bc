/*
 * Declares one operation that migrates resources from the source named by from to the target named
 * by to.
 */
package com.torrerio.iportal.web.components;

public interface ResourceMigrationComponent {
    
    void migrateResources(String from, String to);

}
