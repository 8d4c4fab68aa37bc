/*
 * Nearly every method throws UnsupportedOperationException in place of engine work; only the
 * constructor, dispose, refresh and getTableName return normally.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a vector dataset.
 */
public class DatasetVector extends Dataset {

    DatasetVector(long handle, Datasource datasource) {
        setHandle(handle, true);
        m_datasource = datasource;
    }

    public FieldInfos getFieldInfos() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public CodeInfo[] getCodeInfos(String fieldName) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public RangeInfo[] getRangeInfos(String fieldName) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Recordset getRecordset(boolean isEmptyRecordset, CursorType cursorType) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    public int getRecordCount() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public String getAvailableFieldName(String name) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean isAvailableFieldName(String name) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Recordset query(QueryParameter parameter) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Recordset query(String attributeFilter, CursorType cursorType) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Recordset query(int[] ids, CursorType cursorType) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Recordset query(Geometry geometry, double bufferDistance, String attributeFilter, CursorType cursorType) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double statistic(String fieldName, StatisticMode statisticMode) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Tolerance getTolerance() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Charset getCharset() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setCharset(Charset charset) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean append(Recordset recordset) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean append(Recordset recordset, String[] sourceFields, String[] targetFields) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean appendFields(DatasetVector sourceDataset, String sourceLinkFieldName, String targetLinkFieldName, String[] sourceFields, String[] targetFields) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean updateField(String fieldName, String expression, String attributeFilter) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Rectangle2D computeBounds() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int getFieldCount() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean hasPyramid() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean dropVectorPyramid() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean copyFieldsToPyramid(String[] fields) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public SpatialIndexType getSpatialIndexType() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public java.util.Map<String, String> getFieldIndexes() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoStoreType getGeoStoreType() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean isFileCache() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setRenameDuplicateMaterials(boolean rename) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean smooth(int smoothness, boolean isSaveTopology, boolean showProgress) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public String getIDFieldName() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setIDFieldName(String name) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public String[] getGeoFieldNames() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setGeoFieldName(String name) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Subtypes getSubtypes() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean setExtInfo(String extInfo) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    /**
     * Has an empty body in this stub, so a call changes nothing and throws nothing.
     */
    public void refresh() {
    }
    /**
     * Never assigned here, so getTableName returns null.
     */
    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public boolean updateFields(DatasetVector source, SpatialRelationType relation, String[] sourceFields, String[] targetFields, AttributeStatisticsType statisticsType, boolean isNumeric, String filter, boolean showProgress) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean setSubtypes(Subtypes subtypes) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setTolerance(Tolerance tolerance) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean buildSpatialIndex(SpatialIndexType type) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean isSpatialIndexTypeSupported(com.torrerio.data.SpatialIndexType arg0) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean updateField(String fieldName, String expression, String attributeFilter, JoinItems joinItems) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public DatasetVector[] getChildDatasets() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public DatasetVector getChildDataset() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public java.util.Map<Integer, Feature> getAllFeatures() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public boolean isSQLQuery() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public int[] getIDsByGeoRelation(DatasetVector other, SpatialRelationType relation, boolean isBorderInside, boolean isShowProgress) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public boolean updateFields(Recordset source, SpatialRelationType relation, String[] sourceFields, String[] targetFields, AttributeStatisticsType statisticsType, boolean isBorderInside, String errorFieldName, boolean isShowProgress) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public String getFieldNameBySign(com.torrerio.data.FieldSign arg0) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean deleteRecords(int[] ids) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public Recordset query(Rectangle2D bounds, String attributeFilter, CursorType cursorType) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public Recordset query(int[] values, String fieldName, CursorType cursorType) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public boolean updateField(String fieldName, double value, String attributeFilter) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
