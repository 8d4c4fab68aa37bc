/*
 * Import check policies; storage acts on FORCE only, and UpdateDataParameter defaults to SKIP.
 */
package com.torrerio.iportal.preparatorydata.commontypes;

public enum DataCheckPolicy {
    SKIP, MARK, FORCE
}
