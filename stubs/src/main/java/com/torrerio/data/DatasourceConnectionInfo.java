package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an object of the engine's data model.
 */
public class DatasourceConnectionInfo extends InternalHandleDisposable {

    public DatasourceConnectionInfo() {
    }

    private String alias;

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    private String server;

    public void setServer(String server) {
        this.server = server;
    }

    public String getServer() {
        return server;
    }

    private String database;

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getDatabase() {
        return database;
    }

    private EngineType engineType;

    public void setEngineType(EngineType engineType) {
        this.engineType = engineType;
    }

    public EngineType getEngineType() {
        return engineType;
    }

    private boolean readOnly;

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void dispose() {
        clearHandle();
    }

    /**
     * Gives null in this stub, where a working engine would give the connection settings as XML.
     */
    public String toXML() {
        return null;
    }

    /**
     * Ignores its argument, so no setting is read from the XML and the fields keep their values.
     */
    public void fromXML(String arg0) {
    }
    private String user;

    public String getUser() {
        return user;
    }
    private String password;

    public String getPassword() {
        return password;
    }
    private String driver;

    public String getDriver() {
        return driver;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }
    private boolean autoConnect;

    public boolean isAutoConnect() {
        return autoConnect;
    }
    private boolean openLinkTable;

    public boolean isOpenLinkTable() {
        return openLinkTable;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public void setOpenLinkTable(boolean openLinkTable) {
        this.openLinkTable = openLinkTable;
    }

    private int maxConnPoolNum;

    public int getMaxConnPoolNum() {
        return maxConnPoolNum;
    }

    private java.util.Map<String, String> extendAttribute = new java.util.HashMap<>();

    public java.util.Map<String, String> getExtendAttribute() {
        return extendAttribute;
    }

    public void setExtendAttribute(java.util.Map<String, String> extendAttribute) {
        this.extendAttribute = extendAttribute;
    }

    /** Reads the connection from a datasource connection file (.dcf); needs the engine. */
    public boolean loadFromDCF(String path) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public void setMaxConnPoolNum(int maxConnPoolNum) {
        this.maxConnPoolNum = maxConnPoolNum;
    }

    public DatasourceConnectionInfo(String server, String alias, String password) {
        setServer(server);
        setAlias(alias);
        setPassword(password);
    }
}
