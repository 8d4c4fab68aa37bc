/*
 * Two constants, ONLINE and OFFLINE; a non-null value is one of them.
 */
package com.torrerio.services.components.commontypes;

public enum CloudLicenseActiveMode {
    ONLINE,
    OFFLINE;
}
