package com.torrerio.server.config;

/**
 * Security storage of type CUSTOM: impl names the class of the storage implementation.
 */
public class CustomSecurityInfoStorageSetting extends SecurityInfoStorageSetting {
    private static final long serialVersionUID = 1L;

    public String impl;

    public CustomSecurityInfoStorageSetting() {
        this.type = SecurityInfoStorageType.CUSTOM;
    }

    @Override
    public SecurityInfoStorageSetting copy() {
        CustomSecurityInfoStorageSetting result = new CustomSecurityInfoStorageSetting();
        result.impl = this.impl;
        return result;
    }
}
