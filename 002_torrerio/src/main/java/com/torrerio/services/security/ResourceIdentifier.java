package com.torrerio.services.security;

/**
 * A permission that names the resources it is about (comma separated ids), so that only their
 * permissions need to be loaded.
 */
public interface ResourceIdentifier {
    String getResourceId();
}
