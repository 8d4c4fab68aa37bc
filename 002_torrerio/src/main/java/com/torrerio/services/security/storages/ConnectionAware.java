/*
 * Base for Callable database tasks. setConnection must run before call, which reads the protected
 * connection.
 */
package com.torrerio.services.security.storages;

import java.sql.Connection;
import java.util.concurrent.Callable;

/**
 * 数据库操作工具类
 */
abstract class ConnectionAware<T> implements Callable<T> {
    protected Connection connection;

    void setConnection(Connection connection) {
        this.connection = connection;
    }
}
