/*
 * Progress and outcome states of a data check.
 */
package com.torrerio.iportal.web.commontypes;

public enum DataCheckStatus {
    UNCHECKED,
    CHECKING,
    SUCCESS,
    FAILED,
    FATALERROR;
    /**
     * Returns true for any status except SUCCESS, null included.
     */
    public static boolean notSuccess(DataCheckStatus status) {
        return !SUCCESS.equals(status);
    }
}
