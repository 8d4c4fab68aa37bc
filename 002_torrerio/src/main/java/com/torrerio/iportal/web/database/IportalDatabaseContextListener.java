/*
 * On a database context's INIT event, looks up the structure upgrader bean from that context and
 * runs the schema upgrade, then sample-data preparation. On the destroy event it calls destroy on
 * the same upgrader, so it depends on an earlier INIT having stored it.
 */
package com.torrerio.iportal.web.database;

import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.iportal.database.event.DatabaseContextEvent;
import com.torrerio.iportal.database.listener.DatabaseContextListener;

import org.springframework.context.ApplicationContext;

public class IportalDatabaseContextListener implements DatabaseContextListener{
    private ApplicationContext applicationContext;
    private DBStructureUpgrader dbStructureUpgrader;

    @Override
    public void onInitDatabaseContext(DatabaseContextEvent databaseContextEvent) {
        // Other event types are ignored, leaving the stored context and upgrader unchanged.
        if (databaseContextEvent.getEventType().equals(DatabaseContextEvent.DatabaseContextEventType.INIT)) {
            this.applicationContext = ((DatabaseContext)databaseContextEvent.getEventSource()).getBeanFactory();


            dbStructureUpgrader = (DBStructureUpgrader) this.applicationContext.getBean("dbStructureUpgrader");

            // The structure is upgraded before sample data is prepared, so sample data is written
            // against the upgraded schema.
            dbStructureUpgrader.upgrade();
            dbStructureUpgrader.prepareSampleData();

        }
    }

    @Override
    public void onDestroyDatabaseContext(DatabaseContextEvent databaseContextEvent) {
        // Uses the upgrader saved by onInitDatabaseContext; it is not looked up again here.
        dbStructureUpgrader.destroy();
    }
}
