package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a workspace, the container of datasources, maps and layouts.
 */
public class Workspace extends InternalHandleDisposable {

    public Maps getMaps() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    public Datasources getDatasources() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void close() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    /**
     * Throws even after setCaption, which only stores into a field that nothing reads;
     * setDescription and getDescription behave the same way.
     */
    public String getCaption() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Layouts getLayouts() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public String getDesktopInfo() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public String getDescription() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Scenes getScenes() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public java.util.Date getLastUpdateTime() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public WorkspaceVersion getVersion() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    private com.torrerio.data.WorkspaceConnectionInfo connectionInfo;

    public com.torrerio.data.WorkspaceConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    /**
     * Returns false without saving anything. The listener adders below drop their argument, so no
     * opened, closing or closed event ever reaches a listener here.
     */
    public boolean save() {
        return false;
    }
    private com.torrerio.data.Resources resources;

    public com.torrerio.data.Resources getResources() {
        return resources;
    }

    public static String[] getWorkspaceName(com.torrerio.data.WorkspaceConnectionInfo arg0) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void addClosedListener(com.torrerio.data.WorkspaceClosedListener arg0) {
    }

    public void addClosingListener(com.torrerio.data.WorkspaceClosingListener arg0) {
    }

    public void addOpenedListener(com.torrerio.data.WorkspaceOpenedListener arg0) {
    }
    private com.torrerio.data.WorkspaceType type;

    public com.torrerio.data.WorkspaceType getType() {
        return type;
    }

    /** No workspace can be opened without the native engine. */
    public boolean open(com.torrerio.data.WorkspaceConnectionInfo arg0) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean saveAs(Object arg0) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean create(Object arg0) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    private String caption;

    public void setCaption(String caption) {
        this.caption = caption;
    }
    private String description;

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean saveAs(WorkspaceConnectionInfo info) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
