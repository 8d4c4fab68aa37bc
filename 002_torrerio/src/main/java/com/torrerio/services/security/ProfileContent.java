package com.torrerio.services.security;

/**
 * Data of the account profile page: the user, the service instances and components it may use,
 * and whether it is a user of this server's own user storage.
 */
public class ProfileContent {
    public User user;
    public String[] services;
    public String[] componentNames;
    public boolean isLocalUser;

    public ProfileContent() {
    }

    public ProfileContent(User user, String[] services, String[] componentNames, boolean isLocalUser) {
        this.user = user;
        this.services = services;
        this.componentNames = componentNames;
        this.isLocalUser = isLocalUser;
    }
}
