/*
 * Builds a Storage from a security-info storage setting. It picks an implementation class from the
 * setting's database type, instantiates that class reflectively and hands it the setting. Several
 * PostgreSQL-compatible types share one implementation. CUSTOM settings name their own class,
 * which is checked before use.
 */
package com.torrerio.services.security.storages;

import com.torrerio.server.config.CustomSecurityInfoStorageSetting;
import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang3.StringUtils;

public class DefaultStorageFactory implements StorageFactory {

    @Override
    public Storage newInstance(SecurityInfoStorageSetting setting) throws ConnectionException {
        // A null setting or a null type is rejected with IllegalArgumentException. Unusable CUSTOM
        // settings and unlisted types throw IllegalStateException instead.
        if (setting == null) {
            throw new IllegalArgumentException("setting null");
        }
        if (setting.type == null) {
            throw new IllegalArgumentException("setting type null");
        }
        Class storageClass = null;

        switch (setting.type) {
            case SQLITE:
                storageClass = SQLiteStorage.class;
                break;
            case MYSQL:
                storageClass = MySQLStorage.class;
                break;
            case ORACLE:
                storageClass = OracleStorage.class;
                break;
            case POSTGRESQL:
            // GaussDB, Kingbase, Vastbase and GBASE8C fall through to the PostgreSQL
            // implementation.
            case GaussDB:
            case Kingbase:
            case Vastbase:
            case GBASE8C:
                storageClass = PostgreSQLStorage.class;
                break;
            case CUSTOM:
                if (!(setting instanceof CustomSecurityInfoStorageSetting)) {
                    throw new IllegalStateException("securityStorageSetting " + setting + " must be CustomSecurityInfoStorageSetting ");
                }
                String impl = ((CustomSecurityInfoStorageSetting) setting).impl;
                if (StringUtils.isEmpty(impl)) {
                    throw new IllegalStateException("securityStorageSetting " + setting + " impl null ");
                }
                // The custom class must load by name and be assignable to Storage. Each of these
                // checks throws its own IllegalStateException when it fails.
                Class customStorageClass = Tool.safeClassForName(impl);
                if (customStorageClass == null) {
                    throw new IllegalStateException("the impl "+impl+"of securityStorageSetting can not be found ");
                }
                if (!Storage.class.isAssignableFrom(customStorageClass)) {
                    throw new IllegalStateException("the impl "+impl+"of securityStorageSetting is  not Storage impliment");
                }
                storageClass = customStorageClass;
                break;
            default:
                throw new IllegalStateException(setting.type + "does not be supported yet ");


        }
        // resetStorageSetting runs on the fresh instance, so the instance carries this setting
        // before it is returned.
        Storage storage = (Storage) Tool.safeNewInstance(storageClass);
        storage.resetStorageSetting(setting);
        return storage;
    }
}
