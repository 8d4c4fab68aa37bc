/*
 * Plain holder for a relationship storage address, a cloud-native flag and server credentials. Its
 * instances compare by identity.
 */
package com.torrerio.server.config;

public class IportalRSStorageSetting {
    public static final String ROOTALIASNAME = "relationshipStorage";
    public String address;
    public boolean supportCloudNative;
    public String serverAccount;
    public String serverPassword;
    public String serverToken;

}
