/*
 * An enum with the two constants ALL and CHECKUSER.
 */
package com.torrerio.iportal.web.commontypes;

public enum GroupApplyRole {
    ALL, CHECKUSER;
}
