/*
 * Kinds of security subject, such as users, roles and URL rules.
 */
package com.torrerio.services.security.deprecated700;

public enum SubjectType {
    USER,
    ROLE,
    DESCRIPTION,
    USERPERMISSION,
    URLRULE,
    URLID,
    INSTANCES,
}
