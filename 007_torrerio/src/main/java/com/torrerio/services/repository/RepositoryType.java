/*
 * Lists the backend kinds a RepositorySetting records in its type field.
 */
package com.torrerio.services.repository;

public enum RepositoryType {
    Ehcache, Caffeine,
    MongoDB,
    Hsqldb, Redis,
    Postgres, Kingbase, GaussDB, Vastbase,GBASE8C, CUSTOM
}
