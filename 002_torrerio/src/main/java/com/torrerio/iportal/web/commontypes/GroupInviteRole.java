/*
 * An enum with the one constant ALL.
 */
package com.torrerio.iportal.web.commontypes;

public enum GroupInviteRole {
    ALL;
}
