/*
 * Serializable, mutable holder of one member's id, address fields and role flags; every boolean
 * starts false, isLocalWorker through Java's default rather than an initializer.
 */
package com.torrerio.server.config;

import java.io.Serializable;

public class ClusterMemberInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean authorized;

    public String id;

    public boolean active;

    public String ip;

    public int port;

    public String hostName;

    public String uriRoot;

    public boolean isControllable = false;

    public boolean isOffLine = false;

    public boolean isTileWorker = false;

    public boolean isSparkWorker = false;

    public boolean isLocalWorker;

    public boolean isAgent = false;

    public String agentId;


}
