/*
 * Holds three boolean capability flags, each false until set.
 */
package com.torrerio.iportal.web.commontypes;

public class DataCapabilities {
    public boolean hasRelationship;
    public boolean hasHostedServer;
    public boolean binaryStorageValid;
}
