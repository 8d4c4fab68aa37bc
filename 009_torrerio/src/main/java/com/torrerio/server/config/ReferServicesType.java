/*
 * Lists the two kinds of referenced services, ISERVER and ICNDashbord.
 */
package com.torrerio.server.config;

public enum ReferServicesType {
    ISERVER,
    ICNDashbord
}
