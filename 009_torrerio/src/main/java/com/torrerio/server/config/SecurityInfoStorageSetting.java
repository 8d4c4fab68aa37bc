/*
 * Abstract serializable base holding the storage type; each subclass must supply copy().
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 安全信息（用户、角色、权限）的存储设置；子类给出 SQLite 或数据库存储的具体设置。
 */
public abstract class SecurityInfoStorageSetting implements Serializable {
    private static final long serialVersionUID = 1L;
    public SecurityInfoStorageType type;

    public abstract SecurityInfoStorageSetting copy();

    @Override
    public boolean equals(Object obj) {
        // Equality and hash rest on type alone, so settings of the same type are equal whatever
        // else they hold, even across subclasses.
        return obj instanceof SecurityInfoStorageSetting && ((SecurityInfoStorageSetting) obj).type == type;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(type).toHashCode();
    }
}
