package com.torrerio.services.security;

/**
 * Told when the shiro configuration changed and the security environment must be rebuilt.
 */
public interface EnviromentChangedListener {
    void enviromentChanged();
}
