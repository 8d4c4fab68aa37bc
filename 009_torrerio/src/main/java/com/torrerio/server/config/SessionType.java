/*
 * Lists the session store kinds; BuildIn is SessionSetting's default.
 */
package com.torrerio.server.config;

public enum SessionType {
    BuildIn,
    Redis,
    PostgreSQL,
    GaussDB,
    Kingbase,
    Vastbase,
    GBASE8C
}
