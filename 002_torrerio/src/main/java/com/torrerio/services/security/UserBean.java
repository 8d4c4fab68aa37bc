/*
 * Mutable holder for one user record: an int id, username, password, description, string fields
 * for extended storage and lock time, and a nullable Long expiration time, each read and written
 * through its own getter and setter pair.
 */
package com.torrerio.services.security;

public class UserBean {
    private int id;
    private String username;
    private String password;
    private String description;
    private String extendedStorage;
    private String lockedTimestamp;
    private Long expirationTime;

    public UserBean() {
    }

    /**
     * Copies only name, password, description and expirationTime from the given User. The id stays
     * 0, and the extended storage and locked timestamp fields stay null until their setters are
     * called. A null user fails with NullPointerException on the first field read.
     */
    public UserBean(User user) {
        username = user.name;
        password = user.password;
        description = user.description;
        expirationTime = user.expirationTime;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getExtendedstorate() {
        return this.extendedStorage;
    }

    public void setExtendedstorate(String extendedstorate) {
        this.extendedStorage = extendedstorate;
    }

    public String getLockedtimestamp() {
        return this.lockedTimestamp;
    }

    public void setLockedtimestamp(String lockedtimestamp) {
        this.lockedTimestamp = lockedtimestamp;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getExpirationtime() {
        return this.expirationTime;
    }

    public void setExpirationtime(Long expirationtime) {
        this.expirationTime = expirationtime;
    }
}
