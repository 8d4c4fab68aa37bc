/*
 * Two states, HOSTING and UNHOSTING, held by ServiceRootUrl.status.
 */
package com.torrerio.iportal.web.commontypes;

public enum ServiceRootUrlStatus {
    HOSTING, UNHOSTING;
}
