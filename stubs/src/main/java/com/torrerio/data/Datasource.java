package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a datasource, the container of datasets.
 */
public class Datasource extends InternalHandleDisposable {

    private Datasets datasets;

    @Override
    public void dispose() {
        clearHandle();
    }

    public boolean isReadOnly() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public DatasetGroup getRootGroup() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public synchronized Datasets getDatasets() {
        if (datasets == null) {
            datasets = new Datasets(this);
        }
        return datasets;
    }

    /** Tells the datasource's refreshed listeners; nothing here registers one. */
    void fireRefreshed(DatasourceRefreshedEvent event) {
    }

    public String getAlias() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public EngineType getEngineType() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void close() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Dataset copyDataset(Dataset dataset, String name, EncodeType encodeType) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Dataset copyDatasetVectorWithPyramid(Dataset dataset, String name, EncodeType encodeType) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public DatasourceConnectionInfo getConnectionInfo() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public PrjCoordSys getPrjCoordSys() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean refresh() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public DatasetVector recordsetToDataset(Recordset recordset, String name) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public String getDescription() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public String getDateLastUpdated() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public DatasetVector queryDataset(String sql) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    /**
     * The coordinate and distance units are plain Objects in this stub: the getters give back
     * whatever the setters last stored, or null before any call, and no datasource is consulted.
     */
    private Object coordUnit;

    public Object getCoordUnit() {
        return coordUnit;
    }
    private Object distanceUnit;

    public Object getDistanceUnit() {
        return distanceUnit;
    }

    /**
     * The listener is dropped here, and removeDisconnectedListener is empty as well, so no
     * disconnect notification can reach a caller in this stub.
     */
    public void addDisconnectedListener(com.torrerio.data.DatasourceDisconnectedListener arg0) {
    }
    /**
     * Neither flag is ever set, so isConnected and isOpened give false for every datasource in
     * this stub.
     */
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }
    private boolean opened;

    public boolean isOpened() {
        return opened;
    }

    /**
     * Gives false without attempting any connection; a working engine would try to connect the
     * datasource.
     */
    public boolean connect() {
        return false;
    }

    public void removeDisconnectedListener(com.torrerio.data.DatasourceDisconnectedListener arg0) {
    }

    /**
     * Empty body: no dataset memory is released in this stub.
     */
    public void releaseDatasetMemory() {
    }

    Datasource() {
    }

    public Datasource(EngineType engineType) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean create(DatasourceConnectionInfo info) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean open(DatasourceConnectionInfo info) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean setPrivilegeTypes(String user, DatasourcePrivilegeTypes types) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setCoordUnit(Object coordUnit) {
        this.coordUnit = coordUnit;
    }
    private String description;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDistanceUnit(Object distanceUnit) {
        this.distanceUnit = distanceUnit;
    }
    private com.torrerio.data.PrjCoordSys prjCoordSys;

    public void setPrjCoordSys(com.torrerio.data.PrjCoordSys prjCoordSys) {
        this.prjCoordSys = prjCoordSys;
    }

    /**
     * These Object overloads ignore their argument and neither open nor create anything in this
     * stub, while the DatasourceConnectionInfo overloads throw UnsupportedOperationException.
     */
    public void open(Object arg0) {
    }

    public void create(Object arg0) {
    }

    public Dataset copyDataset(Dataset dataset, String name, EncodeType encodeType, Charset charset) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public LockStateType getLockState() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public Workspace getWorkspace() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public boolean flush(String datasetName) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
