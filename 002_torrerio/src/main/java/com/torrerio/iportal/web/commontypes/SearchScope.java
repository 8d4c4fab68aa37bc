/*
 * Lists the scopes a resource search can cover, from all resources down to collections.
 */
package com.torrerio.iportal.web.commontypes;

public enum SearchScope {
    ALL, PUBLIC, OWN, GROUP, DEPARTMENT, SHARE, COLLECTION
}
