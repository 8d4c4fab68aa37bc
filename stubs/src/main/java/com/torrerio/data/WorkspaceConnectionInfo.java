package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an object of the engine's data model.
 */
public class WorkspaceConnectionInfo {

    private String server;

    public String getServer() {
        return server;
    }
    private com.torrerio.data.WorkspaceType type;

    public com.torrerio.data.WorkspaceType getType() {
        return type;
    }
    private String database;

    public String getDatabase() {
        return database;
    }
    private String driver;

    public String getDriver() {
        return driver;
    }
    private String name;

    public String getName() {
        return name;
    }
    private String password;

    public String getPassword() {
        return password;
    }
    private String user;

    public String getUser() {
        return user;
    }
    private Object version;

    public Object getVersion() {
        return version;
    }

    public void setDatabase(String arg0) {
        this.database = arg0;
    }

    public void setDriver(String arg0) {
        this.driver = arg0;
    }

    public void setName(String arg0) {
        this.name = arg0;
    }

    public void setPassword(String arg0) {
        this.password = arg0;
    }

    public void setType(com.torrerio.data.WorkspaceType arg0) {
        this.type = arg0;
    }

    public void setUser(String arg0) {
        this.user = arg0;
    }

    public void setServer(String arg0) {
        this.server = arg0;
    }

    
    
    public void setVersion(Object arg0) {
        this.version = arg0;
    }

    public void dispose() {
    }
}
