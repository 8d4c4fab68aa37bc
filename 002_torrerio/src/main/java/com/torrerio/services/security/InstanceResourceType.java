package com.torrerio.services.security;

/**
 * Kinds of service resources that permissions are granted on; the lower-case name is the
 * permission prefix (for example "component^name").
 */
public enum InstanceResourceType {
    INSTANCE,
    INTERFACE,
    COMPONENT,
    COMPONENTSET,
    PROVIDER,
    PROVIDERSET
}
