/*
 * Callback pair for the database context lifecycle; each method receives an event whose source is
 * the affected context.
 */
package com.torrerio.iportal.database.listener;

import com.torrerio.iportal.database.event.DatabaseContextEvent;

/**
 * 数据库上下文初始化与销毁的监听器。
 */
public interface DatabaseContextListener {

    void onInitDatabaseContext(DatabaseContextEvent databaseContextEvent);

    void onDestroyDatabaseContext(DatabaseContextEvent databaseContextEvent);
}
