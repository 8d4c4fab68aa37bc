/*
 * Holds the settings of a query in plain fields: each setter stores the reference it is given,
 * only the attribute filter, order-by fields, join items and link items can be read back, and
 * dispose only clears the handle.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the settings of a query.
 */
public class QueryParameter extends InternalHandleDisposable {

    /** A spatial relation matrix is valid when it is 3 x 3 with no null entry. */
    static boolean isValidMatrix(RelationValue[][] matrix) {
        if (matrix == null || matrix.length != 3) {
            return false;
        }
        for (RelationValue[] row : matrix) {
            if (row == null || row.length != 3) {
                return false;
            }
            for (RelationValue value : row) {
                if (value == null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    private CursorType cursorType;

    public void setCursorType(CursorType cursorType) {
        this.cursorType = cursorType;
    }

    private String attributeFilter;

    public void setAttributeFilter(String attributeFilter) {
        this.attributeFilter = attributeFilter;
    }

    private boolean hasGeometry;

    public void setHasGeometry(boolean hasGeometry) {
        this.hasGeometry = hasGeometry;
    }

    private Object spatialQueryObject;

    public void setSpatialQueryObject(Object spatialQueryObject) {
        this.spatialQueryObject = spatialQueryObject;
    }

    private String[] orderBy;

    public void setOrderBy(String[] orderBy) {
        this.orderBy = orderBy;
    }

    private String[] resultFields;

    public void setResultFields(String[] resultFields) {
        this.resultFields = resultFields;
    }

    private String[] groupBy;

    public void setGroupBy(String[] groupBy) {
        this.groupBy = groupBy;
    }

    public String getAttributeFilter() {
        return attributeFilter;
    }

    public String[] getOrderBy() {
        return orderBy;
    }
    private com.torrerio.data.JoinItems joinItems;

    public com.torrerio.data.JoinItems getJoinItems() {
        return joinItems;
    }

    private SpatialQueryMode spatialQueryMode;

    public void setSpatialQueryMode(SpatialQueryMode spatialQueryMode) {
        this.spatialQueryMode = spatialQueryMode;
    }

    public void setJoinItems(com.torrerio.data.JoinItems joinItems) {
        this.joinItems = joinItems;
    }
    private com.torrerio.data.LinkItems linkItems;

    public com.torrerio.data.LinkItems getLinkItems() {
        return linkItems;
    }

    public void setLinkItems(com.torrerio.data.LinkItems linkItems) {
        this.linkItems = linkItems;
    }

    private QueryMode queryMode;

    public void setQueryMode(QueryMode queryMode) {
        this.queryMode = queryMode;
    }

    private int[] limit;

    public void setLimit(int[] limit) {
        this.limit = limit;
    }
}
