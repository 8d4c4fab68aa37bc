/*
 * Only NON_ALLOCATED is declared, so every non-null value is it.
 */
package com.torrerio.services.components.commontypes;

public enum CloudLicenseStatus {
    NON_ALLOCATED;
}
