/*
 * Serializable bean that keeps a data item's settings in private fields behind getters and
 * setters. These cover separator, header row, encoding, x and y columns, field types, a coordinate
 * system code, database and workspace connection details, and display values. None of the
 * accessors checks or converts values, and objects and arrays are stored and returned as the same
 * instances.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;
import com.torrerio.services.providers.WorkspaceConnectionInfo;

public class DataMetaInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized forms readable after compatible edits of this
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String separator;
    /**
     * A boxed Integer, so null means no code was given.
     */
    private Integer epsgCode;
    /**
     * firstRowIsHead is a primitive boolean that reads false when unset, while hasScene is a
     * Boolean that may be null.
     */
    private boolean firstRowIsHead;
    private String fileEncoding;
    /**
     * The x and y indexes are held as strings, not numbers.
     */
    private String xIndex;
    private String yIndex;
    private String xField;
    private String yField;
    /**
     * The setter stores the caller's array and the getter returns it, so changes through either
     * are shared.
     */
    private FieldType[] fieldTypes;
    private DatabaseInfo databaseInfo;
    /**
     * Serializing this object also serializes the DatabaseInfo, WorkspaceConnectionInfo and
     * FieldType values it holds, so they must be serializable whenever they are set.
     */
    private WorkspaceConnectionInfo dbWorkspaceConnectionInfo;
    private Boolean hasScene;
    private String bounds;
    private String previewURL;
    private String providers;

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public Integer getEpsgCode() {
        return epsgCode;
    }

    public void setEpsgCode(Integer epsgCode) {
        this.epsgCode = epsgCode;
    }

    /**
     * The primitive boolean's getter is named get rather than is.
     */
    public boolean getFirstRowIsHead() {
        return firstRowIsHead;
    }

    public void setFirstRowIsHead(boolean firstRowIsHead) {
        this.firstRowIsHead = firstRowIsHead;
    }

    public String getFileEncoding() {
        return fileEncoding;
    }

    public void setFileEncoding(String fileEncoding) {
        this.fileEncoding = fileEncoding;
    }

    /**
     * In JavaBeans introspection getxIndex maps to property xIndex, whereas getXIndex would map to
     * XIndex; the same holds for the other x and y accessors.
     */
    public String getxIndex() {
        return xIndex;
    }

    public void setxIndex(String xIndex) {
        this.xIndex = xIndex;
    }

    public String getyIndex() {
        return yIndex;
    }

    public void setyIndex(String yIndex) {
        this.yIndex = yIndex;
    }

    public String getxField() {
        return xField;
    }

    public void setxField(String xField) {
        this.xField = xField;
    }

    public String getyField() {
        return yField;
    }

    public void setyField(String yField) {
        this.yField = yField;
    }

    public FieldType[] getFieldTypes() {
        return fieldTypes;
    }

    public void setFieldTypes(FieldType[] fieldTypes) {
        this.fieldTypes = fieldTypes;
    }

    public DatabaseInfo getDatabaseInfo() {
        return databaseInfo;
    }

    public void setDatabaseInfo(DatabaseInfo databaseInfo) {
        this.databaseInfo = databaseInfo;
    }

    public WorkspaceConnectionInfo getDbWorkspaceConnectionInfo() {
        return dbWorkspaceConnectionInfo;
    }

    public void setDbWorkspaceConnectionInfo(WorkspaceConnectionInfo dbWorkspaceConnectionInfo) {
        this.dbWorkspaceConnectionInfo = dbWorkspaceConnectionInfo;
    }

    public Boolean getHasScene() {
        return hasScene;
    }

    public void setHasScene(Boolean hasScene) {
        this.hasScene = hasScene;
    }

    public String getBounds() {
        return bounds;
    }

    public void setBounds(String bounds) {
        this.bounds = bounds;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public void setPreviewURL(String previewURL) {
        this.previewURL = previewURL;
    }

    public String getProviders() {
        return providers;
    }

    public void setProviders(String providers) {
        this.providers = providers;
    }
}
