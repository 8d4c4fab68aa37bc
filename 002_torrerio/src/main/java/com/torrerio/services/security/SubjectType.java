package com.torrerio.services.security;

/**
 * Kinds of subjects in the security configuration.
 */
public enum SubjectType {
    USER,
    USERGROUP,
    ROLE,
    URLRULE,
}
