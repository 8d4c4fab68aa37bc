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

    public void setDatabase(String database) {
        this.database = database;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setType(com.torrerio.data.WorkspaceType type) {
        this.type = type;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setServer(String server) {
        this.server = server;
    }

    
    
    public void setVersion(Object version) {
        this.version = version;
    }

    /**
     * Empty here: the class holds plain Java fields and no native handle, so calling this frees
     * nothing and the object stays usable.
     */
    public void dispose() {
    }
}
