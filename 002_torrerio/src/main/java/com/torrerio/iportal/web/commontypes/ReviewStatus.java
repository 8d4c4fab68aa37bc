/*
 * Three review outcomes: passed, not passed, or still pending.
 */
package com.torrerio.iportal.web.commontypes;

public enum ReviewStatus {
    PASSED, UNPASSED, PENDING
}
