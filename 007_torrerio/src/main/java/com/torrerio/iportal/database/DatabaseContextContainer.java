/*
 * Process-wide registry of database contexts keyed by name, backed by a ConcurrentHashMap so
 * several threads can read and update it without extra locking.
 */
package com.torrerio.iportal.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名称保存已初始化的数据库上下文（单例）。
 */
public class DatabaseContextContainer {

    private static final DatabaseContextContainer INSTANCE = new DatabaseContextContainer();

    private final Map<String, DatabaseContext> contexts = new ConcurrentHashMap<>();

    private DatabaseContextContainer() {
    }

    public static DatabaseContextContainer getInstance() {
        return INSTANCE;
    }

    public boolean contains(String name) {
        // Null names are answered directly, because ConcurrentHashMap rejects null keys.
        return name != null && contexts.containsKey(name);
    }

    public DatabaseContext get(String name) {
        return name == null ? null : contexts.get(name);
    }

    public void put(String name, DatabaseContext context) {
        // Replaces any existing context without destroying it; a null name or context makes
        // ConcurrentHashMap throw.
        contexts.put(name, context);
    }

    /**
     * 销毁并移除指定名称的上下文，不存在时什么也不做。
     */
    public void destroyAndRemove(String name) {
        if (name == null) {
            return;
        }
        DatabaseContext context = contexts.remove(name);
        if (context != null) {
            context.destroy();
        }
    }
}
