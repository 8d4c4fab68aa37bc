/*
 * Three group roles: CREATOR, GROUPMANAGER and MEMBER.
 */
package com.torrerio.iportal.web.commontypes;

public enum GroupRole {
    CREATOR, GROUPMANAGER, MEMBER;
}
