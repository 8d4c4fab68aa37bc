/*
 * Holds one process-wide security storage backend, chosen from a setting's type, and answers user
 * and role lookups through it. getInstance lazily creates the shared manager under the class lock,
 * and setInstance can replace it. initSecurityStorage has to run before getUser or getUserRoles,
 * because both call methods on the storage field, which is null until then. destroy disposes the
 * storage and clears the shared reference, so the next getInstance builds a fresh, uninitialized
 * manager.
 */
package com.torrerio.iportal.security;

import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.services.security.User;
import com.torrerio.services.security.storages.ConnectionException;
import com.torrerio.services.security.storages.MySQLStorage;
import com.torrerio.services.security.storages.OracleStorage;
import com.torrerio.services.security.storages.PostgreSQLStorage;
import com.torrerio.services.security.storages.SQLiteStorage;
import com.torrerio.services.security.storages.Storage;

import java.util.Set;

public class SecurityStorageManager {
    private static SecurityStorageManager instance;

    private Storage storage;
    private boolean initialized = false;

    private SecurityStorageManager() {
    }

    public static synchronized SecurityStorageManager getInstance() {
        if (instance == null)instance = new SecurityStorageManager();
        return instance;
    }

    public static synchronized void setInstance(SecurityStorageManager tmp) {
        instance = tmp;
    }

    /**
     * Each case builds a new storage object and hands it the whole setting; a ConnectionException
     * from resetStorageSetting propagates before initialized is set, so the flag stays false after
     * a failed connection.
     */
    public void initSecurityStorage(SecurityInfoStorageSetting storageSetting) throws ConnectionException {
        switch (storageSetting.type) {
            case SQLITE:
                this.storage = new SQLiteStorage();
                this.storage.resetStorageSetting(storageSetting);
                break;
            case MYSQL:
                this.storage = new MySQLStorage();
                this.storage.resetStorageSetting(storageSetting);
                break;
            case ORACLE:
                this.storage = new OracleStorage();
                this.storage.resetStorageSetting(storageSetting);
                break;
            case POSTGRESQL:
                this.storage = new PostgreSQLStorage();
                this.storage.resetStorageSetting(storageSetting);
                break;
        }

        this.initialized = true;
    }

    /**
     * Builds the User from the given name and the role names the storage returns for it, copied
     * into an array of exactly that size; the second argument to getRoles is always null here.
     */
    public User getUser(String username) {
        User user = new User();
        user.name = username;
        Set<String> roles = this.storage.getRoles(username, null);
        user.roles = roles.toArray(new String[roles.size()]);
        return user;
    }

    public Set<String> getUserRoles(String username) {
        return this.storage.getRoles(username, null);
    }

    public boolean getIsInitSecurityStorage() {
        return this.initialized;
    }

    /**
     * Disposes the storage only if one was created, then drops the shared instance; this object
     * keeps its own storage field and initialized flag.
     */
    public void destroy() {
        if (this.storage != null) {
            this.storage.dispose();
        }
        this.destroyInstance();
    }

    public static synchronized void destroyInstance() {
        instance = null;
    }
}
